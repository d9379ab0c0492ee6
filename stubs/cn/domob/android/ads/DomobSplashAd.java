/*
 * Stand-in for the Domob ad SDK's splash ad (the ad service is not rebuilt): it never has an ad
 * ready, so the app goes on from its own timer.
 */
package cn.domob.android.ads;

import android.app.Activity;
import android.content.Context;

public class DomobSplashAd {
	private DomobSplashAdListener listener;

	public DomobSplashAd(Context context, String publisherId) {
	}

	public void setSplashAdListener(DomobSplashAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Fixed false here, where the real SDK reports a loaded ad.
	 */
	public boolean isSplashAdReady() {
		return false;
	}

	/**
	 * With no ad to present, the splash closes at once.
	 */
	public void splash(Activity activity) {
		if (listener != null) {
			listener.onSplashDismiss();
		}
	}
}
