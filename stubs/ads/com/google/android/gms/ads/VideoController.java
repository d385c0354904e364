/*
 * Stand-in for Google's mobile ads library (not served): only the members AdController, ShareMedia
 * and the layouts use, under the names they call. It serves no ad.
 */
package com.google.android.gms.ads;

/** a() tells whether the ad has video content. */
public class VideoController {
	public boolean a() {
		return false;
	}
}
