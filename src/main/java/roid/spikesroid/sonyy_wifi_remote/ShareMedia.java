/*
 * Browses the phone's images, videos and audio tracks from MediaStore in a thumbnail grid. It
 * plays a chosen item on the phone itself when MainActivity.dlnaDevice.port is "phoneMode", or on
 * a UPnP/DLNA renderer using SOAP requests built by hand. For a renderer, connectRenderer checks
 * that the device answers, starts FileServerTask as a small HTTP server on serverPort, and calls
 * sendToPlayer, which sends Stop, then the SetAVTransportURI request built by sendMedia with a URL
 * pointing back at the phone, then Play. startPositionPolling then keeps the play button, labels
 * and seek bar in step with the renderer about once a second. currentTab (1 images, 2 video, 3
 * audio) decides which query fills gridPaths, what sendMedia announces and what serveRequest
 * answers, and gridPaths, itemCount, thumbnailCache keys and selectedFlags must stay parallel to
 * the grid positions.
 */
package roid.spikesroid.sonyy_wifi_remote;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class ShareMedia extends Activity {

	/**
	 * Maps a file path to the thumbnail the grid shows for it. MediaAdapter looks entries up by
	 * gridPaths[position], so keys must be exactly those path strings. The map is static,
	 * recreated in onCreate, cleared on every tab switch, and replaced by resetThumbnailCache and
	 * updateVisibleRange, so code should read the field each time rather than keep its own
	 * reference.
	 */
	public static Map<String, Bitmap> thumbnailCache;
	/**
	 * Lower-case file extension to full MIME type, such as "mp4" to "video/mp4". Both maps are
	 * static and are filled by loadVideoMimeTypes and loadAudioMimeTypes only while still null, so
	 * each is built once per process. sendMedia reads them to choose contentType.
	 */
	public static Map<String, String> videoMimeTypes, audioMimeTypes;
	/**
	 * Passed with hostActivity and appContext to every adLoader.loadNativeAd call, including those
	 * made from the static RefreshTimer.
	 */
	static int requestCode = 7;
	/**
	 * The three statics below are assigned at the top of onCreate so that static code such as
	 * RefreshTimer and the ad calls can reach the running activity.
	 */
	static Context appContext;
	static Activity hostActivity;
	static AdController adLoader;

	/**
	 * lastPath holds the path last passed to connectRenderer; sendSignal sends the same file again
	 * when the renderer reports "stopped" during a play toggle.
	 */
	String rendererLocation, lastPath;
	AudioManager audioManager;
	/**
	 * Handler on the main looper, created at the end of onCreate. Background tasks post their view
	 * changes through it, so it must exist before any renderer request starts.
	 */
	Handler uiHandler;
	/**
	 * Maximum of the phone's music stream, read in playAudio and playVideo; the local volume
	 * sliders scale their 0–100 progress against it.
	 */
	int phoneMaxVolume;
	byte[] readBuffer;
	ImageView previewImage;
	/**
	 * File loaded in the local MediaPlayer or VideoView. The play toggles reload it after a
	 * completion, and repeat-single mode reuses it.
	 */
	String mediaPath;
	/**
	 * Renderer volume in device units, as read by GetVolume or as dragged on the video panel's
	 * volume bar.
	 */
	int tvVolume;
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
	/**
	 * Play button of whichever player panel was bound last by bindViews, initRendererVideoViews or
	 * initRendererAudioViews; polling and sendSignal change its icon.
	 */
	ImageButton playButton;
	String genre;
	String mimeType;
	Bitmap imageBitmap;
	TextView warningText;
	/**
	 * Disc image on the audio panel. Its rotate animation is started and cleared to mirror play
	 * and pause.
	 */
	ImageView cdImage;
	/**
	 * Seek bar of the local audio player, with a range of 0–100 percent of duration.
	 */
	SeekBar audioSeekBar;
	TextView currentDurationLabel;
	/**
	 * Spinner shown while a renderer is being contacted. The video and audio tab clicks rebind it
	 * to their own layout's view, and the first polled position of a clip hides it.
	 */
	ImageView loadingSpinner;
	TextView audioElapsedView;
	LinearLayout audioVolumePanel;
	TextView countdownText;
	VerticalSeekBar audioVolumeBar;
	Context context;
	ImageButton volumeButton;
	ImageButton audioPlayButton;
	TextView seekLevelText;
	String[] fileArray;
	GridView gridView;
	MediaAdapter mediaAdapter;
	ImageView videoThumbnail;
	Bitmap thumbnailBitmap;
	TextView slideCountText, selectedCountLabel;
	LinearLayout mediaTabsLayout;
	TextView mediaNameLabel;
	NetworkHelper networkHelper;
	SharedPreferences preferences;
	RelativeLayout videoPlayerPanel;
	Dialog slideShowDialog;
	Socket socket;
	SharedPreferences.Editor preferencesEditor;
	RelativeLayout audioPlayerPanel;
	Dialog loadingDialog;
	/**
	 * Paths split from selectedPaths, used by the slideshow and by share.
	 */
	String[] selectedPathArray;
	VideoView videoView;
	TextView volumeLevelText;
	/**
	 * Seek bar of the bound player panel. In renderer mode its progress comes from polled
	 * positions; for local video it comes from videoProgressTask.
	 */
	SeekBar seekBar;
	ImageButton cancelSelectButton;
	ShakeDetector shakeDetector;
	BitmapDrawable backgroundDrawable;
	CheckBox allSelectCheckBox;
	String composer, mediaTitle;
	TextView imageNameText;
	View audioTabBar, imagesTabBar, videoTabBar;
	TextView audioTotalView;
	LinearLayout volumePanel;
	/**
	 * Volume slider of the bound player panel; in renderer mode its position is a percent of
	 * tvMaxVolume.
	 */
	VerticalSeekBar volumeBar;
	boolean[] selectedItems;
	RelativeLayout selectionPanel;
	/**
	 * Local playback length and position in milliseconds. duration comes from loadDuration or
	 * updateVideoDuration and currentPosition from the progress tasks; both feed the forward and
	 * backward buttons.
	 */
	long duration, currentPosition;
	LinearLayout bottomLayout;
	Cursor mediaCursor;
	LinearLayout mediaTabsBars;
	String totalTimeText;
	ImageButton actionButton;
	String positionText;
	ImageButton browseButton;
	MediaPlayer mediaPlayer;
	/**
	 * playbackCompleted is 1 after a local track or video finishes. It tells the play toggles to
	 * load mediaPath again instead of resuming.
	 */
	int playbackCompleted = 0, rotation = 0;
	/**
	 * Built with the no-argument constructor while the activity object is created on the main
	 * thread, so its Runnables run there. The progress tasks and scheduleUpdate use it.
	 */
	Handler handler = new Handler();
	/**
	 * Last seek or volume position in percent. The progress tasks and updateTimes write it, and
	 * the renderer volume bars write it too for sendVolumeCommand code 3 to send, so these uses
	 * share one value.
	 */
	int progressPercent = 0;
	/**
	 * Each handle keeps the most recently started timer of its kind, so a later toggle or the
	 * slideshow exit can cancel it.
	 */
	ControlsTimer volumePanelTimer = null;
	HideBarTimer audioVolumePanelTimer = null;
	PollTimer countdownTimer = null;
	/**
	 * Renderer's maximum volume, read from its service description. 0 means not fetched yet, and
	 * getMaxVolume answers 100 when the fetch fails.
	 */
	int tvMaxVolume = 0;
	/**
	 * Step of the local forward and backward buttons, 15 000 ms.
	 */
	long seekStep = 15*1000;

	// updates the audio position text and seek bar while playing
	private Runnable audioProgressTask = new Runnable() {
		@Override
		public void run() {
			// formatPlayerPosition also sets positionText, which the label below shows.
			currentPosition = formatPlayerPosition(mediaPlayer);
			// The text is left alone when the reported position runs past duration.
			if(currentPosition <= duration){
				audioElapsedView.setText(positionText + " / ");
			}
			// Percent of the track played: 30 000 ms of 120 000 ms gives 25.
			int percent = Math.round((float) currentPosition / duration * 100.0F);
			progressPercent = percent;
			audioSeekBar.setProgress(percent);
			// The task re-posts itself every 100 ms only while the player plays; after a pause,
			// scheduleUpdate(2) must post it again.
			if(mediaPlayer.isPlaying()){
				handler.postDelayed(this, 100L);
			}
		}
	};

	// updates the video position text and seek bar while playing
	private Runnable videoProgressTask = new Runnable() {
		@Override
		public void run() {
			// formatVideoPosition sets positionText as a side effect before the label reads it.
			currentPosition = formatVideoPosition(videoView);
			currentDurationLabel.setText(positionText + " / ");
			int percent = Math.round((float) currentPosition / duration * 100.0F);
			progressPercent = percent;
			seekBar.setProgress(percent);
			// Stops re-posting once the video is paused or finished; scheduleUpdate(1) starts it
			// again.
			if(videoView.isPlaying()){
				handler.postDelayed(this, 100L);
			}
		}
	};

	int hideDelayMs = 6000;
	int selectedCount = 0, currentOrientation = 0;
	Handler vHandler = new Handler();
	/**
	 * Selected file paths, each followed by ';', for example "a.jpg;b.jpg;". An empty string means
	 * no selection; checkWifi, share and delete split it on ';'.
	 */
	String selectedPaths = "";
	/**
	 * Holds the opposite of the last setSelectionMode argument. A click on the count label sets
	 * the select-all box to it, which flips selection mode through the box's listener.
	 */
	boolean autoPlay = true;
	/**
	 * -1 means no item; any other value must be a valid index into gridPaths.
	 */
	int selectedIndex = -1;
	/**
	 * Unbordered thumbnail of the item at selectedIndex, saved by highlightItem so the plain
	 * picture can go back into thumbnailCache when the highlight moves.
	 */
	Bitmap cachedBitmap = null;
	/**
	 * controlsHidden is 0 while the local video overlay is shown and 1 after a tap has hidden it.
	 */
	int controlsHidden = 0, currentTrackIndex = 0;
	/**
	 * Port of the phone's own file server, used both to bind FileServerTask and to build every URL
	 * that sendMedia hands to the renderer.
	 */
	int serverPort = 10043;
	/**
	 * Phone address written into those URLs. sendToPlayer fills it from the Wi-Fi DHCP address in
	 * mode 2, or from the first non-loopback interface address in mode 1, before calling
	 * sendMedia.
	 */
	String phoneIp = null;
	/**
	 * Connection mode from NetworkHelper, falling back to getActiveConnectionType when
	 * getWifiOrMobileState gives 0. The renderer file server and the slideshow only start in mode
	 * 2.
	 */
	int connectionMode = 0;
	/**
	 * Byte count the file server declares; it is set for each request by prepareMediaStream or
	 * from the file length.
	 */
	long contentLength = 0;
	/**
	 * 1 while the image being served is a PNG re-encoded to JPEG in bufferedStream; streamFile
	 * then reads that stream instead of the file.
	 */
	int pngConverted = 0;
	BufferedInputStream inputStream = null;
	/**
	 * Listening socket of FileServerTask. A non-null value means a renderer session is serving a
	 * file, so the play toggle and Back check it. closeSockets closes it and sets it to null,
	 * which also ends the accept loop.
	 */
	ServerSocket serverSocket = null;
	/**
	 * Socket of the last connection the file server accepted.
	 */
	Socket clientSocket = null;
	byte[] defaultPicture = null;
	Bitmap artBitmap = null;
	/**
	 * didlXml holds the whole SetAVTransportURI body sent last and httpHeader its request headers.
	 * serveRequest parses didlXml to learn which URL paths it must answer.
	 */
	String didlXml = null, httpHeader = null;
	/**
	 * charOffset is subtracted from every code in unscrambleChars. loadStart..endIndex is the
	 * inclusive index range loadMediaFolder fills with thumbnails, prevFirst and prevLast are the
	 * visible range at the last idle scroll, and itemCount is the number of grid items.
	 */
	int charOffset = 70, firstVisible = 0, currentLastVisible = 0, prevFirst = 0, prevLast = 0, loadStart = 0, endIndex = 0, itemCount = 0;
	/**
	 * iconSize is the square thumbnail edge in pixels, set in onCreate. socketTimeout is the read
	 * timeout in milliseconds on every renderer socket.
	 */
	int iconSize = 0, socketTimeout = 2000;
	/**
	 * playerRequestBusy is 1 while a sendToPlayer task runs and keeps a second one from starting.
	 * connectFailed set to 1 stops the slideshow. shakeBusy holds off repeat shakes and shakeTotal
	 * counts handled ones.
	 */
	int playerRequestBusy = 0, connectFailed = 0, shakeTotal = 0, shakeBusy = 0;
	/**
	 * Set by initShakeDetector; onDestroy unregisters the shake listener only when it is non-null.
	 */
	SensorManager sensorManager = null;
	/**
	 * Request code for the storage permission; onRequestPermissionsResult matches it as case 2.
	 */
	int permissionRequestCode = 2;
	/**
	 * Optional "path" extra from the starting intent, passed to loadMediaFolder.
	 */
	String pendingMediaPath = "";
	/**
	 * selectionMode 1 means the grid is in multi-select mode. currentTab is 1 for images, 2 for
	 * video and 3 for audio, and it picks the query, the served headers and the DIDL.
	 */
	int selectionMode = 0, currentTab = 1, firstEntry = 0;
	/**
	 * Output stream of the client being served; the renderer previous and next buttons close it
	 * before switching clips.
	 */
	OutputStream outputStream = null;
	/**
	 * animationStarted goes to 0 before each new renderer send and to 1 at the first polled
	 * position, so the spinner is hidden once per clip. clickedPosition is the grid index last
	 * tapped, and the renderer previous and next buttons step it.
	 */
	int animationStarted = 0, clickedPosition = 0;
	/**
	 * Relative step of the renderer forward and backward buttons, 30 000 ms, applied in
	 * getSeekTime.
	 */
	int tvSeekStepMs = 30*1000;
	/**
	 * Length in milliseconds of the file last measured by getFileDuration; getSeekTime caps
	 * forward seeks 3 s before it.
	 */
	long fileDurationMs = 0;
	/**
	 * tvVolumePercent is the renderer volume as a percent of tvMaxVolume, used to place the volume
	 * bar.
	 */
	int readLen = 0, origRequestType = 0, tvVolumePercent = 0;
	/**
	 * Renderer's track duration in milliseconds from the last updateTimes; the renderer seek bars
	 * turn their percent into a time with it.
	 */
	long durationMs = 0;
	/**
	 * seekAllowed 0 blocks the relative seek buttons for about 2 s after a seek. connectedFlag 1
	 * keeps startPositionPolling rescheduling itself. clipChangeAllowed 0 blocks previous and next
	 * for 3 s.
	 */
	int seekAllowed = 1, connectedFlag = 1, clipChangeAllowed = 1;
	/**
	 * Fixed SOAP bodies for GetTransportInfo, GetPositionInfo and Pause. They are plain ASCII, so
	 * their length() equals the UTF-8 byte count that is sent as Content-Length.
	 */
	String transportInfoRequest = "<?xml version=\"1.0\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body><m:GetTransportInfo xmlns:m=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui4\">0</InstanceID></m:GetTransportInfo></SOAP-ENV:Body></SOAP-ENV:Envelope>";
	String positionInfoRequest = "<?xml version=\"1.0\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body><m:GetPositionInfo xmlns:m=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui4\">0</InstanceID></m:GetPositionInfo></SOAP-ENV:Body></SOAP-ENV:Envelope>";
	String pauseRequest = "<?xml version=\"1.0\"?>\r\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body><m:Pause xmlns:m=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui4\">0</InstanceID></m:Pause></SOAP-ENV:Body></SOAP-ENV:Envelope>\r\n";
	/**
	 * Copy of the stored "deviceBtn_tool_tip" counter, read in loadAdIfTipSeen and
	 * showDeviceTipOnce.
	 */
	int deviceTipCount = 0;
	/**
	 * Wait between connection checks in enableWifiAsync, in milliseconds.
	 */
	int wifiWaitMs = 6000;

	/**
	 * MIME type announced for the media being served. sendMedia chooses it from the extension
	 * maps, and serveRequest repeats it in its headers.
	 */
	String contentType;
	/**
	 * JPEG album art for the current audio track from readAudioMetadata, or the default art.
	 * serveRequest serves it at the thumbnail URL, and showTrackInfo displays it.
	 */
	byte[] imageBytes;
	/**
	 * Index in gridPaths of the local player's item; next and previous step it with wrap-around.
	 */
	int playingIndex;
	TextView forwardText;
	TextView rewindText;
	NetworkHelper dlnaHelper;
	Cursor cursor;
	/**
	 * Main-thread handler the local seek bars use to refresh the position label right after a
	 * seek.
	 */
	Handler mainHandler = new Handler();
	int fileSize = 0;
	String receivedData = null;
	/**
	 * Renderer volume in device units computed from a bar position; sendVolumeCommand code 3 sends
	 * it.
	 */
	int targetTvVolume = 0;
    String artist;
    String album;
    Animation slideAnimation;
    String songTitle;
    ImageButton optionButton;
    Dialog infoDialog;
    /**
     * Paths of the current tab's media in query order. Grid position i shows gridPaths[i], and
     * mediaCursor row i holds the same file, so all three must change together.
     */
    String[] gridPaths;
    int slideInterval = 6000;
    /**
     * Index in selectedPathArray of the next slideshow image; both exit paths reset it to 0.
     */
    int slideIndex = 0;
    int pendingAction = 0;
    /**
     * Compressed default album art, built once by readAudioMetadata and reused for every track
     * without embedded art.
     */
    byte[] defaultArtBytes = null;
    Bitmap defaultArtBitmap = null;
    int slideProgress = 0;
    String selectedFile;
    String trackYear;
    String selectedTitle;
    String selectedFolder;
    ImageButton playBtn;
    Bitmap albumBitmap;
    ImageButton stopBtn;
    /**
     * Placeholder thumbnail for the current tab, scaled to iconSize. MediaAdapter shows it for
     * items without a cached thumbnail, and the audio loader stores it for tracks without art.
     */
    Bitmap defaultArtwork;
    /**
     * Command strings from loadPlayStopCommands; stopCommand becomes the body of sendStopRequest.
     */
    String playCommand;
    String stopCommand;
    int seekCount = 0;
    /**
     * Gap between slideshow images; each PollTimer counts it down in 1 s ticks.
     */
    int pollIntervalMs = 6000; // milliseconds
    /**
     * 0 makes the next loadMediaFolder call query MediaStore again; tab switches and deletion set
     * it back to 0.
     */
    int mediaListLoaded = 0;
    /**
     * 0 for portrait and 1 for landscape, toggled by the local video orientation button.
     */
    int orientationMode = 0;
    /**
     * Length of the local item as text, mm:ss or hh:mm:ss.
     */
    String durationText;
	/**
	 * Selection flags indexed by grid position. MediaAdapter reads them while selectionMode is 1,
	 * so the array must then hold at least itemCount entries.
	 */
	boolean selectedFlags[]; 
	ImageButton baxheedBtn;
	TextView audioArtistLabel, audioDurationLabel, totalDurationLabel;
    BufferedInputStream bufferedStream=null;
	ImageButton topButton;
	TextView currentTimeLabel;

    String playRequestBody;
	/**
	 * Parts of the "hh:mm:ss" duration sendMedia computed; its too-short message reuses them.
	 */
	String[] durationParts;
	TextView durationTotal;
    TextView audioDurationTotal;
    String trackArtist;
    TextView titleView;
	ImageButton controlImageButton;
	TextView titleTextView, artistTextView;
	int progress = 0;
	Bitmap bitmap = null;
	/**
	 * Last transport state from polling, in lower case, such as "playing" or "stopped"; the
	 * renderer previous and next buttons read it.
	 */
	String playerState;
	String folderPath = "";
	/**
	 * paths holds the files being deleted; positionInfo holds the last polled position and
	 * duration, split from positionReply on '#'.
	 */
	String[] paths,positionInfo;
	String positionReply;
	ImageView imageThumbnail;
	boolean[] checkDeleteArray ;
	/**
	 * Stop SOAP body, copied from stopCommand by sendStopRequest.
	 */
	String stopRequestBody;
	View selectedView;
	long startTime;
	long lastUpdateTime = 0L;
	TextView infoLabel, detailLabel, headerLabel;
	byte[] artBytes = null;
	ImageButton shuffleButton;
	ImageButton pauseButton;
	View dividerView, footerView;
	int refreshHome;
	int isServerConnected;
	ImageButton btnAllSelect;
	BitmapDrawable background;
	/**
	 * File opened by sendFileRange for the range being served.
	 */
	RandomAccessFile dataFile;

	/**
	 * Counts down before hiding the local audio volume panel; while the bar is being dragged it
	 * starts a fresh 4 s countdown instead.
	 */
	public class HideBarTimer extends CountDownTimer {
		
		public HideBarTimer(long timeInMilli, long timeStep){
			super(timeInMilli,timeStep);
		}

        @Override
        public void onTick(long millisUntilFinished) {
        	
        }
        
        @Override
        public void onFinish(){   
        	//finish actions at end of timer interval	
        	if(AppState.volumeBarDragging == 0){
        		audioVolumePanel.setVisibility(View.GONE);
        	   
        	}else{
        		// check again later
				audioVolumePanelTimer = new HideBarTimer(4000, 1000);
				audioVolumePanelTimer.start();
	        	   
			}
        }
    }
	
	/**
	 * Same hide logic as HideBarTimer, for the volume panel of whichever player panel is bound.
	 * sendVolumeCommand code 2 starts one for 5 s after filling the bar.
	 */
	public class ControlsTimer extends CountDownTimer {
		
		public ControlsTimer(long timeInMilli, long timeStep){
			super(timeInMilli,timeStep);
		}

        @Override
        public void onTick(long millisUntilFinished) {
        	
        }
        
        @Override
        public void onFinish(){   
        	//finish actions at end of timer interval	
        	if(AppState.volumeBarDragging == 0){
        		volumePanel.setVisibility(View.GONE);
        	   
        	}else{
        		// check again later
				volumePanelTimer = new ControlsTimer(4000, 1000);
				volumePanelTimer.start();
	        	   
			}
        }
    }
	
	/**
	 * Started by showDeviceTipOnce with 700 ms, so the device tip appears shortly after the screen
	 * is built.
	 */
	public class FinishTimer extends CountDownTimer {
		
		public FinishTimer(long timeInMilli, long timeStep){
			super(timeInMilli,timeStep);
		}
		
		 @Override
		 public void onTick(long millisUntilFinished) {
	        	
	     }
	        
		 @Override
		 public void onFinish(){
			 // The timer can fire after the activity has started finishing, so the device tip
			 // is shown only while it is still alive.
			 if(! isFinishing()){
				 showDeviceTipDialog(context);
			 }
			   		
		 }
	     
	 }

	/**
	 * Current date formatted for HTTP headers, in GMT
	 */
	public static String getGmtDate() {
		// Locale.US keeps the day and month names in English, and the GMT zone gives the fixed
		// zone suffix HTTP Date headers use, whatever the phone's own settings are.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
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
	        // connect waits at most timeout milliseconds. Only reachability is tested, so the
	        // socket is closed straight away.
	        socket.connect(sockaddr, timeout); 
	        socket.close();
	        response = 1;
	    }
	    catch(Exception e) {
	        	// Any failure, including an unknown host, a refused connection or the timeout,
	        	// lands here and the method returns 0.
	        	if(socket != null){
	        		try {
	        			socket.close();
	        		}catch (IOException closeError) {
						closeError.printStackTrace();
					}
	        	}
	        response = 0;
	    }
	    	return response;
	}
    
    /**
     * Play/pause entry point used by the shake listener. It acts on whichever player panel is on
     * screen, and does nothing when neither is.
     */
    public void togglePlayback(){
    	// The visible panel decides the media kind: audioPlayerPanel means audio, and videoPlayerPanel means
    	// video.
    	if(audioPlayerPanel.getVisibility() == View.VISIBLE){
    		// media is audio
    		if(MainActivity.dlnaDevice.port.equals("phoneMode")){
    			//handle playback on this device
    			if(mediaPlayer.isPlaying()){
    				// With the port set to "phoneMode" the track plays in this app's MediaPlayer.
    				// Pausing also clears the disc animation so it stops turning.
    				audioPlayButton.setImageResource(R.drawable.btn_play);
 	    			mediaPlayer.pause();
 	    			cdImage.setAnimation(null);
 	    		}else{
 	    			// playbackCompleted 1 means the player must be reloaded from mediaPath instead of
 	    			// resumed; the flag is cleared here so the next toggle resumes normally.
 	    			if(playbackCompleted != 1){
 	    				 audioPlayButton.setImageResource(R.drawable.btn_pause);
 	    				 // start alone does not move the seek bar. audioProgressTask stopped
 	    				 // re-posting at the pause, so the lines below start it again.
 	    				 mediaPlayer.start();
 	    				 cdImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise));
 	    				 //start timer
 	    				 scheduleUpdate(2);
 	    			}else{
 	    				
 	    				playbackCompleted = 0;
 	    				try {
 	    					// The completion listener already reset the player, so it accepts a
 	    					// new data source. Starting is left to the OnPreparedListener set in
 	    					// setupAudioPlayer.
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
    			if(MainActivity.dlnaDevice.port.equals("phoneMode")){	
    				
    			}else{
    				// UPnP is active
    				if(serverSocket != null){
	    				// Action 1 asks the renderer for its transport state and sends Pause or
	    				// Play to match. A non-null serverSocket shows that a renderer session is
	    				// active.
	    				sendSignal(1, null, 0);
	      			}
    			}
    		}
    		
    	}else{
    		// With neither panel visible no player is open, and a shake does nothing.
    		if(videoPlayerPanel.getVisibility() == View.VISIBLE){
    			// media is video
    			if(MainActivity.dlnaDevice.port.equals("phoneMode")){
        			//handle playback on this device
    				if(videoView.isPlaying()){
    					playButton.setImageResource(R.drawable.btn_play);
    	    			videoView.pause();
    	    			
    	    		}else{
    	    			if(playbackCompleted != 1){
    	    				playButton.setImageResource(R.drawable.btn_pause);
    	    				videoView.start();
    	    				//start timer
    	    				scheduleUpdate(1);
    	    			}else{
    	    				
    	    				playbackCompleted = 0;
    	    				// VideoView prepares the file in the background; the
    	    				// OnPreparedListener set in bindViews starts it and restores the
    	    				// icons.
    	    				videoView.setVideoPath(mediaPath);
    	    				
    	    			}
    	    		}
        			
        		}else{
        			// remote rendering device
        			if(MainActivity.dlnaDevice.port.equals("phoneMode")){	
        				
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
    
    /**
     * Turns Wi-Fi on when it is off, without waiting for it to connect; onCreate calls it before
     * the screen needs the network.
     */
    public void enableWifi(){
    	WifiManager wifiManager;
    	wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
    }
    
    /**
     * Runs one renderer command on a pool thread with the socket's read timeout. Failures are only
     * logged, and views are changed through uiHandler because the work runs off the main thread.
     */
    @SuppressLint("NewApi")
    public void sendSignal(final int action, final String field, final int value){
    	
    			// Action codes: 1 toggles play and pause from the renderer's transport state, 2
    			// reads transport state, 3 reads position, 4 seeks with field and value, 5 sets
    			// volume, 6 sets mute, 7 reads volume. dlnaDevice.port holds the renderer port; a
    			// non-numeric value throws and is only logged below.
    			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
    			@Override
    			protected Void doInBackground(Void... params) {
    				// The socket opened below carries the single request for the chosen action.
    				// The request helpers close the socket's streams when they finish, which
    				// closes the socket, so every request needs its own connection.
    				try {
    					//make initial socket connnection to the renderer for control
        					Socket socket = new Socket(MainActivity.dlnaDevice.ip, Integer.parseInt(MainActivity.dlnaDevice.port));
    					// Reads block at most socketTimeout ms, so a silent renderer ends the task
    					// with a timeout exception instead of hanging it.
    					socket.setSoTimeout(socketTimeout);
        				
        				if(action == 1){
        					
        					//initial play request
        					//open transport connection
        	    			Socket actionSocket = new Socket(MainActivity.dlnaDevice.ip, Integer.parseInt(MainActivity.dlnaDevice.port));
        	    			actionSocket.setSoTimeout(socketTimeout);
            				// Action 1 needs two requests, the state query and then Pause or Play,
            				// so the query uses its own connection, closed right after.
            				String transportState = getTransportInfo(actionSocket);
            				// close the initial transport connection
        	    			actionSocket.close();
        	    			
        					// A failed query returns null. That throws here and falls into the
        					// catch below, so nothing is sent.
        					if(transportState.equals("playing")){
        						//send pause request over regular socket connection
        						sendPause(socket);
        						
        							// Views may only be touched on the main thread, so the icon
        							// change is posted.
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
        					
        					}else if(transportState.equals("paused_playback")){
        						//send play request over regular socket connection
            					sendPlayRequest(socket);
        							// The disc starts turning again only on the audio tab.
        							uiHandler.post(new Runnable() {
        								@Override
	        							public void run() {
		        							playButton.setImageResource(R.drawable.btn_pause);	
		        							if(currentTab == 3){
		        		        				cdImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise));
		        		        			}
        								}
        						});
        					}else if(transportState.equals("stopped")){
        						// A stopped renderer cannot resume, so the last file is sent again
        						// from the start. closeSockets frees the server port first, and
        						// connectRenderer runs on the main thread because it changes
        						// views.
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
    					// Every error, such as a non-numeric port, a refused connection or a
    					// timeout, is only logged.
    					System.out.println("signallingThread failed...");
    				}
    				
    				return null;
    			}

    			@Override
    			protected void onPostExecute(Void result) {
    			}
    		};
    		
    		// From Honeycomb on, execute() runs tasks one after another, and FileServerTask does
    		// not return while its server is open. Each task here therefore uses the thread pool
    		// to run beside it.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);      
    		}
			else {
				task.execute((Void[])null);
			}
    		
    	
    }

	/**
	 * Marks one grid item by putting a green-bordered copy of its thumbnail into thumbnailCache
	 * and restoring the plain bitmap of the previous one. For example, highlighting 3 and then 7
	 * puts cachedBitmap back under 3's path, stores 7's bordered copy, and keeps 7's plain bitmap
	 * in cachedBitmap.
	 */
	public void highlightItem(final int position){
		
		if(selectedIndex != -1){	
			thumbnailCache.put(gridPaths[selectedIndex], cachedBitmap);
		}
		Bitmap thumbnail = thumbnailCache.get(gridPaths[position]);
		// Border width in dp; makeBorderedBitmap converts it to pixels for the screen density.
		float borderWidth = 3.75f;
		// An item whose thumbnail is not cached yet gets null. The adapter then shows
		// defaultArtwork, and cachedBitmap becomes null.
		Bitmap bordered = thumbnail != null ? makeBorderedBitmap(thumbnail,borderWidth,Color.parseColor("#00FF00")) : null;
		thumbnailCache.put(gridPaths[position], bordered);
		selectedIndex = position;
		cachedBitmap = thumbnail;
		
		
		// runOnUiThread runs at once when already on the main thread and posts otherwise, so this
		// method can be called from either.
		runOnUiThread(new Runnable() {
		     @Override
		     public void run() {
		    	 mediaAdapter.notifyDataSetChanged();
		     }
		});
		
	}
	
	
	/**
	 * Handler for the action and cancel buttons. It starts the slideshow of the selected images
	 * when there is a selection, the mode is 2 and no send is running; otherwise it drops the
	 * selection and asks for Wi-Fi. Either way the grid then leaves selection mode and reloads.
	 */
	public void checkWifi(){
		
		
		// connectionMode is refreshed here because the slideshow test below depends on it.
		networkHelper = new NetworkHelper(context);
    	   
		connectionMode = networkHelper.getWifiOrMobileState();
		if(connectionMode == 0){
			connectionMode = networkHelper.getActiveConnectionType();
		}
		
		// showSlideShowDialog splits selectedPaths itself, so the selection must still be in it at
		// this point.
		if((selectedPaths.length() != 0) && connectionMode == 2 && playerRequestBusy == 0){
			showSlideShowDialog();
		}else{
			selectedPaths = "";
			actionButton.setVisibility(View.GONE);
			browseButton.setVisibility(View.VISIBLE);
			selectionMode = 0;
			// resetThumbnailCache also removes the highlight border, because it rebuilds the cache
			// for the visible items.
			resetThumbnailCache();
			Toast.makeText(context, "Please switch ON your WiFi connection" , Toast.LENGTH_LONG).show();
		}
				
		// Runs after the slideshow has taken its own split copy of the selection; resetViews
		// clears selectedPaths and the flags.
		resetViews();
		loadMediaFolder("hello");
		
	
	}
	
	
	/**
	 * Closes the last accepted client and the server. Closing serverSocket makes the blocked
	 * accept in FileServerTask throw, which ends its loop and frees serverPort for the next
	 * connectRenderer. Errors while closing are ignored.
	 */
	public void closeSockets(){
		try {	
			if(clientSocket != null){
				clientSocket.close();
			}
			if(serverSocket != null){
				serverSocket.close();
				serverSocket = null;
			}
			
		} catch (IOException e) {
			
		}
	}
	
	/**
	 * Turns Wi-Fi on in the background, then checks every wifiWaitMs until some connection is up
	 * or the host activity finishes, and only then tries the ad load. If Wi-Fi is already on, the
	 * task goes straight to onPostExecute.
	 */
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
						// Polls rather than waiting for a system broadcast; each round sleeps
						// wifiWaitMs, 6000 ms by default.
						while(true){
							Thread.sleep(wifiWaitMs);
							if(getConnectionMode()!=0){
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
				// The task can outlive the screen, so the ad is only requested while the activity
				// is still alive.
				if(!ShareMedia.hostActivity.isFinishing()){
					loadAdIfTipSeen();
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
		// Keeps the centre square. A 400×300 bitmap gives x = 200 − 150 = 50 and a 300×300 crop; a
		// 300×400 one gives y = 50. A null bitmap throws, and the callers' catches handle that.
		Bitmap dstBmp;
		int srcWidth = srcBmp.getWidth();
		int srcHeight = srcBmp.getHeight();
		if (srcWidth >= srcHeight) {
			dstBmp = Bitmap.createBitmap(srcBmp, srcWidth / 2 - srcHeight / 2,
					0, srcHeight, srcHeight);
		} else {
			dstBmp = Bitmap.createBitmap(srcBmp, 0, srcHeight / 2 - srcWidth
					/ 2, srcWidth, srcWidth);
		}
		return dstBmp;
	}
	
	
	/**
	 * Asks adLoader for a native ad only after the device tip has been shown, that is, once
	 * showDeviceTipOnce has stored a nonzero counter.
	 */
	public void loadAdIfTipSeen() {
		
				Log.d("KAKA", "------------> Native Ad(VoiceHelp) Started in startAdmob()");

				// The counter is stored as a string; a non-numeric value would throw
				// NumberFormatException here.
				deviceTipCount = Integer.parseInt(preferences.getString("deviceBtn_tool_tip", "0"));
				if (deviceTipCount != 0) {

					// load the native ad
					adLoader.loadNativeAd(requestCode, hostActivity, appContext);
				
					
				}
		
	}
	
	
	
	/**
	 * Decodes Base64 with the DEFAULT flags and reads the bytes as UTF-8. Bad input throws
	 * IllegalArgumentException from Base64.decode; the null return would need UTF-8 to be
	 * unsupported, which the Java platform rules out.
	 */
	public String base64Decode(String base64Url){

		byte[] decoded= Base64.decode(base64Url,Base64.DEFAULT);
		try {
			
			return new String(decoded,"UTF-8" );
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	 
	
	/**
	 * Serves one accepted connection on its own pooled task, so FileServerTask can go back to
	 * accept while a long stream is still being sent.
	 */
	@SuppressLint("NewApi")
	public void sendAsync(final Socket socket, final String msg){
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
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
	
	
	public void showDeviceTipOnce() {
		
		deviceTipCount = Integer.parseInt(preferences.getString("deviceBtn_tool_tip", "0"));
		// Runs its body only while the stored counter is below 1. It raises the counter to 1, so
		// later calls skip it, and showDeviceTipDialog runs once after 700 ms.
		if (deviceTipCount < 1) {		
			
			deviceTipCount += 1;
			preferencesEditor.putString("deviceBtn_tool_tip", String.valueOf(deviceTipCount));
			// commit writes synchronously, so the raised counter is on disk before the 700 ms
			// timer fires.
			preferencesEditor.commit();
			
			new FinishTimer(700,700).start();
			
		}
	}

	/**
	 * Runs the phone's HTTP file server for one path. It binds serverPort, accepts connections
	 * until serverSocket is closed, and hands each one to sendAsync. A bind failure, for example
	 * while an earlier server still holds the port, ends the task at once with only a log line.
	 */
	public class FileServerTask extends AsyncTask<String, Void, Void> {
	    @Override
	    protected Void doInBackground(String... args) {
	    	String path = args[0];
	    	new File(path);
	    	// The field is cleared first, so other code sees no active server until the bind below
	    	// succeeds.
	    	serverSocket = null;
	    	try {
	            serverSocket = new ServerSocket(serverPort);
	            // closeSockets normally ends this loop: closing the socket makes accept throw, and
	            // the catch below ends the task.
	            while (serverSocket != null) {
	                clientSocket = serverSocket.accept();
	            	// Every connection gets the path captured when the task started, whatever URL
	            	// it asks for; serveRequest then decides what to send.
	            	sendAsync(clientSocket, path);
	            }
	            System.out.println(">> Error: serverSocket was null <<");
	        } catch (IOException e) {
	        	System.out.println("Data Server error....");
	    	}
	    	System.out.println("Server closed gracefully....");
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	    }
	}

	/**
	 * Answers one HTTP request from the renderer on clientSocket. It reads the first chunk,
	 * answers HEAD with headers only and GET with headers plus the image, a byte range of the
	 * video or audio file, or the album art, depending on currentTab and the URL, and then closes
	 * the connection.
	 */
	public void serveRequest(Socket clientSocket, String path)
	{
		// Only the first 1000 bytes of the request are read, so the method, the URL and any Range
		// header must fall inside them.
		byte[] data = new byte[1000];
		int bytesRead;
		File mediaFile = new File(path);
    	try {
			// Images may be re-encoded by prepareMediaStream, which also sets contentLength; the
			// other tabs declare the file's length.
			if(currentTab == 1)
			{
				prepareMediaStream(mediaFile.toString());
			}
			else {
    			contentLength = mediaFile.length();
			}
			OutputStream outToClient = clientSocket.getOutputStream();
			InputStream instream = clientSocket.getInputStream();
			// Kept in a field so the renderer previous and next buttons can close a transfer that
			// is still running.
			outputStream = outToClient;
			if((bytesRead = instream.read(data)) > 0)
			{
				// Request lines and headers are ASCII, so bytesRead also counts the characters
				// kept.
				String requestText = new String(data); requestText = requestText.substring(0, bytesRead );
				String firstFour = requestText.substring(0, 4);
				String firstThree = requestText.substring(0, 3);
				// A HEAD answer carries only the current tab's headers, with Content-Length set to
				// the whole size.
				if(firstFour.equals("HEAD"))
				{
					String headResponse = null;
					if(currentTab == 1)
					{
		    			// Images are always declared as image/jpeg, which is why
		    			// prepareMediaStream turns PNG files into JPEG.
		    			headResponse = "HTTP/1.1 200 OK" + "\r\n"
			        			+ "Content-Length: " + contentLength + "\r\n"
			        			+ "Content-Type: image/jpeg\r\n"
			        			+ "Last-Modified: Sun, 16 Nov 2014 14:01:56 GMT\r\n"
			        			+ "Server: Microsoft-HTTPAPI/2.0\r\n"
			        			+ "Accept-Ranges: bytes\r\n"
			        			+ "ContentFeatures.DLNA.ORG: DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00d00000000000000000000000000000\r\n"
			        			+ "TransferMode.DLNA.ORG: Interactive\r\n"
			        			+ "Date: " + getGmtDate() + "\r\n"
			        			+ "\r\n";
					}
					else if(currentTab == 2)
					{
    	    			headResponse = "HTTP/1.1 200 OK" + "\r\n"
        		            + "Content-Type: " +  this.contentType + "\r\n"
        		            + "Date: " + getGmtDate() + "\r\n"
        		            + "Content-Length: " +  contentLength
        		            + "\r\n"
        		            + "TransferMode.dlna.org: Streaming\r\n"
        		            + "ContentFeatures.dlna.org: DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\r\n"
        		            + "Accept-Ranges: bytes\r\n"
        		            + "Connection: keep-alive\r\n"
        		            + "\r\n";
        			}
					else if(currentTab == 3)
					{
    	    			headResponse = "HTTP/1.1 200 OK" + "\r\n"
        		            + "Content-Type: " +  this.contentType + "\r\n"
        		            + "Date: " + getGmtDate() + "\r\n"
        		            + "Content-Length: " +  contentLength
        		            + "\r\n"
        		            + "TransferMode.dlna.org: Streaming\r\n"
        		            + "ContentFeatures.dlna.org: DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\r\n"
        		            + "Accept-Ranges: bytes\r\n"
        		            + "Connection: close\r\n"
        		            + "\r\n";
        			}

	    			byte[] headBytes = headResponse.getBytes("UTF-8");
	    			outToClient.write(headBytes, 0, headBytes.length);
				}
				else if(firstThree.equals("GET"))
				{
					// Matching uses lower-case copies because the paths taken from didlXml below
					// are lower-cased as well.
					String requestLower = requestText.toLowerCase();
					String didlLower = didlXml.toLowerCase();

					// The album-art URI sits inside the escaped DIDL text, so its tags appear in
					// didlXml as &lt; and &gt; entities.
					int tagStart = didlLower.indexOf("&lt;upnp:albumarturi&gt;");
					int tagEnd = didlLower.indexOf("&lt;/upnp:albumarturi&gt;");

					String thumbnailPath = null;
					if(tagStart!=-1 && tagEnd!=-1)
					{
						tagStart = tagStart + "&lt;upnp:albumarturi&gt;".length();
						String tagUrl = didlLower.substring(tagStart, tagEnd);
						String urlTail = tagUrl.substring(14, tagUrl.length());
						int startPosition = urlTail.indexOf("/");
						thumbnailPath = urlTail.substring(startPosition, urlTail.length());
					}

					String mediaUrlPath = null;
					// CurrentURI is a plain element of the SOAP body, so its tags are not escaped.
					tagStart = didlLower.indexOf("<currenturi>");
					tagEnd = didlLower.indexOf("</currenturi>");

					if(tagStart!=-1 && tagEnd!=-1)
					{
						tagStart = tagStart + "<currenturi>".length();
						String tagUrl = didlLower.substring(tagStart, tagEnd);
						String urlTail = tagUrl.substring(14, tagUrl.length());
						int startPosition = urlTail.indexOf("/");
						mediaUrlPath = urlTail.substring(startPosition, urlTail.length());
					}

					if(currentTab == 1)
					{
						// contains is tested against the whole request, headers included; the
						// random id in the path ties a match to the last send.
						if(requestLower.contains(mediaUrlPath))
						{
			                String header = "HTTP/1.1 200 OK" + "\r\n"
			                		   + "Content-Length: " + (contentLength) + "\r\n"
			                		   + "Content-Type: image/jpeg\r\n"
			                		   + "Last-Modified: Sun, 16 Nov 2014 14:01:56 GMT\r\n"
			                		   + "Server: Microsoft-HTTPAPI/2.0\r\n"
			                		   + "Accept-Ranges: bytes\r\n"
			                		   + "ContentFeatures.DLNA.ORG: DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00d00000000000000000000000000000\r\n"
			                		   + "TransferMode.DLNA.ORG: Interactive\r\n"
			                		   + "Date: " + getGmtDate() + "\r\n"
			                		   + "\r\n";
			                byte[] headerBytes = header.getBytes("UTF-8");
			                outToClient.write(headerBytes, 0, headerBytes.length);
			                // streamFile sends either the file or the re-encoded PNG stream, and
			                // it closes the client's input, which closes the socket.
			                streamFile(mediaFile, instream, outToClient);

			                // Closing the server after the one image means each slide is served by
			                // its own server; the next connectRenderer starts a fresh one.
			                if(serverSocket!=null)
			                	serverSocket.close();
						}
						else
	                        System.out.println("\n\n\n\n\t\t*** UNKNOWN IMAGE URI ---- ***\n\n");
					}
					else if(currentTab == 2)
					{
						if(!requestLower.contains(mediaUrlPath))
							System.out.println("\n\n\n\n\t\t*** UNKNOWN VIDEO URI ---- ***\n\n");
						else
						{
							 // A request without a Range header starts at 0 and still gets a 206.
							 // For "Range: bytes=1000-" on a 5000-byte file, the reply says bytes
							 // 1000-4999/5000 with Content-Length 4000.
							 int rangeStart = parseRangeStart(requestText.toLowerCase(), this.contentLength);

							 String header = "HTTP/1.1 206 Partial Content" + "\r\n"
	    		            		+ "Content-Type: " +  this.contentType + "\r\n"
	    		            		+ "Date: " + getGmtDate() + "\r\n"
	    		            		+ "Cache-Control: private, max-age=20000\r\n"
	    		            		+ "Content-Range: bytes " + rangeStart + "-" + (this.contentLength-1) + "/" + this.contentLength + "\r\n"
	    		            		+ "TransferMode.dlna.org: Streaming\r\n"
	    		            		+ "ContentFeatures.dlna.org: DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\r\n"
	    		            		+ "Accept-Ranges: bytes\r\n"
	    		            		+ "Connection: keep-alive\r\n"
	    		            		+ "Content-Length: " + (this.contentLength - rangeStart) + "\r\n"
	    		            		+ "\r\n";

							byte[] headerBytes = header.getBytes("UTF-8");
							outToClient.write(headerBytes, 0, headerBytes.length);
							// The fourth argument is the number of bytes to send, length minus
							// start, which is exactly where the file ends.
							sendFileRange(mediaFile, outToClient, rangeStart, this.contentLength - rangeStart, this.contentLength);
	    				}
					}
	    			else if(currentTab == 3)
    				{
	    				// The thumbnail check must come first. The media path "/dlna/audio/<id>"
	    				// is a prefix of the thumbnail path, so a thumbnail request also contains
	    				// it.
	    				if(thumbnailPath != null && requestLower.contains(thumbnailPath))
	    				{
	    					if(requestLower.contains(thumbnailPath))
	    					{
								// The length comes from imageBytes, which readAudioMetadata filled
								// when this track was sent.
								String header = "HTTP/1.1 200 OK" + "\r\n"
											   + "Content-Type: image/jpeg\r\n"
											   + "Date: " + getGmtDate() + "\r\n"
						                	   + "Content-Length: " + imageBytes.length
						                	   + "\r\n"
						                	   + "TransferMode.dlna.org: Interactive\r\n"
						                	   + "ContentFeatures.dlna.org: DLNA.ORG_PN=JPEG_TN;DLNA.ORG_OP=00;DLNA.ORG_CI=0;DLNA.ORG.FLAGS=00D00000000000000000000000000000\r\n"
						                	   + "Accept-Ranges: bytes\r\n"
						                	   + "Connection: close\r\n"
						                	   + "\r\n";

				                if(outToClient!=null)
				                {
				                	byte[] headerBytes = header.getBytes("UTF-8");
				                	outToClient.write(headerBytes, 0, headerBytes.length);
				                	sendAlbumArt(instream, outToClient);
				                }
	    					}
	    				}
	    				else
	    				{
    						// Every other GET on the audio tab, whatever its path, gets the audio
    						// stream from the requested offset.
    						int rangeStart = parseRangeStart(requestText.toLowerCase(), contentLength);

    						String header = "HTTP/1.1 206 Partial Content" + "\r\n"
    			            		 + "Content-Type: " +  this.contentType + "\r\n"
    			            		 + "Date: " + getGmtDate() + "\r\n"
    			            		 + "Cache-Control: private, max-age=20000\r\n"
    			            		 + "Content-Range: bytes " + rangeStart + "-" + (contentLength-1) + "/" + contentLength + "\r\n"
    			            		 + "TransferMode.dlna.org: Streaming\r\n"
    			            		 + "ContentFeatures.dlna.org: DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\r\n"
    			            		 + "Accept-Ranges: bytes\r\n"
    			            		 + "Connection: close\r\n"
    			            		 + "Content-Length: " + (contentLength - rangeStart) + "\r\n"
    			            		 + "\r\n";

    						byte[] headerBytes = header.getBytes("UTF-8");
    						outToClient.write(headerBytes, 0, headerBytes.length);
    						sendFileRange(mediaFile, outToClient, rangeStart, contentLength - rangeStart, contentLength);
	    				}
    				}
				}
    			// One request per connection: the socket closes here even when the headers said
    			// keep-alive.
    			if(clientSocket!=null)
    				clientSocket.close();
			}
    		else
            	System.out.println("\nClient has closed either in between or files are finished ..");
		} catch (IOException e) {
			System.out.println("Server error 2");
		}
	}

	/**
	 * Returns the first byte of a "bytes=start-end" range from the lower-cased request and ignores
	 * the end. For "range: bytes=500-999" and length 2000 it returns 500. A missing header, the
	 * suffix form "bytes=-500", a non-number, or a start outside 0..length−1 all give 0.
	 */
	private int parseRangeStart(String request, long length)
	{
		int position = request.indexOf("bytes=");
		if(position == -1)
			return 0;
		// Everything after "bytes=" is kept, but only the text before the first '-' is parsed.
		String range = request.substring(position + "bytes=".length());
		int dash = range.indexOf("-");
		if(dash == -1)
			return 0;
		try {
			// Spaces are stripped, so "bytes= 500-" also parses.
			int start = Integer.parseInt(range.substring(0, dash).replaceAll(" ", ""));
			if(start < 0 || start >= length)
				return 0;
			return start;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Sends one file to the chosen renderer. It frees the port, shows a spinner, tests in the
	 * background that the renderer's port answers within 2 s, and then on the main thread either
	 * starts the file server and the send, or marks the failure and closes the open player panel.
	 */
	@SuppressLint("NewApi")
	public void connectRenderer(final String path) {
		// The previous file's server is closed first, so its port is free when this file's server binds.
		closeSockets();
		// Only video and audio show the spinner; the first polled position of the clip hides it
		// again.
		if(currentTab != 1) {
			loadingSpinner.setVisibility(View.VISIBLE);
			loadingSpinner.bringToFront();
			loadingSpinner.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
		}

		// Remembered so that sendSignal can send the same file again after the renderer stops.
		lastPath = path;
		AsyncTask<Void, Void, String> threadTask = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... args)
			{
				String res="";

				// "NULL" is the default stored when no renderer has been chosen, and then no
				// connection is tried.
				if(!MainActivity.dlnaDevice.ip.equals("NULL") && !MainActivity.dlnaDevice.port.equals("NULL"))
				{
					// res becomes the text "1" or "0", which onPostExecute parses back.
					res += canConnect(MainActivity.dlnaDevice.ip, Integer.parseInt(MainActivity.dlnaDevice.port), 2000);
				}
				else
				{
					res += 0;
				}
				return res;
			}
			@Override
			protected void onPostExecute(String res)
			{
				// The result arrives on the main thread, possibly after the screen has closed;
				// nothing is done then.
				if(!isFinishing())
				{
					if(Integer.parseInt(res) == 1)
					{
						connectFailed = 0;
						dlnaHelper = new NetworkHelper(context);
						connectionMode = dlnaHelper.getWifiOrMobileState();
						if(connectionMode==0)
							connectionMode = dlnaHelper.getActiveConnectionType();
						// The file server starts, and the player is told about the path, only when
						// connectionMode is 2 and playerRequestBusy is 0; a mode of 0 from
						// getWifiOrMobileState falls back to getActiveConnectionType.
						if(connectionMode == 2 && playerRequestBusy == 0)
						{
							// One server per file; closeSockets at the top stopped the previous
							// one, so this bind can succeed.
							AsyncTask<String, Void, Void> fileServerTask = new FileServerTask();
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
							{
								fileServerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
							}
							else {
								fileServerTask.execute(path);
							}
							// Started right after the server task is queued; both run on the
							// thread pool at the same time.
							sendToPlayer(path, 1);
						}
			        }
					else if(Integer.parseInt(res) == 0)
			        {
			        	System.out.println("Not Conected");
			        	// connectFailed 1 makes the slideshow stop at its next step.
			        	connectFailed = 1;
			        	// Refreshes the network state and device status before the player panel is
			        	// closed.
			        	syncMainActivity();
			        	// Whichever player panel is open is hidden and the grid layout comes back.
			        	if(videoPlayerPanel.getVisibility()==View.VISIBLE)
			        	{
			        		bottomLayout.setVisibility(View.VISIBLE);
			        		videoPlayerPanel.setVisibility(View.GONE);
			        	}
			        	else if(audioPlayerPanel.getVisibility()==View.VISIBLE)
			        	{
			        		bottomLayout.setVisibility(View.VISIBLE);
			        		audioPlayerPanel.setVisibility(View.GONE);
			        	}
			        }
				}
			}
		};

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			threadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		}
		else
		{
			threadTask.execute((Void[])null);
		}
	}

	@SuppressLint("NewApi")
	public void sendVolumeCommand(final int code, String input, int value) {
		// Code 1 only fetches tvMaxVolume. Code 2 also reads the current volume, shows it on the
		// bar and starts a 5 s hide timer. Code 3 sends the bar's last position as the new volume.
		// Every request opens a fresh socket because the helpers close it.
		AsyncTask<Void, Void, Void> threadTask = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... args) {
				try {
					if(code == 1)
					{
						// tvMaxVolume of 0 means not yet fetched; it is read from the device once
						// and then reused.
						if(tvMaxVolume == 0)
							tvMaxVolume = getMaxVolume("http://" + MainActivity.dlnaDevice.ip + ":" + Integer.parseInt(MainActivity.dlnaDevice.port) + MainActivity.dlnaDevice.maxVolumeLink);
					}
					else if(code == 2)
					{
						if(tvMaxVolume == 0)
							tvMaxVolume = getMaxVolume("http://" + MainActivity.dlnaDevice.ip + ":" + Integer.parseInt(MainActivity.dlnaDevice.port) + MainActivity.dlnaDevice.maxVolumeLink);
						Socket socket = new Socket(MainActivity.dlnaDevice.ip, Integer.parseInt(MainActivity.dlnaDevice.port));
						socket.setSoTimeout(socketTimeout);
						tvVolume = getVolume(socket);
						socket.close();
						// Converts the device volume to a bar percentage: tvMaxVolume 50 and
						// tvVolume 20 give 40.
						tvVolumePercent = Math.round(((float)tvVolume/tvMaxVolume)*100);
						// View changes go through uiHandler because this code runs on a pool
						// thread.
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								if(tvVolume == 0)
								{
									volumeButton.setImageResource(R.drawable.mute_white);
									volumeLevelText.setTextColor(Color.parseColor("#ff0000"));
								}
								else
								{
									volumeButton.setImageResource(R.drawable.volume_white);
									volumeLevelText.setTextColor(Color.parseColor("#2090ea"));
								}
								volumeLevelText.setText(tvVolume + "");
								volumeBar.setProgressAndThumb(tvVolumePercent);
								// The panel hides itself 5 s after it is filled, unless the bar is
								// being dragged then.
								volumePanelTimer = new ControlsTimer(5000L, 1000L);
								volumePanelTimer.start();
							}
						});
					}
					else if(code == 3)
					{
						// Converts the bar percentage back to a device volume: tvMaxVolume 50 and
						// progressPercent 40 give 20. This relies on tvMaxVolume set by an earlier
						// code 1 or 2; while it is 0 the volume sent is 0.
						targetTvVolume = Math.round(tvMaxVolume*progressPercent/100.0f);

						Socket socket = new Socket(MainActivity.dlnaDevice.ip, Integer.parseInt(MainActivity.dlnaDevice.port));
						socket.setSoTimeout(socketTimeout);
						setVolume(socket, targetTvVolume);
						socket.close();
						// UI updates must run on the main thread
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								volumeLevelText.setText(targetTvVolume + "");
								if(targetTvVolume == 0)
								{
									volumeButton.setImageResource(R.drawable.mute_white);
									volumeLevelText.setTextColor(Color.parseColor("#ff0000"));
								}
								else
								{
									volumeButton.setImageResource(R.drawable.volume_white);
									volumeLevelText.setTextColor(Color.parseColor("#2090ea"));
								}
							}
						});
					}
				} catch (Exception e) {
					System.out.println("threadWork failed...");
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void args) {}
		};

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			threadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		}
		else
		{
			threadTask.execute((Void[])null);
		}
	}

    /**
     * Reads the tags of one audio file into the fields that sendMedia and showTrackInfo use:
     * artist, album, genre, songTitle, trackYear, trackArtist, composer and imageBytes. Missing
     * tags get placeholder text, and the art is re-compressed as JPEG.
     */
    public void readAudioMetadata(String path, int position) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, Uri.fromFile(new File(path)));
        // The track artist (METADATA_KEY_ARTIST) is read further down into performer.
        if ((artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)) == null) {
            artist = "No Singer";
        }
        // The year may be null; escapeDidlText keeps it null.
        trackYear = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        String albumTag = album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        int quality = 0;
        // The labelled block lets the folder-name branch skip the "No Album" fallback. For
        // "/storage/Music/Live/a.mp3" the folder is "/storage/Music/Live" and album becomes
        // "Live"; a tagged album skips the whole block.
        albumLookup: {
            if (albumTag == null) {
                // Fall back to the name of the file's folder
                int lastSlash = path.lastIndexOf("/");
                if (lastSlash != -1) {
                    try {
                        String folder = path.substring(0, lastSlash);
                        album = folder.substring(folder.lastIndexOf("/") + 1, folder.length());
                        break albumLookup;
                    } catch (Exception e) {}
                }
                album = "No Album";
            }
        }
        if ((genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)) == null) {
            genre = "No Genre";
        }
        // Without a title tag the file name is used, such as "a.mp3" for "/storage/Music/a.mp3".
        if ((songTitle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)) == null) {
            songTitle = path.lastIndexOf("/") != -1 ? path.substring(path.lastIndexOf("/") + 1, path.length()) : path;
        }
        String performer = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        if (performer == null) {
            performer = "No Singer";
        }
        trackArtist = performer;
        // composer stays null when the file has no such tag.
        composer = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
        // Both values must be known for artist to become "A  ( B )". Otherwise artist
        // keeps its own value, which may still be "No Singer".
        if (!artist.equals("No Singer") && !performer.equals("No Singer")) {
            if (!artist.equals("No Singer") || performer.equals("No Singer")) {
                if (!artist.equals("No Singer") && !performer.equals("No Singer")) {
                    performer = artist + "  ( " + performer + " )";
                    artist = performer;
                }
            } else {
                artist = performer;
            }
        }
        // The raw embedded picture, or null when the file has none.
        imageBytes = retriever.getEmbeddedPicture();
        try { retriever.release(); } catch (IOException e) {}
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] embedded = imageBytes;
        if (embedded != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // BitmapFactory treats an inSampleSize of 0 like 1, so the picture decodes at full
            // size and outWidth and outHeight are filled.
            options.inSampleSize = 0;
            Bitmap bitmap = BitmapFactory.decodeByteArray(embedded, 0, embedded.length, options);
            // Larger pictures are compressed harder
            long pixelCount = options.outHeight * options.outWidth;
            // Example: a 200×200 picture has 40 000 pixels and is compressed at 90, while 150×150
            // is exactly 22 500 and keeps 100.
            if (pixelCount <= 22500L) {
                quality = 100;
            } else if (pixelCount > 22500L && pixelCount <= 62500L) {
                quality = 90;
            } else if (pixelCount > 62500L && pixelCount <= 360000L) {
                quality = 85;
            } else if (pixelCount > 360000L && pixelCount <= 640000L) {
                quality = 55;
            } else if (pixelCount > 640000L) {
                quality = 5;
            }
            // A picture that does not decode is served as it is stored.
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                imageBytes = stream.toByteArray();
            }
        } else if (embedded == null) {
            // The default art is compressed at quality 80 once and its bytes cached, so later
            // tracks without art skip both steps.
            if (defaultArtBitmap == null) {
                (defaultArtBitmap = ((BitmapDrawable) getResources()
                        .getDrawable(R.drawable.audiodefault)).getBitmap())
                        .compress(Bitmap.CompressFormat.JPEG, 80, stream);
                imageBytes = defaultArtBytes = stream.toByteArray();
            } else {
                imageBytes = defaultArtBytes;
            }
        }
    }

    /**
     * Shows the tool-tip layout in a transparent dialog sized to the whole display; a tap on the
     * layout or Back closes it.
     */
    public void showToolTipDialog() {
        Dialog dialog = new Dialog(context);
        // FEATURE_NO_TITLE must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tool_tip_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        float density = context.getResources().getDisplayMetrics().density;
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // copyFrom keeps the dialog's other window attributes; only the width and height are then
        // overridden.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = defaultDisplay.getWidth();
        params.height = defaultDisplay.getHeight();
        dialog.getWindow().setAttributes(params);
        dialog.show();
        ((RelativeLayout) dialog.findViewById(R.id.tool_tip_layout))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
                // Returning true consumes every other key, so only Back or a tap on the layout
                // closes the tip.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });
    }

    /**
     * Refreshes the connection state through checkNetwork, then either asks a MainActivity object
     * to refresh the remote with this screen's status label or clears its skipRefresh flag.
     */
    public void syncMainActivity() {
        // The object is made with new rather than by the system; only skipRefresh, refreshRemote
        // and the static mainScreen are used through it.
        MainActivity activity = new MainActivity();
        checkNetwork(context);
        if (activity.skipRefresh == 0) {
            MainActivity.mainScreen.mediaButtonText = (TextView) findViewById(R.id.MedButtonSS);
            activity.refreshRemote(context, 1);
        } else {
            activity.skipRefresh = 0;
        }
    }

    /**
     * Counts every player opening in the "toolTipCountPref" string and shows the tool tip only for
     * the first one, 2 s later, if the screen is still open.
     */
    public void checkToolTip() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        // The count is parsed, raised by one and saved before the check, so it keeps rising: the
        // first call stores 1 and shows the tip, the second stores 2 and does not.
        int shownCount = Integer.parseInt(defaultSharedPreferences.getString("toolTipCountPref", "0")) + 1;
        editor.putString("toolTipCountPref", "" + shownCount);
        editor.commit();
        // The tool tip is only shown the first time
        if (shownCount <= 1) {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... vs) {
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return "val";
                }

                @Override
                protected void onPostExecute(String result) {
                    if (!ShareMedia.this.isFinishing()) {
                        ShareMedia.this.showToolTipDialog();
                    }
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            } else {
                task.execute((Void[]) null);
            }
        }
    }

    /**
     * Queries the path and id of every external audio file, newest _id first, and fills gridPaths
     * and itemCount in cursor order. The cursor stays open in mediaCursor for the thumbnail pass,
     * which moves through it by position.
     */
    public void loadAudioPaths() {
        try {
            String[] projection = {"_data", "_id"};
            Cursor cursor = getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, "_id DESC");
            // The previous cursor is closed before being replaced; a thumbnail pass still running
            // on it stops at its isClosed check.
            if (mediaCursor != null) mediaCursor.close();
            mediaCursor = cursor;
            // A null or empty result leaves gridPaths, itemCount and the old paths as they were.
            if (cursor != null && cursor.getCount() > 0) {
                // itemCount is set inside the array size expression, so the count and the array
                // length agree at this point.
                gridPaths = new String[itemCount = mediaCursor.getCount()];
                int index = 0;
                while (mediaCursor.moveToNext()) {
                    int columnIndex = mediaCursor.getColumnIndex("_data");
                    gridPaths[index] = mediaCursor.getString(columnIndex);
                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideOverlay(RelativeLayout layout, Dialog dialog, LinearLayout layout1) {
        // Acting only while visible means the ad is asked for once per opening.
        if (layout.getVisibility() == View.VISIBLE) {
            adLoader.loadNativeAd(requestCode, hostActivity, appContext);
            layout.setVisibility(View.INVISIBLE);
            dialog.dismiss();
        }
    }

    /**
     * Same as loadAudioPaths for images, sorted by the datetaken column, newest first.
     */
    public void loadImagePaths() {
        try {
            String[] projection = {"_data", "_id"};
            Cursor cursor = getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
            if (mediaCursor != null) mediaCursor.close();
            mediaCursor = cursor;
            if (cursor != null && cursor.getCount() > 0) {
                gridPaths = new String[itemCount = mediaCursor.getCount()];
                int index = 0;
                while (mediaCursor.moveToNext()) {
                    int columnIndex = mediaCursor.getColumnIndex("_data");
                    gridPaths[index] = mediaCursor.getString(columnIndex);
                    index++;
                }
            }
        } catch (Exception e) {
            System.out.println("ERROR HERE...");
            e.printStackTrace();
        }
    }

    /**
     * Opens the full-screen slideshow over the selected images and starts a PollTimer chain that
     * sends them to the renderer one at a time. Leaving by the exit button or Back cancels the
     * chain, clears the selection and stops the renderer. requestWindowFeature on the next line
     * has to come before setContentView.
     */
    public void showSlideShowDialog() {
        (slideShowDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)).requestWindowFeature(Window.FEATURE_NO_TITLE);
        slideShowDialog.setContentView(R.layout.transparent_dialog);
        Button exitButton = (Button) slideShowDialog.findViewById(R.id.exitBtn);
        slideShowDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        previewImage = (ImageView) slideShowDialog.findViewById(R.id.currentImageBitmap);
        slideCountText = (TextView) slideShowDialog.findViewById(R.id.currentImageCount);
        countdownText = (TextView) slideShowDialog.findViewById(R.id.timerValueText);
        imageNameText = (TextView) slideShowDialog.findViewById(R.id.currentImageName);
        new AnimationUtils();
        (slideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_from_left_to_right_1))
                .setAnimationListener(new Animation.AnimationListener() {
            // slideAnimation is the outgoing slide that PollTimer starts for every image after the
            // first; when it ends, the picture for currentImagePath is put in and slid in.
            @Override
            public void onAnimationEnd(Animation animation) {
                // Takes the cached picture for the path if present. Otherwise it decodes the file
                // and center-crops it to an iconSize square.
                Bitmap bitmap = ShareMedia.thumbnailCache.get(ShareMedia.this.currentImagePath);
                if (bitmap == null) {
                    Bitmap fullBitmap = BitmapFactory.decodeFile(ShareMedia.this.currentImagePath);
                    int size = ShareMedia.this.iconSize;
                    bitmap = ThumbnailUtils.extractThumbnail(fullBitmap, size, size);
                }
                ShareMedia.this.previewImage.setImageBitmap(bitmap);
                new AnimationUtils();
                ShareMedia.this.previewImage.startAnimation(AnimationUtils.loadAnimation(ShareMedia.this.context,
                        R.anim.slide_from_left_to_right));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                System.out.println("ON REPEAT ANIMATION");
            }

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        // String.split drops trailing empty strings, so "a.jpg;b.jpg;" gives two paths.
        selectedPathArray = selectedPaths.split(";");
        selectedPaths = "";
        // The start button hides while the stop button shows.
        actionButton.setVisibility(View.GONE);
        browseButton.setVisibility(View.VISIBLE);
        (countdownTimer = new PollTimer(1L, 2L)).start();
        // The PollTimer started just above counts only 1 ms, so the first image goes out almost at
        // once instead of after a full interval.
        slideProgress = 0;
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // countdownTimer is replaced by each new timer in the chain, so cancelling it
                // stops the slideshow.
                CountDownTimer timer = ShareMedia.this.countdownTimer;
                if (timer != null) {
                    timer.cancel();
                }
                ShareMedia.this.selectedPaths = "";
                ShareMedia.this.slideIndex = 0;
                ShareMedia.this.resetThumbnailCache();
                // The stop is sent only in mode 2 and only when no other renderer send is still
                // running.
                if (ShareMedia.this.connectionMode == 2 && ShareMedia.this.playerRequestBusy == 0) {
                    ShareMedia.this.sendToPlayer("nothing", 2);
                }
                ShareMedia.this.slideShowDialog.dismiss();
            }
        });
        exitButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false lets the click listener still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    exitButton.setBackgroundColor(Color.parseColor("#77BFBFBF"));
                }
                return false;
            }
        });
        // Returning true consumes every key, so only Back on release closes the slideshow.
        slideShowDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    CountDownTimer timer = ShareMedia.this.countdownTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    ShareMedia.this.selectedPaths = "";
                    ShareMedia.this.slideIndex = 0;
                    ShareMedia.this.resetThumbnailCache();
                    if (ShareMedia.this.connectionMode == 2 && ShareMedia.this.playerRequestBusy == 0) {
                        ShareMedia.this.sendToPlayer("nothing", 2);
                    }
                    ShareMedia.this.slideShowDialog.dismiss();
                }
                return true;
            }
        });
        slideShowDialog.show();
    }

    public void loadVideoPaths() {
        try {
            String[] projection = {"_data", "_id"};
            Cursor cursor = getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
            if (mediaCursor != null) mediaCursor.close();
            mediaCursor = cursor;
            if (cursor != null && cursor.getCount() > 0) {
                gridPaths = new String[itemCount = mediaCursor.getCount()];
                int index = 0;
                while (mediaCursor.moveToNext()) {
                    int columnIndex = mediaCursor.getColumnIndex("_data");
                    gridPaths[index] = mediaCursor.getString(columnIndex);
                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void loadMediaFolder(final String mediaFolderName)
    { // on first use loads the media list, then caches thumbnails for items loadStart..endIndex
        // All MediaStore and thumbnail work runs on a pool thread. Each finished item notifies the
        // adapter through runOnUiThread, so thumbnails appear as they load.
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @SuppressWarnings("deprecation")
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // mediaListLoaded works as a one-time flag: only the first call loads the media
                    // list and resets the window to items 0..45 inclusive (46 items). Later calls
                    // keep the list and cache thumbnails for whatever loadStart..endIndex is set
                    // to.
                    if (mediaListLoaded == 0) {
                        mediaListLoaded = 1;
                        loadStart = 0;
                        endIndex = 45;

                        if (currentTab == 1) {
                            loadImagePaths();
                        }
                        else if (currentTab == 2) {
                            loadVideoPaths();
                        }
                        else if (currentTab == 3) {
                            loadAudioPaths();
                        }
                        // Notifies only when rows were found, so an empty tab keeps its empty
                        // grid.
                        if (itemCount != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mediaAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }

                    // With no cursor, or a cursor without rows, no thumbnails load at all.
                    if (mediaCursor != null) {
                        if (mediaCursor.getCount() > 0) {

                            // _id is the key MediaStore thumbnails are looked up by.
                            int idColumn = mediaCursor.getColumnIndex(BaseColumns._ID);

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            if (currentTab == 1) {

                                for (int i = loadStart; i <= endIndex; ++i) {
                                    // A tab switch or a deletion can close the cursor from the
                                    // main thread; the pass then stops instead of reading a closed
                                    // cursor.
                                    if (mediaCursor.isClosed()) return null;
                                    // Past the last row moveToPosition fails and the next read
                                    // throws, which the outer catch turns into the end of the
                                    // pass.
                                    mediaCursor.moveToPosition(i);
                                    final int mediaId = mediaCursor.getInt(idColumn);
                                    // This constant names the same "_data" column that the image
                                    // query projected.
                                    final int dataColumn = mediaCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                                    final String cacheKey = mediaCursor.getString(dataColumn);
                                    File file= new File(mediaCursor.getString(dataColumn));
                                    if (file.isFile()) {
                                        // MINI_KIND asks MediaStore for its small stored
                                        // thumbnail, which is then cropped square and scaled to
                                        // iconSize.
                                        Bitmap rawThumbnail = MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), mediaId, MediaStore.Images.Thumbnails.MINI_KIND, options);
                                        Bitmap thumbnail = cropSquare(rawThumbnail);
                                        try {
                                            // If scaling fails, the cropped bitmap is cached at
                                            // its own size.
                                            thumbnail = Bitmap.createScaledBitmap(thumbnail, iconSize, iconSize, false);
                                        } catch (Exception scaleError) { Log.d("KAKA", "Bitmap icon error...");}
                                        thumbnailCache.put(cacheKey, thumbnail);
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mediaAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            } else if (currentTab == 2) {
                                for (int i = loadStart; i <= endIndex; ++i) {
                                    if (mediaCursor.isClosed()) return null;
                                    mediaCursor.moveToPosition(i);
                                    final int mediaId = mediaCursor.getInt(idColumn);
                                    final int dataColumn = mediaCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                                    final String cacheKey = mediaCursor.getString(dataColumn);
                                    File file= new File(mediaCursor.getString(dataColumn));

                                    // Unlike the image loop, a failure for one video is caught
                                    // here, so the loop goes on with the next row.
                                    try {
                                        if (file.isFile()) {
                                            Bitmap rawThumbnail = MediaStore.Video.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), mediaId, MediaStore.Video.Thumbnails.MINI_KIND, options);
                                            Bitmap thumbnail = cropSquare(rawThumbnail);
                                            try {
                                                thumbnail = Bitmap.createScaledBitmap(thumbnail, iconSize, iconSize, false);
                                            } catch (Exception scaleError) {
                                                Log.d("KAKA", "Bitmap icon error...");
                                            }
                                            thumbnailCache.put(cacheKey, thumbnail);
                                        }
                                    } catch (Exception e) {
                                        System.out.println("\nHELLO----------------------->2\n");
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mediaAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            } else if (currentTab == 3) {
                                String albumName = null;
                                String artistName = null;
                                String genreName = null;
                                for (int i = loadStart; i <= endIndex; ++i) {
                                    // The audio tab reads paths from gridPaths, not from the
                                    // cursor. It still sits under the check for a non-null,
                                    // non-empty cursor, so with no cursor rows no audio art is
                                    // loaded. An index past the array end throws and the outer
                                    // catch ends the pass.
                                    String filePath = gridPaths[i];
                                    File file= new File(filePath);
                                    if (file.isFile()) {
                                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                        // Each file gets its own retriever, released further down
                                        // once the art is read.
                                        retriever.setDataSource(filePath);
                                        byte[] artdata = retriever.getEmbeddedPicture();
                                        Bitmap thumbnail;
                                        try {
                                            // getEmbeddedPicture returns null when a file has no
                                            // artwork. artdata.length then throws, and the catch
                                            // below stores defaultArtwork instead.
                                            thumbnail = cropSquare(BitmapFactory.decodeByteArray(artdata, 0, artdata.length));
                                            try {
                                                thumbnail = Bitmap.createScaledBitmap(thumbnail, iconSize, iconSize, false);
                                            } catch (Exception scaleError) {
                                                Log.d("KAKA", "Bitmap icon error...");
                                            }

                                            albumName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                                            artistName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                                            genreName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                                            if (albumName == null) { albumName = "Unknown Album"; }
                                            if (artistName == null) { artistName = "Unknown Artist"; }
                                            if (genreName == null) { genreName = "Unknown Genre"; }

                                        } catch (Exception e) { // no embedded artwork
                                            // Tracks without usable art share defaultArtwork, the
                                            // audio placeholder chosen when the tab was switched.
                                            thumbnail = defaultArtwork;
                                            if (albumName == null) { albumName = "Unknown Album"; }
                                            if (artistName == null) { artistName = "Unknown Artist"; }
                                            if (genreName == null) { genreName = "Unknown Genre"; }
                                        }
                                        try { retriever.release(); } catch (IOException e) {}
                                        thumbnailCache.put(filePath, thumbnail);
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mediaAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e){ e.printStackTrace(); }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The loading dialog from showProgressDialog is closed when a pass ends, if it is
                // still on screen.
                if (!ShareMedia.this.isFinishing()) {
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            previewImage.setAnimation(null);
                            loadingDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            protected void onPreExecute() {
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        } else {
            task.execute((Void[]) null);
        }
    }

    /**
     * Loads the saved renderer into MainActivity.dlnaDevice. With no saved IP it shows a spinner
     * on the status label and starts a device search; otherwise it restores the port, service
     * control paths and device name and shows the name.
     */
    public void restoreDlnaSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // "NULL" is the default for a missing preference, so a match means no renderer was saved.
        Boolean uninitialised = (prefs.getString("allshare_ip", "NULL").equals("NULL"));
        MainActivity.dlnaDevice.ip = prefs.getString("allshare_ip", "NULL");

        if (uninitialised) {
            MainActivity.dlnaDevice.port = prefs.getString("allshare_port", "NULL");
            TextView statusLabel = (TextView) findViewById(R.id.MedButtonSS);
            statusLabel.setVisibility(View.INVISIBLE);
            MainActivity.dlnaDevice.statusLabel = statusLabel;
            final ImageView waitIcon = (ImageView) findViewById(R.id.myWait);
            waitIcon.setVisibility(View.VISIBLE);
            AnimationUtils animationUtils = new AnimationUtils();
            waitIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
            MainActivity.dlnaDevice.waitIcon = waitIcon;
            // The status label and spinner are handed to dlnaDevice before the search starts, so
            // the search can update them.
            new MainActivity().searchDevices(context, 1, 3);
        }
        else {
            MainActivity.dlnaDevice.port = prefs.getString("allshare_port", "NULL");
            MainActivity.dlnaDevice.avTransportLink = prefs.getString("allshare_av_link", "NULL");
            MainActivity.dlnaDevice.renderingControlLink = prefs.getString("allshare_render_link", "NULL");
            MainActivity.dlnaDevice.maxVolumeLink = prefs.getString("allshare_maxvol_link", "NULL");
            MainActivity.dlnaDevice.deviceName = prefs.getString("allshare_device", "NULL");
            TextView statusLabel = (TextView) findViewById(R.id.MedButtonSS);
            statusLabel.setText("DLNA Device\n" + MainActivity.dlnaDevice.deviceName);
        }
    }

    /**
     * Posts the progress task for video (1) or audio (2) 100 ms ahead; other values do nothing.
     * The task then keeps re-posting itself while the player plays.
     */
    public void scheduleUpdate(int trackType)
    {
        switch (trackType)
        {
            case 1:
                handler.postDelayed(videoProgressTask, 100);
                break;
            case 2:
                handler.postDelayed(audioProgressTask, 100);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the file's tags into the fields first, because the six-argument overload shows
     * whatever the fields hold.
     */
    public void showTrackInfo(Context context, String audioName) {
        readAudioMetadata(audioName, 0);
        showTrackInfo(this.context, audioName, songTitle, album, artist, genre, imageBytes);
    }

    /** To play audio */
    public long formatPlayerPosition(MediaPlayer mp) {
        // Returns the position in ms and leaves mm:ss, or hh:mm:ss from one hour on, in
        // positionText. For 3 725 000 ms, 3725 s is 1 h, 2 min and 5 s, giving "01:02:05"; 70 000
        // ms gives "01:10".
        long position = mp.getCurrentPosition();
        long playingFrom = position / 1000;
        long hours = playingFrom / 3600;
        long hourSeconds = 3600 * hours;
        long minutes = (playingFrom - hourSeconds) / 60;
        long seconds = playingFrom - (hourSeconds + 60 * minutes);

        if (hours == 0) { positionText = String.format("%02d", minutes) + ":" + String.format("%02d", seconds); }
        else { positionText = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds); }

        return position;
    }

    public long formatVideoPosition(VideoView player) {
        // Same arithmetic as formatPlayerPosition, read from the VideoView.
        long position = player.getCurrentPosition();
        long playingFrom = position / 1000;
        long hours = playingFrom / 3600;
        long hourSeconds = 3600 * hours;
        long minutes = (playingFrom - hourSeconds) / 60;
        long seconds = playingFrom - (hourSeconds + 60 * minutes);

        if (hours == 0) { positionText = String.format("%02d", minutes) + ":" + String.format("%02d", seconds); }
        else { positionText = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds); }

        return position;
    }

    /**
     * Provides playCommand and stopCommand. The first run builds them from the code tables with
     * unscrambleChars and base64Decode and saves them under "Play2Pref" and "Stop2Pref"; later
     * runs read the saved strings. onCreate calls it before any Stop can be sent.
     */
    public void loadPlayStopCommands() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        playCommand = prefs.getString("Play2Pref", "notSetYet");
        // "notSetYet" is the default that means nothing has been saved yet.
        if (playCommand.equals("notSetYet")) {
            final int[] playHiddenInts = {
                    131, 131, 173, 137, 148, 122, 154, 160, 189, 127, 141, 168, 178, 160, 180, 168, 140, 182, 176, 156,
                    149, 156, 155, 146, 151, 140, 118, 154, 154, 127, 137, 150, 113, 177, 142, 160, 188, 144, 177, 149,
                    157, 123, 155, 152, 186, 135, 156, 151, 150, 148, 119, 146, 126, 122, 154, 171, 174, 190, 141, 155,
                    124, 118, 120, 146, 126, 122, 138, 160, 178, 156, 141, 169, 154, 127, 137, 150, 190, 122, 176, 143,
                    180, 123, 157, 167, 191, 152, 121, 169, 175, 118, 138, 170, 177, 182, 138, 170, 177, 136, 175, 143,
                    192, 156, 141, 169, 123, 152, 158, 159, 118, 140, 141, 160, 124, 118, 120, 168, 176, 119, 137, 170,
                    179, 127, 120, 169, 188, 144, 121, 159, 182, 119, 157, 146, 192, 140, 157, 168, 178, 174, 120, 159,
                    192, 182, 176, 168, 191, 156, 180, 143, 127, 151, 142, 160, 124, 147, 180, 168, 185, 119, 141, 171,
                    173, 151, 157, 160, 178, 136, 121, 155, 126, 122, 138, 152, 144, 156, 120, 159, 187, 140, 141, 170,
                    192, 123, 157, 153, 188, 189, 138, 147, 113, 143, 137, 148, 182, 156, 180, 143, 127, 151, 142, 160,
                    124, 151, 142, 160, 173, 143, 191, 169, 178, 136, 158, 171, 118, 140, 141, 170, 174, 152, 179, 149,
                    186, 127, 120, 159, 186, 151, 180, 160, 188, 148, 121, 168, 191, 148, 157, 167, 186, 119, 191, 169,
                    174, 119, 157, 160, 181, 148, 120, 169, 124, 122, 179, 169, 119, 144, 153, 150, 118, 152, 179, 149,
                    192, 123, 141, 168, 186, 174, 142, 143, 139, 178, 155, 160, 176, 123, 157, 159, 118, 148, 180, 168,
                    144, 190, 176, 150, 175, 139, 176, 149, 118, 144, 121, 168, 189, 148, 180, 168, 174, 144, 142, 156,
                    157, 140, 177, 149, 178, 148, 157, 167, 120, 144, 158, 160, 192, 182, 192, 160, 191, 127, 157, 146,
                    189, 123, 141, 169, 119, 119, 191, 169, 174, 119, 157, 160, 181, 148, 120, 169, 124, 122, 179, 169,
                    119, 144, 153, 150, 186, 182, 192, 169, 187, 190, 157, 168, 122, 136, 153, 171, 174, 190, 141, 155,
                    124, 118, 141, 150, 113, 177, 142, 160, 188, 144, 177, 149, 157, 123, 155, 152, 186, 135, 156, 151,
                    150, 148, 140, 150, 113, 143, 191, 146, 180, 123, 157, 167, 177, 127, 120, 159, 187, 156, 120, 146,
                    189, 140, 120, 168, 192, 127, 191, 160, 191, 127, 179, 146, 189, 140, 120, 168, 192, 190, 157, 168,
                    122, 123, 191, 169, 174, 119, 157, 160, 181, 148, 120, 169, 188, 126, 175, 149, 189, 152, 142, 170,
                    181, 144, 153, 150, 178, 190, 157, 171, 118, 148, 119, 160, 187, 178, 141, 160, 188, 148, 179, 168,
                    178, 182, 176, 156, 149, 156, 155, 146, 151, 140, 118, 154, 154, 136, 175, 143, 188, 155, 141, 169,
                    188, 190, 157, 160, 120, 123, 157, 160, 188, 135, 158, 159, 188, 148, 121, 146, 180, 144, 121, 168,
                    187, 135, 158, 159, 188, 148, 142, 168, 186, 174, 180, 146, 192, 140, 157, 168, 178, 174, 120, 159,
                    192, 127, 191, 146, 124, 135, 142, 170, 118, 174, 179, 143, 127, 159, 178, 154, 140, 119, 137, 155,
                    136, 127, 118, 155, 124, 147, 180, 168, 185, 119, 141, 171, 173, 155, 141, 169, 188, 190, 157, 160,
                    120, 123, 157, 152, 124, 159, 178, 154, 140, 119, 137, 155, 136, 127, 118, 155, 126, 181, 151, 138,
                    113, 126, 176, 143, 189, 122, 153, 147, 175, 118, 176, 168, 188, 178, 120, 169, 191, 156, 179, 170,
                    173, 189, 157, 168, 122, 127, 138, 150};
            // Each table becomes text through unscrambleChars, which subtracts charOffset and
            // reverses the order, and that text is then Base64-decoded.
            playCommand = base64Decode(unscrambleChars(playHiddenInts));
            final int[] stopHiddenInts = {
                    113, 155, 141, 169, 188, 190, 157, 160, 120, 123, 157, 152, 124, 159, 178, 154, 140, 119, 137, 155,
                    136, 127, 118, 155, 188, 189, 176, 150, 123, 152, 120, 168, 137, 182, 176, 156, 149, 156, 155, 146,
                    151, 140, 118, 154, 154, 127, 137, 150, 113, 135, 121, 168, 118, 148, 178, 149, 186, 127, 137, 150,
                    113, 151, 155, 153, 178, 148, 179, 168, 174, 152, 121, 169, 187, 178, 118, 146, 126, 135, 176, 150,
                    175, 151, 154, 167, 119, 144, 153, 150, 118, 152, 179, 149, 118, 152, 141, 143, 175, 147, 158, 160,
                    189, 178, 142, 170, 174, 152, 158, 159, 177, 182, 154, 168, 188, 148, 157, 146, 118, 160, 120, 168,
                    192, 127, 179, 169, 176, 178, 157, 168, 186, 147, 158, 159, 186, 156, 141, 167, 176, 148, 180, 149,
                    187, 144, 158, 170, 175, 118, 138, 170, 177, 182, 192, 169, 187, 190, 157, 168, 122, 136, 137, 152,
                    144, 156, 120, 159, 187, 140, 141, 170, 192, 123, 157, 153, 126, 122, 176, 143, 190, 181, 138, 170,
                    191, 127, 141, 169, 192, 123, 157, 159, 191, 152, 178, 156, 136, 182, 154, 160, 176, 178, 179, 170,
                    191, 156, 120, 169, 124, 169, 179, 169, 188, 119, 137, 169, 187, 136, 158, 170, 186, 147, 158, 159,
                    186, 156, 141, 167, 176, 148, 180, 149, 187, 144, 158, 170, 175, 118, 154, 168, 124, 147, 180, 168,
                    185, 119, 141, 171, 173, 135, 121, 168, 118, 148, 178, 149, 186, 190, 176, 150, 123, 152, 120, 168,
                    137, 182, 176, 156, 149, 156, 155, 146, 151, 140, 118, 154, 154, 190, 176, 150, 175, 126, 191, 160,
                    187, 178, 141, 160, 188, 148, 179, 168, 178, 127, 137, 169, 174, 127, 120, 169, 188, 169, 179, 169,
                    188, 123, 137, 169, 174, 127, 120, 169, 185, 119, 141, 171, 187, 147, 158, 159, 186, 156, 141, 167,
                    176, 148, 121, 146, 188, 181, 138, 169, 118, 152, 142, 167, 175, 118, 154, 160, 185, 178, 142, 170,
                    154, 170, 179, 168, 182, 152, 120, 168, 176, 123, 157, 160, 124, 159, 178, 154, 140, 119, 137, 155,
                    136, 127, 118, 155, 173, 143, 191, 146, 178, 136, 121, 168, 185, 156, 179, 170, 187, 156, 120, 146,
                    189, 140, 120, 168, 192, 127, 191, 160, 191, 127, 179, 146, 189, 140, 120, 168, 192, 190, 157, 168,
                    122, 123, 191, 169, 174, 119, 157, 160, 181, 148, 120, 169, 188, 126, 175, 149, 189, 152, 142, 170,
                    181, 144, 153, 150, 157, 123, 155, 152, 186, 135, 156, 151, 150, 148, 178, 149, 192, 123, 141, 168,
                    186, 174, 142, 143, 178, 136, 121, 168, 185, 156, 179, 170, 187, 156, 177, 149, 157, 123, 155, 152,
                    186, 135, 156, 151, 150, 148, 140, 150, 113, 126, 176, 143, 189, 122, 153, 147, 175, 118, 176, 168,
                    188, 178, 120, 169, 191, 156, 179, 170, 173, 189, 157, 168, 122, 127, 138, 150};
            // The stop command is held in stopCommand and saved under "Stop2Pref".
            stopCommand = base64Decode(unscrambleChars(stopHiddenInts));
            editor.putString("Play2Pref", playCommand);
            editor.putString("Stop2Pref", stopCommand);
            editor.commit();
        }
        else {
            playCommand = prefs.getString("Play2Pref", "notSetYet");
            stopCommand = prefs.getString("Stop2Pref", "notSetYet");
        }
    }
		
		
	/**
	 * DhcpInfo gives the address as an int, and Formatter.formatIpAddress writes it as dotted IPv4
	 * text; sendToPlayer uses this in connection mode 2.
	 */
	public String getWifiIpAddress() {
	    //Get the hardware WiFi Manager
	    WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
	    return Formatter.formatIpAddress(wifiManager.getDhcpInfo().ipAddress);
	}


	/**
	 * Returns the first non-loopback address in the order the interfaces and their addresses are
	 * listed, IPv4 or IPv6, or null when there is none or listing fails. sendToPlayer uses it in
	 * connection mode 1.
	 */
	public String getLocalIpAddress() {
    	try {
    	for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        	NetworkInterface intf = en.nextElement();
    		for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress.hasMoreElements();) {
	            InetAddress inetAddress = enumIpAddress.nextElement();
	            if (!(inetAddress.isLoopbackAddress())) { 
	            	return inetAddress.getHostAddress().toString();
	            }
	    	}
    	}
    	}catch (SocketException ex) {
    }

		return null;
	}
	
	/**
	 * Downloads the rendering-control description at descriptionUrl and, when its state table
	 * mentions Volume, reads the <maximum> of the first <allowedValueRange> in that table. For
	 * "<allowedValueRange><minimum>0</minimum><maximum>100</maximum>…" it returns 100; any failure
	 * gives 100.
	 */
	public int getMaxVolume(String descriptionUrl) {
		String inputLine="", msg="";		
		try {
            InputStream in = new URL(descriptionUrl).openConnection().getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
        	StringBuilder sb = new StringBuilder();
        	
			while ((inputLine = br.readLine()) != null) sb.append(inputLine);
			br.close();
			msg = sb.toString();
			// Without a state table the whole document stays in msg, parseInt fails, and the catch
			// answers 100.
			int index = msg.indexOf("<serviceStateTable>");
			if(index != -1) {
				msg = msg.substring(index, msg.length());
				// 20 is the length of "</allowedValueRange>", so the closing tag is kept; the
				// piece is lower-cased before <maximum> is searched.
				if(msg.indexOf("Volume")!=-1){msg = msg.substring(msg.indexOf("<allowedValueRange>"), (msg.indexOf("</allowedValueRange>")+20)).toLowerCase();
				// 9 is the length of "<maximum>".
				msg = msg.substring(msg.indexOf("<maximum>")+9, msg.indexOf("</maximum>"));}
			}
			return Integer.parseInt(msg);
	    }catch(Exception e)
        {System.out.println("!!!! getMaxVolume Error !!!!");msg="100";}
        
		// Reached only after an error, when msg has been set to "100".
		return Integer.parseInt(msg);
	}
	
	/**
	 * Reads a media file's length, stores it in fileDurationMs, and returns it as hh:mm:ss with
	 * the hours always present, for example "00:03:05" for 185 000 ms. A file without a duration
	 * makes Long.parseLong throw NumberFormatException to the caller.
	 */
	@SuppressLint("NewApi")
	public String getFileDuration(String filePath) {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(context, Uri.fromFile(new File(filePath)));

		long millis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)); fileDurationMs = millis;
		try { retriever.release(); } catch (IOException e) {}
		millis/=1000;
		long hours = millis / 3600L;
		long minutes = (millis - hours*3600L) / 60L;
		long seconds = millis - (hours*3600L + minutes*60L);
		String min = String.format("%02d", minutes);
		String sec = String.format("%02d", seconds);
		String hour = String.format("%02d", hours);

		// Duration in format hh:mm:ss
		return hour + ":" + min + ":" + sec;
	}


	/**
	 * Computes a renderer seek target from "H:MM:SS#duration", the form getPositionInfo returns.
	 * Direction 1 adds tvSeekStepMs but stops 3 s before fileDurationMs, direction 2 subtracts it
	 * but not below the start, and any other direction gives null. For "0:01:10#0:05:00" forward
	 * with a 300 000 ms file, 70 000 + 30 000 = 100 000 gives "00:01:40".
	 */
	public String getSeekTime(String elapsedTimeDuration, int direction) {
		//Seeks forward (1) or backward (2) by tvSeekStepMs
		int index = elapsedTimeDuration.indexOf("#");
		// Only the position before '#' is used; the renderer's own duration is ignored in favour
		// of fileDurationMs from the last sendMedia.
		String time = elapsedTimeDuration.substring(0, index);
		String timeInfo[] = time.split(":");
		long elapsedMillis = (Integer.parseInt(timeInfo[0])*60*60*1000) + (Integer.parseInt(timeInfo[1])*60*1000) + (Integer.parseInt(timeInfo[2])*1000);
		if (direction == 1) {
		long forwardMillis = elapsedMillis + tvSeekStepMs;
			if (forwardMillis >= (fileDurationMs-3000))
			return formatTime(fileDurationMs-3000);
			else
			return formatTime(forwardMillis);
		} else if (direction == 2) {
			long backwardMillis = elapsedMillis - tvSeekStepMs; 
				// Backward from "0:00:20" gives 20 000 − 30 000, which is below 10, so the result
				// is "00:00:00".
				if (backwardMillis <= 10) {
					return "00:00:00";
				} else
				return formatTime(backwardMillis);
		}

	return null;
	
	}


	/**
	 * Example: 100 000 ms is 100 s, that is 0 h, 1 min and 40 s, giving "00:01:40".
	 */
	public String formatTime(long millis) {
		long seconds = millis / 1000;
		long hours = seconds / 3600L;
		long minutes = (seconds - hours*3600L) / 60L;
		seconds = seconds - (hours*3600L + minutes*60L);
		String min = String.format("%02d", minutes);
		String sec = String.format("%02d", seconds);
		String hour = String.format("%02d", hours);
	return hour + ":" + min + ":" + sec;
}
			
	
	/**
	 * Turns a code table into text: each code minus charOffset becomes one character, and the
	 * order is then reversed, so codes {a, b, c} give the characters for c−70, b−70 and a−70 in
	 * that order.
	 */
	public String unscrambleChars(int codes[]){
		int codeLength = codes.length;
		int lastIndex = codeLength-1;
		int i = 0, j = lastIndex;
		StringBuffer sb = new StringBuffer();
		sb.setLength(codeLength);
		
		for(i=0; i<codeLength; i++)
			sb.setCharAt(i, (char) (codes[i] - charOffset));
		
		StringBuffer reversed = new StringBuffer();
		reversed.setLength(codeLength);
		
		for(i=0; i<codeLength; i++, j--)
			reversed.setCharAt(i, sb.charAt(j));
		
		return reversed.toString();
	}

	
	public void showDeviceTipDialog(final Context context) {
		final Dialog tipDialog = new Dialog(context);
		tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tipDialog.setContentView(R.layout.device_btn_tip_dialog);
		tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		float scaleFact = context.getResources().getDisplayMetrics().density;
		final LinearLayout tableRow = (LinearLayout) tipDialog.findViewById(R.id.tableRow222);
		final RelativeLayout originalView = (RelativeLayout)tipDialog.findViewById(R.id.tip1);
		WindowManager winMan = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display screen = winMan.getDefaultDisplay(); LayoutParams layPar = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layPar.copyFrom(tipDialog.getWindow().getAttributes());
		layPar.width = screen.getWidth(); layPar.height = screen.getHeight();
		tipDialog.getWindow().setAttributes(layPar);
		Button layoutButton = (Button)tipDialog.findViewById(R.id.bottomTransBtn);	
		layoutButton.setOnClickListener(new OnClickListener() {
			  @Override public void onClick(View v) {
				  hideOverlay(originalView, tipDialog, tableRow);
			    }
			  });
		originalView.setOnClickListener(new OnClickListener() {
			  @Override public void onClick(View v) {
				adLoader.loadNativeAd(requestCode, hostActivity, appContext);
			  tipDialog.dismiss();
				    }
					  });
		
		tipDialog.setOnKeyListener(new OnKeyListener()
		{@Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
			
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					adLoader.loadNativeAd(requestCode, hostActivity, appContext);
		        tipDialog.dismiss(); 
		        }
				return true;
			
			}//End of OnKey(){
			});//End of setOnKey
		
		tipDialog.show();

	}
		
	public void loadDuration(MediaPlayer mp){
		duration = mp.getDuration(); long seconds = duration / 1000;
		long hours = seconds / 3600L;
		long minutes = (seconds - hours*3600L) / 60L;
		seconds = seconds-(hours*3600L + 60*minutes);
		if(hours==0)
			durationText=String.format("%02d", minutes)+":"+String.format("%02d", seconds);
		else
			durationText=String.format("%02d", hours)+":"+String.format("%02d", minutes)+":"+String.format("%02d", seconds);
		
		audioTotalView.setText(durationText);
	}
	
	public String getPositionInfo(Socket s) {
    	String responseBody="", time="", duration="", result=null;
    	String getPositionInfoMsg="POST "+MainActivity.dlnaDevice.avTransportLink+" HTTP/1.1\r\n" +
				"Cache-Control: no-cache\r\n"+
				"Connection: Close\r\n"+
				"Pragma: no-cache\r\n"+
				"Content-Type: text/xml; charset=\"utf-8\"\r\n" +
				"User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n" +
				"SOAPAction: \"urn:schemas-upnp-org:service:AVTransport:1#GetPositionInfo\"\r\n" +
				"Content-Length: "+positionInfoRequest.length()+"\r\n" +
				"Host: "+MainActivity.dlnaDevice.ip+":"+MainActivity.dlnaDevice.port+"\r\n\r\n"; 
		
		try{ 
		    OutputStream os = s.getOutputStream();
		    InputStream is = s.getInputStream();
		    byte[] bytes;
		    byte[] tmp;					
			tmp=new byte[5000];
		    
			bytes=getPositionInfoMsg.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			bytes=positionInfoRequest.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			int bytesRead = 0;
			while (true) {
				bytesRead = is.read(tmp);
				if(bytesRead==-1)break;
				responseBody = responseBody + new String(tmp).substring(0, bytesRead);
			}
			responseBody=responseBody.toLowerCase();
			time = responseBody.substring((responseBody.indexOf("<reltime>")+9), responseBody.indexOf("</reltime>"));
			duration = responseBody.substring((responseBody.indexOf("<trackduration>")+15), responseBody.indexOf("</trackduration>"));
			result = time+"#"+duration;
			
			os.flush();
			os.close();
			is.close();
		}catch (Exception e) {
			System.out.println("\nPosition Info Msg Error exception....");
		}
		
		return result;
	}
	
	
	public void updateVideoDuration(VideoView videoView){
		duration = videoView.getDuration(); long seconds = duration / 1000;
		long hours = seconds / 3600L;
		long minutes = (seconds - hours*3600L) / 60L;
		seconds = seconds-(hours*3600L + 60*minutes);
		if(hours==0)
			durationText=String.format("%02d", minutes)+":"+String.format("%02d", seconds);
		else
			durationText=String.format("%02d", hours)+":"+String.format("%02d", minutes)+":"+String.format("%02d", seconds);
		
		totalDurationLabel.setText(durationText);
	}
	
	public String getTransportInfo(Socket s) {
	    String responseBody="", state=null;
	    String getTransportInfoMsg="POST "+MainActivity.dlnaDevice.avTransportLink+" HTTP/1.1\r\n" +
				"Cache-Control: no-cache\r\n"+
				"Connection: Close\r\n"+
				"Pragma: no-cache\r\n"+
				"Content-Type: text/xml; charset=\"utf-8\"\r\n" +
				"User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n" +
				"SOAPAction: \"urn:schemas-upnp-org:service:AVTransport:1#GetTransportInfo\"\r\n" +
				"Content-Length: "+transportInfoRequest.length()+"\r\n" +
				"Host: "+MainActivity.dlnaDevice.ip+":"+MainActivity.dlnaDevice.port+"\r\n\r\n"; 
		
		try{
		    OutputStream os = s.getOutputStream();
		    InputStream is = s.getInputStream();
		    byte[] bytes;
		    byte[] tmp;					
			tmp=new byte[5000];
		    
			
			bytes=getTransportInfoMsg.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			bytes=transportInfoRequest.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			int bytesRead = 0;
			while (true) {
				bytesRead = is.read(tmp);
				if(bytesRead==-1)break;
				responseBody = responseBody + new String(tmp).substring(0, bytesRead);
			}
			responseBody=responseBody.toLowerCase();
			state = responseBody.substring((responseBody.indexOf("<currenttransportstate>")+23), responseBody.indexOf("</currenttransportstate>"));
			
			os.flush();
			os.close();
			is.close();
		}catch (Exception e) {
			System.out.println("\nTransport Info Msg Error exception....");
		}
		
		return state;
	}
	
public void showVideoThumbnail(Context context, String videoPath){
		
		String separator="/", fileName=videoPath;
		if(videoPath.lastIndexOf(separator)!=-1 ) fileName=videoPath.substring(videoPath.lastIndexOf(separator)+1, videoPath.length()); 
		mediaNameLabel.setText(fileName);
		
				Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
				backgroundDrawable = new BitmapDrawable(bmp);
		
	}
    	
    public int getVolume(Socket s) {
		String responseBody="";
		int vol=0;
		String getVolMsg="POST "+MainActivity.dlnaDevice.renderingControlLink+" HTTP/1.1\r\n" +
				"Cache-Control: no-cache\r\n"+
				"Connection: Close\r\n"+
				"Pragma: no-cache\r\n"+
				"Content-Type: text/xml; charset=\"utf-8\"\r\n" +
				"User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n" +
				"SOAPAction: \"urn:schemas-upnp-org:service:RenderingControl:1#GetVolume\"\r\n" +
				"Content-Length: 478\r\n" +
				"Host: "+MainActivity.dlnaDevice.ip+":"+MainActivity.dlnaDevice.port+"\r\n\r\n"; 
					
		String getVolReq = "<?xml version=\"1.0\"?>\r\n" +
						"<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
					"SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body><m:GetVolume " +
					"xmlns:m=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID " +
					"xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui4\">0</InstanceID><Channel " +
					"xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">Master</Channel>" +
					"</m:GetVolume></SOAP-ENV:Body></SOAP-ENV:Envelope>\r\n";	
		
		try{
		    OutputStream os = s.getOutputStream();
		    InputStream is = s.getInputStream();
		    byte[] bytes;
		    byte[] tmp;					
			tmp=new byte[5000];
		    
			
			bytes=getVolMsg.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			bytes=getVolReq.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			int bytesRead = 0;
			while (true) {
				bytesRead = is.read(tmp);
				if(bytesRead==-1)break;
				responseBody = responseBody + new String(tmp).substring(0, bytesRead);
			}
			responseBody=responseBody.toLowerCase();
			String volumeText = responseBody.substring((responseBody.indexOf("<currentvolume>")+15), responseBody.indexOf("</currentvolume>"));
			vol= Integer.parseInt(volumeText);
			
			os.flush();
			os.close();
			is.close();
		}catch (Exception e) {
				System.out.println("\nGetVolume Msg Error exception....");
		}
		
		return vol;
	}
   		
    public void setSelectionMode(boolean start){
    	int i=0;
    	int max = itemCount;
    	if(start){
    	autoPlay=!start;
    	selectedFlags = new boolean[max];  
    	selectedPaths = "";
    	showProgressDialog(context);
    	selectAll();
    	}
    	else{
    	autoPlay=!start;
    	selectedFlags = new boolean[max];  
    	selectedPaths = "";
    	for(i=0; i<itemCount; i++) selectedFlags[i] = false; 
    	selectedCount=0;
    	selectedCountLabel.setText(selectedCount+"  Items selected");
    	
    	runOnUiThread(new Runnable() 
    	{
    		@Override public void run() {
    			mediaAdapter.notifyDataSetChanged();
    		}
    	});
    	}
    	
    }

    public void sendPause(Socket s) {
    	String pauseMsg="POST "+MainActivity.dlnaDevice.avTransportLink+" HTTP/1.1\r\n" +
				"Cache-Control: no-cache\r\n"+
				"Connection: Close\r\n"+
				"Pragma: no-cache\r\n"+
				"Content-Type: text/xml; charset=\"utf-8\"\r\n" +
				"User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n" +
				"SOAPAction: \"urn:schemas-upnp-org:service:AVTransport:1#Pause\"\r\n" +
				"Content-Length: "+pauseRequest.length()+"\r\n" +
				"Host: "+MainActivity.dlnaDevice.ip+":"+MainActivity.dlnaDevice.port+"\r\n\r\n"; 
		
		try{
		    OutputStream os = s.getOutputStream();
		    InputStream is = s.getInputStream();
		    byte[] bytes;
		    byte[] tmp;					
			tmp=new byte[5000];
		    
			bytes=pauseMsg.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			bytes=pauseRequest.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			// Only the first chunk of the response is read; its content is not used
			int bytesRead = is.read(tmp);
			if(bytesRead!=-1) new String(tmp).substring(0, bytesRead);
			
			os.flush();
			os.close();
			is.close();
		}catch (Exception e) {
			System.out.println("\nPause Msg Error exception....");
		}
	}
    
    public void prepareMediaStream(String mediaPath){
    	
    	if(mediaPath.substring(mediaPath.lastIndexOf("."), mediaPath.length()).equals(".png")){
        	// pngConverted is set before decoding, so it stays 1 even if decoding fails.
        	try{ pngConverted=1;
        	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        	Bitmap image = BitmapFactory.decodeFile(mediaPath.toString());
    		    image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
    		    byte[] byteArray = byteArrayOutputStream.toByteArray();
    		    
    		    contentLength = byteArray.length; 
    		    bufferedStream = new BufferedInputStream(new ByteArrayInputStream(byteArray));
    	      
    		    byteArrayOutputStream.flush();
    		    byteArrayOutputStream.close();
        	}catch(Exception e){}
	    	
	    	}
	    	else{
	    		contentLength = new File(mediaPath).length(); pngConverted=0;
	    	}
    	
    }
    
    public void showPermissionDialog(final Context context, String header, String message, final int apiReportCode){
    	final Dialog dialog = new Dialog(context);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.permission_dlg);
    	
    	float scaleFact = context.getResources().getDisplayMetrics().density;
		int margins = (int) (25 * scaleFact);
		WindowManager winMan = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display screen = winMan.getDefaultDisplay(); LayoutParams layPar = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layPar.copyFrom(dialog.getWindow().getAttributes());
		layPar.width = screen.getWidth()-margins;
		dialog.getWindow().setAttributes(layPar);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    	
    	Button okButton = (Button)dialog.findViewById(R.id.cancelbtn);
    	TextView faq = (TextView)dialog.findViewById(R.id.faq);
    	TextView msg = (TextView)dialog.findViewById(R.id.msg);
    	
    	faq.setText(header);
    	msg.setText(message);
    	
    	RelativeLayout contact = (RelativeLayout) dialog.findViewById(R.id.contact);
    	if(MainActivity.appState.themeSetting.equals("1") || MainActivity.appState.themeSetting.equals("2")){
    	contact.setBackgroundColor(Color.parseColor("#EBF1F5"));
    	msg.setTextColor(Color.parseColor("#57696F"));
    	}else if(MainActivity.appState.themeSetting.equals("3")|| MainActivity.appState.themeSetting.equals("4")|| MainActivity.appState.themeSetting.equals("5")){
    		contact.setBackgroundResource(R.drawable.basic_rect_filled);
    		msg.setTextColor(Color.parseColor("#9D9D9D"));
    	}
    	
    	okButton.setOnClickListener(new OnClickListener() { 
        	@Override public void onClick(View v) {
        		ActivityCompat.requestPermissions(ShareMedia.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        		dialog.dismiss();
        	}
		});
    
    	dialog.show();

}
   
   
   
	/**
	 * Wires every control of the media browser. actionButton, browseButton, gridView, mediaTabsLayout,
	 * selectionPanel, mediaAdapter and context are not looked up here, so they must already be
	 * assigned; calling a setter on a null field throws.
	 */
	public void initViews() {

		ImageButton imagesTab, videoTab, audioTab, exitMedia, orientButton, shareMedia, deleteMedia;

		imagesTabBar = (View) findViewById(R.id.bar1);
		videoTabBar = (View) findViewById(R.id.bar2);
		audioTabBar = (View) findViewById(R.id.bar3);

		imagesTab = (ImageButton) findViewById(R.id.imagesTab);
		videoTab = (ImageButton) findViewById(R.id.videoTab);
		audioTab = (ImageButton) findViewById(R.id.audioTab);
		allSelectCheckBox = (CheckBox) findViewById(R.id.allSelectCheckBox);
		exitMedia = (ImageButton) findViewById(R.id.exitMedia);

		orientButton = (ImageButton) findViewById(R.id.orientBtn);
		shareMedia = (ImageButton) findViewById(R.id.shareLongClick);
		deleteMedia = (ImageButton) findViewById(R.id.deleteLongClick);
		cancelSelectButton = (ImageButton) findViewById(R.id.dlnaLongClick);
		selectedCountLabel = (TextView) findViewById(R.id.selectedCount);

		imagesTab.setBackgroundColor(Color.parseColor("#00000000"));
		imagesTab.setImageResource(R.drawable.imagetab_sel);
		videoTab.setImageResource(R.drawable.videotab);
		audioTab.setImageResource(R.drawable.audiotab);

		imagesTabBar.setVisibility(View.VISIBLE);
		imagesTabBar.setBackgroundColor(Color.parseColor("#30B9E2"));

		videoTabBar.setVisibility(View.INVISIBLE);
		audioTabBar.setVisibility(View.INVISIBLE);

		exitMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			    		    
				try{
               System.out.println("exitMedia clicked.....");
               if(connectionMode == 2 && playerRequestBusy == 0)
                  sendToPlayer("nothing",2);
				}
				catch(Exception e)
				{

				}		    		
			}
		});

		selectedCountLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
				syncMainActivity();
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
				// selectedPathArray, not gridPaths.
				selectedPathArray = selectedPaths.split(";");								    		
				Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				shareIntent.setType("*/*");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "\""+getResources().getString(R.string.app_name)+"\" sent app attachments");
				ArrayList<Uri> uris = new ArrayList<Uri>();

				for(String path:selectedPathArray){

					uris.add(Uri.fromFile(new File(path)));
				}
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				startActivityForResult(Intent.createChooser(shareIntent, "Share via"), 2000);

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
			public void onClick(View v) {

				if(currentTab!=1){
					selectedFlags = new boolean[itemCount];
					selectedPaths = "";
					selectionMode = 0;					
					mediaTabsLayout.setVisibility(View.VISIBLE);
					selectionPanel.setVisibility(View.GONE);
					currentTab = 1;
					mediaListLoaded = 0;
					selectedIndex = -1;

					defaultArtwork = BitmapFactory.decodeResource(context.getResources(),R.drawable.folder);							
					defaultArtwork = Bitmap.createScaledBitmap(defaultArtwork, iconSize, iconSize, false);
					if(thumbnailCache!=null)
						thumbnailCache.clear();
					itemCount=0;
					gridView.setAdapter(mediaAdapter);
					loadMediaFolder("hello");

					imagesTab.setBackgroundColor(Color.parseColor("#00000000"));
					imagesTab.setImageResource(R.drawable.imagetab_sel);
					videoTab.setImageResource(R.drawable.videotab);
					audioTab.setImageResource(R.drawable.audiotab);					      
					imagesTabBar.setVisibility(View.VISIBLE);
					imagesTabBar.setBackgroundColor(Color.parseColor("#30B9E2"));						
					videoTabBar.setVisibility(View.INVISIBLE);
					audioTabBar.setVisibility(View.INVISIBLE);						
				}
			}
		});

		imagesTab.setOnTouchListener(new View.OnTouchListener() 
		{			    
			public boolean onTouch(View view, MotionEvent event) 
			{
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
					// Video and audio tabs each bind loadingSpinner to their own view; the images tab
					// keeps whichever was bound last.
					loadingSpinner = (ImageView)findViewById(R.id.loadClip);
					selectedFlags = new boolean[itemCount];
					selectedPaths = "";
					selectionMode = 0;
					actionButton.setVisibility(View.GONE);
					browseButton.setVisibility(View.VISIBLE);	      	
					mediaTabsLayout.setVisibility(View.VISIBLE);
					selectionPanel.setVisibility(View.GONE);
					currentTab = 2;
					mediaListLoaded = 0;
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
					videoTabBar.setVisibility(View.VISIBLE);
					videoTabBar.setBackgroundColor(Color.parseColor("#30B9E2"));
					imagesTabBar.setVisibility(View.INVISIBLE);
					audioTabBar.setVisibility(View.INVISIBLE);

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
			public void onClick(View v) {

				if(currentTab!=3){
					loadingSpinner = (ImageView)findViewById(R.id.loadClip1);
					selectedFlags = new boolean[itemCount];
					selectedPaths = "";
					selectionMode = 0;
					actionButton.setVisibility(View.GONE);
					browseButton.setVisibility(View.VISIBLE);
					mediaTabsLayout.setVisibility(View.VISIBLE);
					selectionPanel.setVisibility(View.GONE);
					currentTab = 3;
					mediaListLoaded = 0;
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
					audioTabBar.setVisibility(View.VISIBLE);
					audioTabBar.setBackgroundColor(Color.parseColor("#30B9E2"));
					imagesTabBar.setVisibility(View.INVISIBLE);
					videoTabBar.setVisibility(View.INVISIBLE);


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
				MainActivity.dlnaDevice.port = PreferenceManager.getDefaultSharedPreferences(context).getString("allshare_port", "NULL");

				if(selectionMode!=1)
				{		    	    	
					if(currentTab==1)
					{
						highlightItem(position);					

						if(!MainActivity.dlnaDevice.port.equals("NULL"))
						{
							if(!MainActivity.dlnaDevice.port.equals("phoneMode"))
							{	
								// gridPaths is indexed by grid position, so it must stay
								// parallel to the adapter's items.
								connectRenderer(gridPaths[position]);								
							}
							else if(MainActivity.dlnaDevice.port.equals("phoneMode"))
							{
								System.out.println("position:"+position);
								// showImage reads the count, paths and start position from
								// MainActivity.appState, so all three are set before it starts.
								MainActivity.appState.imageCount = itemCount;
								MainActivity.appState.imagePaths = gridPaths;
								MainActivity.appState.imagePosition = position;
								context.startActivity(new Intent(context,showImage.class));
							}
						}
						else
						{
							// This branch runs only when dlnaDevice.port is "NULL", so the toast always
							// shows the processingWait text.
							String str="";
							if(MainActivity.dlnaDevice.port.equals("NULL"))
								str = getResources().getString(R.string.processingWait);
							Toast.makeText(context, str+"...", Toast.LENGTH_SHORT).show();
						}
					}//Images

					else if(currentTab==2)
					{	
						if(!MainActivity.dlnaDevice.port.equals("NULL"))
						{   
							checkToolTip();
							highlightItem(position);
							bottomLayout.setVisibility(View.GONE);
							videoPlayerPanel.setVisibility(View.VISIBLE);	
							playingIndex = position;


							if(MainActivity.dlnaDevice.port.equals("phoneMode")){
								videoView = (VideoView) findViewById(R.id.video_player_view);
								videoView.setVisibility(View.VISIBLE);
								videoThumbnail = (ImageView) findViewById(R.id.videoThumbNail);
								videoThumbnail.setVisibility(View.GONE);

								orientButton.setVisibility(View.VISIBLE);

								loadingSpinner.setAnimation(null);
								loadingSpinner.setVisibility(View.INVISIBLE);
								playVideo(context, gridPaths[position]);									
							}
							else if(!MainActivity.dlnaDevice.port.equals("phoneMode")){
								orientButton.setVisibility(View.GONE);

								initRendererVideoViews(gridPaths[position]);
								connectRenderer(gridPaths[position]);				  
								// The full-screen thumbnail fills the still shown while the
								// video plays on the renderer.
								backgroundDrawable=new BitmapDrawable(ThumbnailUtils.createVideoThumbnail(gridPaths[position], MediaStore.Video.Thumbnails.FULL_SCREEN_KIND));

								videoView = (VideoView) findViewById(R.id.video_player_view);
								videoView.setVisibility(View.GONE);
								videoThumbnail = (ImageView) findViewById(R.id.videoThumbNail);
								videoThumbnail.setVisibility(View.VISIBLE);
								videoThumbnail.setImageDrawable(backgroundDrawable);
							}

							if(MainActivity.appState.shareMediaNativeAd!=null){
								Log.d("KAKA", "------------> nativeAdVoiceHelp Destroyed in onStop()");							
								FrameLayout adPlaceHolder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
								adPlaceHolder.setVisibility(View.GONE);
								MainActivity.appState.shareMediaNativeAd.destroy();
								MainActivity.appState.shareMediaNativeAd=null;
								if(MainActivity.appState.shareMediaTimer!=null){
									MainActivity.appState.shareMediaTimer.cancel();
									MainActivity.appState.shareMediaTimer = null;
								}
							}

							if(MainActivity.appState.shareMediaBannerAd!=null){
								Log.d("KAKA", "------------> VoiceHelp BannerAd Destroyed in onStop()");
								MainActivity.appState.shareMediaBannerAd.setVisibility(View.GONE);
								MainActivity.appState.shareMediaBannerAd.destroy();
								MainActivity.appState.shareMediaBannerAd=null;
							}
						}
						else
						{
							String str="";
							if(MainActivity.dlnaDevice.port.equals("NULL"))
								str = getResources().getString(R.string.processingWait);

							Toast.makeText(context, str+"...", Toast.LENGTH_SHORT).show();
						}
					}//Videos

					else if(currentTab==3)
					{							    	
						if(!MainActivity.dlnaDevice.port.equals("NULL"))
						{					    	  
							checkToolTip();
							highlightItem(position);
							bottomLayout.setVisibility(View.GONE);
							// Audio uses audioPlayerPanel; video uses videoPlayerPanel.
							audioPlayerPanel.setVisibility(View.VISIBLE);	
							playingIndex = position;

							if(MainActivity.dlnaDevice.port.equals("phoneMode")){
								loadingSpinner.setVisibility(View.INVISIBLE);
								playAudio(context, gridPaths[position]);
							}
							else if(!MainActivity.dlnaDevice.port.equals("phoneMode")){					     
								initRendererAudioViews(gridPaths[position]);
								connectRenderer(gridPaths[position]);
							}

							if(MainActivity.appState.shareMediaNativeAd!=null){
								Log.d("KAKA", "------------> nativeAdVoiceHelp Destroyed in onStop()");							
								FrameLayout adPlaceHolder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
								adPlaceHolder.setVisibility(View.GONE);
								MainActivity.appState.shareMediaNativeAd.destroy();
								MainActivity.appState.shareMediaNativeAd=null;
								if(MainActivity.appState.shareMediaTimer!=null){
									MainActivity.appState.shareMediaTimer.cancel();
									MainActivity.appState.shareMediaTimer = null;
								}
							}

							if(MainActivity.appState.shareMediaBannerAd!=null){
								Log.d("KAKA", "------------> VoiceHelp BannerAd Destroyed in onStop()");
								MainActivity.appState.shareMediaBannerAd.setVisibility(View.GONE);
								MainActivity.appState.shareMediaBannerAd.destroy();
								MainActivity.appState.shareMediaBannerAd=null;
							}
						}
						else
						{
							String str="";
							if(MainActivity.dlnaDevice.port.equals("NULL"))
								str = getResources().getString(R.string.processingWait);

							Toast.makeText(context, str+"...", Toast.LENGTH_SHORT).show();
						}	
					}//Audios					
				}
				else
				{						
					// Toggles by both path and position, so gridPaths must be in step with the
					// grid here too.
					toggleSelection(gridPaths[position],position);
				}
			}//onItemClick

		});

		gridView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(selectionMode!=1){
					enterSelectionMode(position);
				}
				return true;
			}		    		
		});

		//Scroll listener...
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			public void onScrollStateChanged(final AbsListView view, final int scrollState) 
			{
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

    // Hides the seek level label once the countdown ends
    public class SeekLevelTimer extends CountDownTimer {
        public SeekLevelTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long time) {
        }

        @Override
        public void onFinish() {
            seekAllowed = 1;
            seekLevelText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the UPnP AVTransport Play action and sends it on the given socket. The playRequestBody
     * field holds the SOAP body.
     */
    void sendPlayRequest(Socket socket) {
        playRequestBody = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>" +
                "<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"" +
                " xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<s:Body>" +
                "<u:Play xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">" +
                "<InstanceID>0</InstanceID>" +
                "<Speed>1</Speed>" +
                "</u:Play>" +
                "</s:Body>" +
                "</s:Envelope>";
        String headers = "POST " + MainActivity.dlnaDevice.avTransportLink + " HTTP/1.1\r\n" +
                "Cache-Control: no-cache\r\n" +
                "Connection: Close\r\n" +
                "Pragma: no-cache\r\n" +
                "Content-Type: text/xml; charset=\"utf-8\"\r\n" +
                "User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n" +
                "SOAPAction: \"urn:schemas-upnp-org:service:AVTransport:1#Play\"\r\n" +
                "Content-Length: " + playRequestBody.length() + "\r\n" +
                "Host: " + MainActivity.dlnaDevice.ip + ":" + MainActivity.dlnaDevice.port + "\r\n\r\n";
        try {
            OutputStream os = socket.getOutputStream();
            InputStream is = socket.getInputStream();
            byte[] replyBuffer = new byte[1000];
            byte[] bytes = headers.getBytes("UTF-8");
            os.write(bytes, 0, bytes.length);
            bytes = playRequestBody.getBytes("UTF-8");
            os.write(bytes, 0, bytes.length);
            int read = is.read(replyBuffer);
            if (read != -1) {
                String reply = new String(replyBuffer);
                reply = reply.substring(0, read);
            }
            os.flush();
            os.close();
            is.close();
        } catch (Exception ex) {
            System.out.println("\nPlay Msg Error exception....");
        }
    }

    public void resetViews() {

        selectedPaths = "";
        selectionMode = 0;
        selectedCount = 0;
        allSelectCheckBox.setChecked(false);
        actionButton.setVisibility(View.GONE);
        cancelSelectButton.setVisibility(View.GONE);
        selectionPanel.setVisibility(View.GONE);
        mediaTabsLayout.setVisibility(View.VISIBLE);
        browseButton.setVisibility(View.VISIBLE);
        mediaTabsBars.setBackgroundColor(Color.parseColor("#252525"));

        // Tab 1 highlights imagesTabBar, 2 videoTabBar and 3 audioTabBar. Any other value leaves all
        // three bars unchanged.
        if (currentTab == 1) {
            imagesTabBar.setVisibility(View.VISIBLE);
            imagesTabBar.setBackgroundColor(Color.parseColor("#30B9E2"));
            videoTabBar.setVisibility(View.INVISIBLE);
            audioTabBar.setVisibility(View.INVISIBLE);
        } else if (currentTab == 3) {
            audioTabBar.setVisibility(View.VISIBLE);
            audioTabBar.setBackgroundColor(Color.parseColor("#30B9E2"));
            imagesTabBar.setVisibility(View.INVISIBLE);
            videoTabBar.setVisibility(View.INVISIBLE);
        } else if (currentTab == 2) {
            videoTabBar.setVisibility(View.VISIBLE);
            videoTabBar.setBackgroundColor(Color.parseColor("#30B9E2"));
            imagesTabBar.setVisibility(View.INVISIBLE);
            audioTabBar.setVisibility(View.INVISIBLE);
        }
        selectedFlags = new boolean[itemCount];

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mediaAdapter.notifyDataSetChanged();
            }
        });

    }

    public void sendSeekRequest(Socket socket, String target, int direction) {
        try {

            if (direction != 0) {
                Socket tempSocket = new Socket(MainActivity.dlnaDevice.ip, Integer.parseInt(MainActivity.dlnaDevice.port));
                tempSocket.setSoTimeout(socketTimeout);
                String posInfo = getPositionInfo(tempSocket);
                tempSocket.close();

                target = getSeekTime(posInfo, direction);

                // The timer is started through uiHandler so it runs on the thread that owns the
                // views. seekAllowed stays 0 until the timer finishes about 2000 ms later.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        seekAllowed = 0;
                        new SeekLevelTimer(2000, 1000).start();
                    }
                });
            }

            String seekBody = "<?xml version=\"1.0\"?>\r\n"
                    + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body>"
                    + "<m:Seek xmlns:m=\"urn:schemas-upnp-org:service:AVTransport:1\">"
                    + "<InstanceID xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui4\">0</InstanceID>"
                    + "<Unit xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">REL_TIME</Unit>"
                    + "<Target xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">"
                    + target + "</Target></m:Seek></SOAP-ENV:Body></SOAP-ENV:Envelope>\r\n";
            String headers = "POST " + MainActivity.dlnaDevice.avTransportLink + " HTTP/1.1\r\n" +
                    "Cache-Control: no-cache\r\n"
                    + "Connection: Close\r\n"
                    + "Pragma: no-cache\r\n"
                    + "Content-Type: text/xml; charset=\"utf-8\"\r\n"
                    + "User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n"
                    + "SOAPAction: \"urn:schemas-upnp-org:service:AVTransport:1#Seek\"\r\n"
                    + "Content-Length: " + seekBody.length() + "\r\n"
                    + "Host: " + MainActivity.dlnaDevice.ip + ":" + MainActivity.dlnaDevice.port + "\r\n\r\n";

            OutputStream os = socket.getOutputStream();
            InputStream is = socket.getInputStream();
            byte[] replyBuffer = new byte[5000];
            byte[] bytes = headers.getBytes("UTF-8");
            os.write(bytes, 0, bytes.length);
            bytes = seekBody.getBytes("UTF-8");
            os.write(bytes, 0, bytes.length);
            int read = is.read(replyBuffer);
            if (read != -1) {
                String reply = new String(replyBuffer);
                reply = reply.substring(0, read);
            }
            os.flush();
            os.close();
            is.close();
        } catch (Exception ex) {
            System.out.println("\nSeek Msg Error exception....");
        }
    }

    public void resetThumbnailCache() {
        firstVisible = gridView.getFirstVisiblePosition();
        endIndex = gridView.getLastVisiblePosition();
        if (thumbnailCache != null) {
            thumbnailCache.clear();
        }
        thumbnailCache = new HashMap<>();
        loadStart = firstVisible;
        currentLastVisible = endIndex;
        loadMediaFolder("hello");
    }

	// escapes text for the DIDL-Lite document, which is itself escaped inside the SOAP body
	private static String escapeDidlText(String text) {
		if (text == null) {
			return null;
		}
		// Replace "&" first so the entities added by the next two replaces are not escaped again.
		// For example, "a<b" becomes "a&amp;lt;b": the SOAP parser reads that as "a&lt;b" inside
		// the DIDL text, and the DIDL parser then gives back "a<b".
		return text.replace("&", "&amp;amp;").replace("<", "&amp;lt;").replace(">", "&amp;gt;");
	}

	// Sends SetAVTransportURI for the file on the current tab; returns 0 if the clip is too short to play
	@SuppressLint("NewApi")
	int sendMedia(Socket socket,String mediaFilePath) {
		String proceed = "no";
		long fileLength = new java.io.File(mediaFilePath).length();
		// check current tab
		if (currentTab == 1) {
		int id    = (40000000 + new Random().nextInt(10000000));
			didlXml = "<?"+ "xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
			+ " xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">"
			+ "<InstanceID>0</InstanceID><CurrentURI>http://"
			+ phoneIp + ":" + serverPort +"/dlna/image/"+id
			+ "</CurrentURI><CurrentURIMetaData>&lt;DIDL-Lite xmlns=&quot;urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/&quot; "
			+ "xmlns:dc=&quot;http://purl.org/dc/elements/1.1/&quot; xmlns:upnp=&quot;urn:schemas-upnp-org:metadata-1-0/upnp/&quot; "
			+ "xmlns:dlna=&quot;urn:schemas-dlna-org:metadata-1-0/&quot; xmlns:sec=&quot;http://www.sec.co.kr/dlna&quot;&gt;"
			+ "&lt;item id=&quot;1&quot; parentID=&quot;0&quot;&gt;&lt;dc:title&gt;IMG-20170916-WA0001&lt;/dc:title&gt;"
			+ "&lt;upnp:class&gt;object.item.imageItem.photo&lt;/upnp:class&gt;&lt;res sec:URIType=&quot;public&quot; protocolInfo=&quot;http-get:*:image/jpeg:*&quot;&gt;"
			+ "http://"+ phoneIp + ":" + serverPort +"/dlna/image/"+id
			+ "&lt;/res&gt;&lt;/item&gt;&lt;/DIDL-Lite&gt;</CurrentURIMetaData></u:SetAVTransportURI></s:Body></s:Envelope>";
			httpHeader = "POST "+ MainActivity.dlnaDevice.avTransportLink +" HTTP/1.1\r\nCache-Control: no-cache\r\nConnection: Close\r\nPragma: no-cache\r\nContent-Type: text/xml; charset=\"utf-8\"\r\n"
			+ "User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\nSOAPAction: \"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"\r\n"
			+ "Content-Length: "+ didlXml.length() +"\r\n"+ "Host: " + MainActivity.dlnaDevice.ip + ":" + MainActivity.dlnaDevice.port + "\r\n\r\n";
			proceed = "yes"; 
		} 
		else if (currentTab == 2) {
			// get file name 
			String filename = mediaFilePath;
			if(mediaFilePath.lastIndexOf("/") != -1){
				filename = mediaFilePath.substring(mediaFilePath.lastIndexOf("/") + 1 , mediaFilePath.length());
			}
			int id    = (40000000 + new Random().nextInt(10000000));
			String extension = mediaFilePath.substring(mediaFilePath.lastIndexOf(".") + 1, mediaFilePath.length()).toLowerCase();
			contentType = videoMimeTypes.get(extension);
			if (contentType == null){
				contentType = "video/mp4";
			}
			// get duration
			String duration = getFileDuration(mediaFilePath);
			durationParts = duration.split(":");
			if(durationParts[0].equals("00") && durationParts[1].equals("00") && (Integer.parseInt(durationParts[2]) <= 3)){
				proceed = "no";  
			}
			else{
				proceed = "yes";
			}
			didlXml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?><s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" "
					+ "xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>"
					+ "<CurrentURI>http://"+ phoneIp + ":" + serverPort +"/dlna/media/"+id+"</CurrentURI>"
					+ "<CurrentURIMetaData>&lt;DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
					+ " xmlns:sec=\"http://www.sec.co.kr/\"&gt;&lt;item id=\""+id+"\" parentID=\"video\" restricted=\"0\"&gt;&lt;dc:title&gt;"+escapeDidlText(filename)+"&lt;/dc:title&gt;"
					+ "&lt;dc:creator&gt;AllConnect&lt;/dc:creator&gt;&lt;upnp:class&gt;object.item.videoItem&lt;/upnp:class&gt;&lt;res protocolInfo=\"http-get:*:"+ contentType+":DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;"
					+ "DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\" size=\""+fileLength+"\" duration=\""+duration+"\"&gt;http://"+ phoneIp + ":" + serverPort +"/dlna/media/"+id+"&lt;/res&gt;&lt;/item&gt;&lt;/DIDL-Lite&gt;</CurrentURIMetaData></u:SetAVTransportURI></s:Body></s:Envelope>";
			httpHeader = "POST " + MainActivity.dlnaDevice.avTransportLink + " HTTP/1.1\r\n" 
					+"User-Agent: Android/6.0.1 UPnP/1.0 SpikesRoid/2.0\r\nSoapaction: \"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"\r\n" + "Content-Type: text/xml;charset=\"utf-8\"\r\n" 
					+"Host: "+ MainActivity.dlnaDevice.ip + ":" + MainActivity.dlnaDevice.port + "\r\n"  + "Content-Length: "+ didlXml.getBytes(StandardCharsets.UTF_8).length + "\r\n" + "\r\n";
			uiHandler.post(new Runnable(){
				public void run() {
					// update label
					TextView mediaNameView = (TextView) findViewById(R.id.mediaName);
					mediaNameView.setSelected(true);
					String name = mediaFilePath;
					if(name.lastIndexOf("/") != -1){
						name = name.substring(name.lastIndexOf("/") + 1, name.length());
					}
					mediaNameView.setText(name);
				}
			});

		} 
		else if(currentTab == 3){
			// get file name 
			String filename = mediaFilePath;
			if(mediaFilePath.lastIndexOf("/") != -1){
				filename = mediaFilePath.substring(mediaFilePath.lastIndexOf("/") + 1 , mediaFilePath.length());
			}
			int id    = (40000000 + new Random().nextInt(10000000));
			String extension = mediaFilePath.substring(mediaFilePath.lastIndexOf(".") + 1, mediaFilePath.length()).toLowerCase();
			contentType = audioMimeTypes.get(extension);
			if (contentType == null)
			    contentType = "audio/mpeg";
		    String duration = getFileDuration(mediaFilePath);
			durationParts = duration.split(":");
			if(durationParts[0].equals("00") && durationParts[1].equals("00") && Integer.parseInt(durationParts[2]) <= 3){
				proceed = "no";  
		    }
			else{
				proceed = "yes";
			}
			// The DIDL below reads album, artist, genre, songTitle, trackYear,
			// trackArtist and composer, so it is built only after readAudioMetadata is called.
			readAudioMetadata(mediaFilePath, 1);
			uiHandler.post(new Runnable(){
				public void run() {
					showTrackInfo(context, mediaFilePath, songTitle, album, artist, genre, imageBytes);
				}
			});
			// The DIDL sits inside CurrentURIMetaData, so its markup is escaped once (&lt;) and
			// literal "<unknown>" values are escaped twice.
			didlXml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>"
					+"<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+"<s:Body><u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>"
					+"<CurrentURI>http://"+ phoneIp + ":" + serverPort +"/dlna/audio/"+id+"</CurrentURI><CurrentURIMetaData>"
					+"&lt;DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
					+" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:sec=\"http://www.sec.co.kr/\"&gt;&lt;item id=\""+id+"\" parentID=\"audio\" restricted=\"0\"&gt;"
					+"&lt;dc:title&gt;"+escapeDidlText(songTitle)+"&lt;/dc:title&gt;&lt;dc:creator&gt;&amp;lt;unknown&amp;gt;&lt;/dc:creator&gt;"
					+"&lt;upnp:class&gt;object.item.audioItem.musicTrack&lt;/upnp:class&gt;&lt;upnp:b&gt;mp3&lt;/upnp:b&gt;"
					+"&lt;upnp:d role=\"Performer\"&gt;&amp;lt;unknown&amp;gt;&lt;/upnp:d&gt;&lt;upnp:artist role=\"AlbumArtist\"&gt;"+escapeDidlText(artist)+"&lt;/upnp:artist&gt;"
					+"&lt;upnp:album&gt;"+escapeDidlText(album)+"&lt;/upnp:album&gt;&lt;upnp:genre&gt;"+escapeDidlText(genre)+"&lt;/upnp:genre&gt;"
					+"&lt;dc:date&gt;"+escapeDidlText(trackYear)+"-01-02&lt;/dc:date&gt;&lt;upnp:artist role=\"Performer\"&gt;"+escapeDidlText(trackArtist)+"&lt;/upnp:artist&gt;"
					+"&lt;upnp:author role=\"Composer\"&gt;"+escapeDidlText(composer)+"&lt;/upnp:author&gt;"
					+"&lt;upnp:albumArtURI&gt;http://"+ phoneIp + ":" + serverPort +"/dlna/audio/"+id+"/thumbnail&lt;/upnp:albumArtURI&gt;"
					+"&lt;upnp:l&gt;http://"+ phoneIp + ":" + serverPort +"/dlna/audio/"+id+"/thumbnail&lt;/upnp:l&gt;"
					+"&lt;res protocolInfo=\"http-get:*:"+contentType+":DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\" size=\""+fileLength+"\" duration=\""+duration+"\"&gt;"
					+"http://"+ phoneIp + ":" + serverPort +"/dlna/audio/"+id+"&lt;/res&gt;&lt;res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN;"
					+"DLNA.ORG_OP=00;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=00d00000000000000000000000000000\"&gt;http://"+ phoneIp + ":" + serverPort +"/dlna/audio/"+id+"/thumbnail&lt;/res&gt;&lt;/item&gt;&lt;/DIDL-Lite&gt;"
					+"</CurrentURIMetaData></u:SetAVTransportURI></s:Body></s:Envelope>";
			httpHeader = "POST " + MainActivity.dlnaDevice.avTransportLink + " HTTP/1.1\r\n" 
					+"User-Agent: Android/6.0.1 UPnP/1.0 SpikesRoid/2.0\r\nSoapaction: \"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"\r\n" + "Content-Type: text/xml;charset=\"utf-8\"\r\n" 
					+"Host: "+ MainActivity.dlnaDevice.ip + ":" + MainActivity.dlnaDevice.port + "\r\n"  + "Content-Length: "+ didlXml.getBytes(StandardCharsets.UTF_8).length + "\r\n" + "\r\n";
		}
		else {
			proceed = "yes";
		}
		if (proceed == "yes") {
			try {				
OutputStream os = socket.getOutputStream();
InputStream is = socket.getInputStream();
byte[] replyBuffer   = new byte[1000];
byte[] headerBytes = httpHeader.getBytes("UTF-8");
os.write(headerBytes, 0, headerBytes.length);
byte[] bodyBytes = didlXml.getBytes("UTF-8");
os.write(bodyBytes, 0, bodyBytes.length);
int read = is.read(replyBuffer);
String response = null;
if ( read != -1 ) {
	response = new String(replyBuffer).substring(0, read);
}

			} catch (Exception e) {
				System.out.println("\nSetAVTransportURI Msg Error exception....");
			} 
		} else {
		
			uiHandler.post(new Runnable(){
				public void run() {
					currentDurationLabel.setText("00:00 / ");
					totalDurationLabel.setText(durationParts[1]+":"+durationParts[2]);
					Toast.makeText(context, "Very small clip to play (Duration:  "+durationParts[1]+":"+durationParts[2]+")", Toast.LENGTH_SHORT).show();
		Toast.makeText(context, "Very small clip to play (Duration:  "+durationParts[1]+":"+durationParts[2]+")", Toast.LENGTH_SHORT).show();
					
				}
			});
			return 0;
		}
		return 1;
	}

	// play next audio track in the list
	public void playNext() {
		playingIndex ++;
		if(playingIndex == itemCount){
			playingIndex = 0;
		} 
		if(playingIndex != itemCount){
			audioPlayButton.setImageResource(R.drawable.btn_play);
			cdImage.setAnimation(null);
			mediaPlayer.stop();
			mediaPlayer.reset();
			audioElapsedView.setText(durationText);
			audioElapsedView.setText("00:00 / ");
			audioSeekBar.setProgress(0);
			playbackCompleted = 0;
			try {
				// select next track on queue
				String nextItem = gridPaths[playingIndex];
				mediaPath = nextItem;
                showTrackInfo(context, nextItem);
				mediaPlayer.setDataSource(mediaPath);
				mediaPlayer.prepare();
			} catch (Exception e) {
				System.out.println("Play error...");
				e.printStackTrace();
			}
			cdImage.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.rotate_clockwise));
		} 

	}

	public void setMute(Socket socket, int state) {
		String header = null;
		String body = null;
		        body="<?"+ "xml version=\"1.0\"?>\r\n<SOAP-ENV:Envelope" 
		        	+" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
			        +" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" 

			       +"<SOAP-ENV:Body><m:SetMute xmlns:m=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui4\">"+
		0+"</InstanceID><Channel xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">"
		+"Master"+"</Channel><DesiredMute xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"boolean\">"+
		state+"</DesiredMute></m:SetMute></SOAP-ENV:Body></SOAP-ENV:Envelope>\r\n";
header= "POST "+MainActivity.dlnaDevice.renderingControlLink+" HTTP/1.1\r\nCache-Control: no-cache\r\nConnection: Close\r\nPragma: no-cache\r\nContent-Type: text/xml; charset=\"utf-8\"\r\n"+
                "User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n"+
                "SOAPAction: \"urn:schemas-upnp-org:service:RenderingControl:1#SetMute\"\r\n"+
                "Content-Length: "+body.length()+"\r\n"+
                "Host: "+ MainActivity.dlnaDevice.ip + ":" + MainActivity.dlnaDevice.port + "\r\n"+
                "\r\n";
        System.out.println("\n================= SetMute ============================\n");
        try {
            OutputStream os = socket.getOutputStream();
            InputStream is = socket.getInputStream();
            byte[] replyBuffer   = new byte[5000];
            byte[] headerBytes = header.getBytes("UTF-8");
            os.write(headerBytes, 0, headerBytes.length);
            byte[] bodyBytes = body.getBytes("UTF-8");
            os.write(bodyBytes, 0, bodyBytes.length);
            int read = is.read(replyBuffer);
            String response = null;
            if ( read != -1 ) {
                response = new String(replyBuffer).substring(0, read);
            }
            System.out.println("Response from player for SetMute:-\n"+ response);
            os.flush();
		    os.close();
		    is.close();
        } catch (Exception e1) {
            System.out.println("\nSetMute Msg Error exception....");
        } 
        System.out.println("\n================= SetMute ============================\n");
	}

	// play next video in the list
	public void playNextVideo() {
		playingIndex ++;
		if(playingIndex == itemCount){
			playingIndex = 0;
		} if(playingIndex != itemCount){
			videoView.stopPlayback();
			playButton.setImageResource(R.drawable.btn_play);
			videoView.setBackgroundDrawable(backgroundDrawable);
			currentDurationLabel.setText(durationText);
			currentDurationLabel.setText("00:00 / ");
			seekBar.setProgress(0);
			playbackCompleted = 0;
			// select next video on queue
			String nextItem = gridPaths[playingIndex];
			mediaPath = nextItem;
			showVideoThumbnail(context, nextItem);
			videoView.setVideoPath(mediaPath);
		} 
	}		
	
	public void setVolume(Socket socket, int state) {
			        String header = null;
			        String body = null;
			                body="<?"+ "xml version=\"1.0\"?>\r\n<SOAP-ENV:Envelope" 
			                	+" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
				             +" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" 
				             +"<SOAP-ENV:Body><m:SetVolume xmlns:m=\"urn:schemas-upnp-org"+
				             ":service:RenderingControl:1\"><InstanceID xmlns:dt=\"urn:s"+
				             "chemas-microsoft-com:datatypes\" dt:dt=\"ui4\">"+
				             0+"</InstanceID><Channel xmlns:dt=\"urn:schemas-microsoft-co"+
				             "m:datatypes\" dt:dt=\"string\">"+
				             "Master"+"</Channel><DesiredVolume xmlns:dt=\"urn:schemas-mi"+
				             "crosoft-com:datatypes\" dt:dt=\"ui2\">"+
				             state+"</DesiredVolume></m:SetVolume></SOAP-ENV:Body></SOAP-ENV:Envelope>\r\n";
								
				header= "POST "+MainActivity.dlnaDevice.renderingControlLink+" HTTP/1.1\r\nCache-Control: "
				+ "no-cache\r\nConnection: Close\r\nPragma: no-cache\r\nContent-Type: text/xml; char"
				+ "set=\"utf-8\"\r\n"+
				"User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.76"
				+ "00.16385 DLNADOC/1.50\r\n"+
				"SOAPAction: \"urn:schemas-upnp-org:service:RenderingControl:1#SetVolume\"\r\n"+
				"Content-Length: "+body.length()+"\r\n"+
				"Host: "+ MainActivity.dlnaDevice.ip + ":" + MainActivity.dlnaDevice.port + "\r\n"+
				"\r\n";
				
			            try {
			            	
OutputStream os = socket.getOutputStream();
InputStream is = socket.getInputStream();
byte[] replyBuffer   = new byte[5000];

byte[] headerBytes = header.getBytes("UTF-8");
os.write(headerBytes, 0, headerBytes.length);

byte[] bodyBytes = body.getBytes("UTF-8");

			os.write(bodyBytes, 0, bodyBytes.length);

int read = is.read(replyBuffer);


String response = null;
if ( read != -1 ) {

	response = new String(replyBuffer).substring(0, read);
}
			        				os.flush();
			        				os.close();
			        				is.close();
			            } catch (Exception e1) {
			            	System.out.println("\nSetVolume Msg Error exception....");
			            } 
			       
	}


	public Bitmap makeBorderedBitmap(Bitmap inputBitmap, float borderWidthInDp,int squareColor) {
		// Convert the border width from dp to pixels for this screen
		int borderWidthInPx = (int)(borderWidthInDp*context.getResources().getDisplayMetrics().density);

		Bitmap outputBitmap = Bitmap.createScaledBitmap(inputBitmap, iconSize - 2*borderWidthInPx, iconSize - 2*borderWidthInPx, false);

		// The border must be scaled
		Bitmap squareBitmap = Bitmap.createBitmap(outputBitmap.getWidth() + 2 * borderWidthInPx, outputBitmap.getHeight() + 2 * borderWidthInPx,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(squareBitmap);
		// DRAWING A BORDER

		final Paint paint = new Paint();
		paint.setColor(squareColor);
		paint.setStyle(Paint.Style.STROKE); // The type of fill that the paint will use when creating the shape.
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
	 * stopCommand as the body. Errors are only logged.
	 */
	void sendStopRequest(Socket clientSocket) {
		stopRequestBody = stopCommand;
		String msgBuffer = "POST " + MainActivity.dlnaDevice.avTransportLink
				+ " HTTP/1.1\r\n"
				+ "Cache-Control: no-cache\r\n"
				+ "Connection: Close\r\n"
				+ "Pragma: no-cache\r\n"
				+ "Content-Type: text/xml; charset=\"utf-8\"\r\n"
				+ "User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n"
				+ "SOAPAction: \"urn:schemas-upnp-org:service:AVTransport:1#Stop\"\r\n"
				+ "Content-Length: " + stopRequestBody.length() + "\r\n"
				+ "Host: " + MainActivity.dlnaDevice.ip + ":" + MainActivity.dlnaDevice.port
				+ "\r\n\r\n";
		try {
			OutputStream out = clientSocket.getOutputStream();
			InputStream in = clientSocket.getInputStream();
			byte[] buffer = new byte[1000];
			byte[] msgBytes = msgBuffer.getBytes("UTF-8");
			out.write(msgBytes, 0, msgBytes.length);

			msgBytes = stopRequestBody.getBytes("UTF-8");
			out.write(msgBytes, 0, msgBytes.length);
			int bytesRead = in.read(buffer);
			if (bytesRead != -1) {
				String clientSoapResponse = new String(buffer);
				clientSoapResponse = clientSoapResponse.substring(0, bytesRead);
			}
			out.flush();
			out.close();
			in.close();
		} catch (Exception e) {
			System.out.println("\nPlay Msg Error exception....");
		}
	}

	/**
	 * Loads the media folder at once when write access is granted; otherwise the answer to the
	 * request comes back with permissionRequestCode.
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
						permissionRequestCode);
			}
		} else{
			loadMediaFolder(folderPath);
		}
	}

	// METHOD FOR SHOWING DELETE CONFIRM DIALOG BOX
	public void showConfirmDialog(String msg, final int doWhat, final Context dialogContext,String title) {
		final Dialog dialog = new Dialog(dialogContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.yes_no_dlg);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		Display display = ((WindowManager) dialogContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = display.getWidth() - 100;
		dialog.getWindow().setAttributes(lp);

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		final Button cancelbtn = (Button) dialog.findViewById(R.id.cancelbtn);
		Button savebtn = (Button) dialog.findViewById(R.id.savebtn);
		TextView faq = (TextView) dialog.findViewById(R.id.faq);
		faq.setText(title);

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
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								Uri.fromFile(new File(paths[k])));
						sendBroadcast(intent);
					}

					// Empty the list and drop the highlight before the reload, as on a tab switch
					itemCount = 0;
					selectedIndex = -1;
					resetViews();
					mediaListLoaded =0;

					if(mediaCursor!=null)
						mediaCursor.close();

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
	 * setupAudioPlayer runs first so the player can take a new data source. prepare is synchronous,
	 * and a failure is only logged; the panel and volume display are still updated.
	 */
	public void playAudio(Context context,String soundPath){
		setupAudioPlayer();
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

		playbackCompleted = 0;
		controlsHidden = 0;
		audioSeekBar.setProgress(0);
		audioSeekBar.setMax(100);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Get maximum music stream volume
		phoneMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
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

	public void playVideo(Context context,final String videoPath){
		bindViews();
		mediaPath = videoPath;
		mediaNameLabel=(TextView) findViewById(R.id.mediaName);
		TextView currentLevelTextView=(TextView) findViewById(R.id.volumeLevelText);
		ImageButton volumeButton=(ImageButton) findViewById( R.id.volumeBtn);

		showVideoThumbnail(context,mediaPath);

		MediaController videoController = new MediaController(context);
		videoView.setMediaController(null);// IF NOT WRITTEN THEN CONTROLLERS GET VISIBLE ON VIEW
		// OF VIDEO
		videoView.setVideoPath(videoPath);
		playbackCompleted = 0;
		controlsHidden = 0;
		seekBar.setProgress(0);
		seekBar.setMax(100);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Get maximum music stream volume
		phoneMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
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
					Socket transportSocket = new Socket(MainActivity.dlnaDevice.ip,
							Integer.parseInt(MainActivity.dlnaDevice.port));
					transportSocket.setSoTimeout(socketTimeout);
					playerState = getTransportInfo(transportSocket);
					transportSocket.close();

					if(playerState!=null){
						uiHandler.post(
								new Runnable() {
									public void run() {
										if(playerState.equals("playing")){
											playButton.setImageResource(R.drawable.btn_pause);
										    }else if(playerState.equals("paused_playback")){
										    	playButton.setImageResource(R.drawable.btn_play);
										    }else if(playerState.equals("stopped")){
												playButton.setImageResource(R.drawable.btn_play);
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
						
								if(playerState.equals("playing")){
									Socket positionSocket = new Socket(MainActivity.dlnaDevice.ip,
											Integer.parseInt(MainActivity.dlnaDevice.port));
									positionSocket.setSoTimeout(socketTimeout);
									positionReply = getPositionInfo(positionSocket);
									positionSocket.close();

									if(positionReply!=null){
										uiHandler.post(
												new Runnable() {
													public void run() {
														if(animationStarted==0){
															animationStarted=1;
															loadingSpinner.setAnimation(null);
															loadingSpinner.setVisibility(View.INVISIBLE);
															if(currentTab==3){
																if(cdImage!=null){
																	AnimationUtils animUtil = new AnimationUtils();
																	Animation rotateClockwise = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise);
																	cdImage.startAnimation(rotateClockwise);
																}
															}
														}
														if(!seekBar.isPressed()){
															// positionReply holds "position#duration"; each part is
															// H:MM:SS.
															positionInfo = positionReply.split("#");
															updateTimes(positionInfo[0], positionInfo[1]);
															String currLevelToShow = seekAllowed+"";
															if(currLevelToShow.equals("0")){
																warningText.setVisibility(View.GONE);
																seekLevelText.setVisibility(View.VISIBLE);
																String [] positionParts = positionInfo[0].split(":");
																if(Integer.parseInt(positionParts[0])==0){
																	seekLevelText.setText(positionParts[1]+":"+positionParts[2]);
																}else{
																	seekLevelText.setText(positionInfo[0]);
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
				if(connectedFlag==1){
					startPositionPolling(1000);
				}else{
					System.out.println("!!!!!!! positionTransportThread Stopped !!!!!!");
				}
			}
			
		};
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
	        // will run in parallel
	        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	    } else {
		// will run sequentially
	    	asyncTask.execute((Void[]) null);
	    }
	}



	@Override
	public void onBackPressed() {

		if(selectionMode==1){//WHILE MULTIPLE IS ENABLED
			resetViews();
		} else if(bottomLayout.getVisibility()==View.GONE){//show the layout containing all textviews,thumbview,etc. -when it is GONE while playing 
			adLoader.loadNativeAd(requestCode,  hostActivity, appContext);

			if(videoPlayerPanel.getVisibility()==View.VISIBLE){//back pressed on video player
				if (MainActivity.dlnaDevice.port.equals("phoneMode")) {
					if(videoView!=null){
						handler.removeCallbacks(videoProgressTask);
						if (videoView.isPlaying()) {
							videoView.stopPlayback();
							videoView = null;
						}
					}
					if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						orientationMode = 0;
					}
				}else if (!MainActivity.dlnaDevice.port.equals("phoneMode")) {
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
				videoPlayerPanel.setVisibility(View.GONE);
			}else if(audioPlayerPanel.getVisibility()==View.VISIBLE){//back pressed on audio player
				cdImage.setAnimation(null);
				cdImage.setVisibility(View.INVISIBLE);

				if (MainActivity.dlnaDevice.port.equals("phoneMode")) {
					if(mediaPlayer!=null){
						handler.removeCallbacks(audioProgressTask);
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
						mediaPlayer.reset();
						mediaPlayer.release();
					}
				}else if (!MainActivity.dlnaDevice.port.equals("phoneMode")) {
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
				audioPlayerPanel.setVisibility(View.GONE);
			}
		} else {
			super.onBackPressed();
			if(mediaCursor!=null)
				mediaCursor.close();
			
			if(currentTab==1){
			if(connectionMode==2){//connecting fresh
				// The stop goes out only when playerRequestBusy is 0.
				if(playerRequestBusy==0)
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

	public static class AppState {
		public static int volumeBarDragging;
	}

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
		audioTotalView = (TextView) findViewById(R.id.songTotalDurationLabel1);
		audioElapsedView = (TextView) findViewById(R.id.songCurrentDurationLabel1);
		audioVolumePanel = (LinearLayout)findViewById(R.id.vbar1);
		audioVolumeBar = (VerticalSeekBar)findViewById(R.id.VerticalSeekBar1);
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
				mediaPlayer.stop();
				mediaPlayer.reset();
				// Completion leaves playbackCompleted at 1 unless a mode below reloads a track. Every
				// path that loads a track sets it back to 0.
				playbackCompleted = 1;
				audioElapsedView.setText(durationText);
				audioElapsedView.setText("00:00 / ");
				audioSeekBar.setProgress(0);

				int audioQueueShufflePrefValue= Integer.parseInt(audioQueueShufflePref.getString("audioQueueShufflePref", "1"));
				System.out.println("audioQueueShuffleVal:"+audioQueueShufflePrefValue);
				switch(audioQueueShufflePrefValue){
					case 1:
						//do nothing
						break;
					case 2:
						//repeat single song
						playbackCompleted = 0;
						try {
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
						if(playingIndex==(itemCount-1)   ){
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
				if(audioVolumePanel.getVisibility()==View.GONE){
					audioVolumePanel.setVisibility(View.VISIBLE);
					audioVolumePanel.bringToFront();

					//Get volume level
					int currentVolume = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					// set the volume slider to the current level
					float vol =(float) currentVolume / phoneMaxVolume * 100;
					int sliderPosition = Math.round(vol);
					audioVolumeBar.setProgressAndThumb(sliderPosition);
					audioVolumePanelTimer = new HideBarTimer(4000,1000);
					audioVolumePanelTimer.start();
				}else if(audioVolumePanel.getVisibility()==View.VISIBLE){
					audioVolumePanel.setVisibility(View.GONE);
					if(audioVolumePanelTimer!=null)audioVolumePanelTimer.cancel();
				}
			}});

		audioVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {	
				// Maps slider progress 0–100 onto the stream range 0..phoneMaxVolume. For example,
				// phoneMaxVolume 15 at progress 50 gives 7.5, which rounds to 8.
				float vol =  (progress * phoneMaxVolume) / 100.0f ;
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
				if (seekBar.isPressed()) {		
					int totalDuration = (int) duration;
					int seekPosition =  (totalDuration * seekBar.getProgress()) / 100;
					mediaPlayer.seekTo(seekPosition);		
					mainHandler.post(new Runnable() {				
						@Override
						public void run() {
							currentPosition = formatPlayerPosition(mediaPlayer);
							if(currentPosition <= duration){
								audioElapsedView.setText(positionText + " / ");
								audioSeekBar.setProgress(currentProgress);
							}					
						}
					});	
				}	
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {			
				handler.removeCallbacks(audioProgressTask);
				cdImage.setAnimation(null);

			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {		
				int totalDuration = (int) duration;
				int seekPosition =  (totalDuration * seekBar.getProgress()) / 100;
				mediaPlayer.seekTo( seekPosition);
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

				int newPosition;
				long time = duration - currentPosition;
				if (time > seekStep) {
					newPosition = (int)(currentPosition + seekStep);
				} else {
					newPosition = (int)(duration - 2000);
				}
				mediaPlayer.seekTo( newPosition);
			}
		});

		backwardBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int newPosition;
				// check if the current position is past one seek step
				if(currentPosition > seekStep){
					// step back
					newPosition = (int)(currentPosition - seekStep);
				}else{
					// backward to starting position
					newPosition = 0;
				}
				// seek to the new position of track
				mediaPlayer.seekTo( newPosition);
			}
		});


		previousBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playingIndex--;
				if(playingIndex==-1) playingIndex = itemCount-1;
				if(playingIndex!=-1){
					audioPlayButton.setImageResource(R.drawable.btn_play);
					cdImage.setAnimation(null);
					mediaPlayer.stop();
					mediaPlayer.reset();
					audioElapsedView.setText(durationText);
					audioElapsedView.setText("00:00 / ");
					audioSeekBar.setProgress(0);

					playbackCompleted = 0;
					try {
						mediaPath =  gridPaths[playingIndex];	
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
				audioQueueShufflePrefEditor.putString("audioQueueShufflePref", audioQueueShufflePrefValue+"");
				audioQueueShufflePrefEditor.commit();
			}
		});

	}

	/*********************** CALLBACKS ************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_media_layout);
		hostActivity = this;
		appContext = this;
		adLoader = new AdController();
		context = this;

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferencesEditor = preferences.edit();

		int statusBarColor=0;

		if ( MainActivity.appState.themeSetting!=null) {
			// Themes "1"/"2" and "3"–"5" pick the status bar colour. A null or other value leaves
			// statusBarColor at 0, which is a transparent status bar.
			if ( MainActivity.appState.themeSetting.equals("1") ||  MainActivity.appState.themeSetting.equals("2")) {
				statusBarColor=Color.parseColor("#008577");
			} else if ( MainActivity.appState.themeSetting.equals("3") ||  MainActivity.appState.themeSetting.equals("4") ||  MainActivity.appState.themeSetting.equals("5")) {
				statusBarColor=Color.parseColor("#1C1C1C");
			}

		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();

			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(statusBarColor);
		}

		float scale = context.getResources().getDisplayMetrics().density;


		//vibration settings
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		loadPlayStopCommands();
		enableWifi();


		//Layout for long click function buttons
		selectionPanel = (RelativeLayout) findViewById(R.id.longClickFunctionGrid);
		//Layout for media tabs
		mediaTabsLayout = (LinearLayout) findViewById(R.id.mediaTabs);

		//Layout for media tabs 
		mediaTabsBars = (LinearLayout) findViewById(R.id.mediaTabsBars);

		//DLNA tabs and settings
		restoreDlnaSettings();

		DisplayMetrics m = context.getResources().getDisplayMetrics();
		int widthPixels = m.widthPixels;
		int heightPixels = m.heightPixels;
		iconSize = (widthPixels/3)-((int)(2.1*scale));


		//Layout for media tabs
		actionButton = (ImageButton)findViewById(R.id.transbtn);
		browseButton = (ImageButton)findViewById(R.id.devicesbtn);
		defaultArtwork = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);			
		defaultArtwork = Bitmap.createScaledBitmap(defaultArtwork, iconSize, iconSize, false);

		//Layout for mediaContentLayout
		bottomLayout = (LinearLayout) findViewById(R.id.mediaContentLayout);
		//Two Layouts for audio and video players
		videoPlayerPanel = (RelativeLayout) findViewById(R.id.videoPlayerLayout);	
		audioPlayerPanel = (RelativeLayout) findViewById(R.id.audioPlayerLayout);	
		AppState.volumeBarDragging = 0;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {						
			pendingMediaPath = bundle.getString("path");
		}

		thumbnailCache = new HashMap<String,Bitmap>() ; 

		gridView = (GridView)findViewById(R.id.grid);
		Display display = getWindowManager().getDefaultDisplay();			
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);	
		int numColumns = 0;
		// Wider screens get an extra column
		if(metrics.widthPixels<=1800)
			numColumns =4;
		else numColumns = 5;		

		gridView.setNumColumns(numColumns);
		itemCount = 0;
		mediaAdapter = new MediaAdapter(R.layout.dlna_item_grid, R.drawable.folder);
		gridView.setAdapter(mediaAdapter);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			requestStoragePermission();
		} else {
			loadMediaFolder(pendingMediaPath);
		}

		initViews();

		if (getConnectionMode() != 0 && !isFinishing()) {
			loadAdIfTipSeen();
		} else if (!isFinishing()) {
			enableWifiAsync();
		}
		showDeviceTipOnce();

		uiHandler = new Handler(Looper.getMainLooper());

		MainActivity.appState.shakeState=0;
		MainActivity.appState.refreshPending=0;	
	}


	//Add global controls
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		getMenuInflater().inflate(R.menu.main, menu);	
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MainActivity.handleOptionsItem(item, this) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		Log.d("KAKA",
				"-----------> VoiceHelp: onDestroy() -------------->");
		if (sensorManager!=null) {
			sensorManager.unregisterListener(shakeDetector);
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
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
		int shakingOnOff = Integer.valueOf(MainActivity.appState.shakingOnOff = preferences.getString("shaking_on_off", "NULL"));
		if (shakingOnOff == 1 && MainActivity.appState.shakeState == 0) {
			MainActivity.appState.shakeState = 1;
			initShakeDetector();
			sensorManager.registerListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		}	
		if(MainActivity.appState.refreshPending==1){
			MainActivity.appState.refreshPending=0;
			syncMainActivity();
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
	
		public void loadAudioMimeTypes() {
			String[] mimetypes=("3adp:adpcm#au:basic#snd:basic#mid:midi#midi:midi#kar:midi#rmi:midi#m4a:mp4#mp4a:mp4#mpga:mpeg#mp2:mpeg#mp2a:mpeg#mp3:"
					+ "mpeg#m2a:mpeg#m3a:mpeg#oga:ogg#ogg:ogg#spx:ogg#s3m:s3m#uva:vnd.dece.audio#uvva:vnd.dece.audio#dra:vnd.dra#dts:vnd.dts#"
					+ "dtshd:vnd.dts.hd#rip:vnd.rip#weba:webm#aac:x-aac#aif:x-aiff#aiff:x-aiff#aifc:x-aiff#caf:x-caf#flac:x-flac#mka:x-matroska#"
					+ "m3u:x-mpegurl#wax:x-ms-wax#wma:x-ms-wma#ram:x-pn-realaudio#ra:x-pn-realaudio#rmp:x-pn-realaudio-plugin#wav:x-wav#xm:xm").split("#");
			
			if(audioMimeTypes==null) {
				audioMimeTypes=new HashMap<String, String>();
				for(int j=0; j<mimetypes.length; j++) {
					String extension=mimetypes[j].substring(0, mimetypes[j].indexOf(":"));
					String subtype=mimetypes[j].substring(mimetypes[j].indexOf(":")+1, mimetypes[j].length());
					audioMimeTypes.put(extension, "audio/"+subtype);
				}
			}
		}
	
	    public void initRendererAudioViews(String clipURL) {
	    	playButton=(ImageButton)findViewById(R.id.btnPlay1);
	    	volumeButton=(ImageButton)findViewById(R.id.volumeBtn1);
	    	volumeLevelText=(TextView)findViewById(R.id.volumeLevelText1);
	    	ImageButton fastForwardBtn=(ImageButton)findViewById(R.id.btnForward1);
	    	ImageButton rewindBtn=(ImageButton)findViewById(R.id.btnBackward1);
			ImageButton previousBtn=(ImageButton)findViewById(R.id.btnPrevious1);
			ImageButton nextBtn=(ImageButton)findViewById(R.id.btnNext1);
	    	seekLevelText=(TextView)findViewById(R.id.seekLevelText1);
	    	warningText=(TextView)findViewById(R.id.warningText1);
	    	cdImage=(ImageView)findViewById(R.id.running_cd);
	    	cdImage.setVisibility(View.VISIBLE);
	    	totalDurationLabel=(TextView)findViewById(R.id.songTotalDurationLabel1);
	    	currentDurationLabel=(TextView)findViewById(R.id.songCurrentDurationLabel1);
	    	volumePanel=(LinearLayout)findViewById(R.id.vbar1);
	    	volumeBar=(VerticalSeekBar)findViewById(R.id.VerticalSeekBar1);
	    	seekBar=(SeekBar)findViewById(R.id.seekbar1);
	    	
			sendVolumeCommand(2, null, 0); connectedFlag=1;
	    	startPositionPolling(0);

	    	playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						sendSignal(1,null,0);
					} catch(Exception e) {
						System.out.println("Play failed...");
					}
				}
			});
	    	
	    	cdImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						sendSignal(1,null,0);
					} catch(Exception e) {
						System.out.println("Play failed...");
					}
				}
			});
	    	
	    	fastForwardBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try { 
						// Seeking by button is only sent when seekAllowed is 1. Otherwise the
						// warning shows for 1 s in place of the seek level.
						if(seekAllowed==1) sendSignal(4,"00:02:00",1);
						else {
							seekLevelText.setVisibility(View.GONE);
							warningText.setVisibility(TextView.VISIBLE);							
							CountDownTimer timer=new WarningHideTimer(1000, 1000);
							timer.cancel(); timer.start();
						}
					} catch(Exception e) {
						System.out.println("seek backward failed...");
					}
				}
			});
	    	
	    	rewindBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try { 
						if(seekAllowed==1) sendSignal(4,"00:01:00",2);
						else {
							seekLevelText.setVisibility(View.GONE);
							warningText.setVisibility(TextView.VISIBLE);							
							CountDownTimer timer=new WarningHideTimer(1000, 1000);
							timer.cancel(); timer.start();
						}
					} catch(Exception e) {
						System.out.println("seek forward failed...");
					}
				}
			});
	    	
			previousBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						CountDownTimer timer;
						if(clipChangeAllowed==1) {
							clipChangeAllowed=0; 
							CountDownTimer ctimer=new ClipSwitchTimer(3000, 1000);
							ctimer.start();
							
							 String timePosition=positionInfo[0]; int seconds=0;
							  int colonIndex = timePosition.lastIndexOf(":");
							  if (colonIndex != -1) seconds=Integer.parseInt(timePosition.substring(colonIndex+1, timePosition.length()));
	
							  // only switch once the current clip has played a few seconds, or when stopped
							  if((!playerState.equals("transitioning") && seconds>=3) || playerState.equals("stopped")) {
									clickedPosition = clickedPosition-1;
									if(clickedPosition!=-1) {
										highlightItem(clickedPosition);									
										if(outputStream!=null) outputStream.close(); closeSockets();
										cdImage.setAnimation(null);
										cdImage.setVisibility(View.VISIBLE);
										seekBar.setProgress(0); 
										currentDurationLabel.setText("00:00 / ");
										totalDurationLabel.setText("00:00");
										connectRenderer(gridPaths[clickedPosition]);
									}
									else {
										System.out.println("!!! Invalid clip !!!");
										clickedPosition=0;
									}
									return;
							  }
							  else {
								  clipChangeAllowed=1; ctimer.cancel();
								  seekLevelText.setVisibility(View.GONE);
								  warningText.setVisibility(TextView.VISIBLE);
								  timer=new WarningHideTimer(2000, 1000);
							  }
						}
						else {
							seekLevelText.setVisibility(View.GONE);
							warningText.setVisibility(TextView.VISIBLE);							
							timer=new WarningHideTimer(2000, 1000);
						}
						timer.cancel(); timer.start();
					} catch(Exception e) {
						System.out.println("previous clip failed...");
					}
				}
			});
	    	  
			nextBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						CountDownTimer timer;
						if(clipChangeAllowed==1) {
							clipChangeAllowed=0; 
							CountDownTimer ctimer=new ClipSwitchTimer(3000, 1000);
							ctimer.start();
							
							 String timePosition=positionInfo[0]; int seconds=0;
							  int colonIndex = timePosition.lastIndexOf(":");
							  if (colonIndex != -1) seconds=Integer.parseInt(timePosition.substring(colonIndex+1, timePosition.length()));
	
							  // only switch once the current clip has played a few seconds, or when stopped
							  if((!playerState.equals("transitioning") && seconds>=3) || playerState.equals("stopped")) {
								  // Past the last clip the index is clamped to
								  // gridPaths.length-1 and nothing is played.
								  clickedPosition = clickedPosition+1;
								  if(clickedPosition<gridPaths.length) {
									  highlightItem(clickedPosition);									
									  if(outputStream!=null) outputStream.close(); closeSockets();
									  cdImage.setAnimation(null);
									  cdImage.setVisibility(View.VISIBLE);
									  seekBar.setProgress(0); 
									  currentDurationLabel.setText("00:00 / ");
									  totalDurationLabel.setText("00:00");
									  connectRenderer(gridPaths[clickedPosition]);
								  }
								  else {
									  System.out.println("!!! Invalid clip !!!");
									  clickedPosition=gridPaths.length-1;
								  }
								  return;
							  }
							  else {
								  clipChangeAllowed=1; ctimer.cancel();
								  seekLevelText.setVisibility(View.GONE);
								  warningText.setVisibility(TextView.VISIBLE);
								  timer=new WarningHideTimer(2000, 1000);
							  }
						}
						else {
							seekLevelText.setVisibility(View.GONE);
							warningText.setVisibility(TextView.VISIBLE);							
							timer=new WarningHideTimer(2000, 1000);
						}
						timer.cancel(); timer.start();
					} catch(Exception e) {
						System.out.println("next clip failed...");
					}
				}
			});
	    	
	    	volumeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening the panel brings it in front and sends volume command 2. Hiding it
					// also cancels volumePanelTimer.
					if(volumePanel.getVisibility()==LinearLayout.GONE) {
						volumePanel.setVisibility(LinearLayout.VISIBLE); 
						volumePanel.bringToFront();
						sendVolumeCommand(2, null, 0); 
					}
					else if(volumePanel.getVisibility()==LinearLayout.VISIBLE) {
						volumePanel.setVisibility(LinearLayout.GONE); 
						if(volumePanelTimer!=null) volumePanelTimer.cancel();
					}
				}
			});
	    	
	    	volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					sendVolumeCommand(3, null, 0);
				}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					progressPercent=progress;
					// Progress is taken as a percent of tvMaxVolume. For example, tvMaxVolume 30 at
					// progress 50 gives 15.
					targetTvVolume=Math.round(tvMaxVolume*progress/100.0f);
					volumeLevelText.setText(""+targetTvVolume);		
					if(targetTvVolume==0) { 
						volumeButton.setImageResource(R.drawable.mute_white);
						volumeLevelText.setTextColor(Color.parseColor("#ff0000"));
					}
					else {
						volumeButton.setImageResource(R.drawable.volume_white);
						volumeLevelText.setTextColor(Color.parseColor("#2090ea"));
					}
				}
			});
	    	
	    	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStartTrackingTouch(SeekBar seekBar) {
					seekLevelText.setVisibility(View.VISIBLE);
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
					seekLevelText.setVisibility(View.GONE);
					int progress=seekBar.getProgress();

					   int realProgressTime=(int) durationMs*progress/100;
					   long seconds=realProgressTime/1000%60;
					   long minutes=realProgressTime/60000%60;
					   long hours=realProgressTime/3600000%24;
					   String progressTime=String.format("%02d:%02d:%02d",hours,minutes,seconds);
					   sendSignal(4,progressTime,0);
				}
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					if(seekBar.isPressed()) {
						  int realProgressTime=(int) durationMs*progress/100;
						  long seconds=realProgressTime/1000%60;
						  long minutes=realProgressTime/60000%60;
						  long hours=realProgressTime/3600000%24;
						  String progressTime=String.format("%02d:%02d:%02d",hours,minutes,seconds);
						 
						  // drop the hours part when it is zero
						  String[] timeParts=progressTime.split(":");
						  if(Integer.parseInt(timeParts[0])==0) {
							  seekLevelText.setText(timeParts[1]+":"+timeParts[2]);
						  }
						  else seekLevelText.setText(progressTime);
					}
				}
		    });
	    }
	    
	    public void loadVideoMimeTypes() {
	    	String[] mimetypes=("3gp:3gpp#3g2:3gpp2#h261:h261#h263:h263#h264:h264#jpgv:jpeg#jpm:jpm#jpgm:jpm#mj2:mj2#mjp2:mj2#mp4:mp4#mp4v:mp4#mpg4:mp4#mpeg:mpeg#mpg:mpeg#"
				+ "mpe:mpeg#m1v:mpeg#m2v:mpeg#ogv:ogg#qt:quicktime#mov:quicktime#uvh:vnd.dece.hd#uvvh:vnd.dece.hd#uvm:vnd.dece.mobile#uvvm:vnd.dece.mobile#"
				+ "uvp:vnd.dece.pd#uvvp:vnd.dece.pd#uvs:vnd.dece.sd#uvvs:vnd.dece.sd#uvv:vnd.dece.video#uvvv:vnd.dece.video#dvb:vnd.dvb.file#fvt:vnd.fvt#"
				+ "mxu:vnd.mpegurl#m4u:vnd.mpegurl#pyv:vnd.ms-playready.media.pyv#uvu:vnd.uvvu.mp4#uvvu:vnd.uvvu.mp4#viv:vnd.vivo#webm:webm#f4v:x-f4v#"
				+ "fli:x-fli#flv:x-flv#m4v:x-m4v#mkv:x-matroska#mk3d:x-matroska#mks:x-matroska#mng:x-mng#asf:x-ms-asf#asx:x-ms-asf#vob:x-ms-vob#wm:x-ms-wm#"
				+ "wmv:x-ms-wmv#wmx:x-ms-wmx#wvx:x-ms-wvx#avi:x-msvideo#movie:x-sgi-movie#smv:x-smv#" 
				+ "3gp2:3gpp2#3gpp:3gpp#asr:x-ms-asf#dif:x-dv#dv:x-dv#IVF:x-ivf#lsf:x-la-asf#lsx:x-la-asf#m2t:vnd.dlna.mpeg-tts#m2ts:vnd.dlna.mpeg-tts#mod:mpeg#"
				+ "mp2:mpeg#mp2v:mpeg#mpa:mpeg#mpv2:mpeg#mqv:quicktime#mts:vnd.dlna.mpeg-tts#nsc:x-ms-asf#ts:vnd.dlna.mpeg-tts#tts:vnd.dlna.mpeg-tts#vbk:mpeg#wmp:x-ms-wmp#").split("#");
	    	
			if(videoMimeTypes==null) {
				videoMimeTypes=new HashMap<String, String>();
				for(int j=0; j<mimetypes.length; j++) {
					String extension=mimetypes[j].substring(0, mimetypes[j].indexOf(":"));
					String subtype=mimetypes[j].substring(mimetypes[j].indexOf(":")+1, mimetypes[j].length());
					videoMimeTypes.put(extension, "video/"+subtype);
				}
			}
		}
 
		public class ClipSwitchTimer extends CountDownTimer {
			  public ClipSwitchTimer(long millisInFuture, long countDownInterval) {
						super(millisInFuture, countDownInterval);	        
			  }
			  @Override
			  public void onFinish() {
			   	  clipChangeAllowed=1;
			  }

			  @Override
			  public void onTick(long millisUntilFinished) {
			      
			  }
		}
		
		public class WarningHideTimer extends CountDownTimer {
			  public WarningHideTimer(long millisInFuture, long countDownInterval) {
					super(millisInFuture, countDownInterval);	        
			  }

			  @Override
			  public void onFinish() {
				  warningText.setVisibility(View.GONE);
			  }

			  @Override
			  public void onTick(long millisUntilFinished) {
			      
			  }
		}

	public void initRendererVideoViews(String mediaName) {
		LinearLayout playerFooter = (LinearLayout) findViewById(R.id.player_footer_bg);
		RelativeLayout upperVideoPanel = (RelativeLayout) findViewById(R.id.upperVideoPanel);
		upperVideoPanel.setVisibility(View.VISIBLE);
		upperVideoPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down_slow));

		playerFooter.setVisibility(View.VISIBLE);
		playerFooter.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_up_slow));

		volumeLevelText = (TextView) findViewById(R.id.volumeLevelText);
		Button saveImageBtn = (Button) findViewById(R.id.savebtn);
		playButton = (ImageButton) findViewById(R.id.btnPlay);
		volumeButton = (ImageButton) findViewById(R.id.volumeBtn);
		seekLevelText = (TextView) findViewById(R.id.seekLevelText);
		warningText = (TextView) findViewById(R.id.warningText);
		ImageButton btnOrientation = (ImageButton) findViewById(R.id.orientBtn);
		TextView titleText = (TextView) findViewById(R.id.mediaName);

		ImageButton forwardBtn = (ImageButton) findViewById(R.id.btnForward);
		ImageButton backwardBtn = (ImageButton) findViewById(R.id.btnBackward);
		ImageButton nextBtn = (ImageButton) findViewById(R.id.btnNext);
		ImageButton previousBtn = (ImageButton) findViewById(R.id.btnPrevious);
		totalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
		currentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		videoView = (VideoView) findViewById(R.id.video_player_view);
		volumeBar = (VerticalSeekBar) findViewById(R.id.VerticalSeekBar);
		volumePanel = (LinearLayout) findViewById(R.id.vbar);

		// Sends volume opcode 2, the same call made when the volume bar opens, before position
		// polling starts with connectedFlag set.
		sendVolumeCommand(2, null, 0);
		connectedFlag = 1;
		startPositionPolling(0);

		// OnClick event to play
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					sendSignal(1, null, 0);
				} catch (Exception e) {
				}
			}
		});

		forwardBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Relative seeking is allowed only when seekAllowed is 1. Otherwise the
					// warning is flashed for 1 s.
					if (seekAllowed == 1) {
						sendSignal(4, "00:03:00", 1);
					} else {
						seekLevelText.setVisibility(View.GONE);
						warningText.setVisibility(View.VISIBLE);
						CountDownTimer warningTimer = new WarningHideTimer(1000, 1000);
						warningTimer.cancel();
						warningTimer.start();
					}
				} catch (Exception e) {
					System.out.println("GetTransportInfo failed...");
				}

			}
		});
		backwardBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (seekAllowed == 1) {
						sendSignal(4, "00:02:00", 2);
					} else {
						seekLevelText.setVisibility(View.GONE);
						warningText.setVisibility(View.VISIBLE);
						CountDownTimer warningTimer = new WarningHideTimer(1000, 1000);
						warningTimer.cancel();
						warningTimer.start();
					}
				} catch (Exception e) {
					System.out.println("GetPositionInfo failed...");
				}
			}
		});

		previousBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (clipChangeAllowed == 1) {
						clipChangeAllowed = 0;
						CountDownTimer timer = new ClipSwitchTimer(3000, 1000);
						timer.start();

						// seconds part of the current playback position
						String timePosition = positionInfo[0];
						int colonIndex = timePosition.lastIndexOf(":");
						int seconds = 0;
						if (colonIndex != -1)
							seconds = Integer.parseInt(timePosition.substring(colonIndex + 1, timePosition.length()));

						if (playerState.equals("transitioning") || seconds < 3) {

							if (!playerState.equals("stopped")) {
								clipChangeAllowed = 1;
								timer.cancel();
								seekLevelText.setVisibility(View.GONE);
								warningText.setVisibility(View.VISIBLE);
								CountDownTimer warningTimer = new WarningHideTimer(2000, 1000);
								warningTimer.cancel();
								warningTimer.start();
								return;
							}

						}

						clickedPosition--;
						if (clickedPosition != -1) {
							highlightItem(clickedPosition);
							if(outputStream!=null) outputStream.close();
							closeSockets();
							seekBar.setProgress(0);
							currentDurationLabel.setText("00:00" + " / ");
							totalDurationLabel.setText("00:00");
							connectRenderer(gridPaths[clickedPosition]);
							Bitmap thumbnail;
							thumbnail = ThumbnailUtils.createVideoThumbnail(gridPaths[clickedPosition], MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
							background = new BitmapDrawable(thumbnail);
							videoThumbnail.setImageDrawable(background);
						} else
							clickedPosition = 0;

					} else {
						seekLevelText.setVisibility(View.GONE);
						warningText.setVisibility(View.VISIBLE);
						CountDownTimer warningTimer = new WarningHideTimer(2000, 1000);
						warningTimer.cancel();
						warningTimer.start();
						return;
					}
				} catch (Exception e) {
					System.out.println("previous clip failed...");
				}

			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (clipChangeAllowed == 1) {
						clipChangeAllowed = 0;
						CountDownTimer timer = new ClipSwitchTimer(3000, 1000);

						timer.start();

						// seconds part of the current playback position
						String timePosition = positionInfo[0];
						int colonIndex = timePosition.lastIndexOf(":");
						int seconds = 0;
						if (colonIndex != -1)
							seconds = Integer.parseInt(timePosition.substring(colonIndex + 1, timePosition.length()));

						if (playerState.equals("transitioning") || seconds < 3) {

							if (!playerState.equals("stopped")) {
								clipChangeAllowed = 1;
								timer.cancel();
								seekLevelText.setVisibility(View.GONE);
								warningText.setVisibility(View.VISIBLE);
								CountDownTimer warningTimer = new WarningHideTimer(2000, 1000);
								warningTimer.cancel();
								warningTimer.start();
								return;
							}

						}

						clickedPosition++;
						if (clickedPosition < gridPaths.length) {
							highlightItem(clickedPosition);
							if(outputStream!=null) outputStream.close();
							closeSockets();
							seekBar.setProgress(0);
							currentDurationLabel.setText("00:00" + " / ");
							totalDurationLabel.setText("00:00");
							connectRenderer(gridPaths[clickedPosition]);
							Bitmap thumbnail;
							thumbnail = ThumbnailUtils.createVideoThumbnail(gridPaths[clickedPosition], MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
							background = new BitmapDrawable(thumbnail);
							videoThumbnail.setImageDrawable(background);
						} else
							clickedPosition = gridPaths.length - 1;

					} else {
						seekLevelText.setVisibility(View.GONE);
						warningText.setVisibility(View.VISIBLE);
						CountDownTimer warningTimer = new WarningHideTimer(2000, 1000);
						warningTimer.cancel();
						warningTimer.start();
						return;
					}
				} catch (Exception e) {
					System.out.println("next clip failed...");
				}

			}
		});

		volumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (volumePanel.getVisibility() == View.GONE) {
					volumePanel.setVisibility(View.VISIBLE);
					volumePanel.bringToFront();
					sendVolumeCommand(2, null, 0);
				} else if (volumePanel.getVisibility() == View.VISIBLE) {
					volumePanel.setVisibility(View.GONE);
					if (volumePanelTimer != null) {
						volumePanelTimer.cancel();
					}

				}
			}
		});

		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				sendVolumeCommand(3, null, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				progressPercent = progress;
				// Maps the 0-100 bar onto 0..tvMaxVolume, rounding half up. For example, a max of
				// 15 at progress 50 gives 7.5, which becomes 8.
				tvVolume = Math.round(tvMaxVolume * progress / 100.0f);
				volumeLevelText.setText("" + tvVolume);
				if (tvVolume == 0) {
					volumeButton.setImageResource(R.drawable.mute_white);
					volumeLevelText.setTextColor(Color.parseColor("#ff0000"));
				} else {
					volumeButton.setImageResource(R.drawable.volume_white);
					volumeLevelText.setTextColor(Color.parseColor("#2090ea"));
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (seekBar.isPressed()) {
					// The cast binds to durationMs before the multiply, and the result is read
					// as milliseconds. For example, 120000 at progress 50 gives 60000, shown as
					// "01:00".
					int seekProgress = ((int) durationMs * progress) / (100);

					long sec = (seekProgress / 1000) % 60;
					long min = (seekProgress / (60 * 1000)) % 60;
					long hr = (seekProgress / (60 * 60 * 1000)) % 24;
					final String progressTime = String.format("%02d:%02d:%02d", hr, min, sec);
					String timeParts[] = progressTime.split(":");

					if (Integer.parseInt(timeParts[0]) == 0) {
						seekLevelText.setText(timeParts[1] + ":" + timeParts[2]);
					} else {
						seekLevelText.setText(progressTime);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekLevelText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekLevelText.setVisibility(View.GONE);
				int seekProgress = ((int) durationMs * seekBar.getProgress()) / (100);

				long sec = (seekProgress / 1000) % 60;
				long min = (seekProgress / (60 * 1000)) % 60;
				long hr = (seekProgress / (60 * 60 * 1000)) % 24;
				final String progressTime = String.format("%02d:%02d:%02d", hr, min, sec);
				sendSignal(4, progressTime, 0);

			}
		});

	}

	// ----- IMAGE PROGRESS DIALOG ---- //

	public void showProgressDialog(Context contextSelected) {

		loadingDialog = new Dialog(contextSelected, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.transparent_progress_dialog);
		loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		previewImage = (ImageView) loadingDialog.findViewById(R.id.currentImageBitmap);
		imageNameText = (TextView) loadingDialog.findViewById(R.id.currentImageName);
		previewImage.startAnimation(AnimationUtils.loadAnimation(contextSelected, R.anim.rotate));

		loadingDialog.show();

	}

	/**
	 * selectedPaths holds entries joined as "path;path;". selectedFlags must already be
	 * allocated by enterSelectionMode, and clickedPosition must be below itemCount.
	 */
	public void toggleSelection(String path, int clickedPosition) {

		if (!selectedPaths.contains(path)) {
			selectedFlags[clickedPosition] = true;
			selectedCount++;
			selectedPaths += path + ";";
		} else {
			selectedFlags[clickedPosition] = false;
			selectedCount--;
			// String.replace removes every occurrence of "path;", not just the first.
			selectedPaths = selectedPaths.replace(path + ";", "");
		}
		selectedCountLabel.setText(selectedCount + "  Items selected");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mediaAdapter.notifyDataSetChanged();
			}
		});

	}

	public void enterSelectionMode(int clickedPosition) {

		// A new array clears all flags, so the array length always equals itemCount as of
		// this call.
		selectedFlags = new boolean[itemCount];
		selectedFlags[clickedPosition] = true;
		selectedCount++;
		mediaTabsBars.setBackgroundColor(Color.parseColor("#404040"));
		selectedCountLabel.setText(selectedCount + "  Items selected");
		selectionMode = 1;
		if (currentTab == 1) {
			browseButton.setVisibility(View.GONE);
			cancelSelectButton.setVisibility(View.VISIBLE);
		}
		selectedPaths += gridPaths[clickedPosition] + ";";

		mediaTabsLayout.setVisibility(View.GONE);
		selectionPanel.setVisibility(View.VISIBLE);
		CheckBox allSelectBox = (CheckBox) findViewById(R.id.allSelectCheckBox);
		allSelectBox.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_slow_right1));

		TextView selectedCountView = (TextView) findViewById(R.id.selectedCount);
		selectedCountView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_out_fast));

		ImageButton dlnaLongClick = (ImageButton) findViewById(R.id.dlnaLongClick);
		dlnaLongClick.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_out_fast));

		ImageButton shareLongClick = (ImageButton) findViewById(R.id.shareLongClick);
		shareLongClick.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_out_fast));

		ImageButton deleteLongClick = (ImageButton) findViewById(R.id.deleteLongClick);
		deleteLongClick.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_out_fast));

		imagesTabBar.setVisibility(View.INVISIBLE);
		videoTabBar.setVisibility(View.INVISIBLE);
		audioTabBar.setVisibility(View.INVISIBLE);
		// selectedIndex -1 means nothing is pending. Otherwise cachedBitmap is stored back into the
		// shared cache under that clip's path.
		if (selectedIndex != -1)
			thumbnailCache.put(gridPaths[selectedIndex], cachedBitmap);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mediaAdapter.notifyDataSetChanged();
			}
		});

	}	

    public void bindViews()
	{					
    	final LinearLayout footerLayout = (LinearLayout) findViewById(R.id.player_footer_bg);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);		
		final SharedPreferences.Editor editor = settings.edit();
		
		final TextView volumeLevelText = (TextView) findViewById(R.id.volumeLevelText);
		
		Button savebtn = (Button) findViewById(R.id.savebtn);
		
		playButton  = (ImageButton) findViewById(R.id.btnPlay);				
		final ImageButton volumeBtn	= (ImageButton)findViewById(R.id.volumeBtn);				
		final ImageButton orientBtn= (ImageButton)findViewById(R.id.orientBtn);
		final RelativeLayout upperVideoPanel = (RelativeLayout) findViewById(R.id.upperVideoPanel);
		final TextView mediaName = (TextView)findViewById(R.id.mediaName);				
		ImageButton forwardBtn = (ImageButton) findViewById(R.id.btnForward);
		ImageButton rewindBtn = (ImageButton) findViewById(R.id.btnBackward);
		ImageButton nextBtn = (ImageButton) findViewById(R.id.btnNext);
		ImageButton previousBtn = (ImageButton) findViewById(R.id.btnPrevious);
		
		final ImageButton queueShuffleBtn = (ImageButton) findViewById(R.id.queueShuffleBtn);		
		totalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
    	currentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);         
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
		videoView = (VideoView) findViewById(R.id.video_player_view);
		volumeBar = (VerticalSeekBar)findViewById(R.id.VerticalSeekBar);
		volumePanel=(LinearLayout) findViewById(R.id.vbar);
		
		videoView.setOnTouchListener(new View.OnTouchListener() 
	    {	    	
	    	@Override
	        public boolean onTouch(View v, MotionEvent event) 
	    	{
	    		switch(event.getAction()) 
	    		{ 
	    			case MotionEvent.ACTION_DOWN: 
	        		{
	    				if( controlsHidden==0 )
	    				{
	    					controlsHidden=1;
	    					footerLayout.setVisibility(RelativeLayout.INVISIBLE);
	    					upperVideoPanel.setVisibility(RelativeLayout.INVISIBLE);
	    					if(volumePanel.getVisibility()==RelativeLayout.VISIBLE)
	    						volumePanel.setVisibility(RelativeLayout.INVISIBLE);
	    				}
	    				else if( controlsHidden==1 )
	    				{
	    					controlsHidden=0;
	    					footerLayout.setVisibility(RelativeLayout.VISIBLE);	    					
	    					footerLayout.startAnimation(new AnimationUtils().loadAnimation(context, R.anim.slide_up_slow));
	    					upperVideoPanel.setVisibility(RelativeLayout.VISIBLE);
	    					upperVideoPanel.startAnimation(new AnimationUtils().loadAnimation(context, R.anim.slide_down_slow));
	    				}	    				
	    			}
	    		} 
			    return true; 
	    	}
	    }); 
	    
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
		{			
			@Override
			public void onPrepared(MediaPlayer mp) 
			{	
				if(videoView!=null)
				{
					videoView.setBackgroundDrawable(null);
					
					if(footerLayout.getVisibility()==View.INVISIBLE)
					{
						footerLayout.setVisibility(View.VISIBLE);
						mediaName.setVisibility(View.VISIBLE);
						volumeBtn.setVisibility(View.VISIBLE);
					}
					
					videoView.start();
					playButton.setImageResource(R.drawable.btn_pause);
					updateVideoDuration(videoView);
					scheduleUpdate(1);
					upperVideoPanel.bringToFront();
				}
			}
		});
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{			
			@Override
			public void onCompletion(MediaPlayer mp) 
			{											
				playbackCompleted=1;			
				videoView.stopPlayback();
				playButton.setImageResource(R.drawable.btn_play);
				videoView.setBackgroundDrawable(backgroundDrawable);
				currentDurationLabel.setText(durationText);					
				currentDurationLabel.setText("00:00 / ");
				seekBar.setProgress(0);
				
				final String videoQueueShufflePref = settings.getString("videoQueueShufflePref", "1");															
				int videoQueueShuffleVal = Integer.parseInt(videoQueueShufflePref);
				
				System.out.println("videoQueueShuffleVal:"+videoQueueShuffleVal);
				
				switch(videoQueueShuffleVal)
				{
					default:
					case 1://default
					{												
						// do nothing																		
					}
					break;
					
					case 2://repeat single
					{																																	
						playbackCompleted=0;
						videoView.setVideoPath(mediaPath);						
					}
					break;
					
					case 3://list repeat off					
					{
						if(playingIndex == itemCount-1)
						{
							return;
						}
					}
					//no break here

					case 4://list repeat on will continue here..
					{
						playNextVideo();
					}
					break;
				}
			}
		});
		
		orientBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{				
				if(orientationMode==0)
				{
					orientationMode=1;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else if(orientationMode==1)
				{
					orientationMode=0;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});
		
		volumeBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{	
			
				if(volumePanel.getVisibility()==LinearLayout.GONE)
				{
					volumePanel.setVisibility(LinearLayout.VISIBLE);
					volumePanel.bringToFront();
					
					int actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					// Current volume as a percentage of the maximum
					int volumePercentage = Math.round(((float) actualVolume / phoneMaxVolume) * 100);
					volumeBar.setProgressAndThumb(volumePercentage);
				
					volumePanelTimer=new ControlsTimer(4000, 1000);		
					volumePanelTimer.start();					
				}
				else if(volumePanel.getVisibility()==LinearLayout.VISIBLE)
				{
					volumePanel.setVisibility(LinearLayout.GONE);
					
					if(volumePanelTimer!=null)
						volumePanelTimer.cancel();
				}				
				
			}
		});
		
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{				
			}
						

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromTouch) 
			{
				int newVolume = Math.round(phoneMaxVolume * progress / 100.0f);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
				volumeLevelText.setText(""+newVolume);
				
				if(newVolume==0)
				{
					volumeBtn.setImageResource(R.drawable.mute_white);
					volumeLevelText.setTextColor(Color.parseColor("#ff0000"));
				}
				else
				{
					volumeBtn.setImageResource(R.drawable.volume_white);
					volumeLevelText.setTextColor(Color.parseColor("#2090ea"));
				}
			}
		});		
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				int seekPosition = (int) duration * seekBar.getProgress() / 100;
				videoView.seekTo(seekPosition);
				scheduleUpdate(1);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				handler.removeCallbacks(videoProgressTask);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, final int progress,	boolean fromTouch) 
			{
				if (seekBar.isPressed()) 
				{
					final int newCurrentPosition = (int) duration * seekBar.getProgress() / 100;					
					videoView.seekTo(newCurrentPosition);
					mainHandler.post(new Runnable() 
					{						
						@Override
						public void run() 
						{
							currentPosition = formatVideoPosition(videoView);									
							currentDurationLabel.setText(positionText+" / ");
							seekBar.setProgress(progress);
						}
					});					
				}
			}
		});
		
		playButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{				
				// Three states: playing pauses; paused resumes; finished (playbackCompleted 1) reloads
				// the file, and onPrepared then starts it.
				if (videoView.isPlaying()) 
				{								
					playButton.setImageResource(R.drawable.btn_play); // Play
					videoView.pause();
				}
				else if (playbackCompleted!=1) 
				{				
					playButton.setImageResource(R.drawable.btn_pause); // Pause
					videoView.start(); // Resume the paused video
					scheduleUpdate(1);					
				} 
				else if (playbackCompleted==1)
				{				
					playbackCompleted=0;							    				 	
					videoView.setVideoPath(mediaPath);					
				}
			}
		});

		// Event Click for Forward Button		
		forwardBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				int newPosition;
				if (duration - currentPosition > seekStep)
				{
					newPosition = (int) (currentPosition + seekStep);
				} 
				else 
				{ // Seek to near the end of the video
					newPosition = (int) (duration - 2000);
				}
				// Forward the video to the computed position
				videoView.seekTo(newPosition);
			}
		});

		// Event Click for Backward Button		
		rewindBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				int newPosition;
				// Go Backward only if the currentPosition is > seekStep
				if (currentPosition > seekStep) 
				{
					newPosition = (int) (currentPosition - seekStep);
				} 
				else 
				{// Put to start point of file if currentPosition <= seekStep
					newPosition = 0;
				}
				videoView.seekTo(newPosition);
			}
		});	
		

		// Event Click for Previous Button		
		previousBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				playingIndex--;
			    if (playingIndex == -1) 
			    {
			    	playingIndex=itemCount-1;			    			    	
			    }

			    // With an empty list the wrap leaves playingIndex at -1, and this check skips
			    // loading.
			    if (playingIndex != -1) {
			    	videoView.stopPlayback();
					playButton.setImageResource(R.drawable.btn_play);
					videoView.setBackgroundDrawable(backgroundDrawable);
					currentDurationLabel.setText(durationText);					
					currentDurationLabel.setText("00:00 / ");
					seekBar.setProgress(0);	
							
					playbackCompleted=0;															
					mediaPath= gridPaths[playingIndex];
					showVideoThumbnail(context,mediaPath);						
					videoView.setVideoPath(mediaPath);	  
			    }
			}
		});
		
		nextBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				playNextVideo();
			}
		});

		final ImageButton shuffleBtn = queueShuffleBtn;
		shuffleBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{						

				final String videoQueueShufflePref = settings.getString("videoQueueShufflePref", "1");															
				int videoQueueShuffleVal = Integer.parseInt(videoQueueShufflePref);
								
				videoQueueShuffleVal++;
				if (videoQueueShuffleVal==5)
				{
					videoQueueShuffleVal=1;
				}
													
				if(videoQueueShuffleVal==1)
				{
					shuffleBtn.setImageResource(R.drawable.default_icon); // default
					Toast.makeText(context, getResources().getString(R.string.suffle1), Toast.LENGTH_LONG).show();				
				}
				else if(videoQueueShuffleVal==2)
				{
					shuffleBtn.setImageResource(R.drawable.single_repeat); //single repeat
					Toast.makeText(context, getResources().getString(R.string.suffle2), Toast.LENGTH_LONG).show();				
				}
				else if(videoQueueShuffleVal==3)
				{
					shuffleBtn.setImageResource(R.drawable.list_repeat_off); // list repeat off
					Toast.makeText(context, getResources().getString(R.string.suffle3), Toast.LENGTH_LONG).show();				
				}
				else if(videoQueueShuffleVal==4)
				{
					shuffleBtn.setImageResource(R.drawable.list_repeat_on); //list repeat on
					Toast.makeText(context, getResources().getString(R.string.suffle4), Toast.LENGTH_LONG).show();				
				}				

				editor.putString("videoQueueShufflePref",""+videoQueueShuffleVal);
				editor.commit();
			}
		});
	}
		
	public void sendAlbumArt(InputStream in, OutputStream out) 
	{	

		int fileSize = 0;			
		
		if (imageBytes != null)
		{
			fileSize = imageBytes.length;
		}
		else	
		{
			System.out.println("Sending AlbumArt is failed...");
			return;
		}
						
		int counter = 0;
		
		while (true)
		{
			int remaining = fileSize - counter;
			try 
			{
				if (remaining >= 2048) 
				{
					out.write(imageBytes,counter, 2048);
					counter += 2048;
				} 
				else 
				{
					out.write(imageBytes, counter, remaining);
					out.flush();					
					in.close();
					return;
				}
			} 
			catch (Exception e) 
			{
				try 
				{
					if (out != null) 
						out.flush();					
					in.close();
				} 
				catch (IOException e1) 
				{
					e1.printStackTrace();
				}
				return;
			} 
		}
	}
	
    public void selectAll()
    {  
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() 
    	{        		

	 		@Override
	        protected void onPreExecute()
	        {    		
	        }
	 		
	        @Override
	        protected Void doInBackground(Void... params) 
	        {  
	     		selectedCount = itemCount;	    
	     		
	     		for(int i=0; i<itemCount; i++)
	     		{
	     			selectedFlags[i]=true;	     			
	     			selectedPaths+= gridPaths[i]+";";	     			
	     		}	  
	     		   
	     		runOnUiThread(new Runnable() 
			    {
					public void run() 
					{	
						mediaAdapter.notifyDataSetChanged();
					}
				});
	     		
	            return null;
	        }
	        
	        @Override
	        protected void onPostExecute(Void result) 
	        {    
	        	if (!ShareMedia.this.isFinishing())
				{    
	    			selectedCountLabel.setText(selectedCount+"  Items selected");

	    			previewImage.setAnimation(null);
	        		loadingDialog.dismiss();
	        	}
	        }
		};
			        
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)		       
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		else
			task.execute((Void[]) null);			
    }
    
    //======================================================================
    
    class ListItemHolder {

        ImageView icon, thumb, badge;
        TextView label;
        int position;
    }
    
    /**
     * Loads thumbnails only for grid rows that became visible since the last call. prevFirst and
     * prevLast hold the previous first and last visible positions and must be updated only after
     * the branches below have read them.
     */
    public void updateVisibleRange() {

 	    firstVisible= gridView.getFirstVisiblePosition();
	    int lastVisiblePosition = gridView.getLastVisiblePosition();
	    currentLastVisible=lastVisiblePosition;
	    
	    if (firstVisible> prevFirst) {
	    	// swipe up

	        if (firstVisible < prevLast) {
	        	
	    		for (int i=prevFirst;i<firstVisible;i++) {
	    			String path = "";
	    			try {path= gridPaths[i];} catch (Exception e) {}
	    			//remove cached thumbnail for image that scrolled offscreen. if within range it will be loaded later.
					thumbnailCache.remove(path);
	    		}
	        	// grid view within range of existing view 
	        	loadStart=prevLast+1;
	        	endIndex=currentLastVisible;
	            loadMediaFolder("hello");
	            
	    	}  else {
	        	// grid view out of range of existing view 
	        	
                Map<String, Bitmap> oldCache = thumbnailCache;
                if (oldCache != null) {
                    oldCache.clear();
                }
                thumbnailCache = new HashMap<String, Bitmap>();
	            
	    		loadStart = firstVisible;
	    		endIndex = currentLastVisible;
	            loadMediaFolder("hello");
	        }
	    } else if (firstVisible < prevFirst) {
	    	// swipe down
	    	
            if (lastVisiblePosition > prevFirst) {
		    	for (int i = lastVisiblePosition+1; i <= prevLast; i++) {
		    		String path = "";
	    			try {path= gridPaths[i];} catch (Exception e) {}
	    			//remove cached thumbnail for image that scrolled offscreen. if within range it will be loaded later.
					thumbnailCache.remove(path);
	    		}

            	loadStart = firstVisible;

            	endIndex = prevFirst-1;
                loadMediaFolder("hello");

            } else {
                Map<String, Bitmap> oldCache = thumbnailCache;
                if (oldCache != null) {
                    oldCache.clear();
                }
                thumbnailCache = new HashMap<String, Bitmap>();
            	loadStart = firstVisible;
            	endIndex = currentLastVisible;
                loadMediaFolder("hello");
	        }

	    } else if (firstVisible == prevFirst) {

	    	if (firstVisible == prevFirst) {

	    		if ( lastVisiblePosition > prevLast ) {

		    		loadStart = prevLast+1;
	            	endIndex = currentLastVisible;
	            	loadMediaFolder("hello");
	    		}
	    	} else if ( lastVisiblePosition == prevLast ) {

	    		if ( lastVisiblePosition > prevLast ) {
	    			loadStart = firstVisible;
	    			endIndex = prevFirst-1;
	    			loadMediaFolder("hello");
	    		}
	    	} else if ( firstVisible == 0 ) {

                    Map<String, Bitmap> oldCache = thumbnailCache;
                    if (oldCache != null) {
                        oldCache.clear();
                    }
                    thumbnailCache = new HashMap<String, Bitmap>();
		            
	            	loadStart = firstVisible;
	            	endIndex = currentLastVisible;
		            System.out.println("7 --->");
	            	loadMediaFolder("hello");
	    	}

	    }
	    
	    prevFirst = firstVisible;
	    prevLast = currentLastVisible;

	}

    public void sendFileRange(File mediaFile, OutputStream os, long start, long end, long dataToWrite) {
    	
    	if (dataToWrite==0) {
    		return;
    	}
    	
        byte[] buffer = new byte[2048];
        
        int bytesRead;

        try {
			dataFile = new RandomAccessFile(mediaFile.toString(),"r");

			dataFile.seek(start);
			
	 		long currentFilePointer = dataFile.getFilePointer();

			int totalBytesRead=0;
			
        	while ((bytesRead = dataFile.read(buffer, 0, 2048)) > 0) {

                try {

                   os.write(buffer, 0, bytesRead);
                    
                   totalBytesRead+=bytesRead;

					if (totalBytesRead < end) {
						continue;
					}
                   
                } catch ( SocketException se ) {
                }

                break;
             }
         
            os.flush();
            dataFile.close();
	 		return;
	 		
		} catch (IOException e) {

        	System.out.println("\n**** Send FILE DATA ERROR ***\n");
            try {
	            os.flush();
	            dataFile.close();
            	} catch (Exception e1) {
                	System.out.println("\n**** Send FILE DATA ERROR ***\n");
                }
 			e.printStackTrace();
 		       
		}

    }

	@SuppressLint("NewApi")
	public void sendToPlayer(final String mediaPath, final int action){
		
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {  

	        @Override  
	        protected Void doInBackground(Void... params) {
	        
	        	playerRequestBusy =1;
	        	Socket socket = null;
	            try{
	            	
	            	if (action == 1) {
	            		
    	            	if (connectionMode!=0) {
    	            		if (connectionMode==2) {
    	            			phoneIp = getWifiIpAddress();
    	            		} else if (connectionMode==1) {
    	            			phoneIp = getLocalIpAddress();
    	            		}
    	            	}

    	            	
    	            	socket = new Socket(MainActivity.dlnaDevice.ip, Integer.parseInt(MainActivity.dlnaDevice.port));
    					socket.setSoTimeout(socketTimeout);
    					sendStopRequest(socket);
				    	socket.close();
				    	
    					animationStarted=0;
				    	
    					socket = new Socket(MainActivity.dlnaDevice.ip, Integer.parseInt(MainActivity.dlnaDevice.port));
    					socket.setSoTimeout(socketTimeout);
				    	int sendResult = sendMedia(socket, mediaPath);
				    	socket.close();

				    	if (sendResult == 1) {
					    	
	    					socket = new Socket(MainActivity.dlnaDevice.ip, Integer.parseInt(MainActivity.dlnaDevice.port));
    						socket.setSoTimeout(socketTimeout);
					    	sendPlayRequest(socket);
					    	socket.close();
	    					
				    	} // end if sendResult	    				

	            	} else if (action == 2) {

	            		// send stop
    	            	socket = new Socket(MainActivity.dlnaDevice.ip, Integer.parseInt(MainActivity.dlnaDevice.port));
    					socket.setSoTimeout(socketTimeout);
    					sendStopRequest(socket);
				    	socket.close();
    	
	            	} // end if action	            	
	            	
	            } catch (Exception e) {
	            	System.out.println("sendMsgToPlayer Connection Error..."+socket);
	            	connectedFlag=0;
	            	closeSockets();
	            	connectFailed=1;
	            	
	            }	            
	            	
				return null;
			}

			@Override
			protected void onPostExecute(Void x) {
	        	playerRequestBusy =0;
			}

        };  

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        }  else {
        	task.execute((Void[])null);
        }  

	}
	
    public void togglePlayPause(ImageButton button) {
    	
		if (mediaPlayer.isPlaying()) {
			button.setImageResource(R.drawable.btn_play);
			mediaPlayer.pause();
        	cdImage.setAnimation(null);
			
		} else {		
			
			
			// playbackCompleted 1 means a new source is pending. That branch resets the flag, then sets
			// the data source and prepares the player.
			if (playbackCompleted != 1) {

				button.setImageResource(R.drawable.btn_pause);

				mediaPlayer.start();

	        	cdImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise));
	        	
			    scheduleUpdate(2);
				
			} else {


				playbackCompleted=0;
				
				try {
					mediaPlayer.setDataSource(mediaPath);
			        mediaPlayer.prepare();
				} catch (Exception ex) {
					System.out.println("Play error...");
					ex.printStackTrace();
				}

	        	cdImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise));
				
			}
		}

    }

	public void streamFile(File mediaFile, InputStream is, OutputStream os)
        {
            byte[] buffer = new byte[2048];

            BufferedInputStream bufferedInputStream;

            int bytesRead;

	            try {
	            	
	            	FileInputStream fileStream = new FileInputStream(mediaFile);
	            	// With pngConverted nonzero, the stored bufferedStream carries on from its
	            	// current position instead of starting at the beginning of the file.
	            	bufferedInputStream = (pngConverted==0 ) ? new BufferedInputStream(fileStream) : bufferedStream;
	            	
	            	   while ((bytesRead = bufferedInputStream.read(buffer, 0, 2048)) > 0) {
	                        try {
	                           os.write(buffer, 0, bytesRead);
	                        } catch ( SocketException se ) {
	                          //loop, check for the exception again
	                        }

	                     }
	                   
	                    os.flush();
	                    fileStream.close();
	                    bufferedInputStream.close();
	                    is.close();

	            } catch (IOException e) {
	                e.printStackTrace();
	            }            

        }

	public void animateDisc(final int mode, final Context context) {

		// mode = 1 : show the disc with a slide-in, then continue with mode 2
		// mode = 2 : start the rotation animation

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {  

 	       @Override
	        protected void onPreExecute() {
	        }  

	        @Override  
	        protected Void doInBackground(Void... params) {

	        try {
	        	if (mode == 1) {
	           	Thread.sleep(110);
	        	}else if (mode == 2) {
	           	Thread.sleep(700); 
	        	}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

				return null;
			}

			@Override
			protected void onPostExecute(Void x) {
				
	        	if (mode == 1) {
	        		cdImage.setVisibility(View.VISIBLE);
		        	cdImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_slow_right));
		        	animateDisc(2, context);
		        } else if (mode == 2) {
		        	cdImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise));
	        	}

			}
			
        };  

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        }  else {
        	task.execute((Void[])null);
        }  

				
	}
    
    @SuppressLint("NewApi")
	public void showTrackInfo(final Context context, final String path, String title, String albumName, String artist, String genre, final byte[] img){  
	    
	    ImageView albumArtView = (ImageView) findViewById(R.id.albumArt);
	    TextView titleView = (TextView) findViewById(R.id.title);
	    TextView albumView = (TextView) findViewById(R.id.album);
	    TextView artistView = (TextView) findViewById(R.id.artist);
	    TextView genreView = (TextView) findViewById(R.id.genre);
	    TextView mediaNameView=(TextView) findViewById(R.id.mediaName1);
	    mediaNameView.setSelected(true);
	    

	    try {
	    	
	    	albumBitmap = BitmapFactory.decodeByteArray(img, 0, img.length);

		    albumBitmap = Bitmap.createScaledBitmap(albumBitmap, 700, 700, false);
	    	
	    	
		    } catch (Exception ex) {
		    	
		    	
		    }			
		    
		    albumArtView.setImageBitmap(albumBitmap);
	    	
	    titleView.setText(title);
	    albumView.setText(albumName);
	    artistView.setText(artist);
	    genreView.setText(genre);
		String fileName = (path.lastIndexOf("/")!=-1) ? path.substring(path.lastIndexOf("/")+1, path.length()) : path;
	    mediaNameView.setText(fileName);

	}

	public int checkNetwork(Context callerContext) {
		
	    NetworkHelper helper = new NetworkHelper(callerContext);
		
	    connectionMode=helper.getWifiOrMobileState();
 		
	    if (connectionMode==0) {
	    	connectionMode= helper.getActiveConnectionType();
	    }

	    int detectedMode=connectionMode;
	    
 				
 			MainActivity mainActivity = new MainActivity();
 			if (connectionMode==0) {
 	 			mainActivity.showPopup(callerContext, callerContext.getResources().getString(R.string.noInternetTitle),
 	 					callerContext.getResources().getString(R.string.noInternet1),0);
 	           	Toast toast = Toast.makeText(context,getResources().getString(R.string.noTvDiscoveryWarning)+"\n", Toast.LENGTH_SHORT);
 	           	toast.show();
 			}
 			if (connectionMode==1) {
 	           	Toast toast = Toast.makeText(context,getResources().getString(R.string.noTvDiscoveryWarning)+"\n", Toast.LENGTH_SHORT);
 	           	toast.show();

 			}
 				
 		return detectedMode;
 	}
    
    public void updateTimes(String currentDuration, String totalDuration){

    	String timeString = currentDuration;
    	long time=0;
		String[] array = timeString.split(":");
	        
		if (array.length == 3) {

			int h = Integer.parseInt(array[0]);
	        int m = Integer.parseInt(array[1]);
	        int s = 0;
	        try {
	        s = Integer.parseInt(array[2]);
	        } catch (Exception ex) {
	        	
	        }

	        time = h * 60 * 60000 + m * 60000 + s * 1000;
	          
	          if (h == 0) {
	        	  timeString = String.format("%02d", m) +":"+ String.format("%02d", s);
	          }  else {
	        	  timeString = String.format("%02d", h) +":"+ String.format("%02d", m) +":"+ String.format("%02d", s);
	          }
			
		  }  else if (array.length == 2) {
		        int m = Integer.parseInt(array[0]);
		        int s = Integer.parseInt(array[1]);
		         
		        time = m * 60000 + s * 1000;

		        timeString = String.format("%02d", m) +":"+ String.format("%02d", s);	        	
		        
		  }  else if (array.length == 1) {
		        int s = Integer.parseInt(array[0]);
		         
		        time = s * 1000;

		        timeString = "00:" + String.format("%02d", s);    
		        
		  }  else {
		        timeString = null;
		  }
	     
		String[] totalParts = totalDuration.split(":");
		String totalTimeString = null;
		        
		if (totalParts.length == 3) {
			int h = Integer.parseInt(totalParts[0]);
	        int m = Integer.parseInt(totalParts[1]);
	        int s = Integer.parseInt(totalParts[2]);
	        
	        totalTimeString = (h==0) ? String.format("%02d", m) +":"+ String.format("%02d", s) 
	        		:
	        		String.format("%02d", h) + ":" + String.format("%02d", m)+ ":" + String.format("%02d", s);
	        
	        durationMs = h * 60 * 60000 + 60000 * m + s * 1000;
	        
        } else if (totalParts.length == 2) {
    		int m = Integer.parseInt(totalParts[0]);
	        int s = Integer.parseInt(totalParts[1]);

	        durationMs =  60000 * m + s * 1000;
		    totalTimeString = String.format("%02d", m) + ":"  + String.format("%02d", s);
	        		        	
	    } else if (totalParts.length == 1 ) {
	        int s = Integer.parseInt(totalParts[0]);
	        durationMs =  s * 1000;
		    totalTimeString = "00:" + String.format("%02d", s);
	    }
		        
        currentDurationLabel.setText(timeString+" / ");
		totalDurationLabel.setText(totalTimeString);
	   
	    progressPercent=Math.round(((float)time / durationMs)*100);
	    
	    seekBar.setProgress(progressPercent);
	    

    }
    
    public int getConnectionMode (){
    	
    	
        final NetworkHelper helper = new NetworkHelper(context);
        
        int connectionMode = helper.getWifiOrMobileState();
        
        if (connectionMode==0) {
        	connectionMode= helper.getActiveConnectionType();
        }
 
        return connectionMode;
    	
    }	

    public void initShakeDetector() {

    	sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    	shakeDetector = new ShakeDetector();
    	shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

    		@Override
    		public void onShake() {
    			// ignore further shakes until the reset timer expires
    			if (shakeBusy == 0) {
    				shakeBusy = 1;
    				new ShakeResetTimer(1000, 1000).start();
    				shakeTotal++;
    				togglePlayback();
    			}
    		}
    	});
    }

    public class ShakeResetTimer extends CountDownTimer {
    	
	 	public ShakeResetTimer(long startTime, long interval) {
	 		super(startTime, interval);
	 	}
	
	 	@Override
	 	public void onFinish() {
	 		shakeBusy = 0;
    		System.out.println("shakeTimerFlag EXPIRED...");
	 	} 
	
	 	@Override
	    public void onTick(long millisUntilFinished) {
	    }
   }

    /**
     * Static, so it relies on hostActivity, adLoader and appContext being set before it starts.
     */
    public static class RefreshTimer extends CountDownTimer {

	 	public RefreshTimer(long startTime, long interval) {
	 		super(startTime, interval);
	 	}

	 	@Override
	 	public void onFinish() {

     		if (!hostActivity.isFinishing()) {
    			Log.d("KAKA","Dhing: >>>>>>> VoiceHelp onFinish: Native Refresh Timer cancelled>>>>>>>>>>>>>");    
    	    	adLoader.loadNativeAd(requestCode, hostActivity, appContext);
     		}
	 	} 

	 	@Override
	    public void onTick(long millisUntilFinished) {
       		Log.d("KAKA","Dhing: VoiceHelp Native Refresh Timer: "+(millisUntilFinished/1000 + 1));

           	if (hostActivity.isFinishing()) {
				Log.d("KAKA", ">>>>>>> MainActivity Stopped: Native Refresh Timer cancelled");
				CountDownTimer refreshTimer = MainActivity.appState.shareMediaTimer;
				if (refreshTimer != null) {
					refreshTimer.cancel();
					MainActivity.appState.shareMediaTimer = null;
				}
			}

    	}
    }

    public class MediaAdapter extends BaseAdapter {

        int resource;
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public MediaAdapter(int resource, int dataType) {

            this.resource = resource;

        }

        @Override
        public int getCount() {
            return itemCount;

        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ListItemHolder viewHolder;
            if (view == null) {


                viewHolder = new ListItemHolder();
                view = inflater.inflate(resource, null);
                viewHolder.thumb = (ImageView) view.findViewById(R.id.thumbImage);
                viewHolder.icon = (ImageView) view.findViewById(R.id.selection);
                viewHolder.badge = (ImageView) view.findViewById(R.id.vidPlay);
                viewHolder.label = (TextView) view.findViewById(R.id.audioSongName);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ListItemHolder) view.getTag();
            }

            viewHolder.thumb.setId(position);

            // When gridPaths is set, it must hold at least itemCount entries. getView indexes it
            // by position with no bounds check.
            if (gridPaths != null) {
                Bitmap scaledBitmap = thumbnailCache.get(gridPaths[position]);
                if (scaledBitmap != null) {
                    viewHolder.thumb.setImageBitmap(scaledBitmap);
                    if (currentTab == 2) { // Display video badge only when needed
                        viewHolder.badge.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.thumb.setImageBitmap(defaultArtwork); // Provide default for quick turnaround

                }

                // Display file name
                if (currentTab == 3) {
                    String title = gridPaths[position];
                    title = (title.lastIndexOf("/") != -1) ? title.substring(title.lastIndexOf("/") + 1, title.length()) : title;
                    viewHolder.label.setText(title);
                    viewHolder.label.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.thumb.setImageBitmap(defaultArtwork); // Provide default for quick turnaround
            }

            if (selectionMode == 1) {

                viewHolder.icon.setVisibility(View.VISIBLE);
                if (selectedFlags[position]) {
                    viewHolder.icon.setImageResource(R.drawable.selected);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.not_selected);
                }
            } else {
                viewHolder.icon.setVisibility(View.GONE);
            }

            view.setBackgroundColor(Color.parseColor("#000000"));
            viewHolder.position = position;
            return view;


        }
    }

    // Handles media file processing and the countdown between items
    public class PollTimer extends CountDownTimer {
        public PollTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Each finished countdown handles one item and chains a new PollTimer for the next, so the
         * slideshow only advances while connectFailed stays 0. The success path returns early and
         * leaves slideShowDialog open until the list ends or a connection fails.
         */
        public void onFinish() {
            if (slideIndex < selectedPathArray.length) // Keep polling?
            {
                slideCountText.setText("" + (slideIndex + 1));

                // Only the first item sets the bitmap here, with a slide-in. Later items just
                // record currentImagePath and start slideAnimation.
                if (slideIndex == 0) {
                    Bitmap scaledBitmap = thumbnailCache.get(selectedPathArray[slideIndex]);

                    if (scaledBitmap == null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(selectedPathArray[slideIndex]);
                        scaledBitmap = ThumbnailUtils.extractThumbnail(bitmap, iconSize, iconSize);
                    }

                    previewImage.setImageBitmap(scaledBitmap);
                    previewImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_left_to_right));
                } else {
                    currentImagePath = selectedPathArray[slideIndex];
                    previewImage.startAnimation(slideAnimation);
                }

                String title = selectedPathArray[slideIndex];
                title = title.substring(title.lastIndexOf("/") + 1, title.length());
                imageNameText.setText(title + "   (" + (slideIndex + 1) + "/" + selectedPathArray.length + ")");

                if (connectFailed == 0) {
                    // The renderer gets the current path before slideIndex moves on. The next
                    // timer then shows the countdown for the following item.
                    connectRenderer(selectedPathArray[slideIndex]);
                    slideIndex++;
                    countdownTimer = new
                            PollTimer(pollIntervalMs, 1000);
                    countdownTimer.start();
                    return;

                } else {
                    Toast.makeText(context, getResources().getString(R.string.conList3S) + "...", Toast.LENGTH_LONG).show();
                    selectedPaths = "";
                    slideIndex = 0;
                    connectFailed = 0; // Reset
                    resetThumbnailCache();

                }

            } else {
                // Clean up selections
                selectedPaths = "";
                slideIndex = 0;

                resetThumbnailCache();
                // The call to sendToPlayer is made only in connection mode 2 and only when
                // playerRequestBusy is 0.
                if (connectionMode == 2) {
                    if (playerRequestBusy == 0) {
                        sendToPlayer("nothing", 2);
                    }
                }
            }
            // Dismiss progress dialog
            slideShowDialog.dismiss();

        }

        public void onTick(long millisUntilFinished) {
            countdownText.setText((millisUntilFinished / 1000) + " seconds left...");
        }
    }

}
