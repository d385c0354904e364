package roid.spikesroid.sonyy_wifi_remote;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The share dialog's list: one row per share option, in shareOptions order, since the click
 * handler works by position. Its rows are the key picker's rows.
 */
public class ShareListAdapter extends RemoteListAdapter2 {

	public ShareListAdapter(Activity act, ArrayList<String> items, int rowPadding) {
		super(act, items, rowPadding);
	}
}
