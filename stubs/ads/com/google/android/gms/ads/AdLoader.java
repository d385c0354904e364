/*
 * Stand-in for Google's mobile ads library (not served): only the members AdController, ShareMedia
 * and the layouts use, under the names they call. It serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/** Loads native ads. No ad is served here, so every load reports a failure to the listener, on the main thread. */
public class AdLoader {
	private final AdListener listener;

	AdLoader(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onAdFailedToLoad(new LoadAdError());
				}
			});
		}
	}

	/** a() builds the loader. */
	public static class Builder {
		private AdListener listener;

		public Builder(Context context, String adUnitId) {
		}

		public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener loadedListener) {
			return this;
		}

		public Builder withNativeAdOptions(NativeAdOptions options) {
			return this;
		}

		public Builder withAdListener(AdListener adListener) {
			listener = adListener;
			return this;
		}

		public AdLoader a() {
			return new AdLoader(listener);
		}
	}
}
