/*
 * Builds the action menu from the path's extension, compared without regard to case, so only .mp3
 * and .wav files get a second item. Choosing an item happens in the click listener: index 0 opens
 * the editor activity with the raw path as intent data. Any other index starts the matching
 * background task, which writes its output next to the source and reports to the handler.
 */
package com.client.ringdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.client.ringdroid.activity.RingdroidEditActivity;

import java.io.File;

/**
 * What to do with one audio file: edit it, or convert an .mp3 to .wav and a .wav to .mp3. The
 * handler gets the converted file's path.
 */
public class SelectDialog {
	private Activity mActivity;
	private String mPath;
	private Handler mHandler;

	public SelectDialog(Activity activity, String path, Handler handler) {
		mActivity = activity;
		mPath = path;
		mHandler = handler;
	}

	public AlertDialog Select() {
		String lower = mPath.toLowerCase();
		final boolean mp3 = lower.endsWith(".mp3");
		final boolean wav = lower.endsWith(".wav");
		String[] items = mp3 ? new String[] { "编辑", "转换为WAV" }
				: wav ? new String[] { "编辑", "转换为MP3" } : new String[] { "编辑" };
		return new AlertDialog.Builder(mActivity).setTitle(new File(mPath).getName())
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Keeps the dot, so /x/B.WAV gives /x/B. and the converted output becomes
						// /x/B.mp3 beside the source.
						String base = mPath.substring(0, mPath.lastIndexOf('.') + 1);
						if (which == 0) {
							Intent intent = new Intent("android.intent.action.EDIT", Uri.parse(mPath));
							intent.setClass(mActivity, RingdroidEditActivity.class);
							mActivity.startActivity(intent);
						} else if (mp3) {
							new LameDecodeTask(mHandler, mActivity, "正在转换..").execute(mPath, base + "wav");
						} else {
							new LameEncodeTask(mHandler, mActivity, "正在转换..").execute(mPath, base + "mp3");
						}
					}
				}).create();
	}
}
