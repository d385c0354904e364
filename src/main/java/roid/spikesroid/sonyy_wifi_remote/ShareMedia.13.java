package roid.spikesroid.sonyy_wifi_remote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Video player screen for a list of media paths, with seek, volume, orientation and queue-mode
 * controls.
 */
public class ShareMedia extends Activity {
	
	MediaAdapter mediaAdapter; 

	Context context;

	TextView totalDurationLabel;    
    TextView currentDurationLabel;    
	VideoView videoView;
	VerticalSeekBar verticalVolumeBar2;
	SeekBar seekBar;
	
	ImageButton playButton;	

	Dialog progressDialog2;    
	ImageView previewImage;
	TextView artistLabel;
	
	/**
	 * 1 after playback has stopped, so the play button reloads mediaPath instead of resuming; 0
	 * otherwise.
	 */
	int connectState=0;    
	/**
	 * 0 while the footer and upper panel are shown, 1 while a tap has hidden them.
	 */
	int controlsHidden=0;
		
	BitmapDrawable backgroundDrawable;
	
	// Handler that runs the video progress update task
	Handler handler = new Handler();
	AudioManager audioManager;
	
	int maxVolume;
	long duration;
	long currentPosition;
    /**
     * Jump size in milliseconds for the forward and rewind buttons.
     */
    long seekStep = 15000L;
    
	LinearLayout controlsLayout;
	ControlsTimer cdTimer=null;

	/**
	 * 0 requests portrait, 1 requests landscape; the orientation button toggles between them.
	 */
	int orientationMode = 0;
	
	Handler mainHandler = new Handler();
	
	boolean[] selectedFlags;
	String currentAlbum, currentTitle, artist2;
	
	byte[] imageBytes;	
    Cursor mediaCursor;

	int currentIndex;
	String[] mediaPaths2;	
	String selectedPaths="";
	
	String mediaPath;
	int selectedIndex=-1;	
	
	int selectedCount = 0;
	int itemCount = 0;
	
    /**
     * Hides the volume controls when it finishes. It carries no tick work.
     */
    public class ControlsTimer extends CountDownTimer {
        public ControlsTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
        }
        
        @Override
        public void onFinish() {
			// While AppState.mode is non-zero, the controls stay up and another 4 s timer replaces
			// this one. cdTimer is reassigned so a later cancel reaches the running timer.
			if(AppState.mode!=0)
			{
				cdTimer=new ControlsTimer(4000, 1000);
				cdTimer.start();
			}
			else
				controlsLayout.setVisibility(LinearLayout.GONE);
        }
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
		verticalVolumeBar2 = (VerticalSeekBar)findViewById(R.id.VerticalSeekBar);
		controlsLayout=(LinearLayout) findViewById(R.id.vbar);
		
		videoView.setOnTouchListener(new View.OnTouchListener() 
	    {	    	
	    	@Override
	        public boolean onTouch(View v, MotionEvent event) 
	    	{
	    		// Only ACTION_DOWN toggles visibility, so one tap makes one toggle, not one per
	    		// move or up event.
	    		switch(event.getAction()) 
	    		{ 
	    			case MotionEvent.ACTION_DOWN: 
	        		{
	    				if( controlsHidden==0 )
	    				{
	    					controlsHidden=1;
	    					footerLayout.setVisibility(RelativeLayout.INVISIBLE);
	    					upperVideoPanel.setVisibility(RelativeLayout.INVISIBLE);
	    					if(controlsLayout.getVisibility()==RelativeLayout.VISIBLE)
	    						controlsLayout.setVisibility(RelativeLayout.INVISIBLE);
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
			    // Consuming every touch keeps the VideoView from acting on taps itself.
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
					
					// Starts playback, then reads the duration and begins the progress updates.
					// The duration is only known once the player is prepared.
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
				// Marks playback as finished so the play button calls setVideoPath rather than
				// start.
				connectState=1;			
				videoView.stopPlayback();
				playButton.setImageResource(R.drawable.btn_play);
				videoView.setBackgroundDrawable(backgroundDrawable);
				currentDurationLabel.setText(currentTitle);					
				currentDurationLabel.setText("00:00 / ");
				seekBar.setProgress(0);
				
				final String videoQueueShufflePref = settings.getString("videoQueueShufflePref", "1");															
				// The preference holds "1" to "4", as written by the queue-mode button. A
				// non-numeric value would make parseInt throw.
				int videoQueueShuffleVal = Integer.parseInt(videoQueueShufflePref);
				
				System.out.println("videoQueueShuffleVal:"+videoQueueShuffleVal);
				
				switch(videoQueueShuffleVal)
				{
					// Any unknown mode behaves like mode 1 and stops after this item.
					default:
					case 1://default
					{												
						// do nothing																		
					}
					break;
					
					case 2://repeat single
					{																																	
						connectState=0;
						videoView.setVideoPath(mediaPath);						
					}
					break;
					
					case 3://list repeat off					
					{
						// Mode 3 stops at the last item; otherwise it falls through into mode 4
						// and advances.
						if(currentIndex == itemCount-1)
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
			
				if(controlsLayout.getVisibility()==LinearLayout.GONE)
				{
					controlsLayout.setVisibility(LinearLayout.VISIBLE);
					controlsLayout.bringToFront();
					
					int actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					// Current volume as a percentage of the maximum
					int volumePercentage = (int) Math.round(((float) actualVolume / maxVolume) * 100);
					verticalVolumeBar2.setProgressAndThumb(volumePercentage);
				
					// The controls hide by themselves after 4 seconds unless the button closes
					// them first.
					cdTimer=new ControlsTimer(4000, 1000);		
					cdTimer.start();					
				}
				else if(controlsLayout.getVisibility()==LinearLayout.VISIBLE)
				{
					controlsLayout.setVisibility(LinearLayout.GONE);
					
					if(cdTimer!=null)
						cdTimer.cancel();
				}				
				
			}
		});
		
		verticalVolumeBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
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
				// Maps the bar back to stream steps, e.g. 47% of 15 gives 7.05, rounded to 7.
				int newVolume = Math.round(maxVolume * progress / 100.0f);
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
				// Progress is a percentage of the duration, e.g. 25 on a 120000 ms video seeks to
				// 30000 ms.
				int currentPosition = (int) duration * seekBar.getProgress() / 100;
				videoView.seekTo(currentPosition);
				// Restarts the progress updates that were removed when the drag began.
				scheduleUpdate(1);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				// Stops the periodic update so it doesn't move the thumb while the user drags it.
				handler.removeCallbacks(videoProgressTask);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, final int progress,	boolean fromTouch) 
			{
				// Only seeks while the user is pressing the bar. Progress set by code, such as the
				// periodic update, doesn't trigger a seek.
				if (seekBar.isPressed()) 
				{
					final int newCurrentPosition = (int) duration * seekBar.getProgress() / 100;					
					videoView.seekTo(newCurrentPosition);
					mainHandler.post(new Runnable() 
					{						
						@Override
						public void run() 
						{
							currentPosition = getPlaybackPosition(videoView);									
							currentDurationLabel.setText(artist2+" / ");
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
				// Three states: playing pauses; paused resumes; finished (connectState 1) reloads
				// the file, and onPrepared then starts it.
				if (videoView.isPlaying()) 
				{								
					playButton.setImageResource(R.drawable.btn_play); // Play
					videoView.pause();
				}
				else if (connectState!=1) 
				{				
					playButton.setImageResource(R.drawable.btn_pause); // Pause
					videoView.start(); // Resume the paused video
					scheduleUpdate(1);					
				} 
				else if (connectState==1)
				{				
					connectState=0;							    				 	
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
				// If more than seekStep remains, jump ahead by it. Otherwise land 2 s before the
				// end, e.g. duration 100000 and position 90000 seek to 98000.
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
				currentIndex--;
			    // Wraps from the first item to the last.
			    if (currentIndex == -1) 
			    {
			    	currentIndex=itemCount-1;			    			    	
			    }

			    // With an empty list the wrap leaves currentIndex at -1, and this check skips
			    // loading.
			    if (currentIndex != -1) {
			    	videoView.stopPlayback();
					playButton.setImageResource(R.drawable.btn_play);
					videoView.setBackgroundDrawable(backgroundDrawable);
					currentDurationLabel.setText(currentTitle);					
					currentDurationLabel.setText("00:00 / ");
					seekBar.setProgress(0);	
							
					connectState=0;															
					mediaPath= mediaPaths2[currentIndex];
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

		final ImageButton shuffleBtn = (ImageButton) queueShuffleBtn;
		shuffleBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{						

				final String videoQueueShufflePref = settings.getString("videoQueueShufflePref", "1");															
				int videoQueueShuffleVal = Integer.parseInt(videoQueueShufflePref);
								
				// Cycles the queue mode 1→2→3→4→1 and saves it for the completion handler.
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
				// commit writes synchronously, so the next completion reads the new mode.
				editor.commit();
			}
		});
	}
		
	/**
	 * Writes imageBytes to out in 2048-byte chunks, e.g. 5000 bytes go out as 2048, 2048 and 904.
	 * The last, shorter chunk (possibly 0 bytes) flushes out and closes in.
	 */
	public void sendAlbumArt(InputStream in, OutputStream out) 
	{	

		int fileSize = 0;			
		
		// Without image bytes nothing is written and the streams are left open.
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
			int mod = fileSize - counter;
			try 
			{
				if (mod >= 2048) 
				{
					out.write(imageBytes,counter, 2048);
					counter += 2048;
				} 
				else 
				{
					out.write(imageBytes, counter, mod);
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
	
    /**
     * Marks every item as selected in the background, then refreshes the list and the count label.
     */
    public void selectAll()
    {  
		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() 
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
	     			// Each path is followed by ";", so the string always ends with a separator.
	     			selectedPaths+= mediaPaths2[i]+";";	     			
	     		}	  
	     		   
	     		// The adapter must be notified on the UI thread, not from doInBackground.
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
	        	// Skips touching views and the dialog once the activity is finishing.
	        	if (!ShareMedia.this.isFinishing())
				{    
	    			artistLabel.setText(selectedCount+"  Items selected");

	    			previewImage.setAnimation(null);
	        		progressDialog2.dismiss();
	        	}
	        }
		};
			        
		// From API 11 the task runs on the thread pool, not the serial default executor.
		if(Build.VERSION.SDK_INT >= 11)		       
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		else
			mTask.execute((Void[]) null);			
    }	
	
} // end class
