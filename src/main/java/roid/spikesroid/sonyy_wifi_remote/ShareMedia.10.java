package roid.spikesroid.sonyy_wifi_remote;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.util.HashMap;
import java.util.Map;

public class ShareMedia extends Activity {

	GridView gridView;
	MediaAdapter mediaAdapter;
	Bitmap defaultArtwork;
	int iconSize;
	String[] mediaPaths;
	public static Map<String,Bitmap> thumbnailCache;

	//Media player panels
	RelativeLayout videoPanel;
	LinearLayout actionBar, mediaTabsBars, bottomLayout;
	ImageButton actionButton, browseButton;
	Context context;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	RelativeLayout selectionPanel;
	static Activity hostActivity;

	//AUDIO PLAYER
	ImageButton audioPlayButton;
	TextView audioElapsedView, elapsedView;
	RelativeLayout audioPanel;
	int maxVolume;
	LinearLayout controlBar;
	VerticalSeekBar verticalVolumeBar;
	AudioManager audioManager;
	SeekBar audioSeekBar;
	MediaPlayer mediaPlayer;

	String artist2;
	long duration, currentPosition;

	static AdController helper;
	static Context appContext;

	//AUDIO PLAYER
	Handler handler = new Handler();
	TextView currentDurationLabel;
	TextView infoLabel, detailLabel, headerLabel;
	ControlsTimer cdTimer = null;
	HideBarTimer volumeTimer = null;
	PollTimer countdownTimer = null;
	long seekStep = 15000;
	String currentArtist, currentAlbum, currentTitle;
	Bitmap artBitmap, albumBitmap;
	byte[] artBytes = null;
	int currentIndex, currentIndex2 = 0;
	int itemCount = 0;
	String mediaPath, pendingMediaPath = "";
	ImageView cdImage;
	String[] mediaPaths2;
	public static class AppState {
		public static int mode;
	}

	// Hides the volume bar when the countdown ends; restarts itself while the mode is not 0
	public class HideBarTimer extends CountDownTimer {
		public HideBarTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The bar hides only in mode 0. In any other mode the timer re-arms every 4 s, so the
			// bar stays up until the mode returns to 0.
			if (AppState.mode == 0) {
				controlBar.setVisibility(View.GONE);
			} else {
				volumeTimer = new HideBarTimer(4000, 1000);
				volumeTimer.start();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	int orientationMode = 0;
	Handler mainHandler = new Handler();

	boolean autoPlay = true;
	Handler uiHandler;
	int connectState = 0;
	int errorCount = 0;
	ImageButton shuffleButton;
	SensorManager sensorManager = null;
	ShakeDetector shakeDetector;
	/************* AUDIO PLAYER REGION ************/
	public void setupAudioPlayer() {
		final SharedPreferences audioQueueShufflePref=PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor audioQueueShufflePrefEditor = audioQueueShufflePref.edit();
		//Buttons
		audioPlayButton = (ImageButton) findViewById(R.id.btnPlay1);
		final ImageButton volumeBtn =(ImageButton) findViewById(R.id.volumeBtn1);
		final TextView volumeLevelText =(TextView) findViewById(R.id.volumeLevelText1);
		final ImageButton forwardBtn = (ImageButton) findViewById(R.id.btnForward1);
		final ImageButton backwardBtn = (ImageButton) findViewById(R.id.btnBackward1);
		final ImageButton previousBtn = (ImageButton) findViewById(R.id.btnPrevious1);
		final ImageButton nextBtn = (ImageButton) findViewById(R.id.btnNext1);
		final ImageButton shuffleBtn = (ImageButton) findViewById(R.id.queueShuffleBtn1);
		cdImage =(ImageView) findViewById(R.id.running_cd);
		cdImage.setVisibility(View.INVISIBLE);
		elapsedView = (TextView) findViewById(R.id.songTotalDurationLabel1);
		audioElapsedView = (TextView) findViewById(R.id.songCurrentDurationLabel1);
		controlBar = (LinearLayout)findViewById(R.id.vbar1);
		verticalVolumeBar = (VerticalSeekBar)findViewById(R.id.VerticalSeekBar1);
		audioSeekBar = (SeekBar)findViewById(R.id.seekbar1);

		mediaPlayer = new MediaPlayer();

		cdImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				togglePlayPause(audioPlayButton);
			}});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				audioPlayButton.setImageResource(R.drawable.btn_pause);
				mediaPlayer.start();
				loadDuration(mediaPlayer);
				scheduleUpdate(2);
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				audioPlayButton.setImageResource(R.drawable.btn_play);
				cdImage.setAnimation(null);
				// stop() then reset() returns the player to its idle state, which setDataSource
				// requires before another track can be loaded.
				mediaPlayer.stop();
				mediaPlayer.reset();
				// Completion leaves connectState at 1 unless a mode below reloads a track. Every
				// path that loads a track sets it back to 0.
				connectState = 1;
				audioElapsedView.setText(currentTitle);
				audioElapsedView.setText("00:00 / ");
				audioSeekBar.setProgress(0);

				// The mode is stored as a string "1"–"4" and defaults to "1". A stored value that
				// is not numeric makes parseInt throw.
				int audioQueueShufflePrefValue= Integer.parseInt(audioQueueShufflePref.getString("audioQueueShufflePref", "1"));
				System.out.println("audioQueueShuffleVal:"+audioQueueShufflePrefValue);
				// Mode 1 stops after the track. Mode 2 reloads the same path. Mode 3 advances
				// unless the last item has just finished. Mode 4 always advances.
				switch(audioQueueShufflePrefValue){
					case 1:
						//do nothing
						break;
					case 2:
						//repeat single song
						connectState = 0;
						try {
							// Reuses mediaPath, so mode 2 replays the track that just finished.
							mediaPlayer.setDataSource(mediaPath);
							mediaPlayer.prepare();
						} catch (Exception e) {
							System.out.println("Play error...");
							e.printStackTrace();
						}
						AnimationUtils audioAnimationUtils = new AnimationUtils();
						Animation rotation = AnimationUtils.loadAnimation(
								context, R.anim.rotate_clockwise);
						cdImage.startAnimation(rotation);		
						break;

					case 3:
						if(currentIndex==(itemCount-1)   ){
							//do nothing
						}else{
							playNext();
						}
						break;
					case 4:
						playNext();
						break;

				}
			}
		});	

		volumeBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The button toggles the bar. Opening it syncs the slider to the current stream
				// volume and starts the 4 s auto-hide.
				if(controlBar.getVisibility()==View.GONE){
					controlBar.setVisibility(View.VISIBLE);
					controlBar.bringToFront();

					//Get volume level
					int currentVolume = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					// set the volume slider to the current level
					float vol =(float) currentVolume / maxVolume * 100;
					// The cast before dividing keeps the fraction. For example, volume 7 of 15
					// gives 46.67%, which rounds to a slider position of 47.
					int currentVolume2 = Math.round(vol);
					verticalVolumeBar.setProgressAndThumb(currentVolume2);
					volumeTimer = new HideBarTimer(4000,1000);
					volumeTimer.start();
				}else if(controlBar.getVisibility()==View.VISIBLE){
					controlBar.setVisibility(View.GONE);
					// Cancelling keeps a pending timer from re-arming itself after the bar is
					// hidden by hand.
					if(volumeTimer!=null)volumeTimer.cancel();
				}
			}});

		verticalVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {	
				// Maps slider progress 0–100 onto the stream range 0..maxVolume. For example,
				// maxVolume 15 at progress 50 gives 7.5, which rounds to 8.
				float vol =  (progress * maxVolume) / 100.0f ;
				int volume = Math.round(vol);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				volumeLevelText.setText(""+volume);
				if(volume==0){
					volumeBtn.setImageResource(R.drawable.mute_white);
					volumeLevelText.setTextColor(Color.parseColor("#ff0000"));
				}else{
					volumeBtn.setImageResource(R.drawable.volume_white);
					volumeLevelText.setTextColor(Color.parseColor("#2090ea"));
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {		}
		});

		audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				final int currentProgress = progress;
				// isPressed() separates a user drag from the setProgress calls made elsewhere, so
				// those resets never trigger a seek.
				if (seekBar.isPressed()) {		
					int totalDuration = (int) duration;
					// Progress is a 0–100 percentage of the track. For example, a 200000 ms track
					// at progress 25 seeks to 50000 ms. The int product stays in range only while
					// duration times 100 fits in an int.
					int seekPosition =  (totalDuration * seekBar.getProgress()) / 100;
					mediaPlayer.seekTo(seekPosition);		
					mainHandler.post(new Runnable() {				
						@Override
						public void run() {
							currentPosition = formatPlayerPosition(mediaPlayer);
							// The label and bar are only updated while the reported position is
							// within the known duration.
							if(currentPosition <= duration){
								audioElapsedView.setText(artist2 + " / ");
								audioSeekBar.setProgress(currentProgress);
							}					
						}
					});	
				}	
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {			
				// Pauses the periodic progress updates while dragging, so they don't move the
				// thumb under the finger. scheduleUpdate restarts them when the touch ends.
				handler.removeCallbacks(audioProgressTask);
				cdImage.setAnimation(null);

			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {		
				int totalDuration = (int) duration;
				int currentPosition =  (totalDuration * seekBar.getProgress()) / 100;
				mediaPlayer.seekTo( currentPosition);
				// The spinning disc is restarted only if playback continued through the seek.
				if(mediaPlayer.isPlaying()){
					AnimationUtils audioAnimationUtils = new AnimationUtils();
					Animation rotation = AnimationUtils.loadAnimation(
							context, R.anim.rotate_clockwise);
					cdImage.startAnimation(rotation);
				}
				scheduleUpdate(2);							
			}
		});

		audioPlayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePlayPause(audioPlayButton);

			}
		});

		forwardBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int currentPosition2;
				long time = duration - currentPosition;
				// With more than one step left, jump seekStep (15 s) ahead. Otherwise land 2 s
				// before the end. For example, at 170000 ms of 180000 ms only 10000 ms remain, so
				// it seeks to 178000.
				if (time > seekStep) {
					currentPosition2 = (int)(currentPosition + seekStep);
				} else {
					currentPosition2 = (int)(duration - 2000);
				}
				mediaPlayer.seekTo( currentPosition2);
			}
		});

		backwardBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back one seekStep but never below 0. For example, 10000 ms goes to 0 and
				// 40000 ms goes to 25000.
				int currentPosition2;
				// check if the current position is past one seek step
				if(currentPosition > seekStep){
					// step back
					currentPosition2 = (int)(currentPosition - seekStep);
				}else{
					// backward to starting position
					currentPosition2 = 0;
				}
				// seek to the new position of track
				mediaPlayer.seekTo( currentPosition2);
			}
		});


		previousBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentIndex--;
				// Wraps from the first item to the last. With itemCount 0 the index stays -1, and
				// the check below skips loading.
				if(currentIndex==-1) currentIndex = itemCount-1;
				if(currentIndex!=-1){
					audioPlayButton.setImageResource(R.drawable.btn_play);
					cdImage.setAnimation(null);
					mediaPlayer.stop();
					mediaPlayer.reset();
					audioElapsedView.setText(currentTitle);
					audioElapsedView.setText("00:00 / ");
					audioSeekBar.setProgress(0);

					connectState = 0;
					try {
						mediaPath =  mediaPaths2[currentIndex];	
						showTrackInfo(context,mediaPath);
						mediaPlayer.setDataSource(mediaPath);
						mediaPlayer.prepare();
					} catch (Exception e) {
						System.out.println("Play error...");
						e.printStackTrace();
					}
					AnimationUtils audioAnimationUtils = new AnimationUtils();
					Animation rotation = AnimationUtils.loadAnimation(
							context, R.anim.rotate_clockwise);
					cdImage.startAnimation(rotation);
				}		
			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playNext();				
			}
		});
		shuffleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int audioQueueShufflePrefValue= Integer.parseInt(audioQueueShufflePref.getString("audioQueueShufflePref", "1"));


				// Cycles the mode 1→2→3→4→1. The icon and toast are picked from the new value.
				if(audioQueueShufflePrefValue==4)
					audioQueueShufflePrefValue=0;
				audioQueueShufflePrefValue= audioQueueShufflePrefValue+1;
				if(audioQueueShufflePrefValue==1){
					shuffleBtn.setImageResource(R.drawable.default_icon);
					Toast.makeText(context, getResources().getString(R.string.suffle1), Toast.LENGTH_LONG).show(); 
				}else if(audioQueueShufflePrefValue==2){
					shuffleBtn.setImageResource(R.drawable.single_repeat);
					Toast.makeText(context, getResources().getString(R.string.suffle2), Toast.LENGTH_LONG).show(); 
				}else if(audioQueueShufflePrefValue==3){
					shuffleBtn.setImageResource(R.drawable.list_repeat_off);
					Toast.makeText(context, getResources().getString(R.string.suffle3), Toast.LENGTH_LONG).show(); 
				}else if(audioQueueShufflePrefValue==4){
					shuffleBtn.setImageResource(R.drawable.list_repeat_on);
					Toast.makeText(context, getResources().getString(R.string.suffle4), Toast.LENGTH_LONG).show(); 
				}
				// Written back as a string because the completion listener reads it with getString
				// and parseInt.
				audioQueueShufflePrefEditor.putString("audioQueueShufflePref", audioQueueShufflePrefValue+"");
				// commit() writes synchronously, so the next completion sees the new mode.
				audioQueueShufflePrefEditor.commit();
			}
		});

	}

	/*********************** CALLBACKS ************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_media_layout);
		// Static references to this instance and context let other classes reach the activity.
		// They are replaced on each onCreate.
		hostActivity = this;
		appContext = this;
		helper = new AdController();
		context = this;

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferencesEditor = preferences.edit();

		int color1=0;

		if ( MainActivity.AppConfig.themeMode!=null) {
			// Themes "1"/"2" and "3"–"5" pick the status bar colour. A null or other value leaves
			// color1 at 0, which is a transparent status bar.
			if ( MainActivity.AppConfig.themeMode.equals("1") ||  MainActivity.AppConfig.themeMode.equals("2")) {
				color1=Color.parseColor("#008577");
			} else if ( MainActivity.AppConfig.themeMode.equals("3") ||  MainActivity.AppConfig.themeMode.equals("4") ||  MainActivity.AppConfig.themeMode.equals("5")) {
				color1=Color.parseColor("#1C1C1C");
			}

		}

		// setStatusBarColor and the system-bar flags exist only from API 21.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();

			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(color1);
		}

		float scale = context.getResources().getDisplayMetrics().density;


		//vibration settings
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		loadPlayStopCommands();
		enableWifi();


		//Layout for long click function buttons
		selectionPanel = (RelativeLayout) findViewById(R.id.longClickFunctionGrid);
		//Layout for media tabs
		actionBar = (LinearLayout) findViewById(R.id.mediaTabs);

		//Layout for media tabs 
		mediaTabsBars = (LinearLayout) findViewById(R.id.mediaTabsBars);

		//DLNA tabs and settings
		restoreDlnaSettings();

		DisplayMetrics m = context.getResources().getDisplayMetrics();
		int widthPixels = m.widthPixels;
		int heightPixels = m.heightPixels;
		// Three icons per row, less 2.1 dp per icon. For example, 1080 px wide at density 3 gives
		// 360 − 6 = 354 px.
		iconSize = (widthPixels/3)-((int)(2.1*scale));


		//Layout for media tabs
		actionButton = (ImageButton)findViewById(R.id.transbtn);
		browseButton = (ImageButton)findViewById(R.id.devicesbtn);
		defaultArtwork = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);			
		defaultArtwork = Bitmap.createScaledBitmap(defaultArtwork, iconSize, iconSize, false);

		//Layout for mediaContentLayout
		bottomLayout = (LinearLayout) findViewById(R.id.mediaContentLayout);
		//Two Layouts for audio and video players
		videoPanel = (RelativeLayout) findViewById(R.id.videoPlayerLayout);	
		audioPanel = (RelativeLayout) findViewById(R.id.audioPlayerLayout);	
		AppState.mode = 0;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {						
			// Holds the folder passed in the intent's "path" extra, or "" when no extras are
			// present.
			pendingMediaPath = bundle.getString("path");
		}

		// A fresh cache on every onCreate drops thumbnails held by a previous instance, since the
		// field is static.
		thumbnailCache = new HashMap<String,Bitmap>() ; 

		gridView = (GridView)findViewById(R.id.grid);
		Display display = getWindowManager().getDefaultDisplay();			
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);	
		int mWidth = 0;
		// Wider screens get an extra column
		if(metrics.widthPixels<=1800)
			mWidth =4;
		else mWidth = 5;		

		gridView.setNumColumns(mWidth);
		itemCount = 0;
		mediaAdapter = new MediaAdapter(R.layout.dlna_item_grid, R.drawable.folder);
		gridView.setAdapter(mediaAdapter);

		// From API 23 storage is read only after the runtime grant, so the folder loads from
		// onRequestPermissionsResult. Older versions load right away.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			requestStoragePermission();
		} else {
			loadMediaFolder(pendingMediaPath);
		}

		initViews();

		if (getMediaCount() != 0 && !isFinishing()) {
			showLoadingState();
		} else if (!isFinishing()) {
			enableWifiAsync();
		}
		showInitialState();

		uiHandler = new Handler(Looper.getMainLooper());

		// Resetting shakeState lets onResume register the shake listener once for this instance.
		MainActivity.AppConfig.shakeState=0;
		MainActivity.AppConfig.refreshPending=0;	
	}


	//Add global controls
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		getMenuInflater().inflate(R.menu.main, menu);	
		return true;
	}

	@Override
	public void onDestroy() {
		Log.d("KAKA",
				"-----------> VoiceHelp: onDestroy() -------------->");
		// sensorManager is only non-null once shake detection has been set up, so the listener is
		// unregistered only if it could have been registered.
		if (sensorManager!=null) {
			sensorManager.unregisterListener(shakeDetector);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.d("KAKA", "-----------> Main: onPause() -------------->");
		super.onPause();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Only request code 2 is handled. It loads the same pendingMediaPath that older
			// versions load directly.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					loadMediaFolder(pendingMediaPath);
				}
				return;
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The preference must parse as an integer. A value of 1 enables shake detection.
		int shakingOnOff = Integer.valueOf(MainActivity.AppConfig.shakingOnOff = preferences.getString("shaking_on_off", "NULL"));
		// shakeState keeps repeated onResume calls from registering the accelerometer listener
		// more than once.
		if (shakingOnOff == 1 && MainActivity.AppConfig.shakeState == 0) {
			MainActivity.AppConfig.shakeState = 1;
			setupShakeDetector();
			sensorManager.registerListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		}	
		// This is a one-shot flag, cleared before refreshing so the refresh runs once per request.
		if(MainActivity.AppConfig.refreshPending==1){
			MainActivity.AppConfig.refreshPending=0;
			refreshPlaylist();
		}
	}

	@Override
	public void onStart() {
		super.onStart();	
	}

	@Override
	public void onStop() {
		super.onStop();	
	}

}
