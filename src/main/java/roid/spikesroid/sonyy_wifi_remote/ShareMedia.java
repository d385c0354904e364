package roid.spikesroid.sonyy_wifi_remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class ShareMedia extends Activity {

	public static Map<String, Bitmap> thumbnailCache;
	public static Map<String, String> videoMimeTypes, audioMimeTypes;
	static int requestCode = 7;
	static Context appContext;
	static Activity hostActivity;
	static AdController helper;

	String rendererLocation, lastPath;
	AudioManager audioManager;
	Handler uiHandler;
	int maxVolume;
	byte[] readBuffer;
	ImageView previewImage;
	String mediaPath;
	int currentVolume;
	String[] volumeControl;
	String titleInfo, artistInfo, currentImagePath, albumInfo;
	Animation fadeAnimation;
	String shuffleInfo, repeatInfo;
	RandomAccessFile mediaFile;
	String indexInfo;
	TextView durationLabel;
	String durationInfo;
	String serverIp;
	String playerInfo;
	String[] playControl;
	ImageButton videoPlayButton;
	String genre;
	String mimeType;
	Bitmap imageBitmap;
	TextView warningText;
	ImageView cdImage;
	SeekBar audioSeekBar;
	TextView currentDurationLabel;
	ImageView coverImage;
	TextView audioElapsedView;
	ImageButton playButton;
	LinearLayout controlBar;
	TextView countdownText;
	VerticalSeekBar verticalVolumeBar;
	Context context;
	ImageButton volumeButton;
	ImageButton audioPlayButton;
	TextView seekLevelText;
	String[] fileArray;
	GridView gridView;
	MediaAdapter mediaAdapter;
	ImageView statusIcon;
	Bitmap thumbnailBitmap;
	TextView titleText, artistLabel;
	LinearLayout actionBar;
	TextView durationView;
	NetworkHelper networkHelper;
	SharedPreferences preferences;
	RelativeLayout audioPanel;
	Dialog progressDialog;
	Socket socket;
	SharedPreferences.Editor preferencesEditor;
	RelativeLayout audioPanel2;
	Dialog progressDialog2;
	String[] mediaPaths;
	VideoView videoView;
	TextView volumeLevelText;
	SeekBar seekBar;
	ImageButton cancelSelectButton;
	ShakeDetector shakeDetector;
	BitmapDrawable backgroundDrawable;
	CheckBox allSelectCheckBox;
	String composer, mediaTitle;
	TextView imageNameText;
	View audiosBar, overlayView, deleteBar;
	TextView elapsedView;
	LinearLayout controlsLayout;
	VerticalSeekBar verticalVolumeBar2;
	boolean[] selectedItems;
	RelativeLayout selectionPanel;
	long mediaLength, positionMs;
	LinearLayout bottomLayout;
	Cursor mediaCursor;
	LinearLayout mediaTabsBars;
	String totalTimeText;
	ImageButton actionButton;
	String currentTimeText;
	ImageButton browseButton;
	MediaPlayer mediaPlayer;
	int connectionUp = 0, rotation = 0;
	Handler handler = new Handler();
	int progressPercent = 0;
	ControlsTimer cdTimer = null;
	HideBarTimer volumeTimer = null;
	SlideTimer countdownTimer = null;
	int maxVolume2 = 0;
	/**
	 * Seek step of 15 s, in milliseconds.
	 */
	long seekStep = 15*1000;

	// updates the audio position text and seek bar while playing
	private Runnable audioProgressTask = new Runnable() {
		@Override
		public void run() {
			positionMs = getAudioPosition(mediaPlayer);
			// The elapsed text is refreshed only while the position has not passed the known
			// length; the seek bar is updated either way.
			if(positionMs <= mediaLength){
				audioElapsedView.setText(currentTimeText + " / ");
			}
			// Casting to float keeps the division from truncating to 0 before scaling. For
			// example, 45000 ms of 180000 ms gives 0.25, then 25, which is the seek bar progress
			// in percent.
			int round = Math.round((float) positionMs / mediaLength * 100.0F);
			progressPercent = round;
			audioSeekBar.setProgress(round);
			// The task reposts itself every 100 ms only while the player is playing, so it stops
			// on pause and togglePlayback must schedule it again on resume.
			if(mediaPlayer.isPlaying()){
				handler.postDelayed(this, 100L);
			}
		}
	};

	// updates the video position text and seek bar while playing
	private Runnable videoProgressTask = new Runnable() {
		@Override
		public void run() {
			positionMs = getVideoPosition(videoView);
			elapsedView.setText(currentTimeText + " / ");
			int round = Math.round((float) positionMs / mediaLength * 100.0F);
			progressPercent = round;
			seekBar.setProgress(round);
			if(videoView.isPlaying()){
				handler.postDelayed(this, 100L);
			}
		}
	};

	int hideDelayMs = 6000;
	int selectedCount = 0, currentOrientation = 0;
	Handler vHandler = new Handler();
	String selectedPaths = "";
	boolean autoPlay = true;
	int selectedIndex = -1;
	Bitmap cachedBitmap = null;
	int controlsHidden = 0, currentTrackIndex = 0;
	int serverPort = 10043;
	String pendingName = null;
	int connectionMode = 0;
	long contentLength = 0;
	int errorCount = 0;
	BufferedInputStream inputStream = null;
	ServerSocket serverSocket = null;
	Socket clientSocket = null;
	byte[] defaultPicture = null;
	Bitmap artBitmap = null;
	String didlXml = null, httpHeader = null;
	int charOffset = 70, firstVisible = 0, bufferCount = 0, prevFirst = 0, lastVolume = 0, loadStart = 0, endIndex = 0, itemCount = 0;
	int iconSize = 0, socketTimeout = 2000;
	int pendingCount = 0, connectFailed = 0, shakeTotal = 0, shakeBusy = 0;
	SensorManager sensorManager = null;
	int permissionRequestCode = 2;
	String pendingMediaPath = "";
	int selectionMode = 0, currentTab = 1, firstEntry = 0;
	OutputStream outputStream = null;
	int animationStarted = 0, clickedPosition = 0;
	int idleTimeoutMs = 30*1000;
	long fileDurationMs = 0;
	int readLen = 0, origRequestType = 0, lastVisible = 0;
	long durationMs = 0;
	int columnCount = 1, connectedFlag = 1, clipChangeAllowed = 1;
	/**
	 * SOAP envelopes for UPnP AVTransport actions, all addressing InstanceID 0.
	 */
	String transportInfoRequest = "<?xml version=\"1.0\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body><m:GetTransportInfo xmlns:m=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui4\">0</InstanceID></m:GetTransportInfo></SOAP-ENV:Body></SOAP-ENV:Envelope>";
	String positionInfoRequest = "<?xml version=\"1.0\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body><m:GetPositionInfo xmlns:m=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui4\">0</InstanceID></m:GetPositionInfo></SOAP-ENV:Body></SOAP-ENV:Envelope>";
	/**
	 * Unlike the two requests above, this body has CRLF after the XML declaration and at the end.
	 */
	String pauseRequest = "<?xml version=\"1.0\"?>\r\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body><m:Pause xmlns:m=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui4\">0</InstanceID></m:Pause></SOAP-ENV:Body></SOAP-ENV:Envelope>\r\n";
	int adShownCount = 0;
	int wifiWaitMs = 6000;

	public class HideBarTimer extends CountDownTimer {
		
		public HideBarTimer(long timeInMilli, long timeStep){
			super(timeInMilli,timeStep);
		}

        @Override
        public void onTick(long arg0) {
        	
        }
        
        @Override
        public void onFinish(){   
        	//finish actions at end of timer interval	
        	if(StreamState.mode == 0){
        		controlBar.setVisibility(View.GONE);
        	   
        	}else{
        		// check again later
				volumeTimer = new HideBarTimer(4000, 1000);
				volumeTimer.start();
	        	   
			}
        }
    }
	
	public class ControlsTimer extends CountDownTimer {
		
		public ControlsTimer(long timeInMilli, long timeStep){
			super(timeInMilli,timeStep);
		}

        @Override
        public void onTick(long arg0) {
        	
        }
        
        @Override
        public void onFinish(){   
        	//finish actions at end of timer interval	
        	if(StreamState.mode == 0){
        		controlsLayout.setVisibility(View.GONE);
        	   
        	}else{
        		// check again later
				cdTimer = new ControlsTimer(4000, 1000);
				cdTimer.start();
	        	   
			}
        }
    }
	
	public class FinishTimer extends CountDownTimer {
		
		public FinishTimer(long timeInMilli, long timeStep){
			super(timeInMilli,timeStep);
		}
		
		 @Override
		 public void onTick(long arg0) {
	        	
	     }
	        
		 @Override
		 public void onFinish(){
			 // The timer can fire after the activity has started finishing, so audio is
			 // initialised only while it is still alive.
			 if(! isFinishing()){
				 initAudio(context);
			 }
			   		
		 }
	     
	 }

	/**
	 * Current date formatted for HTTP headers, in GMT
	 */
	public static String getGmtDate() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
		// The zone is fixed to GMT so the zzz suffix reads GMT whatever the device zone, as HTTP
		// Date headers use.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date());
	}
	
	/**
	 * Returns 1 if a connection to host:port succeeds within timeout, else 0
	 */
	public int canConnect( String host, int port, int timeout){
	    Socket socket = null;
	    int response = 0;
	    try {
	        InetSocketAddress sockaddr = new InetSocketAddress(host, port);
	        socket = new Socket();
	        socket.connect(sockaddr, timeout); 
	        socket.close();
	        response = 1;
	    }
	    catch(Exception e) {
	        	if(socket != null){
	        		try {
	        			socket.close();
	        		}catch (IOException e1) {
						e1.printStackTrace();
					}
	        	}
	        response = 0;
	    }
	    	return response;
	}
    
    public void togglePlayback(){
    	// The visible panel decides the media kind: audioPanel2 means audio, and audioPanel means
    	// video.
    	if(audioPanel2.getVisibility() == View.VISIBLE){
    		// media is audio
    		if(MainActivity.session.remoteValue.equals("phoneMode")){
    			//handle playback on this device
    			if(mediaPlayer.isPlaying()){
    				audioPlayButton.setImageResource(R.drawable.btn_play);
 	    			mediaPlayer.pause();
 	    			cdImage.setAnimation(null);
 	    		}else{
 	    			// connectionUp 1 means the player must be reloaded from mediaPath instead of
 	    			// resumed; the flag is cleared here so the next toggle resumes normally.
 	    			if(connectionUp != 1){
 	    				 audioPlayButton.setImageResource(R.drawable.btn_pause);
 	    				 mediaPlayer.start();
 	    				 cdImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise));
 	    				 //start timer
 	    				 scheduleUpdate(2);
 	    			}else{
 	    				
 	    				connectionUp = 0;
 	    				try {
 	    					mediaPlayer.setDataSource(mediaPath);
 	    					mediaPlayer.prepare();
 	    					
 	    				} catch (Exception e) {	
 	    					System.out.println("Play error...");
 	    					e.printStackTrace();
 	    				}
 	    				cdImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise));
 	    				
 	    			}
 	    		}
    			
    		}else{
    			// remote rendering device
    			if(MainActivity.session.remoteValue.equals("phoneMode")){	
    				
    			}else{
    				// UPnP is active
    				if(serverSocket != null){
	    				sendSignal(1, null, 0);
	      			}
    			}
    		}
    		
    	}else{
    		if(audioPanel.getVisibility() == View.VISIBLE){
    			// media is video
    			if(MainActivity.session.remoteValue.equals("phoneMode")){
        			//handle playback on this device
    				if(videoView.isPlaying()){
    					videoPlayButton.setImageResource(R.drawable.btn_play);
    	    			videoView.pause();
    	    			
    	    		}else{
    	    			if(connectionUp != 1){
    	    				videoPlayButton.setImageResource(R.drawable.btn_pause);
    	    				videoView.start();
    	    				//start timer
    	    				scheduleUpdate(1);
    	    			}else{
    	    				
    	    				connectionUp = 0;
    	    				videoView.setVideoPath(mediaPath);
    	    				
    	    			}
    	    		}
        			
        		}else{
        			// remote rendering device
        			if(MainActivity.session.remoteValue.equals("phoneMode")){	
        				
        			}else{
        				// UPnP is active
        				if(serverSocket != null){
    	    				sendSignal(1, null, 0);
    	      			}
        			}
        		}
    		}
    	}
    	
    	
	}
    
    public void enableWifi(){
    	WifiManager wifiManager;
    	wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Only switches WiFi on; an enabled radio is left as is.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
    }
    
    @SuppressLint("NewApi")
    public void sendSignal(final int action, final String field, final int value){
    	
    			// Action codes: 1 toggles play and pause from the renderer's transport state, 2
    			// reads transport state, 3 reads position, 4 seeks with field and value, 5 sets
    			// volume, 6 sets mute, 7 reads volume. In this branch remoteValue holds the
    			// renderer port; a non-numeric value throws and is only logged below.
    			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
    			@Override
    			protected Void doInBackground(Void... params) {
    				try {
    					//make initial socket connnection to the renderer for control
    					socket = new Socket(MainActivity.session.cHost, Integer.parseInt(MainActivity.session.remoteValue));
    					socket.setSoTimeout(socketTimeout);
        				
        				if(action == 1){
        					
        					//initial play request
        					//open transport connection
        	    			Socket actionSocket = new Socket(MainActivity.session.cHost, Integer.parseInt(MainActivity.session.remoteValue));
        	    			actionSocket.setSoTimeout(socketTimeout);
            				String actionInfo = getTransportInfo(actionSocket);
            				// close the initial transport connection
        	    			actionSocket.close();
        	    			
        					if(actionInfo.equals("playing")){
        						//send pause request over regular socket connection
        						sendPause(socket);
        						
        							// doInBackground runs off the main thread, so view changes are
        							// posted to uiHandler.
        							uiHandler.post(new Runnable(){
        								@Override
        								public void run() {
		        							playButton.setImageResource(R.drawable.btn_play);
		        							if(currentTab == 3){
		        	        					cdImage.setAnimation(null);
		        	        	     	    cdImage.setVisibility(View.VISIBLE);
		        	        	     	    
		        	        				}
		        						}
	        							
	        						});
        					
        					}else if(actionInfo.equals("paused_playback")){
        						//send play request over regular socket connection
            					sendPlayRequest(socket);
        							uiHandler.post(new Runnable() {
        								@Override
	        							public void run() {
		        							playButton.setImageResource(R.drawable.btn_pause);	
		        							if(currentTab == 3){
		        		        				cdImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise));
		        		        			}
        								}
        						});
        					}else if(actionInfo.equals("stopped")){
        						// A stopped renderer is restarted from scratch: the server sockets
        						// are closed, then the renderer is reconnected with lastPath on
        						// the UI thread.
        						uiHandler.post(new Runnable() {
	        							@Override
	        							public void run() {
	        								closeSockets();
	        								connectRenderer(lastPath);
	        							}
	    						});
        						
        					}
        				}else if(action == 2){
        					//check play state
        					getTransportInfo(socket);
        							
        				}else  if(action == 3){
        					//get time info
        					getPositionInfo(socket);
        							
        				}else if(action == 4){
        					//use seek bar
        					sendSeekRequest(socket, field ,value);			
        				}else  if(action == 5){
        					//set volume
        					setVolume(socket , value);	    							
        				}else  if(action == 6){
        					//set mute state
        					setMute(socket , value);
        				}else  if(action == 7){
        					//get volume
        					getVolume(socket);	    							
        				}
	    				
        				socket.close();
    				} catch (Exception e) {	
    					System.out.println("signallingThread failed...");
    				}
    				
    				return null;
    			}

    			@Override
    			protected void onPostExecute(Void result) {
    			}
    		};
    		
    		// On Honeycomb and later the pool executor lets this task run in parallel with other
    		// AsyncTasks instead of queuing behind them.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);      
    		}
			else {
				task.execute((Void[])null);
			}
    		
    	
    }

	public void highlightItem(final int position){
		
		// cachedBitmap holds the unbordered thumbnail of the previous selection and is put back
		// first, so at most one cache entry carries the border.
		if(selectedIndex != -1){	
			thumbnailCache.put(mediaPaths[selectedIndex], cachedBitmap);
		}
		Bitmap thumbnail = thumbnailCache.get(mediaPaths[position]);
		float sz = 3.75f;
		// A missing thumbnail stores null for this path instead of a bordered copy.
		Bitmap bordered = thumbnail != null ? makeBorderedBitmap(thumbnail,sz,Color.parseColor("#00FF00")) : null;
		thumbnailCache.put(mediaPaths[position], bordered);
		selectedIndex = position;
		cachedBitmap = thumbnail;
		
		
		runOnUiThread(new Runnable() {
		     @Override
		     public void run() {
		    	 mediaAdapter.notifyDataSetChanged();
		     }
		});
		
	}
	
	
	public void checkWifi(){
		
		
		networkHelper = new NetworkHelper(context);
    	   
		connectionMode = networkHelper.getWifiOrMobileState();
		if(connectionMode == 0){
			// The active connection type is used as a fallback when the WiFi or mobile state
			// reports 0.
			connectionMode = networkHelper.getActiveConnectionType();
		}
		
		// The slideshow dialog opens only with a non-empty selection, connectionMode 2 and no
		// pending items; every other case clears the selection and resets the selection UI.
		if((selectedPaths.length() != 0) && connectionMode == 2 && pendingCount == 0){
			showSlideshowDialog();
		}else{
			selectedPaths = "";
			actionButton.setVisibility(View.GONE);
			browseButton.setVisibility(View.VISIBLE);
			selectionMode = 0;
			resetThumbnailCache();
			Toast.makeText(context, "Please switch ON your WiFi connection" , Toast.LENGTH_LONG).show();
		}
				
		resetViews();
		loadMediaFolder("hello");
		
	
	}
	
	
	public void closeSockets(){
		try {	
			if(clientSocket != null){
				clientSocket.close();
			}
			if(serverSocket != null){
				serverSocket.close();
				// serverSocket is nulled so checks such as togglePlayback treat the server as
				// stopped. clientSocket is closed but keeps its reference.
				serverSocket = null;
			}
			
		} catch (IOException e) {
			
		}
	}
	
	@SuppressLint("NewApi")
	public void enableWifiAsync(){
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			int formerWifiState = 0;
			@Override
			protected Void doInBackground(Void... params) {
				try {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					if (!wifiManager.isWifiEnabled()) {
						wifiManager.setWifiEnabled(true);
						formerWifiState = 1;
						// Entered only when WiFi was off. The loop polls every wifiWaitMs (6000
						// ms) until media is found or the host activity is finishing.
						while(true){
							Thread.sleep(wifiWaitMs);
							if(getMediaCount()!=0){
								break;
							}else{
								if(ShareMedia.hostActivity.isFinishing()){
									break;
								}
							}
							
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if(!ShareMedia.hostActivity.isFinishing()){
					showLoadingState();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);      
		}
		else {
			task.execute((Void[])null);
		}
		
	}
	
	/**
	 * Crop the bitmap to make it a square
	 * @param srcBmp A bitmap
	 * @return A cropped bitmap (square)
	 */
	public Bitmap cropSquare(Bitmap srcBmp) {
		Bitmap dstBmp;
		int srcWidth = srcBmp.getWidth();
		int srcHeight = srcBmp.getHeight();
		if (srcWidth >= srcHeight) {
			// Keeps the centred square. For example, 400x300 starts at x = 200 - 150 = 50 and
			// yields 300x300; a portrait bitmap is cut vertically the same way.
			dstBmp = Bitmap.createBitmap(srcBmp, srcWidth / 2 - srcHeight / 2,
					0, srcHeight, srcHeight);
		} else {
			dstBmp = Bitmap.createBitmap(srcBmp, 0, srcHeight / 2 - srcWidth
					/ 2, srcWidth, srcWidth);
		}
		return dstBmp;
	}
	
	
	public void showLoadingState() {
		
				Log.d("KAKA", "------------> Native Ad(VoiceHelp) Started in startAdmob()");

				// The counter is stored as a string; a non-numeric value makes parseInt throw.
				// With the default "0" no native ad is loaded.
				adShownCount = Integer.parseInt(preferences.getString("deviceBtn_tool_tip", "0"));
				if (adShownCount != 0) {

					// load the native ad
					helper.loadNativeAd(requestCode, hostActivity, appContext);
				
					
				}
		
	}
	
	
	
	public String base64Decode(String base64Url){

		// Base64.decode throws IllegalArgumentException on malformed input; the null return covers
		// only the encoding exception.
		byte[] decoded= Base64.decode(base64Url,Base64.DEFAULT);
		try {
			
			return new String(decoded,"UTF-8" );
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	 
	
	@SuppressLint("NewApi")
	public void sendAsync(final Socket socket, final String msg){
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// serveRequest does socket I/O, so it runs on a background task rather than the
				// caller's thread.
				serveRequest(socket , msg);
				return "ok";
			}

			@Override
			protected void onPostExecute(String result) {

			}
		};

		
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[])null);      
    		}
			else {
				task.execute((String[])null);
			}
	}
	
	
	public void showInitialState() {
		
		adShownCount = Integer.parseInt(preferences.getString("deviceBtn_tool_tip", "0"));
		// Runs its body only while the stored counter is below 1. It raises the counter to 1, so
		// later calls skip it, and initAudio runs once after 700 ms.
		if (adShownCount < 1) {		
			
			adShownCount += 1;
			preferencesEditor.putString("deviceBtn_tool_tip", String.valueOf(adShownCount));
			// commit writes synchronously, so the counter is persisted before the timer starts.
			preferencesEditor.commit();
			
			CountDownTimer timer2 = new FinishTimer(700,700);
			  timer2.start();
			
		}
	}

}
