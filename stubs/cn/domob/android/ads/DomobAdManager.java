/*
 * Stand-in for the Domob ad SDK's manager (the ad service is not rebuilt): only the error code type
 * that the failure callback names.
 */
package cn.domob.android.ads;

public class DomobAdManager {
	/**
	 * Empty here, unlike the SDK's enum, so no failure code exists.
	 */
	public enum ErrorCode {
	}
}
