package roid.spikesroid.sonyy_wifi_remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

public class ShareMedia extends Activity
{
    int maxVolume;

    String mediaPath;
    TextView currentDurationLabel;
    TextView totalDurationLabel;
    Bitmap albumBitmap;

    ImageButton playButton;
    TextView warningText;
	ImageView cdImage;
	SeekBar audioSeekBar;
	Context context;
	TextView seekLevelText;
	GridView gridView;
	
    ImageView previewImage;
    TextView titleText;
	RelativeLayout audioPanel;
	Socket socket;
	String[] mediaPaths2;
	SeekBar seekBar;	
	ShakeDetector shakeDetector;
	
	MediaPlayer mediaPlayer;
	int connectState = 0;
	int controlsHidden = 0;
	
	Handler handler = new Handler();
	int progressPercent=00;
	PanelHideTimer cdTimer= null;
	int actionState=0;
	
	int serverPort=10043;
	String pendingName=null;
	RandomAccessFile dataFile;
	int connectionMode=0;
	
	long contentLength=0;
	int errorCount = 0;
	BufferedInputStream bufferedStream = null;

    int firstVisible= 0;
    int bufferCount=0;
    int prevFirst=0;
    int lastVolume=0;

	int loadStart=0;
	int endIndex=0;

	int socketTimeout=2000;

	int pendingCount=0;

	int connectFailed=0;
	
    /**
     * Static, so it is shared by every instance. Keyed by mediaPaths2 entries and trimmed to the
     * visible window by updateVisibleRange.
     */
    public static Map<String, Bitmap> thumbnailCache;
    static int requestCode = 7;
    static Activity hostActivity;
    static Context appContext;
    static AdController helper;

    String currentArtist;
    String currentAlbum;
    String artist2;

    int shakeTotal = 0;
    int shakeBusy=0;
    SensorManager sensorManager=null;
    
    int animationStarted = 0;
    
    long durationMs = 0; 
    int connectedFlag=1;

    int clipChangeAllowed = 1;
    int columnCount = 1;
    
    //======================================================================
    
    class ListItemHolder {

        ImageView icon, thumb, badge;
        TextView label;
        int position;
    }
    
    /**
     * Loads thumbnails only for grid rows that became visible since the last call. prevFirst and
     * lastVolume hold the previous first and last visible positions and must be updated only after
     * the branches below have read them.
     */
    public void updateVisibleRange() {

 	    firstVisible= gridView.getFirstVisiblePosition();
	    int lastfirstVisibleInt = gridView.getLastVisiblePosition();
	    bufferCount=lastfirstVisibleInt;
	    
	    if (firstVisible> prevFirst) {
	    	// swipe up

	        if (firstVisible < lastVolume) {
	        	
	    		for (int i=prevFirst;i<firstVisible;i++) {
	    			String path = "";
	    			// An index past the array is swallowed so the loop keeps evicting the
	    			// remaining rows.
	    			try {path= mediaPaths2[i];} catch (Exception e) {}
	    			//remove cached thumbnail for image that scrolled offscreen. if within range it will be loaded later.
					thumbnailCache.remove(path);
	    		}
	        	// grid view within range of existing view 
	        	loadStart=lastVolume+1;
	        	// Scrolled up within range: only rows past the old last position are loaded.
	        	// Example: old window 0..8, new 3..11 evicts 0..2 and loads 9..11.
	        	endIndex=bufferCount;
	            loadMediaFolder("hello");
	            
	    	}  else {
	        	// grid view out of range of existing view 
	        	
                Map<String, Bitmap> drawableMapNew = thumbnailCache;
                // The old map is cleared before being replaced, so any other holder of that same
                // map reference also sees it emptied.
                if (drawableMapNew != null) {
                    drawableMapNew.clear();
                }
                thumbnailCache = new HashMap<String, Bitmap>();
	            
	    		// A jump past the old window reloads the whole visible range from scratch.
	    		loadStart = firstVisible;
	    		endIndex = bufferCount;
	            loadMediaFolder("hello");
	        }
	    } else if (firstVisible < prevFirst) {
	    	// swipe down
	    	
            if (lastfirstVisibleInt > prevFirst) {
		    	// Scrolled down with overlap: rows below the new last position are evicted and
		    	// only rows above the old first are loaded. Example: old 10..18, new 7..15 evicts
		    	// 16..18 and loads 7..9.
		    	for (int i = lastfirstVisibleInt+1; i <= lastVolume; i++) {
		    		String path = "";
	    			try {path= mediaPaths2[i];} catch (Exception e) {}
	    			//remove cached thumbnail for image that scrolled offscreen. if within range it will be loaded later.
					thumbnailCache.remove(path);
	    		}

            	loadStart = firstVisible;

            	endIndex = prevFirst-1;
                loadMediaFolder("hello");

            } else {
                Map<String, Bitmap> drawableMapNew = thumbnailCache;
                if (drawableMapNew != null) {
                    drawableMapNew.clear();
                }
                thumbnailCache = new HashMap<String, Bitmap>();
            	loadStart = firstVisible;
            	endIndex = bufferCount;
                loadMediaFolder("hello");
	        }

	    } else if (firstVisible == prevFirst) {

	    	if (firstVisible == prevFirst) {

	    		// Same first row but more rows shown: load just the added tail.
	    		if ( lastfirstVisibleInt > lastVolume ) {

		    		loadStart = lastVolume+1;
	            	endIndex = bufferCount;
	            	loadMediaFolder("hello");
	    		}
	    	} else if ( lastfirstVisibleInt == lastVolume ) {

	    		if ( lastfirstVisibleInt > lastVolume ) {
	    			loadStart = firstVisible;
	    			endIndex = prevFirst-1;
	    			loadMediaFolder("hello");
	    		}
	    	} else if ( firstVisible == 0 ) {

                    Map<String, Bitmap> drawableMapNew = thumbnailCache;
                    if (drawableMapNew != null) {
                        drawableMapNew.clear();
                    }
                    thumbnailCache = new HashMap<String, Bitmap>();
		            
	            	loadStart = firstVisible;
	            	endIndex = bufferCount;
		            System.out.println("7 --->");
	            	loadMediaFolder("hello");
	    	}

	    }
	    
	    // Saved for the next call's comparison.
	    prevFirst = firstVisible;
	    lastVolume = bufferCount;

	}

    /**
     * end is compared with bytes written since start, not with a file offset. The loop stops after
     * the chunk that reaches it, or at end of file. Example: start 1000, end 5000 sends chunks
     * totalling 2048, 4096, then 6144 and stops. dataToWrite is only checked for zero.
     */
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

                // Reached once end is met, and also when a write throws SocketException, so a
                // closed peer ends the send quietly.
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

	/**
	 * Each step opens its own socket: stop, then upload, then play only if sendMedia returned 1.
	 * Stop always goes before the upload. Actions other than 1 and 2 send nothing.
	 */
	@SuppressLint("NewApi")
	public void sendToPlayer(final String mediaPath, final int action){
		
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {  

	        @Override  
	        protected Void doInBackground(Void... params) {
	        
	        	// Stays 1 while the request runs; cleared on the UI thread when it finishes.
	        	pendingCount =1;
	            try{
	            	
	            	if (action == 1) {
	            		
    	            	if (connectionMode!=0) {
    	            		if (connectionMode==2) {
    	            			pendingName = getWifiIpAddress();
    	            		} else if (connectionMode==1) {
    	            			pendingName = getLocalIpAddress();
    	            		}
    	            	}

    	            	
    	            	// A non-numeric port throws NumberFormatException, which lands in the
    	            	// catch below like a connection failure.
    	            	socket = new Socket(MainActivity.instance.tvAddress, Integer.parseInt(MainActivity.instance.tvPort));
    					socket.setSoTimeout(socketTimeout);
    					sendStopRequest(socket);
				    	socket.close();
				    	
    					animationStarted=0;
				    	
    					socket = new Socket(MainActivity.instance.tvAddress, Integer.parseInt(MainActivity.instance.tvPort));
    					socket.setSoTimeout(socketTimeout);
				    	int sendResult = sendMedia(socket, mediaPath);
				    	socket.close();

				    	if (sendResult == 1) {
					    	
	    					socket = new Socket(MainActivity.instance.tvAddress, Integer.parseInt(MainActivity.instance.tvPort));
    						socket.setSoTimeout(socketTimeout);
					    	sendPlayRequest(socket);
					    	socket.close();
	    					
				    	} // end if sendResult	    				

	            	} else if (action == 2) {

	            		// send stop
    	            	socket = new Socket(MainActivity.instance.tvAddress, Integer.parseInt(MainActivity.instance.tvPort));
    					socket.setSoTimeout(socketTimeout);
    					sendStopRequest(socket);
				    	socket.close();
    	
	            	} // end if action	            	
	            	
	            } catch (Exception e) {
	            	System.out.println("sendMsgToPlayer Connection Error..."+socket);
	            	// Any failure in any step marks the link as lost and sets connectFailed.
	            	connectedFlag=0;
	            	closeSockets();
	            	connectFailed=1;
	            	
	            }	            
	            	
				return null;
			}

			@Override
			protected void onPostExecute(Void x) {
	        	pendingCount =0;
			}

        };  

        // executeOnExecutor exists only from API 11; the annotation silences the lint check for
        // it.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        }  else {
        	task.execute((Void[])null);
        }  

	}
	
    public void togglePlayPause(ImageButton expand) {
    	
		if (mediaPlayer.isPlaying()) {
			expand.setImageResource(R.drawable.btn_play);
			mediaPlayer.pause();
        	cdImage.setAnimation(null);
			
		} else {		
			
			
			// connectState 1 means a new source is pending. That branch resets the flag, then sets
			// the data source and prepares the player.
			if (connectState != 1) {

				expand.setImageResource(R.drawable.btn_pause);

				mediaPlayer.start();

	        	cdImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise));
	        	
			    scheduleUpdate(2);
				
			} else {


				connectState=0;
				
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
	            	// With errorCount nonzero, the stored bufferedStream carries on from its
	            	// current position instead of starting at the beginning of the file.
	            	bufferedInputStream = (errorCount==0 ) ? new BufferedInputStream(fileStream) : bufferedStream;
	            	
	            	   while ((bytesRead = bufferedInputStream.read(buffer, 0, 2048)) > 0) {
	                        try {
	                           // A SocketException on one chunk is swallowed and reading continues
	                           // until end of file.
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

	/**
	 * The sleeps run on a pool thread so the UI thread stays free. onPostExecute runs on the UI
	 * thread, where the views may be touched. Mode 1 waits 110 ms, then slides in and chains mode
	 * 2, which waits 700 ms before rotating. Any other mode does nothing.
	 */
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

        if (Build.VERSION.SDK_INT >= 11) {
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
	    

	    // A null or undecodable image is caught here, and albumBitmap keeps its previous value, so
	    // the previous art stays shown.
	    try {
	    	
	    	albumBitmap = BitmapFactory.decodeByteArray(img, 0, img.length);

		    // Forced to 700x700 without filtering; the aspect ratio is not kept.
		    albumBitmap = Bitmap.createScaledBitmap(albumBitmap, 700, 700, false);
	    	
	    	
		    } catch (Exception ex) {
		    	
		    	
		    }			
		    
		    albumArtView.setImageBitmap(albumBitmap);
	    	
	    titleView.setText(title);
	    albumView.setText(albumName);
	    artistView.setText(artist);
	    genreView.setText(genre);
		// Text after the last slash, e.g. "/sdcard/a/song.mp3" gives "song.mp3". A path without a
		// slash is shown whole.
		String fileName = (path.lastIndexOf("/")!=-1) ? path.substring(path.lastIndexOf("/")+1, path.length()) : path;
	    mediaNameView.setText(fileName);

	}

	public int checkNetwork(Context toMain) {
		
	    NetworkHelper helper = new NetworkHelper(toMain);
		
	    connectionMode=helper.getWifiOrMobileState();
 		
	    // 0 from the first check falls back to the active connection type.
	    if (connectionMode==0) {
	    	connectionMode= helper.getActiveConnectionType();
	    }

	    int connectionMode1=connectionMode;
	    
 				
 			MainActivity showNoInternetPopup = new MainActivity();
 			// Mode 0 shows the popup and the toast; mode 1 shows only the toast.
 			if (connectionMode==0) {
 	 			showNoInternetPopup.showPopup(toMain, toMain.getResources().getString(R.string.noInternetTitle),
 	 					toMain.getResources().getString(R.string.noInternet1),0);
 	           	Toast toast6 = Toast.makeText(context,getResources().getString(R.string.noTvDiscoveryWarning)+"\n", Toast.LENGTH_SHORT);
 	           	toast6.show();
 			}
 			if (connectionMode==1) {
 	           	Toast toast6 = Toast.makeText(context,getResources().getString(R.string.noTvDiscoveryWarning)+"\n", Toast.LENGTH_SHORT);
 	           	toast6.show();

 			}
 				
 		return connectionMode1;
 	}
    
    /**
     * Accepts "h:m:s", "m:s" or "s". Example: "1:02:03" gives 3723000 ms and shows "01:02:03"; a
     * zero hour is dropped from the text. A non-numeric field other than the current seconds
     * throws NumberFormatException.
     */
    public void updateTimes(String currentDuration, String totalDuration){

    	String timeString = currentDuration;
    	long time=0;
		String[] array = timeString.split(":");
	        
		if (array.length == 3) {

			int h = Integer.parseInt(array[0]);
	        int m = Integer.parseInt(array[1]);
	        int s = 0;
	        // Only the current time tolerates a bad seconds field, which then counts as 0.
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
	     
	    String t2 = totalDuration;
		String[] array2 = t2.split(":");
		String timeString2 = null;
		        
		if (array2.length == 3) {
			int h = Integer.parseInt(array2[0]);
	        int m = Integer.parseInt(array2[1]);
	        int s = Integer.parseInt(array2[2]);
	        
	        timeString2 = (h==0) ? String.format("%02d", m) +":"+ String.format("%02d", s) 
	        		:
	        		String.format("%02d", h) + ":" + String.format("%02d", m)+ ":" + String.format("%02d", s);
	        
	        // With more than three fields, durationMs keeps its previous value.
	        durationMs = h * 60 * 60000 + 60000 * m + s * 1000;
	        
        } else if (array2.length == 2) {
    		int m = Integer.parseInt(array2[0]);
	        int s = Integer.parseInt(array2[1]);

	        durationMs =  60000 * m + s * 1000;
		    timeString2 = String.format("%02d", m) + ":"  + String.format("%02d", s);
	        		        	
	    } else if (array2.length == 1 ) {
	        int s = Integer.parseInt(array2[0]);
	        durationMs =  s * 1000;
		    timeString2 = "00:" + String.format("%02d", s);
	    }
		        
        currentDurationLabel.setText(timeString+" / ");
		totalDurationLabel.setText(timeString2);
	   
	    // Rounded percentage of the current time over durationMs, e.g. 90000 / 360000 gives 25.
	    progressPercent=(int)Math.round(((float)time / durationMs)*100);
	    
	    seekBar.setProgress(progressPercent);
	    

    }
    
    /**
     * Returns the same connection mode as checkNetwork, without touching the connectionMode field
     * or showing any message.
     */
    public int getMediaCount (){
    	
    	
    	int connectionMode1 =0;
        final NetworkHelper helper = new NetworkHelper(context);
        
        int connectionMode = helper.getWifiOrMobileState();
        
        if (connectionMode==0) {
        	connectionMode= helper.getActiveConnectionType();
        }
 
        connectionMode1 = connectionMode;
        
        return connectionMode1;
    	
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
    				handleShake();
    			}
    		}
    	});
    }

    /**
     * Re-enables clip changes when it finishes; ticks do nothing.
     */
    public class ClipSwitchTimer extends CountDownTimer {

	 	public ClipSwitchTimer(long startTime, long interval) {
	 		super(startTime, interval);
	 	}

	 	@Override
	 	public void onFinish() {
    		clipChangeAllowed = 1;
	 	} 

	 	@Override
	    public void onTick(long millisUntilFinished) {
	    }
    }

    public class HelpHideTimer extends CountDownTimer {

	 	public HelpHideTimer(long startTime, long interval) {
	 		super(startTime, interval);
	 	}

	 	@Override
	 	public void onFinish() {
	 		// Restores columnCount to 1 and hides the level text.
	 		columnCount = 1;
	 		seekLevelText.setVisibility(View.GONE);
	 	} 

	 	@Override
	    public void onTick(long millisUntilFinished) {
	    }
   }

    public class WarningHideTimer extends CountDownTimer {

	 	public WarningHideTimer(long startTime, long interval) {
	 		super(startTime, interval);
	 	}

	 	@Override
	 	public void onFinish() {
	 		
	 		warningText.setVisibility(View.GONE);
	 		
	 	} 

	 	@Override
	    public void onTick(long millisUntilFinished) {
	    }
   }

    public class ShakeResetTimer extends CountDownTimer {
    	
	 	public ShakeResetTimer(long startTime, long interval) {
	 		super(startTime, interval);
	 	}
	
	 	@Override
	 	public void onFinish() {
	 		// Lets the next shake through.
	 		shakeBusy = 0;
    		System.out.println("shakeTimerFlag EXPIRED...");
	 	} 
	
	 	@Override
	    public void onTick(long millisUntilFinished) {
	    }
   }

    /**
     * Static, so it relies on hostActivity, helper and appContext being set before it starts.
     */
    public static class RefreshTimer extends CountDownTimer {

	 	public RefreshTimer(long startTime, long interval) {
	 		super(startTime, interval);
	 	}

	 	@Override
	 	public void onFinish() {

     		// No ad is loaded once the host activity is finishing.
     		if (!hostActivity.isFinishing()) {
    			Log.d("KAKA","Dhing: >>>>>>> VoiceHelp onFinish: Native Refresh Timer cancelled>>>>>>>>>>>>>");    
    	    	helper.loadNativeAd(requestCode, hostActivity, appContext);
     		}
	 	} 

	 	@Override
	    public void onTick(long millisUntilFinished) {
       		// Seconds left, rounded up, e.g. 4500 ms logs 5.
       		Log.d("KAKA","Dhing: VoiceHelp Native Refresh Timer: "+(millisUntilFinished/1000 + 1));

           	// Each tick cancels and clears MainActivity's refresh timer once the host is
           	// finishing.
           	if (hostActivity.isFinishing()) {
				Log.d("KAKA", ">>>>>>> MainActivity Stopped: Native Refresh Timer cancelled");
				CountDownTimer refreshTimer = MainActivity.instance.nativeRefreshTimer;
				if (refreshTimer != null) {
					refreshTimer.cancel();
					MainActivity.instance.nativeRefreshTimer = null;
				}
			}

    	}
    }
}
