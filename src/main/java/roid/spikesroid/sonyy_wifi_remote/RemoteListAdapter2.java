package roid.spikesroid.sonyy_wifi_remote;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The custom remote's key picker: one row per name, keyNames first, so a key's position is its
 * code. The text color follows the global theme, as the picker dialog's background
 * does. rowPadding sets the row's vertical padding in steps of 4 dp.
 */
public class RemoteListAdapter2 extends BaseAdapter {

	ArrayList<String> items = null;
	private LayoutInflater inflater = null;
	private int paddingPx;

	public RemoteListAdapter2(Activity act, ArrayList<String> items, int rowPadding) {
		inflater = act.getLayoutInflater();
		this.items = items;
		paddingPx = (int) (rowPadding * 4 * act.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_text_row, parent, false);
		}
		TextView rowText = (TextView) vi.findViewById(R.id.rowText);
		rowText.setText(items.get(position));
		rowText.setPadding(rowText.getPaddingLeft(), paddingPx, rowText.getPaddingRight(), paddingPx);
		// "1" and "2" are the light themes
		if (MainActivity.appState.themeSetting.equals("1") || MainActivity.appState.themeSetting.equals("2")) {
			rowText.setTextColor(Color.parseColor("#57696F"));
		}
		else {
			rowText.setTextColor(Color.parseColor("#9D9D9D"));
		}
		return vi;
	}
}
