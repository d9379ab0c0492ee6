/*
 * Stand-in for the Domob ad SDK's splash callbacks (the ad service is not rebuilt).
 */
package cn.domob.android.ads;

public interface DomobSplashAdListener {
	void onSplashPresent();

	void onSplashLoadFailed();

	void onSplashDismiss();
}
