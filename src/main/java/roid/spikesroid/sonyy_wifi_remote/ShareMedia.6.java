package roid.spikesroid.sonyy_wifi_remote;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;

public class ShareMedia extends Activity {

	public static Map<String, Bitmap> thumbnailCache;
	AudioManager audioManager;
	ImageView coverImage;
	View overlayView;
	View deleteBar;
	View audiosBar;
	ImageButton browseButton, cancelSelectButton;
	CheckBox allSelectCheckBox;
	GridView gridView;
	String[] mediaPaths,mediaPaths2;
	boolean[] selectedFlags;
	RelativeLayout selectionPanel;
	LinearLayout actionBar;
	int currentTab = 1;
	ImageButton actionButton;
	MediaAdapter mediaAdapter;
	String selectedPaths = "";
	Context context;
	boolean autoPlay = true;
	int clickedPosition = 0;
	int actionState = 0;
	int selectedIndex = -1;
	Bitmap defaultArtwork;
	Bitmap cachedBitmap = null;
	int selectionMode = 0;
	int selectedCount = 0;
	Dialog progressDialog;
	int connectionMode = 0;
	Handler handler = new Handler();
	int currentIndex;
	RelativeLayout audioPanel2;
	LinearLayout bottomLayout;
	RelativeLayout audioPanel;
	ImageButton topButton;
	TextView totalDurationLabel;
	TextView titleText;
	TextView currentTimeLabel;
	LinearLayout controlsLayout;
	TextView artistLabel;
	String album;
	long duration;
	ImageView statusIcon;
	BitmapDrawable backgroundDrawable;
	SeekBar seekBar;
	String currentArtist;
	Socket clientSocket = null;
	int itemCount = 0;
   int iconSize = 0;
   int pendingCount = 0;
   SensorManager sensorManager = null;
   VerticalSeekBar verticalVolumeBar2;
   VideoView videoView;
   
   
   
	/**
	 * Wires every control of the media browser. actionButton, browseButton, gridView, actionBar,
	 * selectionPanel, mediaAdapter and context are not looked up here, so they must already be
	 * assigned; calling a setter on a null field throws.
	 */
	public void initViews() {

		ImageButton imagesTab, videoTab, audioTab, exitMedia, orientButton, shareMedia, deleteMedia;

		overlayView = (View) findViewById(R.id.bar1);
		deleteBar = (View) findViewById(R.id.bar2);
		audiosBar = (View) findViewById(R.id.bar3);

		imagesTab = (ImageButton) findViewById(R.id.imagesTab);
		videoTab = (ImageButton) findViewById(R.id.videoTab);
		audioTab = (ImageButton) findViewById(R.id.audioTab);
		allSelectCheckBox = (CheckBox) findViewById(R.id.allSelectCheckBox);
		exitMedia = (ImageButton) findViewById(R.id.exitMedia);

		orientButton = (ImageButton) findViewById(R.id.orientBtn);
		shareMedia = (ImageButton) findViewById(R.id.shareLongClick);
		deleteMedia = (ImageButton) findViewById(R.id.deleteLongClick);
		cancelSelectButton = (ImageButton) findViewById(R.id.dlnaLongClick);
		artistLabel = (TextView) findViewById(R.id.selectedCount);

		imagesTab.setBackgroundColor(Color.parseColor("#00000000"));
		imagesTab.setImageResource(R.drawable.imagetab_sel);
		videoTab.setImageResource(R.drawable.videotab);
		audioTab.setImageResource(R.drawable.audiotab);

		overlayView.setVisibility(View.VISIBLE);
		overlayView.setBackgroundColor(Color.parseColor("#30B9E2"));

		deleteBar.setVisibility(View.INVISIBLE);
		audiosBar.setVisibility(View.INVISIBLE);

		exitMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			    		    
				// Only mode 2 with no pending work sends the "nothing" command; any exception from
				// sending is swallowed.
				try{
               System.out.println("exitMedia clicked.....");
               if(connectionMode == 2 && pendingCount == 0)
                  sendToPlayer("nothing",2);
				}
				catch(Exception e)
				{

				}		    		
			}
		});

		artistLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setChecked notifies the listener only when the state changes, so this calls
				// setSelectionMode only if the box differs from autoPlay.
				allSelectCheckBox.setChecked(autoPlay);		    	
			}	    
		});


		allSelectCheckBox
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) 
			{
				setSelectionMode(isChecked);
			}
		}); 

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkWifi();
			}
		});

		browseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshPlaylist();
			}
		});


		deleteMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialog("", 1, context, "title");
			}
		});

		shareMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {								    		
				// selectedPaths holds the chosen files separated by ';'. Splitting reuses
				// mediaPaths, not mediaPaths2.
				mediaPaths = selectedPaths.split(";");								    		
				Intent mShareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				mShareIntent.setType("*/*");
				mShareIntent.putExtra(Intent.EXTRA_SUBJECT, "\""+getResources().getString(R.string.app_name)+"\" sent app attachments");
				ArrayList<Uri> uris = new ArrayList<Uri>();

				for(String path:mediaPaths){

					File file = new File(path);
					Uri uri = Uri.fromFile(file);

					uris.add(uri);
				}
				mShareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				// Request code 2000 identifies this chooser's result.
				startActivityForResult(Intent.createChooser(mShareIntent, "Share via"), 2000);

				// Selection is cleared and the folder reloaded as soon as the chooser opens, not
				// after it returns.
				resetViews();
				loadMediaFolder("hello");						
			}
		});

		cancelSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkWifi();
			}
		});


		imagesTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Tapping the tab already shown does nothing.
				if(currentTab!=1){
					// Allocated before itemCount is zeroed below, so its length is the item count
					// of the tab being left.
					selectedFlags = new boolean[itemCount];
					selectedPaths = "";
					selectionMode = 0;					
					actionBar.setVisibility(View.VISIBLE);
					selectionPanel.setVisibility(View.GONE);
					currentTab = 1;
					actionState = 0;
					selectedIndex = -1;

					defaultArtwork = BitmapFactory.decodeResource(context.getResources(),R.drawable.folder);							
					// iconSize starts at 0 and must be set positive before any tab switch, since
					// createScaledBitmap rejects a zero width or height.
					defaultArtwork = Bitmap.createScaledBitmap(defaultArtwork, iconSize, iconSize, false);
					// Order matters: drop the shared thumbnails, zero the count and reattach the
					// adapter before loading, so the grid never shows the previous tab's items.
					if(thumbnailCache!=null)
						thumbnailCache.clear();
					itemCount=0;
					gridView.setAdapter(mediaAdapter);
					loadMediaFolder("hello");

					imagesTab.setBackgroundColor(Color.parseColor("#00000000"));
					imagesTab.setImageResource(R.drawable.imagetab_sel);
					videoTab.setImageResource(R.drawable.videotab);
					audioTab.setImageResource(R.drawable.audiotab);					      
					overlayView.setVisibility(View.VISIBLE);
					overlayView.setBackgroundColor(Color.parseColor("#30B9E2"));						
					deleteBar.setVisibility(View.INVISIBLE);
					audiosBar.setVisibility(View.INVISIBLE);						
				}
			}
		});

		imagesTab.setOnTouchListener(new View.OnTouchListener() 
		{			    
			public boolean onTouch(View view, MotionEvent event) 
			{
				// Tints the tab on press. Returning false leaves the event unconsumed, so the
				// click listener still runs.
				if(event.getAction() ==  MotionEvent.ACTION_DOWN)
				{	
					imagesTab.setBackgroundColor(Color.parseColor("#44BFBFBF"));
				}

				return false;
			}
		});


		videoTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentTab!=2){
					// Video and audio tabs each bind coverImage to their own view; the images tab
					// keeps whichever was bound last.
					coverImage = (ImageView)findViewById(R.id.loadClip);
					selectedFlags = new boolean[itemCount];
					selectedPaths = "";
					selectionMode = 0;
					// Video and audio tabs hide actionButton and show browseButton; the images tab
					// leaves both as they are.
					actionButton.setVisibility(View.GONE);
					browseButton.setVisibility(View.VISIBLE);	      	
					actionBar.setVisibility(View.VISIBLE);
					selectionPanel.setVisibility(View.GONE);
					currentTab = 2;
					actionState = 0;
					selectedIndex = -1;

					defaultArtwork = BitmapFactory.decodeResource(context.getResources(),R.drawable.videodefault);							
					defaultArtwork = Bitmap.createScaledBitmap(defaultArtwork, iconSize, iconSize, false);
					if(thumbnailCache!=null)
						thumbnailCache.clear();
					itemCount=0;
					gridView.setAdapter(mediaAdapter);
					loadMediaFolder("hello");

					videoTab.setBackgroundColor(Color.parseColor("#00000000"));
					videoTab.setImageResource(R.drawable.videotab_sel);
					imagesTab.setImageResource(R.drawable.imagetab);
					audioTab.setImageResource(R.drawable.audiotab);			    
					deleteBar.setVisibility(View.VISIBLE);
					deleteBar.setBackgroundColor(Color.parseColor("#30B9E2"));
					overlayView.setVisibility(View.INVISIBLE);
					audiosBar.setVisibility(View.INVISIBLE);

					loadVideoMimeTypes();
				}		
			}
		});

		videoTab.setOnTouchListener(new View.OnTouchListener() 
		{			    
			public boolean onTouch(View view, MotionEvent event) 
			{
				if(event.getAction() ==  MotionEvent.ACTION_DOWN)
				{	
					videoTab.setBackgroundColor(Color.parseColor("#44BFBFBF"));
				}

				return false;
			}
		});


		audioTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if(currentTab!=3){
					coverImage = (ImageView)findViewById(R.id.loadClip1);
					selectedFlags = new boolean[itemCount];
					selectedPaths = "";
					selectionMode = 0;
					actionButton.setVisibility(View.GONE);
					browseButton.setVisibility(View.VISIBLE);
					actionBar.setVisibility(View.VISIBLE);
					selectionPanel.setVisibility(View.GONE);
					currentTab = 3;
					actionState = 0;
					selectedIndex = -1;

					defaultArtwork = BitmapFactory.decodeResource(context.getResources(),R.drawable.audiodefault);							
					defaultArtwork = Bitmap.createScaledBitmap(defaultArtwork, iconSize, iconSize, false);
					if(thumbnailCache!=null)
						thumbnailCache.clear();
					itemCount=0;
					gridView.setAdapter(mediaAdapter);
					loadMediaFolder("hello");

					audioTab.setBackgroundColor(Color.parseColor("#00000000"));
					audioTab.setImageResource(R.drawable.audiotab_sel);
					videoTab.setImageResource(R.drawable.videotab);
					imagesTab.setImageResource(R.drawable.imagetab);			      
					audiosBar.setVisibility(View.VISIBLE);
					audiosBar.setBackgroundColor(Color.parseColor("#30B9E2"));
					overlayView.setVisibility(View.INVISIBLE);
					deleteBar.setVisibility(View.INVISIBLE);


					loadAudioMimeTypes();
				}		
			}
		});

		audioTab.setOnTouchListener(new View.OnTouchListener() 
		{			    
			public boolean onTouch(View view, MotionEvent event) 
			{
				if(event.getAction() ==  MotionEvent.ACTION_DOWN)
				{	
					audioTab.setBackgroundColor(Color.parseColor("#44BFBFBF"));
				}

				return false;
			}
		});


		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				clickedPosition = position;
				// Read on every tap. The string "NULL" is the default meaning no render target is
				// chosen, "phoneMode" plays on the device, and any other value is handed to
				// connectRenderer.
				String DLNARenderMode=PreferenceManager.getDefaultSharedPreferences(context).getString("allshare_port", "NULL");
				MainActivity.instance.renderMode = DLNARenderMode;

				// With selectionMode 1 a tap toggles the item's selection instead of opening it.
				if(selectionMode!=1)
				{		    	    	
					if(currentTab==1)
					{
						highlightItem(position);					

						if(!MainActivity.instance.renderMode.equals("NULL"))
						{
							if(!MainActivity.instance.renderMode.equals("phoneMode"))
							{	
								// mediaPaths2 is indexed by grid position, so it must stay
								// parallel to the adapter's items.
								connectRenderer(mediaPaths2[position]);								
							}
							else if(MainActivity.instance.renderMode.equals("phoneMode"))
							{
								System.out.println("position:"+position);
								// showImage reads the count, paths and start position from
								// MainActivity.instance, so all three are set before it starts.
								MainActivity.instance.imageCount = itemCount;
								MainActivity.instance.imagePaths = mediaPaths2;
								MainActivity.instance.imagePosition = position;
								Intent it = new Intent(context,showImage.class);
								context.startActivity(it);
							}
						}
						else
						{
							// This branch runs only when renderMode is "NULL", so the toast always
							// shows the processingWait text.
							String str="";
							if(MainActivity.instance.renderMode.equals("NULL"))
								str = getResources().getString(R.string.processingWait);
							Toast.makeText(context, str+"...", Toast.LENGTH_SHORT).show();
						}
					}//Images

					else if(currentTab==2)
					{	
						if(!MainActivity.instance.renderMode.equals("NULL"))
						{   
							showToolTipOnLaunch();
							highlightItem(position);
							bottomLayout.setVisibility(View.GONE);
							audioPanel.setVisibility(View.VISIBLE);	
							currentIndex = position;


							if(MainActivity.instance.renderMode.equals("phoneMode")){
								// On-device playback shows the VideoView, hides the still and the
								// cover, and offers the orientation button.
								videoView = (VideoView) findViewById(R.id.video_player_view);
								videoView.setVisibility(View.VISIBLE);
								statusIcon = (ImageView) findViewById(R.id.videoThumbNail);
								statusIcon.setVisibility(View.GONE);

								orientButton.setVisibility(View.VISIBLE);

								coverImage.setAnimation(null);
								coverImage.setVisibility(View.INVISIBLE);
								playVideo(context, mediaPaths2[position]);									
							}
							else if(!MainActivity.instance.renderMode.equals("phoneMode")){
								// Renderer playback hides the local player and shows a thumbnail
								// instead.
								orientButton.setVisibility(View.GONE);

								initPlayerViews(mediaPaths2[position]);
								connectRenderer(mediaPaths2[position]);				  
								// Kind 2 is the full-screen thumbnail kind; it fills the still
								// shown while the video plays on the renderer.
								Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mediaPaths2[position], 2);							
								backgroundDrawable=new BitmapDrawable(bitmap);

								videoView = (VideoView) findViewById(R.id.video_player_view);
								videoView.setVisibility(View.GONE);
								statusIcon = (ImageView) findViewById(R.id.videoThumbNail);
								statusIcon.setVisibility(View.VISIBLE);
								statusIcon.setImageDrawable(backgroundDrawable);
							}

							// Starting playback tears down the native ad and its timer; each
							// reference is nulled so later checks skip it.
							if(MainActivity.instance.nativeAd!=null){
								Log.d("KAKA", "------------> nativeAdVoiceHelp Destroyed in onStop()");							
								FrameLayout adPlaceHolder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
								adPlaceHolder.setVisibility(View.GONE);
								MainActivity.instance.nativeAd.destroy();
								MainActivity.instance.nativeAd=null;
								if(MainActivity.instance.adTimer!=null){
									MainActivity.instance.adTimer.cancel();
									MainActivity.instance.adTimer = null;
								}
							}

							// Same for the banner, which is hidden before it is destroyed.
							if(MainActivity.instance.bannerAd!=null){
								Log.d("KAKA", "------------> VoiceHelp BannerAd Destroyed in onStop()");
								MainActivity.instance.bannerAd.setVisibility(View.GONE);
								MainActivity.instance.bannerAd.destroy();
								MainActivity.instance.bannerAd=null;
							}
						}
						else
						{
							String str="";
							if(MainActivity.instance.renderMode.equals("NULL"))
								str = getResources().getString(R.string.processingWait);

							Toast.makeText(context, str+"...", Toast.LENGTH_SHORT).show();
						}
					}//Videos

					else if(currentTab==3)
					{							    	
						if(!MainActivity.instance.renderMode.equals("NULL"))
						{					    	  
							showToolTipOnLaunch();
							highlightItem(position);
							bottomLayout.setVisibility(View.GONE);
							// Audio uses audioPanel2; video uses audioPanel.
							audioPanel2.setVisibility(View.VISIBLE);	
							currentIndex = position;

							if(MainActivity.instance.renderMode.equals("phoneMode")){
								coverImage.setVisibility(View.INVISIBLE);
								playAudio(context, mediaPaths2[position]);
							}
							else if(!MainActivity.instance.renderMode.equals("phoneMode")){					     
								initAudioPlayerViews(mediaPaths2[position]);
								connectRenderer(mediaPaths2[position]);
							}

							if(MainActivity.instance.nativeAd!=null){
								Log.d("KAKA", "------------> nativeAdVoiceHelp Destroyed in onStop()");							
								FrameLayout adPlaceHolder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
								adPlaceHolder.setVisibility(View.GONE);
								MainActivity.instance.nativeAd.destroy();
								MainActivity.instance.nativeAd=null;
								if(MainActivity.instance.adTimer!=null){
									MainActivity.instance.adTimer.cancel();
									MainActivity.instance.adTimer = null;
								}
							}

							if(MainActivity.instance.bannerAd!=null){
								Log.d("KAKA", "------------> VoiceHelp BannerAd Destroyed in onStop()");
								MainActivity.instance.bannerAd.setVisibility(View.GONE);
								MainActivity.instance.bannerAd.destroy();
								MainActivity.instance.bannerAd=null;
							}
						}
						else
						{
							String str="";
							if(MainActivity.instance.renderMode.equals("NULL"))
								str = getResources().getString(R.string.processingWait);

							Toast.makeText(context, str+"...", Toast.LENGTH_SHORT).show();
						}	
					}//Audios					
				}
				else
				{						
					// Toggles by both path and position, so mediaPaths2 must be in step with the
					// grid here too.
					toggleSelection(mediaPaths2[position],position);
				}
			}//onItemClick

		});

		gridView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(selectionMode!=1){
					enterSelectionMode(position);
				}
				// Returning true consumes the long press, so onItemClick does not also fire for
				// it.
				return true;
			}		    		
		});

		//Scroll listener...
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			public void onScrollStateChanged(final AbsListView view, final int scrollState) 
			{
				// The visible range is refreshed only once scrolling settles, not on every
				// onScroll call.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					updateVisibleRange();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
			}
		});	

	}



}
