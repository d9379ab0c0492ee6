/*
 * Tests the long-press menu of the song list using three media rows: a ring, b note and c song,
 * shown in that order. The menu items depend on each row's ringtone and notification flags. The
 * tests then check edit, delete, the default ringtone and notification settings, and the contact
 * ringtone flow through a stub contacts provider. Only the ringtone and plain files are created on
 * disk, so the notification row points at a missing file.
 */
package com.client.ringdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.ListView;

import com.client.ringdroid.activity.SectionedListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest {
	private SectionedListActivity activity;
	private ListView list;
	private File ringtone, notification, plain;

	@Before
	public void start() throws Exception {
		ringtone = song("a ring", 1, 0);
		notification = song("b note", 0, 1);
		plain = song("c song", 0, 0);
		ringtone.createNewFile();
		plain.createNewFile();
		// Idling three seconds of main-looper time lets work that the activity posts with a delay
		// at start run before the list is read.
		activity = Robolectric.buildActivity(SectionedListActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		list = activity.findViewById(R.id.lvContact);
	}

	private File song(String title, int isRingtone, int isNotification) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);
		// The returned file is the row's path; creating it is left to the caller.
		return MediaRows.add(title + ".mp3", values, null);
	}

	private AlertDialog longPress(int position) {
		// The long press goes to the child view, so the row must already be laid out.
		list.getChildAt(position).performLongClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private List<String> items(AlertDialog menu) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			// Menu entries are read back as MenuItem titles from the dialog's list adapter.
			titles.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString());
		}
		return titles;
	}

	private void choose(int position, int title) {
		AlertDialog menu = longPress(position);
		// Picks the item by its resource title rather than by index, since the item order differs
		// from row to row.
		shadowOf(menu).clickOnItem(items(menu).indexOf(activity.getString(title)));
	}

	private Uri uriOf(int position) {
		// Builds the audio content uri from the adapter's item id for that row.
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				list.getAdapter().getItemId(position));
	}

	@Test
	public void menuOffersWhatSuitsThePressedRow() {
		AlertDialog menu = longPress(0);
		assertEquals("a ring", shadowOf(menu).getTitle().toString());
		// a ring has IS_RINGTONE set, so it gets the ringtone items. b note has IS_NOTIFICATION
		// set, so it gets the notification item. c song gets only edit and delete.
		assertEquals(Arrays.asList("编辑", "删除", "设为默认铃声", "设为联系人铃声"), items(menu));
		assertEquals(Arrays.asList("编辑", "删除", "设为默认通知音"), items(longPress(1)));
		assertEquals(Arrays.asList("编辑", "删除"), items(longPress(2)));
		choose(2, R.string.context_menu_edit);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(plain.getPath(), edit.getData().getPath());
	}

	@Test
	public void deleteRemovesTheRowsFileOrWarnsWhenMissing() {
		choose(2, R.string.context_menu_delete);
		assertFalse(plain.exists());
		choose(1, R.string.context_menu_delete);
		// b note's file was never created, so delete shows a message naming the title instead, and
		// the other files are left in place.
		assertEquals("b note:不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(ringtone.exists());
	}

	@Test
	public void setsDefaultRingtoneAndNotification() {
		choose(0, R.string.context_menu_default_ringtone);
		assertEquals(uriOf(0), RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
		assertEquals(activity.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
		choose(1, R.string.context_menu_default_notification);
		assertEquals(uriOf(1), RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
		// Setting the notification must leave the ringtone default from the first choice
		// untouched.
		assertEquals(uriOf(0), RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
	}

	/** Receives the contact update. */
	public static class Contacts extends ContentProvider {
		/**
		 * These fields are static so the test can read what the provider instance saw. They keep
		 * the last update until another one replaces it.
		 */
		static ContentValues updated;
		static Uri contact;

		public boolean onCreate() {
			return true;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			contact = uri;
			updated = values;
			return 1;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactGetsTheRowAsRingtone() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		choose(0, R.string.context_menu_contact);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
		// Delivers contact 7 as the pick activity's result, which drives the update into the stub
		// provider.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		assertEquals(contact, Contacts.contact);
		// The contact's CUSTOM_RINGTONE must be the row's content uri in string form.
		assertEquals(uriOf(0).toString(), Contacts.updated.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
		assertEquals(activity.getString(R.string.success_contact_ringtone), ShadowToast.getTextOfLatestToast());
	}
}
