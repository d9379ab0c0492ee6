/*
 * Stand-in for the waveform editor, which is not rebuilt (it would outgrow its one caller): it
 * only shows the path of the file it was started for.
 */
package com.client.ringdroid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class RingdroidEditActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getData().getPath());
		setContentView(text);
	}
}
