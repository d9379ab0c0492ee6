package com.client.ringdroid.util;

import android.provider.MediaStore;

/**
 * Column projection and sort order for querying audio files
 */
public interface AudioFilesQuery {
    // A sort order for the rows
    String SORT_ORDER = MediaStore.Audio.Media.DATA + " ASC";

    /**
     * Order here sets the column indices below; _ID at 5 has no constant.
     */
    String[] PROJECTION = new String[] {

    		MediaStore.Audio.Media.DATA, //音频文件路径
    		MediaStore.Audio.Media.TITLE,
    		MediaStore.Audio.Media.ALBUM,
    		MediaStore.Audio.Media.ARTIST,
    		MediaStore.Audio.Media.DURATION,
    		MediaStore.Audio.Media._ID,
    		MediaStore.Audio.Media.IS_RINGTONE,
    		MediaStore.Audio.Media.IS_NOTIFICATION
    };

    // List of columns as integer indices for faster data acquisition
    int DATA = 0;
    /**
     * Each value must match its column's place in PROJECTION.
     */
    int TITLE = 1;
    int ALBUM= 2;
    int ARTIST=3;
    int DURATION = 4;
}
