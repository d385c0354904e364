/*
 * Stand-in for Google's mobile ads library (not served): only the members AdController, ShareMedia
 * and the layouts use, under the names they call. It serves no ad.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The root view of a native ad layout: it remembers which child shows which asset. */
public class NativeAdView extends FrameLayout {
	private MediaView mediaView;
	private View headlineView, bodyView, callToActionView, iconView, priceView, starRatingView, storeView, advertiserView;

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMediaView(MediaView view) { mediaView = view; }
	public void setHeadlineView(View view) { headlineView = view; }
	public void setBodyView(View view) { bodyView = view; }
	public void setCallToActionView(View view) { callToActionView = view; }
	public void setIconView(View view) { iconView = view; }
	public void setPriceView(View view) { priceView = view; }
	public void setStarRatingView(View view) { starRatingView = view; }
	public void setStoreView(View view) { storeView = view; }
	public void setAdvertiserView(View view) { advertiserView = view; }
	public void setNativeAd(NativeAd nativeAd) { }

	public MediaView getMediaView() { return mediaView; }
	public View getHeadlineView() { return headlineView; }
	public View getBodyView() { return bodyView; }
	public View getCallToActionView() { return callToActionView; }
	public View getIconView() { return iconView; }
	public View getPriceView() { return priceView; }
	public View getStarRatingView() { return starRatingView; }
	public View getStoreView() { return storeView; }
	public View getAdvertiserView() { return advertiserView; }
}
