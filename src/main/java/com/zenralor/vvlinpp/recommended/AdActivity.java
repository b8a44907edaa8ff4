/*
 * Shows a banner ad in the ad_banner layout with two buttons. Exit hands this activity to
 * ExitActivity.allexitApp. Back, and the system Back key, both start MenuActivity and finish this
 * screen.
 */
package com.zenralor.vvlinpp.recommended;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenralor.vvlinpp.R;
import com.zenralor.vvlinpp.menu.ExitActivity;
import com.zenralor.vvlinpp.menu.MenuActivity;
import com.ring3.util.AdsUtil;

/** Opened by Back from the tabs: a banner, then exit the app or go back to the tabs. */
public class AdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad);

		AdView adView = new AdView(this);
		adView.setAdUnitId(AdsUtil.str_Ads_One);
		adView.setAdSize(AdSize.BANNER);
		((RelativeLayout) findViewById(R.id.ad_banner)).addView(adView);
		// AdView needs both the ad unit and the size set before loadAd, so these calls must come
		// first.
		adView.loadAd(new AdRequest.Builder().build());

		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ExitActivity.allexitApp(AdActivity.this);
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The tabs are started anew and this screen is finished, rather than returning to whatever
		// lies below it in the task; the Back button takes this same path.
		startActivity(new Intent(this, MenuActivity.class));
		finish();
	}
}
