/*
 * Draws the 26 letters A to Z spread evenly down its height and turns touches into list jumps.
 * setListView and setTextView must be called before the first touch, and the list's adapter must
 * implement SectionIndexer, since onTouchEvent uses all three without checks. getHeight(Context)
 * and init let the activity size the bar from its place on screen.
 */
package com.client.ringdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Letter index beside the list: touching a letter shows it in the floating text and jumps the
 * list to the first row of that letter.
 */
public class SideBar extends View {
	private static final char[] letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private ListView list;
	private TextView mDialogText;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Gives the bar this height; the letters spread over it.
	 */
	public void init(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
	}

	/**
	 * The height the bar has with no banner: from its top to the bottom of the screen.
	 */
	public int getHeight(Context context) {
		int[] location = new int[2];
		getLocationOnScreen(location);
		return context.getResources().getDisplayMetrics().heightPixels - location[1];
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	public void setTextView(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps y to a letter band: with a height of 520 each letter gets 20 px, so y 130 gives
		// 130*26/520 = 6, the letter G. A touch outside the view is clamped to A or Z.
		int idx = (int) (event.getY() * letters.length / getHeight());
		idx = Math.max(0, Math.min(idx, letters.length - 1));
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mDialogText.setVisibility(View.INVISIBLE);
		} else {
			mDialogText.setVisibility(View.VISIBLE);
			mDialogText.setText(String.valueOf(letters[idx]));
			// The section passed is the letter's char code. A result of -1 means no row starts
			// with that letter, and the list keeps its current selection.
			int position = ((SectionIndexer) list.getAdapter()).getPositionForSection(letters[idx]);
			if (position != -1) {
				list.setSelection(position);
			}
		}
		// Consuming every event keeps the move and up events coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float letterHeight = (float) getHeight() / letters.length;
		paint.setTextSize(letterHeight * 0.8f);
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(String.valueOf(letters[i]), getWidth() / 2f, letterHeight * (i + 0.8f), paint);
		}
	}
}
