package com.client.ringdroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.client.ringdroid.util.Decoder;

import java.io.File;

import org.norletra.DialogHelper;

/**
 * Runs the Decoder off the UI thread behind a non-cancelable progress dialog. On success it sends
 * the output path to the handler; otherwise it shows a warning chosen by errorCode.
 */
public class LameDecodeTask extends AsyncTask<String, Void, Void> {

	private File input, output;
	private Decoder lame;
	private int errorCode;
	private Handler mHandler;
	private Activity mActivity;

	private ProgressDialog spinner;
	public String msg;

	/**
	 * Message.what value the handler uses to recognise a finished decode.
	 */
	public static final int LameDecode = 2013041811;

	public LameDecodeTask(Handler mHandler, Activity mActivity, String msg) {
		this.mHandler = mHandler;
		this.mActivity = mActivity;
		this.msg = msg;
		if (!mActivity.isFinishing()) {
			spinner = new ProgressDialog(mActivity);
			spinner.setCancelable(false);
			// everything is OK initially
			errorCode = 0;
		}
	}

	// can use UI thread here
	// show progress dialog
	protected void onPreExecute() {
		if (!mActivity.isFinishing()) {
			spinner.setMessage(msg);
			spinner.show();
		}
	}

	// automatically done on worker thread (separate from UI thread)
	protected Void doInBackground(java.lang.String... strings) {

		if (!mActivity.isFinishing()) {
			input = new File(strings[0]);
			output = new File(strings[1]);
			// strings[0] is the source path and strings[1] the destination; both must be passed.
			lame = new Decoder(input, output);

			try {
				lame.initialize();
			} catch (Exception e) {
				// set flag to indicate that error occurred
				// actual response done in onPostExecute
				errorCode = -7;
			}

			// A failed initialize skips decoding, so -7 is never replaced by -6.
			if (errorCode == 0) {

				try {

					lame.decode();

				} catch (Exception e) {
					// set flag to indicate that error occurred
					// actual response done in onPostExecute
					errorCode = -6;
				}
			}
			// Reached after success or either failure, since every Exception is caught above.
			lame.cleanup();
		}

		return null;
	}

	// back to UI thread -- update our UI from here
	protected void onPostExecute(Void unused) {
		// If the activity is finishing, no message is sent and no warning is shown.
		if (!mActivity.isFinishing()) {
			spinner.dismiss();
			// dismiss dialog box and alert user
			// depending on result and nature of error
			switch (errorCode) {
			case 0:
				// success
				Message m = mHandler.obtainMessage();
				m.what = LameDecode;
				m.obj = output.getAbsolutePath();
				mHandler.sendMessage(m);
				break;

			case -7:
				DialogHelper
						.showWarning(mActivity,
								R.string.lame_decode_error_init_decoder_title,
								R.string.lame_decode_error_init_decoder_msg);
				break;

			case -6:
				DialogHelper
						.showWarning(mActivity,
								R.string.lame_decode_error_decode_io_title,
								R.string.lame_decode_error_decode_io_msg);
				break;

			default:
				break;
			}
		}
	}

}
