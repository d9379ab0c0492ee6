/*
 * Reads the sort column once in the constructor, recording each row's original position, then
 * sorts those positions. After that, every move maps the sorted position mPos onto a move of the
 * wrapped cursor. getPosition reports the sorted position, not the wrapped one.
 */
package com.client.ringdroid.util;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Presents the rows of a cursor ordered by one column with {@link PinyinComparator}; every column
 * stays readable, since reads go to the wrapped cursor moved to the matching row.
 */
public class SortCursor extends CursorWrapper {
	/**
	 * Entry i holds the wrapped-cursor position of the i-th row in sorted order.
	 */
	private final List<Integer> mRows = new ArrayList<Integer>();
	private int mPos = -1;

	public SortCursor(Cursor cursor, String column) {
		super(cursor);
		final List<String> keys = new ArrayList<String>();
		int index = cursor.getColumnIndexOrThrow(column);
		for (cursor.moveToPosition(-1); cursor.moveToNext();) {
			String key = cursor.getString(index);
			// Null values sort as the empty string, ahead of any text.
			keys.add(key == null ? "" : key);
			mRows.add(cursor.getPosition());
		}
		final PinyinComparator comparator = new PinyinComparator();
		// Keys are indexed by original position, which matches the list index because positions
		// are added in order 0, 1, 2. Collections.sort is stable, so rows with equal keys keep
		// their cursor order.
		Collections.sort(mRows, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return comparator.compare(keys.get(a), keys.get(b));
			}
		});
	}

	@Override
	public int getPosition() {
		return mPos;
	}

	@Override
	public boolean moveToPosition(int position) {
		int count = mRows.size();
		// Positions are clamped to -1..count. With 3 rows, moveToPosition(5) sets mPos to 3, parks
		// the wrapped cursor after its last row and returns false.
		mPos = Math.max(-1, Math.min(position, count));
		if (mPos == -1 || mPos == count) {
			getWrappedCursor().moveToPosition(mPos);
			return false;
		}
		return getWrappedCursor().moveToPosition(mRows.get(mPos));
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(mPos + offset);
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(mRows.size() - 1);
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(mPos + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(mPos - 1);
	}

	@Override
	public boolean isFirst() {
		return mPos == 0 && !mRows.isEmpty();
	}

	@Override
	public boolean isLast() {
		return mPos == mRows.size() - 1 && !mRows.isEmpty();
	}

	@Override
	public boolean isBeforeFirst() {
		return mPos == -1 || mRows.isEmpty();
	}

	@Override
	public boolean isAfterLast() {
		return mPos == mRows.size() || mRows.isEmpty();
	}
}
