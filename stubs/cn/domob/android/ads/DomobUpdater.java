/*
 * Stand-in for the Domob SDK's update check (the service is not rebuilt): it checks nothing.
 */
package cn.domob.android.ads;

import android.content.Context;

public class DomobUpdater {
	/**
	 * Empty here; the real call checks for updates.
	 */
	public static void checkUpdate(Context context, String publisherId) {
	}
}
