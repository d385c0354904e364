/*
 * Stand-in for Google's mobile ads library (not served): only the members AdController, ShareMedia
 * and the layouts use, under the names they call. It serves no ad.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/** A loaded native ad: a() destroys it; b() to j() are its assets (advertiser, body, call to action, headline, icon, media, price, rating, store). */
public abstract class NativeAd {
	public abstract void a();

	public abstract String b();

	public abstract String c();

	public abstract String d();

	public abstract String e();

	public abstract Image f();

	public abstract MediaContent g();

	public abstract String h();

	public abstract Double i();

	public abstract String j();

	public void destroy() {
		a();
	}

	/** An image asset; a() gives its drawable. */
	public abstract static class Image {
		public abstract Drawable a();
	}

	public interface OnNativeAdLoadedListener {
		void onNativeAdLoaded(NativeAd nativeAd);
	}
}
