/*
 * Stand-in for Google's mobile ads library (not served): only the members AdController, ShareMedia
 * and the layouts use, under the names they call. It serves no ad.
 */
package com.google.android.gms.ads;

/** Why a load failed. */
public class LoadAdError {
}
