/*
 * Inserts an audio row into the MediaStore that Robolectric backs, reads back the file path the
 * store assigned to it, makes that path's folder and can copy a real file there, so app code that
 * queries MediaStore finds both a row and a file.
 */
package com.client.ringdroid;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: a row in Robolectric's MediaStore, which names the file itself (under the
 * emulated external storage), and that file copied from source when one is given.
 */
public class MediaRows {

	public static File add(String displayName, ContentValues values, File source) throws IOException {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, displayName);
		Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		// DATA is never set here; it is read back after insert because the store fills in the path
		// itself.
		Cursor c = resolver.query(uri, new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
		c.moveToFirst();
		File file = new File(c.getString(0));
		c.close();
		// Files.copy neither creates parent folders nor overwrites, so it throws if a file already
		// sits at that path.
		file.getParentFile().mkdirs();
		if (source != null) {
			Files.copy(source.toPath(), file.toPath());
		}
		return file;
	}
}
