/*
 * Binds rows of an audio cursor into list item views, each with a title, an mm:ss duration and an
 * album/artist subtitle, and shows a first-letter separator above a row when its first letter from
 * Tool.converterToFirstSpell differs from the previous row's. Taps on a row's button or options
 * icon go to the caller's Handler as messages with what 1 or 2 and a cursor as obj. bindView moves
 * the shared cursor to the previous row and back while binding. getPositionForSection scans
 * mCursor, which the constructor and changeCursor keep equal to the adapter's cursor.
 */
package com.client.ringdroid.util;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.client.ringdroid.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * {@link android.widget.ListAdapter} that binds a loaded audio {@link android.database.Cursor}
 * into list item views, with first-letter separators.
 */
public class AudioFilesAdapter extends CursorAdapter implements SectionIndexer {

    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_SECTIONED_CELL = 1;
    private static final int STATE_REGULAR_CELL = 2;
	private final CharArrayBuffer mBuffer = new CharArrayBuffer(128);

	private Cursor mCursor;
	private Handler mHandler;
	/**
	 * Row index of the most recent bindView call; moveToNext reads it, so it reflects the last
	 * bound row, not the cursor's current position.
	 */
	int position;//当前绑定的条目位置
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button's tag holds the row index set in bindView; the message is sent only when
			// the cursor can move to that row.
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			if (getCursor().moveToPosition((Integer) v.getTag())) {
				msg.obj = getCursor();
				mHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Paired with the GMT zone set in the constructor, a duration in milliseconds formats as
	 * elapsed minutes and seconds with no local offset, e.g. 185000 gives "03:05".
	 */
	private SimpleDateFormat  mFormat = new SimpleDateFormat("mm:ss");
	
	public AudioFilesAdapter(Context context, Cursor c, Handler handler) {
		super(context, c);
		mFormat.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
		mHandler = handler;
		mCursor = c;
	}
	
	/**
	 * mCursor is set in the constructor and here, so getPositionForSection reads the current cursor.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		mCursor = cursor;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final AudioFilesViewHolder holder = (AudioFilesViewHolder) view.getTag();
		boolean needSeparator = true;
		
		// Saved because the separator check below moves the cursor to the previous row; the cursor
		// is moved back to this index before duration, album and artist are read.
		position = cursor.getPosition();
		cursor.copyStringToBuffer(AudioFilesQuery.TITLE, holder.titleBuffer);
		final String fileName = cursor.getString(cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
		// Only the first character of the converted title is compared with the previous row's.
		String catalogs = Tool.converterToFirstSpell(fileName);
        // 获取名字首字母
        if(catalogs.length()>1)
        	catalogs = catalogs.substring(0, 1);
        
		// The tag lets buttonClickListener find this row's index on a tap.
		holder.button.setTag(position);
		holder.button.setOnClickListener(buttonClickListener);
        
        // Needs a separator only if is a first letter change
        if (position > 0 && cursor.moveToPosition(position - 1)) {
			// Row 0 never reaches this block, so it keeps needSeparator true and always shows a
			// separator.
			final String previousFileName = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			 
			String previousCatalogs = Tool.converterToFirstSpell(previousFileName);
		     // 获取名字首字母
		     if(previousCatalogs.length()>1)
		     	previousCatalogs = previousCatalogs.substring(0, 1);
		     
            // Needs separator if first letter has changed
            needSeparator = !catalogs.equals(previousCatalogs);
        }
        if (needSeparator) {
            // Populate separator with the spelling of the title's first character
            holder.pinyin.setText(holder.titleBuffer.data, 0, 1);
            // The separator text comes from converting only the first title character held in
            // titleBuffer.
            String catalog=Tool.converterToFirstSpell(holder.pinyin.getText().toString());
            holder.pinyin.setText(catalog);
            // Show separator
            holder.pinyin.setVisibility(View.VISIBLE);
        } else {
            // Hide separator
            holder.pinyin.setVisibility(View.GONE);
        }
      //标题
        holder.musicName.setText(holder.titleBuffer.data, 0,holder.titleBuffer.sizeCopied);
        // 设置专辑和歌手
        holder.subtitleBuffer.setLength(0);
        // Without this move the remaining fields would come from the previous row that the
        // separator check left the cursor on.
        if(cursor.moveToPosition(position)){
        	int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
        	if(!TextUtils.isEmpty(Integer.toString(duration))){
        		holder.musicTime.setText(mFormat.format(duration));
        	}
        	// The artist is appended only when the album is non-empty, and "unknown" becomes "未知"
        	// in both; album "X" with artist "Y" gives "X - Y".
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
        	// With no album the subtitle view is hidden rather than left showing text from a
        	// recycled row.
        	if(TextUtils.isEmpty(holder.subtitleBuffer))
        		holder.zuozhe.setVisibility(View.GONE);
        	else{
        		holder.zuozhe.setVisibility(View.VISIBLE);
                 holder.zuozhe.setText(holder.subtitleBuffer);
        	}
        } 
     }
    
    public boolean moveToNext(Cursor cursor){
    	// Moves the given cursor to the row after the one last bound, returning false past the
    	// end.
    	if(cursor.moveToPosition(position+1))
    		return true;
    	return false;
    }

    @Override
    public View newView(Context context, final Cursor cursor, ViewGroup parent) {
        final View v = LayoutInflater.from(context).inflate(R.layout.audio_list_item, parent, false);

        AudioFilesViewHolder viewHolder = new AudioFilesViewHolder();
        viewHolder.pinyin = (TextView)v.findViewById(R.id.separator);
        viewHolder.musicName = (TextView) v.findViewById(R.id.title);
        viewHolder.zuozhe = (TextView) v.findViewById(R.id.subtitle);
        viewHolder.musicTime = (TextView) v.findViewById(R.id.musicTime);
        viewHolder.button = (Button) v.findViewById(R.id.btt);
        // Both the button and the options icon start hidden in each new row view.
        viewHolder.button.setVisibility(View.GONE);
        viewHolder.row_options_button = (ImageView) v.findViewById(R.id.row_options_button);
        viewHolder.row_options_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				// Sends the cursor passed to newView, at whatever row it is on when the tap
				// happens.
				msg.obj = cursor;
				mHandler.sendMessage(msg);
			}
		});
        viewHolder.row_options_button.setVisibility(View.GONE);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Use the search letters to find the first occurrence in the list
     */
    @Override
    public int getPositionForSection(int section) {
    	
		// Linear scan for the first row whose upper-cased converted first character equals the
		// section code, e.g. section 'B' matches a title converting to "b"; a row that throws is
		// logged and skipped, and -1 means no match. The scan leaves mCursor moved.
		for (int i = 0; i < mCursor.getCount(); i++) {
			 try {
			    mCursor.moveToPosition(i);
			    String fileName = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			    // Only the first character is converted
			    if (fileName.length() > 1) {
			        fileName = fileName.substring(0, 1);
			    }
			    String name = Tool.converterToFirstSpell(fileName);
			    name=name.toUpperCase();
			    char firstChar = name.charAt(0);
			    if (firstChar == section) {
			        return i;
			    }
			 }catch (Exception e) {
			     e.printStackTrace();
			 }
		}
		return -1;
    }


    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }


    /**
     * Holder for the list items. 
     */
    private static class AudioFilesViewHolder {
        public TextView pinyin;
        public ImageView row_options_button;
        /**
         * Reused by each bind of this view to hold the copied title.
         */
        public CharArrayBuffer titleBuffer = new CharArrayBuffer(128);
        public TextView musicName;
        public TextView zuozhe;
        public TextView musicTime;
        /**
         * Cleared at the start of each subtitle build so album and artist text from a previous row
         * does not carry over.
         */
        public StringBuilder subtitleBuffer = new StringBuilder();
        public Button button;
    }
}
