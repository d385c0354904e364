/*
 * Supplies rows for a list whose content is fixed per position: bindRow sets an icon, a title and
 * a description for positions 0 to 7. The items list only decides how many rows appear, because
 * getCount returns its size and its strings are never shown. getView inflates
 * R.layout.cool_list_row only when no view is recycled, and then rebinds every row from its
 * position.
 */
package roid.spikesroid.sonyy_wifi_remote;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class RemoteListAdapter extends BaseAdapter{

	/**
	 * Only size() is read, in getCount; the adapter never reads the strings themselves.
	 */
	ArrayList<String> items = null;	
	private LayoutInflater inflater = null;
	
	public RemoteListAdapter(Activity act,ArrayList<String> items) {
		inflater = act.getLayoutInflater();
		this.items = items;
	}
	
	/**
	 * Has no fields; one is created per inflated row and set as its tag.
	 */
	private static class ViewHolder {
		
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers cannot get row data through the adapter; the
		// content comes only from bindRow.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Positions 0 to 7 each set all three views. A higher position sets nothing, so with ten items
	 * rows 8 and 9 show the freshly inflated layout or whatever a recycled row last held.
	 */
	public void bindRow(View rowview,int index){

		ImageView mImageView = (ImageView) rowview.findViewById(R.id.list_image);
	
		TextView titleTextView = (TextView) rowview.findViewById(R.id.title);
		TextView artistTextView = (TextView) rowview.findViewById(R.id.artist);
		
		if(index == 0){
			mImageView.setImageResource(R.drawable.ic_launcher); 
			titleTextView.setText("TV REMOTE FOR SONY");
			artistTextView.setText("Controls your Sony Smart TV over WI-FI as well as across the networks.");
		}else if(index == 1){
			mImageView.setImageResource(R.drawable.lgmote); 
			titleTextView.setText("TV REMOTE FOR LG");
			artistTextView.setText("Controls your LG Smart TV over WI-FI as well as across the networks.");
		}else if(index == 2){
			mImageView.setImageResource(R.drawable.mouse_logo); 
			titleTextView.setText("WIRELESS MOUSE KEYBOARD");
			artistTextView.setText("Wireless mouse and keyboard for your computer. " +
					"Simulates keyboard and mouse pad via local WiFi network.");
		}else if(index == 3){
			mImageView.setImageResource(R.drawable.file_transfer); 
			titleTextView.setText("QUICK FILE TRANSFER");
			artistTextView.setText("File and folders sharing application between Android and " +
					"Windows computer devices on your local network.");
		}else if(index == 4){
			mImageView.setImageResource(R.drawable.apk_big); 
			titleTextView.setText("Apk App Share");
			artistTextView.setText("Share your Android apps with friends and take backup.");
		}else if(index == 5){
			mImageView.setImageResource(R.drawable.computer_big); 
			titleTextView.setText("Computer File Browser");
			artistTextView.setText("Browse windows computer audio,video,photos from your phone.");
		}else if(index == 6){
			mImageView.setImageResource(R.drawable.pana_big); 
			titleTextView.setText("TV REMOTE FOR PANASONIC");
			artistTextView.setText("Controls your Panasonic Smart TV over WI-FI as well as across the networks.");
		}else if(index == 7){
			mImageView.setImageResource(R.drawable.philips_big); 
			titleTextView.setText("TV REMOTE FOR PHILIPS");
			artistTextView.setText("Controls your Philips Smart TV over WI-FI as well as across the networks.");
		}
		

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		
		ViewHolder viewHolder;
		// Only new rows are inflated. A recycled convertView is reused as it is, and bindRow
		// overwrites its views for positions 0 to 7.
		if(convertView==null){
			
			viewHolder = new ViewHolder();
			// With a null parent the row root's layout attributes are ignored, and the list's
			// default params apply.
			vi = inflater.inflate(R.layout.cool_list_row, null);
            TextView titleNameView = (TextView)vi.findViewById(R.id.textView_titllename);
            vi.setTag(viewHolder);
            
        }
        else{
        	viewHolder = (ViewHolder)convertView.getTag();
        }
		
		bindRow(vi,position);

		return vi;
	}

}
