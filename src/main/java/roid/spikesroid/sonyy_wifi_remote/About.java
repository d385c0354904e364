package roid.spikesroid.sonyy_wifi_remote;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

/**
 * About screen, opened by the help button of the feature dialog. Tells what the app is and which
 * version this is, and shows native ad slot 4.
 */
public class About extends Activity {

	static int adSlot = 4;

	static Context adContext;
	static Activity adActivity;
	static AdController adLoader;

	/**
	 * Stores the context, activity and loader in static fields for AdRefreshTimer. These must be
	 * set before that timer ticks.
	 */
	public void startAds() {
		adContext = this;
		adActivity = this;
		adLoader = new AdController();
		adLoader.loadNativeAd(adSlot, this, adContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {}
		((TextView) findViewById(R.id.aboutVersion)).setText(getResources().getString(R.string.aboutVersion, version));

		if (!isFinishing()) {
			startAds();
		}
	}

	/** Reloads the native ad when the countdown finishes. */
	public static class AdRefreshTimer extends CountDownTimer {

		public AdRefreshTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			// No reload once the activity is finishing.
			if (!adActivity.isFinishing()) {
				Log.d("KAKA", "Dhing: >>>>>>> About onFinish: Native Refresh Timer finished>>>>>>>>>>>>>");
				adLoader.loadNativeAd(adSlot, adActivity, adContext);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.d("KAKA", "Dhing: About Native Refresh Timer: " + (millisUntilFinished/1000+1));
			// Cancels and clears the timer held in appState.aboutTimer, so no reload follows.
			if (adActivity.isFinishing()) {
				Log.d("KAKA", ">>>>>>> About Stopped: Native Refresh Timer cancelled>>>>>>>>>>>>>>>>>");
				CountDownTimer refreshTimer = MainActivity.appState.aboutTimer;
				if (refreshTimer != null) {
					refreshTimer.cancel();
					MainActivity.appState.aboutTimer = null;
				}
			}
		}
	}
}
