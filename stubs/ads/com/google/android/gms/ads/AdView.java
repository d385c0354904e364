/*
 * Stand-in for Google's mobile ads library (not served): only the members AdController, ShareMedia
 * and the layouts use, under the names they call. It serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The banner view. It loads nothing, so it stays empty and its listener is never told of a load. */
public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void destroy() {
	}
}
