package roid.spikesroid.sonyy_wifi_remote;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class ShareMedia extends Activity {
	Context context;
	int iconSize = 0;
	Dialog progressDialog;
	int currentTab = 1;
	String mediaPath;
	MediaPlayer mediaPlayer;
	ImageButton playButton, controlImageButton;
	TextView totalDurationLabel, currentDurationLabel, titleTextView,
			artistTextView;
	SeekBar audioSeekBar;
	LinearLayout bottomLayout;
	RelativeLayout audioPanel;
	AudioManager audioManager;
	int maxVolume;
	int connectState = 0;
	int controlsHidden = 0;
	Handler uiHandler;
	Handler handler = new Handler();
	int progress = 0;
	int orientationState = 0;
	String currentTitle;
	Bitmap bitmap = null;
	ImageView cdImage, coverImage;
	static AdController helper;
	static Context ctx;
	static Activity activity;
	static int rqs = 7;
	int actionState = 0;
	Cursor imageCursor;
	int columnCount = 1;
	RelativeLayout audioPanel2;
	TextView TextViewcurrentLevelToShowAud,warningTxtViewAud;
	CheckBox allSelectCheckBox;
	int connectionFlag = 0;
	ImageButton playButtonAud;
	ServerSocket serverSocket = null;
	String playerState;
	String folderPath = "";
	String[] paths,positionInfo;
	Socket socket;
	String eventUrl;
	VideoView videoView;
	SeekBar seekBar;
	TextView durationTextViewVid;
	int selectionMode = 0;
	String selectedPaths = "";
	int socketTimeout = 2000;
	int pendingCount = 0;
	int requestCode = 2;
	ImageView imageThumbnail;
	boolean[] checkDeleteArray ;
	String soapBody1;
	String soapExportMsg;
	View selectedView;
	long startTime;
	long lastUpdateTime = 0L;
	int animationStarted = 0;
	int connectedFlag = 1;


	/**
	 * Returns an iconSize square: the input is scaled to iconSize minus two border widths and
	 * drawn inside a stroked frame of squareColor. iconSize must exceed twice the border in
	 * pixels, or the inner size is zero or negative and createScaledBitmap throws. Example:
	 * density 2.0 and 3 dp give a 6 px border; iconSize 100 gives an 88x88 image on a 100x100
	 * canvas.
	 */
	public Bitmap makeBorderedBitmap(Bitmap inputBitmap, float borderWidthInDp,int squareColor) {
		// Convert the border width from dp to pixels for this screen
		int borderWidthInPx = (int)(borderWidthInDp*context.getResources().getDisplayMetrics().density);

		// Filtering is off, so the scaling is nearest-neighbour.
		Bitmap outputBitmap = Bitmap.createScaledBitmap(inputBitmap, iconSize - 2*borderWidthInPx, iconSize - 2*borderWidthInPx, false);

		// The border must be scaled
		Bitmap squareBitmap = Bitmap.createBitmap(outputBitmap.getWidth() + 2 * borderWidthInPx, outputBitmap.getHeight() + 2 * borderWidthInPx,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(squareBitmap);
		// DRAWING A BORDER

		final Paint paint = new Paint();
		paint.setColor(squareColor);
		paint.setStyle(Paint.Style.STROKE); // The type of fill that the paint will use when creating the shape.
		// A stroke is centred on the rect edge, so the rect below is inset by half the width to
		// keep the whole stroke on the canvas.
		paint.setStrokeWidth(borderWidthInPx);
		paint.setAntiAlias(true); // anti aliasing

		// Create the rect with all the points
		canvas.drawRect(new Rect(borderWidthInPx / 2, borderWidthInPx / 2, canvas.getWidth() - borderWidthInPx / 2, canvas.getHeight()
				- borderWidthInPx / 2), paint);

		// END DRAWING A BORDER

		canvas.drawBitmap(outputBitmap, borderWidthInPx, borderWidthInPx, null);

		return squareBitmap;
	}

	/**
	 * Sends an AVTransport Stop SOAP request on the given socket: headers first, then
	 * soapExportMsg as the body. Errors are only logged.
	 */
	void sendStopRequest(Socket clientSocket) {
		soapBody1 = soapExportMsg;
		// Content-Length counts characters, so it matches the UTF-8 bytes written only while the
		// body is ASCII.
		String msgBuffer = "POST " + MainActivity.device.controlUrl
				+ " HTTP/1.1\r\n"
				+ "Cache-Control: no-cache\r\n"
				+ "Connection: Close\r\n"
				+ "Pragma: no-cache\r\n"
				+ "Content-Type: text/xml; charset=\"utf-8\"\r\n"
				+ "User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n"
				+ "SOAPAction: \"urn:schemas-upnp-org:service:AVTransport:1#Stop\"\r\n"
				+ "Content-Length: " + soapBody1.length() + "\r\n"
				+ "Host: " + MainActivity.device.ipAddress + ":" + MainActivity.device.port
				+ "\r\n\r\n";
		try {
			OutputStream output_Stram = clientSocket.getOutputStream();
			InputStream in = clientSocket.getInputStream();
			byte[] buffer = new byte[1000];
			byte[] msgBytes = msgBuffer.getBytes("UTF-8");
			output_Stram.write(msgBytes, 0, msgBytes.length);

			msgBytes = soapBody1.getBytes("UTF-8");
			output_Stram.write(msgBytes, 0, msgBytes.length);
			// A single read of at most 1000 bytes; it blocks until the renderer answers, closes,
			// or the socket's timeout ends it.
			int no = in.read(buffer);
			if (no != -1) {
				String clientSoapResponse = new String(buffer);
				clientSoapResponse = clientSoapResponse.substring(0, no);
			}
			output_Stram.flush();
			// Closing a socket stream also closes the socket, so the caller's socket is unusable
			// after this.
			output_Stram.close();
			in.close();
		} catch (Exception e) {
			System.out.println("\nPlay Msg Error exception....");
		}
	}

	/**
	 * Loads the media folder at once when write access is granted; otherwise the answer to the
	 * request comes back with requestCode.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void requestStoragePermission(){

		if (ContextCompat.checkSelfPermission(ShareMedia.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(ShareMedia.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
				// Explain to the user why the permission is needed.
				showPermissionDialog(ShareMedia.this,"INFO","1. This Feature needs WRITE_EXTERNAL_STORAGE permission.\n\n2. This is required to display your Images/Audio/Video on this page.",0);
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(ShareMedia.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		} else{
			loadMediaFolder(folderPath);
		}
	}

	// METHOD FOR SHOWING DELETE CONFIRM DIALOG BOX
	public void showConfirmDialog(String msg, final int doWhat, final Context context2,String position) {
		final Dialog dialog = new Dialog(context2);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.yes_no_dlg);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		Display display = ((WindowManager) context2.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		lp.copyFrom(dialog.getWindow().getAttributes());
		// The dialog is 100 px narrower than the screen.
		lp.width = display.getWidth() - 100;
		dialog.getWindow().setAttributes(lp);

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		final Button cancelbtn = (Button) dialog.findViewById(R.id.cancelbtn);
		Button savebtn = (Button) dialog.findViewById(R.id.savebtn);
		TextView faq = (TextView) dialog.findViewById(R.id.faq);
		faq.setText(position);

		savebtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(doWhat==1){
					//DELETE SELECTED/TAPED FILES
					showProgressDialog(context);
					paths = selectedPaths.split(";");
					for (int k = 0; k < paths.length; k++) {
						System.out.println(k+".. "+paths[k]);
						File fdelete = new File(paths[k]);
						boolean deleted = fdelete.delete();
						System.out.println("deleted:"+deleted);
						// The scan broadcast is sent whether or not the delete succeeded, so the
						// media index drops files that are gone.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								Uri.fromFile(new File(paths[k])));
						sendBroadcast(intent);
					}

					resetViews();
					actionState =0;

					// The cursor is closed before the list is reloaded, so the old cursor is not
					// left open.
					if(imageCursor!=null)
						imageCursor.close();

					//RELOAD THE MEDIA LIST
					loadMediaFolder("hello");
				}
				
				dialog.dismiss();
			}
		});
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			//CANCELLING DELETE
			public void onClick(View v) {
				if(doWhat==1){
					resetViews();
				}
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * resetPlayback runs first so the player can take a new data source. prepare is synchronous,
	 * and a failure is only logged; the panel and volume display are still updated.
	 */
	public void playAudio(Context context,String soundPath){
		resetPlayback();
		mediaPath = soundPath;
		animateDisc(1,context);
		TextView currentLevelTextView=(TextView) findViewById(R.id.volumeLevelText1);
		ImageButton volumeButton=(ImageButton) findViewById( R.id.volumeBtn1);
		ImageView albumArt =(ImageView) findViewById(R.id.albumArt);
		TextView albumTitle=(TextView) findViewById(R.id.album);
		TextView artistTitle = (TextView) findViewById(R.id.artist);
		TextView genre = (TextView) findViewById(R.id.genre);
		TextView mediaName=(TextView) findViewById(R.id.mediaName1);
		showTrackInfo(context,mediaPath);
		try {
			mediaPlayer.setDataSource(soundPath);
			mediaPlayer.prepare();
		} catch (Exception e) {
			System.out.println("Play error...");
			e.printStackTrace();
		}

		connectState = 0;
		controlsHidden = 0;
		audioSeekBar.setProgress(0);
		audioSeekBar.setMax(100);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Get maximum music stream volume
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Get current music stream volume
		int currentVolume=0;
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A music volume of 0 shows the mute icon and a red level; any other level shows the
		// volume icon in blue.
		if(currentVolume ==0){
			volumeButton.setImageResource(R.drawable.mute_white);
			currentLevelTextView.setTextColor(Color.parseColor("#ff0000"));
		}else{
			volumeButton.setImageResource(R.drawable.volume_white);
			currentLevelTextView.setTextColor(Color.parseColor("#2090ea"));
		}

		currentLevelTextView.setText(currentVolume+"");

	}
	public void playVideo(Context context,final String videoPath){
		bindViews();
		mediaPath = videoPath;
		durationTextViewVid=(TextView) findViewById(R.id.mediaName);
		TextView currentLevelTextView=(TextView) findViewById(R.id.volumeLevelText);
		ImageButton volumeButton=(ImageButton) findViewById( R.id.volumeBtn);

		showVideoThumbnail(context,mediaPath);

		MediaController videoController = new MediaController(context);
		// The controller is not attached; the app's own seek bar and buttons drive playback.
		videoView.setMediaController(null);// IF NOT WRITTEN THEN CONTROLLERS GET VISIBLE ON VIEW
		// OF VIDEO
		videoView.setVideoPath(videoPath);
		connectState = 0;
		controlsHidden = 0;
		seekBar.setProgress(0);
		seekBar.setMax(100);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Get maximum music stream volume
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Get current music stream volume
		int currentVolume=0;
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(currentVolume ==0){
			volumeButton.setImageResource(R.drawable.mute_white);
			currentLevelTextView.setTextColor(Color.parseColor("#ff0000"));
		}else{
			volumeButton.setImageResource(R.drawable.volume_white);
			currentLevelTextView.setTextColor(Color.parseColor("#2090ea"));
		}

		currentLevelTextView.setText(currentVolume+"");
	}

	@SuppressLint("NewApi")
	public void startPositionPolling(final int positionPollTime) {
		AsyncTask<Void, Void, Void> asyncTask = 
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try{
					Thread.sleep(positionPollTime);
					Socket socket1 = new Socket(MainActivity.device.ipAddress,
							Integer.parseInt(MainActivity.device.port));
					socket1.setSoTimeout(socketTimeout);
					playerState = getTransportInfo(socket1);
					socket1.close();

					if(playerState!=null){
						uiHandler.post(
								new Runnable() {
									public void run() {
										if(playerState.equals("playing")){
											playButtonAud.setImageResource(R.drawable.btn_pause);
										    }else if(playerState.equals("paused_playback")){
										    	playButtonAud.setImageResource(R.drawable.btn_play);
										    }else if(playerState.equals("stopped")){
												playButtonAud.setImageResource(R.drawable.btn_play);
												if(currentTab==3){
													if(cdImage!=null)
												        cdImage.setAnimation(null);
												}
									            seekBar.setProgress(0);
									            currentDurationLabel.setText("00:00 / ");
									            totalDurationLabel.setText("00:00");
									         }
									}
								});
						
								// The position is requested only while playing, so paused or
								// stopped media costs one request per poll.
								if(playerState.equals("playing")){
									Socket socket2 = new Socket(MainActivity.device.ipAddress,
											Integer.parseInt(MainActivity.device.port));
									socket2.setSoTimeout(socketTimeout);
									eventUrl = getPositionInfo(socket2);
									socket2.close();

									if(eventUrl!=null){
										uiHandler.post(
												new Runnable() {
													public void run() {
														// animationStarted makes the cover hide and the disc
														// start spinning only on the first playing poll.
														if(animationStarted==0){
															animationStarted=1;
															coverImage.setAnimation(null);
															coverImage.setVisibility(View.INVISIBLE);
															if(currentTab==3){
																if(cdImage!=null){
																	AnimationUtils animUtil = new AnimationUtils();
																	Animation rotateClockwise = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise);
																	cdImage.startAnimation(rotateClockwise);
																}
															}
														}
														if(!seekBar.isPressed()){
															// eventUrl holds "position#duration"; each part is
															// H:MM:SS.
															positionInfo = eventUrl.split("#");
															updateTimes(positionInfo[0], positionInfo[1]);
															String currLevelToShow = columnCount+"";
															if(currLevelToShow.equals("0")){
																warningTxtViewAud.setVisibility(View.GONE);
																TextViewcurrentLevelToShowAud.setVisibility(View.VISIBLE);
																String [] duration123 = positionInfo[0].split(":");
																// With a zero hour the level shows minutes and
																// seconds only, e.g. "0:02:15" shows "02:15".
																if(Integer.parseInt(duration123[0])==0){
																	TextViewcurrentLevelToShowAud.setText(duration123[1]+":"+duration123[2]);
																}else{
																	TextViewcurrentLevelToShowAud.setText(positionInfo[0]);
																}
															}
																
														}
													}
												}
										);
									}
								}
					}
				}catch(Exception e){
					System.out.println("positionTransportThread failed >>>>>...");
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Polling goes on every 1000 ms while connectedFlag is 1; setting it to 0 ends the
				// chain after the current run.
				if(connectedFlag==1){
					startPositionPolling(1000);
				}else{
					System.out.println("!!!!!!! positionTransportThread Stopped !!!!!!");
				}
			}
			
		};
		
		// The thread pool lets this poll run alongside other AsyncTasks instead of waiting behind
		// them on the serial executor.
		if(Build.VERSION.SDK_INT>=11){
	        // will run in parallel
	        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	    } else {
		// will run sequentially
	    	asyncTask.execute((Void[]) null);
	    }
	}



	/**
	 * Back first leaves multi-select, then closes an open player panel, and only then leaves the
	 * screen. bottomLayout is GONE exactly while a player panel covers the list.
	 */
	@Override
	public void onBackPressed() {

		if(selectionMode==1){//WHILE MULTIPLE IS ENABLED
			resetViews();
		} else if(bottomLayout.getVisibility()==View.GONE){//show the layout containing all textviews,thumbview,etc. -when it is GONE while playing 
			helper.showAd(rqs,  activity, ctx);

			if(audioPanel.getVisibility()==View.VISIBLE){//back pressed on video player
				if (MainActivity.device.port.equals("phoneMode")) {
					if(videoView!=null){
						handler.removeCallbacks(videoProgressTask);
						if (videoView.isPlaying()) {
							videoView.stopPlayback();
							videoView = null;
						}
					}
					// A landscape video goes back to portrait when the player closes.
					if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						orientationState = 0;
					}
				}else if (!MainActivity.device.port.equals("phoneMode")) {
					if(serverSocket != null){
						// In remote mode the renderer is told to stop, and connectedFlag 0 ends
						// the position polling before the sockets close.
						sendToPlayer("nothing",2);
						connectedFlag=0;
						closeSockets();
				        seekBar.setProgress(0);
						currentDurationLabel.setText("00:00 / ");
						totalDurationLabel.setText("00:00");
					}

				}
				bottomLayout.setVisibility(View.VISIBLE);
				audioPanel.setVisibility(View.GONE);
			}else if(audioPanel2.getVisibility()==View.VISIBLE){//back pressed on audio player
				cdImage.setAnimation(null);
				cdImage.setVisibility(View.INVISIBLE);

				if (MainActivity.device.port.equals("phoneMode")) {
					if(mediaPlayer!=null){
						handler.removeCallbacks(audioProgressTask);
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
							mediaPlayer.reset();
							mediaPlayer.release();
						}
					}
				}else if (!MainActivity.device.port.equals("phoneMode")) {
					if(serverSocket != null){
						sendToPlayer("nothing",2);
						connectedFlag=0;
						closeSockets();
						seekBar.setProgress(0);
						currentDurationLabel.setText("00:00 / ");
						totalDurationLabel.setText("00:00");
					}

				}
				bottomLayout.setVisibility(View.VISIBLE);
				audioPanel2.setVisibility(View.GONE);
			}
		} else {
			// The activity finishes first; the cursor and sockets are released after.
			super.onBackPressed();
			if(imageCursor!=null)
				imageCursor.close();
			
			if(currentTab==1){
			if(connectionFlag==2){//connecting fresh
				// The stop goes out only when pendingCount is 0.
				if(pendingCount==0)
				sendToPlayer("nothing",2);
			}
			}
			try {
				if(socket!=null)
				socket.close();
				closeSockets();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
