/*
 * Binds cursor rows of audio files (title, duration, album, artist) into list items grouped under
 * single-letter headers. bindView takes the first character of Tool.converterToFirstSpell applied
 * to each title and shows a header only when it differs from the previous row's, peeking at the
 * previous row and then moving the cursor back. Button presses in a row go to the Handler given to
 * the constructor: what 1 carries the cursor moved to that row, what 2 the cursor from newView.
 * getPositionForSection scans mCursor for the first title whose converted letter matches a section
 * character.
 */
package com.client.ringdroid;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.client.ringdroid.util.AudioFilesQuery;
import com.client.ringdroid.util.Tool;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ContactAdapter extends CursorAdapter implements SectionIndexer {
	private final static int STATE_UNKNOWN = 0;
	private final static int STATE_REGULAR_CELL = 2;
	private final static int STATE_SECTIONED_CELL = 1;
	/**
	 * Set by the constructor and by changeCursor; getPositionForSection reads it.
	 */
	private Cursor mCursor;
	private final CharArrayBuffer mBuffer = new CharArrayBuffer(128);
	/**
	 * The button's tag is the row position set in bindView; the adapter's cursor is moved there
	 * and sent itself as msg.obj, so the receiver must read it before anything moves the cursor
	 * again. No message is sent if the move fails.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Message msg = mHandler.obtainMessage();
			msg.what = 1;

			if (getCursor().moveToPosition((Integer) v.getTag())) {
				msg.obj = getCursor();
				mHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Row most recently bound; moveToNext steps from it.
	 */
	int position;
	/**
	 * Formats a duration in milliseconds as minutes and seconds, e.g. 185000 becomes 03:05; the
	 * GMT zone set in the constructor keeps the local offset out of that value.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("mm:ss");
	private Handler mHandler;

	private static class AudioFilesViewHolder {
		public TextView pinyin;
		public TextView musicName;
		public TextView zuozhe;
		public TextView musicTime;
		public Button button;
		public CharArrayBuffer titleBuffer;
		public StringBuilder subtitleBuffer;
		public ImageView row_options_button;

		public AudioFilesViewHolder() {
			titleBuffer = new CharArrayBuffer(128);
			subtitleBuffer = new StringBuilder();
		}
	}

	/**
	 * mCursor is kept beside the base class cursor because getPositionForSection iterates it
	 * directly.
	 */
	public ContactAdapter(Context context, Cursor c, Handler handler) {
		super(context, c);
		mFormat.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
		mHandler = handler;
		mCursor = c;
	}

	/**
	 * Keeps mCursor pointing at the new cursor so section lookups don't scan the old one.
	 */
	@Override
	public void changeCursor(Cursor c) {
		super.changeCursor(c);
		mCursor = c;

	}

	/**
	 * Reuses the holder from newView; the title is copied into its buffer before the cursor is
	 * moved for the header check.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		AudioFilesViewHolder holder = (AudioFilesViewHolder) view.getTag();
		position = cursor.getPosition();
		cursor.copyStringToBuffer(AudioFilesQuery.TITLE, holder.titleBuffer);
		final int index = cursor.getColumnIndexOrThrow("title");
		String filename = cursor.getString(index);

		String catalogs = Tool.converterToFirstSpell(filename);
		// Only the first character of the converted title names the section.
		if (catalogs.length() > 1) {
			catalogs = catalogs.substring(0, 1);
		}
		// Starts true so row 0 always gets a header; the check below moves the cursor to the
		// previous row and compares its letter.
		boolean needSeparator = true;
		holder.button.setTag(position);
		holder.button.setOnClickListener(buttonClickListener);
		// 与上一行首字母相同时不显示分隔栏
		if (position > 0 && cursor.moveToPosition(position - 1)) {
			String previousFilename = cursor.getString(index);
			String previousCatalogs = Tool.converterToFirstSpell(previousFilename);
			if (previousCatalogs.length() > 1) {
				previousCatalogs = previousCatalogs.substring(0, 1);
			}

			if (catalogs.equals(previousCatalogs)) {
				needSeparator = false;
			} else {
				needSeparator = true;
			}
		}

		if (needSeparator) {
			// The header text is rebuilt from the first character of the copied title, passed
			// through converterToFirstSpell again.
			holder.pinyin.setText(holder.titleBuffer.data, 0, 1);
			String catalog = Tool.converterToFirstSpell(holder.pinyin.getText().toString());
			holder.pinyin.setText(catalog);
			holder.pinyin.setVisibility(View.VISIBLE);
		} else {
			holder.pinyin.setVisibility(View.GONE);
		}

		// Set from the buffer copied before the cursor moved, so the previous-row peek cannot
		// change it.
		holder.musicName.setText(holder.titleBuffer.data, 0, holder.titleBuffer.sizeCopied);
		holder.subtitleBuffer.setLength(0);

		// Moves back to the bound row; without this, duration, album and artist would be read from
		// the previous row.
		if (cursor.moveToPosition(position)) {
			final int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
			if (!TextUtils.isEmpty(Integer.toString(duration))) {
				holder.musicTime.setText(mFormat.format(duration));
			}

			// Subtitle is "album - artist"; the artist is added only when an album exists and each
			// "unknown" becomes 未知, so album "unknown" with artist "X" shows "未知 - X".
			String album = cursor.getString(AudioFilesQuery.ALBUM);
			if (!TextUtils.isEmpty(album)) {
				album = album.replace("unknown", "未知");

				holder.subtitleBuffer.append(album);
				String artist = cursor.getString(AudioFilesQuery.ARTIST);

				if (!TextUtils.isEmpty(artist)) {
					artist = artist.replace("unknown", "未知");

					holder.subtitleBuffer.append(" - ");
					holder.subtitleBuffer.append(artist);
				}
			}
			// The subtitle line is hidden when no album was found.
			if (TextUtils.isEmpty(holder.subtitleBuffer))
				holder.zuozhe.setVisibility(View.GONE);
			else {
				holder.zuozhe.setVisibility(View.VISIBLE);
				holder.zuozhe.setText(holder.subtitleBuffer);
			}
		}
	}

	/**
	 * Moves the given cursor to the row after the last bound one; returns false past the end.
	 */
	public boolean moveToNext(Cursor cr) {
		return cr.moveToPosition(position + 1);
	}

	/**
	 * Both row buttons start GONE; the options listener sends what 2 with the cursor passed here,
	 * not moved to this row.
	 */
	@Override
	public View newView(final Context context, final Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.audio_list_item, parent, false);
		final AudioFilesViewHolder holder = new AudioFilesViewHolder();
		holder.pinyin = (TextView) v.findViewById(R.id.separator);
		holder.musicName = (TextView) v.findViewById(R.id.title);
		holder.zuozhe = (TextView) v.findViewById(R.id.subtitle);
		holder.musicTime = (TextView) v.findViewById(R.id.musicTime);
		holder.button = (Button) v.findViewById(R.id.btt);
		holder.button.setVisibility(View.GONE);
		holder.row_options_button = (ImageView) v.findViewById(R.id.row_options_button);
		holder.row_options_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final android.os.Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.obj = cursor;
				mHandler.sendMessage(msg);
			}
		});
		holder.row_options_button.setVisibility(View.GONE);
		v.setTag(holder);
		return v;
	}

	/**
	 * No section labels are supplied; only getPositionForSection does work.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Linear scan from row 0: the title is cut to one character before conversion, uppercased and
	 * compared as a char code, so section 65 matches a first letter 'A'. A row that throws is
	 * logged and skipped; -1 means no match. It leaves mCursor on the last row examined.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < mCursor.getCount(); i++) {
			try {
				mCursor.moveToPosition(i);
				final int index = mCursor.getColumnIndexOrThrow("title");
				String filename = mCursor.getString(index);
				if (filename.length() > 1) {
					filename = filename.substring(0, 1);
				}
				String name = Tool.converterToFirstSpell(filename);
				char firstChar = name.toUpperCase().charAt(0);

				if (firstChar == section) {
					return i;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Every position maps to section 0.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

}
