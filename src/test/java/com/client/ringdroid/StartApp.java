/*
 * Fills MediaStore from one folder through MediaRows, builds the main activity, advances its
 * looper and prints what the list and banner show.
 */
package com.client.ringdroid;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.client.ringdroid.activity.SectionedListActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app on Robolectric, the Android host here:
 * mvn -B -q test -Dtest=StartApp -Daudio.dir=DIR
 * Each .mp3/.wav file of DIR gets a MediaStore row and is copied to the path that the row names,
 * then the main screen is built and what it shows after the 3 s splash step is printed. It asserts
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Without -Daudio.dir the working directory is scanned; listFiles gives null when the path
		// is not a readable folder, and the loop treats that as empty, so the app then starts with
		// no rows.
		File[] files = new File(System.getProperty("audio.dir", ".")).listFiles();
		for (File file : files == null ? new File[0] : files) {
			String name = file.getName();
			// The name is lowercased, so SONG.MP3 counts too, and matches() needs the whole name
			// to fit, so song.mp3.bak is skipped.
			if (name.toLowerCase().matches(".*\\.(mp3|wav)")) {
				ContentValues values = new ContentValues();
				// The title is the name up to its last dot: track.01.mp3 gives track.01.
				values.put(MediaStore.Audio.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
				MediaRows.add(name, values, file);
			}
		}
		// setup() takes the activity through create, start, resume and visible before any posted
		// task runs.
		SectionedListActivity activity = Robolectric.buildActivity(SectionedListActivity.class).setup().get();
		// Runs main-looper tasks due within 3 seconds of fake clock, so delayed posts fire without
		// real waiting.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		System.out.println("title: " + activity.getTitle());
		ListView list = activity.findViewById(R.id.lvContact);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing no recycled view makes the adapter inflate and bind each row fresh, so every
			// row is dumped, not just those on screen.
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder line = new StringBuilder("row " + i + ":");
			for (int id : new int[] { R.id.separator, R.id.title, R.id.subtitle, R.id.musicTime }) {
				TextView text = row.findViewById(id);
				// Only visible fields are printed, so each line shows which of the four views the
				// adapter turned on.
				if (text.getVisibility() == View.VISIBLE) {
					line.append(" [").append(text.getText()).append(']');
				}
			}
			System.out.println(line);
		}
		System.out.println("list shown: " + (list.getVisibility() == View.VISIBLE));
		System.out.println("banner shown: " + (activity.findViewById(R.id.mAvdView1).getVisibility() == View.VISIBLE));
	}
}
