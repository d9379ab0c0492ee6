/*
 * Static helpers used across screens. The only shared state is m_pDialog, the single progress
 * dialog that the two m_pDialog_code overloads show and dismiss.
 */
package com.client.ringdroid.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Shared helpers: first pinyin letters, the network check that decides whether the banner shows,
 * the search progress dialog and toasts.
 */
public class Tool {
	private static ProgressDialog m_pDialog;

	/**
	 * Each Chinese character becomes the first letter of its pinyin, e.g. 周杰伦 gives zjl; other
	 * characters are kept as they are.
	 */
	public static String converterToFirstSpell(String chines) {
		StringBuilder pinyinName = new StringBuilder();
		for (char c : chines.toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			// null for ASCII and an empty array for other characters that are not Han
			if (pinyin != null && pinyin.length > 0) {
				// Uses the first reading only, so a character with several readings still gives
				// one letter.
				pinyinName.append(pinyin[0].charAt(0));
			} else {
				pinyinName.append(c);
			}
		}
		return pinyinName.toString();
	}

	/**
	 * Ads are shown only while a network is connected.
	 */
	public static boolean Advertising(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network the manager gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * Shows a progress dialog with msg and keeps it so the no-argument overload can dismiss it.
	 */
	public static void m_pDialog_code(Context context, String msg) {
		m_pDialog = new ProgressDialog(context);
		m_pDialog.setMessage(msg);
		m_pDialog.show();
	}

	public static void m_pDialog_code() {
		if (m_pDialog != null) {
			// Clearing the field makes a second dismiss call do nothing.
			m_pDialog.dismiss();
			m_pDialog = null;
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
