package com.client.ringdroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.client.ringdroid.util.Encoder;

import java.io.File;

import org.norletra.DialogHelper;

/**
 * Encodes off the UI thread behind a non-cancelable progress dialog. On success it sends the
 * output path to the handler; otherwise it shows a warning chosen by errorCode.
 */
public class LameEncodeTask extends AsyncTask<String, Void, Void> {

	private File input, output;
	private Encoder lame;
	private int errorCode;
	private Handler mHandler;
	private Activity mActivity;

	private ProgressDialog spinner;
	public String msg;

	/**
	 * Message.what value the handler uses to recognise a finished encode.
	 */
	public static final int LameEncode = 20130417;

	public LameEncodeTask(Handler mHandler, Activity mActivity, String msg) {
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
			lame = new Encoder(input, output);

			// FileNotFoundException must stay before IOException. It is a subclass, so the broader
			// catch first would not compile, and -3 could not be set apart from -4.
			try {
				lame.initialize();
				// The preset is applied only after initialize succeeds.
				lame.setPreset(2);
			} catch (java.io.FileNotFoundException e) {
				// set flag to indicate that error occurred
				// actual response done in onPostExecute
				errorCode = -3;
			} catch (java.io.IOException e) {
				// set flag to indicate that error occurred
				// actual response done in onPostExecute
				errorCode = -4;
			}

			// Encoding runs only with no setup error, so the first error code is kept.
			if (errorCode == 0) {

				try {

					lame.encode();

				} catch (java.io.IOException e) {
					// set flag to indicate that error occurred
					// actual response done in onPostExecute
					errorCode = -5;
				}
			}
			// Reached after success or any of the IOExceptions caught above.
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
				m.what = LameEncode;
				m.obj = output.getAbsolutePath();
				mHandler.sendMessage(m);
				break;

			case -3:
				DialogHelper
						.showWarning(mActivity,
								R.string.lame_encode_error_file_create_title,
								R.string.lame_encode_error_file_create_msg);
				break;

			case -4:
				DialogHelper
						.showWarning(mActivity,
								R.string.lame_encode_error_file_type_title,
								R.string.lame_encode_error_file_type_msg);
				break;

			case -5:
				DialogHelper
						.showWarning(mActivity,
								R.string.lame_encode_error_encode_io_title,
								R.string.lame_encode_error_encode_io_msg);
				break;

			default:
				break;
			}
		}
	}

}
