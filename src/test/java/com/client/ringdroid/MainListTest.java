/*
 * Checks the main song screen built from four media rows. It covers the pinyin-sorted list with
 * letter separators, side-bar jumps, the splash step, the banner and its close button, the double
 * back press, and the row and menu actions. start builds the activity and idles three seconds so
 * the list is shown. Tests that change setup, such as the network state, do so before calling it.
 */
package com.client.ringdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.client.ringdroid.activity.FileManager;
import com.client.ringdroid.activity.SectionedListActivity;
import com.client.ringdroid.util.AudioFilesAdapter;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {
	private SectionedListActivity activity;
	private ListView list;

	@Before
	public void addSongs() throws Exception {
		song("周杰伦", "unknown", "X", 185000);
		song("apple", null, null, 1000);
		song("Banana", null, null, 2000);
		// The sort keys are apple, as, Banana and zjl, which gives the order asserted below.
		song("阿桑", null, null, 3000);
	}

	private void song(String title, String album, String artist, int duration) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.DURATION, duration);
		MediaRows.add(title + ".mp3", values, null);
	}

	private void start() {
		activity = Robolectric.buildActivity(SectionedListActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		list = activity.findViewById(R.id.lvContact);
	}

	private String text(View row, int id) {
		TextView view = row.findViewById(id);
		// Hidden views read as null, so a missing separator can be asserted directly.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void listShowsSongsByPinyinWithLetterSeparators() {
		start();
		assertEquals(View.VISIBLE, list.getVisibility());
		String[] titles = { "apple", "阿桑", "Banana", "周杰伦" };
		// A separator appears only on the first row of each letter. 阿桑 shares a with apple, so it
		// has none. The shown text keeps the case of the key's first character.
		String[] separators = { "a", null, "B", "z" };
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], text(row, R.id.title));
			assertEquals(separators[i], text(row, R.id.separator));
		}
		View last = list.getAdapter().getView(3, null, list);
		// 185000 ms is 185 s, shown as 03:05.
		assertEquals("03:05", text(last, R.id.musicTime));
		// The album value unknown is shown as the text before the dash, followed by the artist.
		assertEquals("未知 - X", text(last, R.id.subtitle));
	}

	@Test
	public void sideBarTouchSelectsFirstRowOfLetter() {
		start();
		SideBar sideBar = activity.findViewById(R.id.sideBar);
		assertEquals(View.VISIBLE, sideBar.getVisibility());
		touch(sideBar, 'Z', MotionEvent.ACTION_DOWN);
		assertEquals(3, list.getSelectedItemPosition());
		touch(sideBar, 'B', MotionEvent.ACTION_MOVE);
		assertEquals(2, list.getSelectedItemPosition());
		touch(sideBar, 'Q', MotionEvent.ACTION_MOVE);
		// No song starts with Q, so the selection stays on Banana.
		assertEquals(2, list.getSelectedItemPosition());
	}

	private void touch(SideBar sideBar, char letter, int action) {
		// Aims at the middle of the letter's band: B gives 1.5/26 of the height, which SideBar
		// maps back to index 1.
		float y = (letter - 'A' + 0.5f) * sideBar.getHeight() / 26;
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
		shadowOf(activity.getMainLooper()).idle();
	}

	@Test
	public void sectionLookupWorksOnAdapterBuiltWithCursor() {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "title" });
		cursor.addRow(new Object[] { 1, "apple" });
		cursor.addRow(new Object[] { 2, "周杰伦" });
		// Both adapters, built straight from a cursor, must answer section lookups. Z's first row
		// is 周杰伦 at position 1.
		assertEquals(1, new AudioFilesAdapter(RuntimeEnvironment.getApplication(), cursor, null).getPositionForSection('Z'));
		assertEquals(1, new ContactAdapter(RuntimeEnvironment.getApplication(), cursor, null).getPositionForSection('Z'));
	}

	@Test
	public void leavingDuringSplashStepReleasesOverlayAndTimer() {
		ActivityController<SectionedListActivity> controller = Robolectric.buildActivity(SectionedListActivity.class).setup();
		ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getWindowManager());
		// There are two windows after setup: the activity's own and an overlay added during the
		// splash step.
		assertEquals(2, windows.getViews().size());
		controller.pause().stop().destroy();
		assertEquals(0, windows.getViews().size());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Leaving before the delay ends removes both windows. The list stays hidden even after the
		// delay's time passes, so the pending step never ran.
		assertEquals(View.GONE, controller.get().findViewById(R.id.lvContact).getVisibility());
	}

	@Test
	public void bannerCloseHidesItForTheDay() {
		start();
		View banner = activity.findViewById(R.id.mAvdView1);
		View close = activity.findViewById(R.id.colose);
		SideBar sideBar = activity.findViewById(R.id.sideBar);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// With the banner shown, the side bar loses 50 dp of its available height.
		assertEquals(sideBar.getHeight(activity) - SectionedListActivity.dip2px(activity, 50),
				sideBar.getLayoutParams().height);
		((android.view.ViewGroup) banner).getChildAt(0).performClick();
		// The close button appears after the banner is tapped and hides again by itself within
		// four seconds.
		assertEquals(View.VISIBLE, close.getVisibility());
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(View.GONE, close.getVisibility());
		close.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		start();
		// A fresh activity keeps the banner hidden after it was closed.
		assertEquals(View.GONE, activity.findViewById(R.id.mAvdView1).getVisibility());
	}

	@Test
	public void noNetworkHidesBanner() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		// Without an active network, Tool.Advertising is false and the banner is not shown.
		assertEquals(View.GONE, activity.findViewById(R.id.mAvdView1).getVisibility());
	}

	@Test
	public void backTwiceWithinThreeSecondsCloses() {
		start();
		// Presses come at 10 s, 13.5 s and 16 s. The second comes 3.5 s after the first and does
		// not close the activity. The third comes 2.5 s after the second and closes it.
		back(10000);
		assertEquals("再按一次返回键，确认退出", ShadowToast.getTextOfLatestToast());
		back(13500);
		assertFalse(activity.isFinishing());
		back(16000);
		assertTrue(activity.isFinishing());
	}

	private void back(long time) {
		activity.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
	}

	@Test
	public void rowTapShowsFileDialogAndSearchItemOpensBrowser() {
		start();
		list.performItemClick(list.getChildAt(3), 3, list.getAdapter().getItemId(3));
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The dialog title is the file name, which starts with the song title.
		assertTrue(dialog.getTitle().toString().matches("周杰伦.*\\.mp3"));
		assertEquals("转换为WAV", dialog.getItems()[1]);
		// Options item 1 is the entry that opens the file browser.
		shadowOf(activity).clickMenuItem(1);
		assertEquals(FileManager.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
