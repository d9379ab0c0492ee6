/*
 * Stand-in for the Domob ad SDK's banner view (the ad service is not rebuilt): a plain 320x50
 * placeholder with the word 广告. It tells its listener that an ad returned once it is attached to a
 * window, and that it was clicked when tapped; the targeting setters only keep their values.
 */
package cn.domob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DomobAdView extends TextView {
	private DomobAdEventListener listener;
	private boolean returned;
	String publisherId, size, keyword, gender, birthday, postcode;

	public DomobAdView(Context context, String publisherId, String size) {
		super(context);
		this.publisherId = publisherId;
		this.size = size;
		float density = context.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
		setBackgroundColor(Color.rgb(30, 100, 180));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("广告");
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onDomobAdClicked(DomobAdView.this);
				}
			}
		});
	}

	public void setAdEventListener(DomobAdEventListener listener) {
		this.listener = listener;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setUserGender(String gender) {
		this.gender = gender;
	}

	public void setUserBirthdayStr(String birthday) {
		this.birthday = birthday;
	}

	public void setUserPostcode(String postcode) {
		this.postcode = postcode;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Fires once, and only if the listener was set before the first attach; the real SDK
		// reports an ad only after fetching one over the network.
		if (!returned && listener != null) {
			returned = true;
			listener.onDomobAdReturned(this);
		}
	}
}
