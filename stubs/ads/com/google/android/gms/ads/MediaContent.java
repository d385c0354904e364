/*
 * Stand-in for Google's mobile ads library (not served): only the members AdController, ShareMedia
 * and the layouts use, under the names they call. It serves no ad.
 */
package com.google.android.gms.ads;

/** The media of a native ad. */
public class MediaContent {
	public VideoController getVideoController() {
		return new VideoController();
	}
}
