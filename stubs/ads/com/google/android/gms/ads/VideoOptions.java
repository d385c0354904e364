/*
 * Stand-in for Google's mobile ads library (not served): only the members AdController, ShareMedia
 * and the layouts use, under the names they call. It serves no ad.
 */
package com.google.android.gms.ads;

/** Video settings of a native ad; a() builds them. */
public class VideoOptions {
	public static class Builder {
		public Builder b(boolean value) {
			return this;
		}

		public VideoOptions a() {
			return new VideoOptions();
		}
	}
}
