/*
 * Stand-in for Google's mobile ads library (not served): only the members AdController, ShareMedia
 * and the layouts use, under the names they call. It serves no ad.
 */
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/** Native ad settings; a() builds them. */
public class NativeAdOptions {
	public static class Builder {
		public Builder setVideoOptions(VideoOptions options) {
			return this;
		}

		public NativeAdOptions a() {
			return new NativeAdOptions();
		}
	}
}
