/*
 * Runs content queries off the main thread through AsyncQueryHandler and forwards each result to
 * one listener. The listener is held by a WeakReference, and clearQueryListener drops it. When a
 * result arrives with no listener left, its cursor is closed here, since nothing else will own it.
 */
package com.client.ringdroid.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * {@link AsyncQueryHandler} that hands each finished query to its listener, held weakly so that a
 * closed screen is not kept alive.
 */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler {
	private WeakReference<NotifyingAsyncQueryListener> mListener;

	/**
	 * Receives the cursor of a finished query.
	 */
	public interface NotifyingAsyncQueryListener {
		void onQueryComplete(int token, Object cookie, Cursor cursor);
	}

	public NotifyingAsyncQueryHandler(ContentResolver resolver, NotifyingAsyncQueryListener listener) {
		super(resolver);
		mListener = new WeakReference<NotifyingAsyncQueryListener>(listener);
	}

	public void startQuery(Uri uri, String[] projection, String sortOrder) {
		// Uses token 0 with no cookie and no selection, so every query started through this
		// overload looks the same to the listener.
		startQuery(0, null, uri, projection, null, null, sortOrder);
	}

	public void clearQueryListener() {
		mListener = null;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		final NotifyingAsyncQueryListener listener = mListener == null ? null : mListener.get();
		if (listener != null) {
			listener.onQueryComplete(token, cookie, cursor);
		} else if (cursor != null) {
			cursor.close();
		}
	}
}
