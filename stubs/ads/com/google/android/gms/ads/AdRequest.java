/*
 * Stand-in for Google's mobile ads library (not served): only the members AdController, ShareMedia
 * and the layouts use, under the names they call. It serves no ad.
 */
package com.google.android.gms.ads;

/** One ad request; c() builds it. */
public class AdRequest {
	public static class Builder {
		public AdRequest c() {
			return new AdRequest();
		}
	}
}
