/*
 * Drives the folder browser over the emulated external storage root, which holds a.mp3, B.WAV,
 * c.txt and the folder sub/inner. The listing shows only audio files and folders, ordered without
 * regard to case. Entering a folder reveals the back strip, which returns to the parent, and the
 * back key at the root finishes the activity. Tapping an audio file opens its action dialog, and
 * conversion output appears in the refreshed listing.
 */
package com.client.ringdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.client.ringdroid.activity.FileManager;
import com.client.ringdroid.activity.RingdroidEditActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	private File root = Environment.getExternalStorageDirectory();
	private FileManager activity;
	private ListView list;

	@Before
	public void start() throws Exception {
		new File(root, "sub/inner").mkdirs();
		new File(root, "a.mp3").createNewFile();
		Wav.write(new File(root, "B.WAV"), 1);
		new File(root, "c.txt").createNewFile();
		activity = Robolectric.buildActivity(FileManager.class).setup().get();
		list = activity.findViewById(R.id.lvContact);
	}

	private List<Object> names() {
		ListAdapter adapter = list.getAdapter();
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i));
		}
		return names;
	}

	private void tap(String name) {
		int position = names().indexOf(name);
		// The view is null; only the position drives the click.
		list.performItemClick(null, position, position);
	}

	@Test
	public void browsesFoldersOfAudioFiles() {
		View back = activity.findViewById(R.id.linear_filebreak);
		// c.txt is left out, and B.WAV falls between a.mp3 and sub regardless of case.
		assertEquals(Arrays.asList("a.mp3", "B.WAV", "sub"), names());
		assertEquals(View.GONE, back.getVisibility());
		tap("sub");
		assertEquals(Arrays.asList("inner"), names());
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals(3, names().size());
		assertEquals(View.GONE, back.getVisibility());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wavDialogEditsAndConvertsToMp3() {
		String wav = new File(root, "B.WAV").getPath();
		tap("B.WAV");
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("B.WAV", dialog.getTitle().toString());
		assertEquals(Arrays.asList("编辑", "转换为MP3"), Arrays.asList(dialog.getItems()));
		dialog.clickOnItem(0);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(RingdroidEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(wav, edit.getData().getPath());

		// The paused executor holds the conversion until runAll. Idling the main looper then
		// delivers the result and the listing refresh.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		tap("B.WAV");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		executor.runAll();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(new File(root, "B.mp3").length() > 0);
		// B.mp3 sorts before B.WAV because the case-insensitive comparison reaches m before w.
		assertEquals(Arrays.asList("a.mp3", "B.mp3", "B.WAV", "sub"), names());
	}
}
