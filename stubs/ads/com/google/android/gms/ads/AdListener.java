/*
 * Stand-in for Google's mobile ads library (not served): only the members AdController, ShareMedia
 * and the layouts use, under the names they call. It serves no ad.
 */
package com.google.android.gms.ads;

/** Receives the outcome of a load; m() is the load-succeeded callback. */
public abstract class AdListener {
	public void onAdFailedToLoad(LoadAdError error) {
	}

	public void m() {
	}
}
