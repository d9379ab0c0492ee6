/*
 * Wraps a 320x50 banner ad and an inflated overlay holding a close button, and decides each day
 * whether the banner may show. init builds both children, reads from SharedPreferences the year,
 * month and day the user last pressed close, and hides the view for the rest of that day; isShow
 * from Tool.Advertising can also hide it outright. The ad SDK callbacks re-check those two flags
 * before making the view visible, pass events on to listeners added through setDomobAdEvent, and
 * after a dismissed overlay or a click show the close button for four seconds via
 * mAdpBtnClickHandler. Pressing close stores today's date and hides the view.
 */
package com.client.ringdroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.client.ringdroid.util.Tool;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class AvdView extends RelativeLayout {
	// Read once in init; while false, the returned, presented, dismissed and clicked callbacks set
	// the view GONE instead of showing it.
	private boolean isShow;// 是否显示广告
	public static final String DomobAdViewID = "YOUR_DOMOB_PUBLISHER_ID";// 域盟广告id
	// Listeners get the forwarded SDK events; onDomobAdOverlayDismissed is also sent on a failed
	// request and when the close button is pressed.
	private Vector<DomobAdEvent> eventListeners;
	private SimpleDateFormat formatter;// 定义时间格式
	private View view;

	// Preference file name and key prefixes; init appends getId() to each key, so a view inflated
	// with id 7 uses "year7", while one built with the Context-only constructor has no id yet and
	// uses "year-1".
	private String prefsName="AvdView";
	private String monthDayKey="monthDay";
	private String yearKey="year";
	private String monthKey="month";

	// Snapshot taken once in init; the close button stores these fields, not the time of the
	// click.
	private Time time;// 获取系统时间

	private ImageView closeButton;
	// False once the user has closed the banner today; the returned, presented and dismissed
	// callbacks then leave visibility alone, and a click skips the close button and listeners.
	private Boolean show = true;

	// Any Exception or Error from init leaves the view GONE and is reported through
	// MobclickAgent.onError instead of breaking construction.
	public AvdView(Context context) {
		super(context);
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
			AvdView.this.setVisibility(View.GONE);
			MobclickAgent.onError(getContext(), e.toString());
		}catch (Error e) {
			e.printStackTrace();
			AvdView.this.setVisibility(View.GONE);
			MobclickAgent.onError(getContext(), e.toString());
		}
	}

	// Used when inflated from XML; the id from attrs is already set, so each laid-out instance
	// gets its own preference keys in init.
	public AvdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
			AvdView.this.setVisibility(View.GONE);// 关闭广告显示
			MobclickAgent.onError(getContext(), e.toString());
		}catch (Error e) {
			AvdView.this.setVisibility(View.GONE);// 关闭广告显示
			MobclickAgent.onError(getContext(), e.toString());
			e.printStackTrace();
		}
	}

	// Events passed on to registered listeners; onDomobLeaveApplication is not called from this
	// class.
	public interface DomobAdEvent {
		public void onDomobAdReturned();// 成功接收到广告调用

		public void onDomobAdOverlayPresented(DomobAdView adView);// 成功打开时的调用事件

		public void onDomobAdOverlayDismissed();// 关闭时的调用事件

		public void onDomobAdClicked(DomobAdView arg0);// 广告点击回调

		public void onDomobAdFailed(DomobAdView adView,
				DomobAdManager.ErrorCode errorCode);// 广告请求失败回调

		public void onDomobLeaveApplication(DomobAdView arg0);
	}

	// Used only to post and cancel hideCloseButton; it handles no messages.
	private Handler mAdpBtnClickHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
		}
	};

	// 域盟广告事件
	private DomobAdEventListener adListener = new DomobAdEventListener() {

		// 接收广告返回回调的方法
		@Override
		public void onDomobAdReturned(DomobAdView arg0) {
			Log.i("DomobSDKDemo", "成功接收到广告返回调");
			if (!isShow) {
				setVisibility(GONE);
			} else {
				if (show) {
					AvdView.this.setVisibility(AvdView.VISIBLE);// 显示广告
				}
				for (DomobAdEvent listener : eventListeners) {
					listener.onDomobAdReturned();
				}
			}
		}

		// 打开回调
		@Override
		public void onDomobAdOverlayPresented(DomobAdView arg0) {
			Log.i("DomobSDKDemo", "成功打开回调");
			if (!isShow) {
				setVisibility(GONE);
			} else {
				if (show) {
					AvdView.this.setVisibility(AvdView.VISIBLE);// 显示广告
				}
				for (DomobAdEvent listener : eventListeners) {
					listener.onDomobAdOverlayPresented(arg0);
				}
			}
		}

		// 关闭回调
		@Override
		public void onDomobAdOverlayDismissed(DomobAdView arg0) {
			Log.i("DomobSDKDemo", "关闭回调");
			if (!isShow) {
				setVisibility(GONE);
			} else {
				if (show) {
					AvdView.this.setVisibility(AvdView.VISIBLE);// 显示广告
				}

				// Cancel any pending hide first so each event restarts the full four-second window
				// rather than an older post hiding the button early.
				mAdpBtnClickHandler.removeCallbacks(hideCloseButton);
				closeButton.setVisibility(View.VISIBLE);
				mAdpBtnClickHandler.postDelayed(hideCloseButton, 4000);
			}
		}

		// 点击回调
		@Override
		public void onDomobAdClicked(DomobAdView arg0) {
			if (!isShow) {
				setVisibility(GONE);
			} else {

				// Unlike the other callbacks, a click makes the view visible even when show is
				// false; only the close button and listeners stay gated by show.
				AvdView.this.setVisibility(AvdView.VISIBLE);// 显示广告
				Log.i("DomobSDKDemo", "广告点击回调");
				if (show) {
					closeButton.setVisibility(View.VISIBLE);
					mAdpBtnClickHandler.removeCallbacks(hideCloseButton);
					mAdpBtnClickHandler.postDelayed(hideCloseButton, 4000);
					for (DomobAdEvent listener : eventListeners) {
						listener.onDomobAdClicked(arg0);
					}
				}
			}
		}

		// 广告失败回调
		@Override
		public void onDomobAdFailed(DomobAdView arg0, DomobAdManager.ErrorCode arg1) {
			Log.i("DomobSDKDemo", "广告请求失败回调");
			// Failure hides the view whatever either flag says, and listeners get the same
			// onDomobAdOverlayDismissed call as a user close.
			AvdView.this.setVisibility(GONE);
			for (DomobAdEvent listener : eventListeners) {
				listener.onDomobAdOverlayDismissed();
			}
		}

		@Override
		public void onDomobLeaveApplication(DomobAdView arg0) {
			Log.i("DomobSDKDemo", "离开应用回调");
		}

		@Override
		public Context onDomobAdRequiresCurrentContext() {
			return getContext();
		}

	};

	// Order matters: listeners and flags first, children added while the view is GONE, then the
	// stored close date decides visibility and isShow gets the last word.
	private void init() throws Exception, Error {
		eventListeners = new Vector<DomobAdEvent>();
		isShow = Tool.Advertising(getContext());
		time = new Time();
		time.setToNow();
		formatter = new SimpleDateFormat("yyyy-MM-dd-HH");
		// 创建 域盟Banner广告 View
		DomobAdView mAdview320x50 = new DomobAdView(getContext(),
				AvdView.DomobAdViewID, "320x50");
		// Any failure here keeps the bare key names.
		try {
			// 用视图 id 区分各个首选项的键
			yearKey = yearKey + getId();
			monthKey = monthKey + getId();
			monthDayKey = monthDayKey + getId();
		} catch (Exception e) {
		} catch (Error e) {
		}

		mAdview320x50.setKeyword("game"); // 设置请求广告的关键词
		mAdview320x50.setUserGender("male"); // 设置用户的性别
		mAdview320x50.setUserBirthdayStr(formatter.format(new Date()));// 设置用户的生日
		mAdview320x50.setUserPostcode("123456"); // 设置用户的邮编
		// 设置监听
		mAdview320x50.setAdEventListener(adListener);
		// 关闭广告显示
		this.setVisibility(GONE);
		view = LayoutInflater.from(getContext()).inflate(R.layout.avd_for_xml,
				null);
		closeButton = (ImageView) view.findViewById(R.id.colose);
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(clickListener);

		addView(mAdview320x50);
		addView(view);
		// A missing key reads as 0; year 0 never equals time.year, so a first run always shows the
		// banner.
		int year=0,month=0,monthDay=0;
		//读取首选项
		 year = getPrefValue(prefsName, getContext(),yearKey, 0);
		 month = getPrefValue(prefsName, getContext(), monthKey, 0);
		 monthDay = getPrefValue(prefsName, getContext(), monthDayKey, 0);

		this.setVisibility(VISIBLE);// 显示广告
		this.setBackgroundColor(getResources().getColor(android.R.color.black));

		// Time.month is zero-based, matching what the close listener stored from the same Time
		// fields, so all three must match to keep the banner hidden until the date changes.
		if (year == time.year && month == time.month
				&& monthDay == time.monthDay) {
			// 今天已关闭过广告，不再显示
			show = false;
			AvdView.this.setVisibility(GONE);// 关闭广告显示
		} else {
			// 当前日期广告显示
			show = true;
			AvdView.this.setVisibility(VISIBLE);// 显示广告
		}
		// Checked last so an ad-disabled setting overrides the per-day decision.
		if (!isShow) {
			setVisibility(GONE);
		}

	}

	// Posted for four seconds after an overlay dismissal or a click.
	private Runnable hideCloseButton = new Runnable() {
		public void run() {
			closeButton.setVisibility(View.GONE);
		}
	};

	// Closing hides the banner for the rest of the day by saving the init-time date under this
	// view's keys.
	private View.OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			show = false;
			AvdView.this.setVisibility(GONE);
			AvdView.this.invalidate();
			//写入首选项
			writePrefValue(prefsName, getContext(),yearKey, time.year);
			writePrefValue(prefsName, getContext(),monthKey, time.month);
			writePrefValue(prefsName, getContext(),monthDayKey, time.monthDay);

			// Listeners are told through onDomobAdOverlayDismissed, the same call used for a
			// failed request.
			for (DomobAdEvent listener : eventListeners) {
				listener.onDomobAdOverlayDismissed();
			}

		}
	};

	public void setDomobAdEvent(DomobAdEvent ev) {
		this.eventListeners.add(ev);
	}

	private void writePrefValue(String prefName, Context context, String key,int value) {
		SharedPreferences preferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// commit writes synchronously, so the date is stored before listeners run.
		editor.putInt(key, value).commit();
	}
	private int getPrefValue(String prefName, Context context, String key,
			int defaultValue) {

		SharedPreferences settings = context.getSharedPreferences(
				prefName, Context.MODE_PRIVATE);

		return settings.getInt(key, defaultValue);
	} 

}
