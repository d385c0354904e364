package roid.spikesroid.sonyy_wifi_remote;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

public class ShareMedia extends Activity {
	ImageButton playButton,volumeButton,pauseButton;
	ImageView cdImage;
	LinearLayout controlsLayout;
	PanelHideTimer cdTimer=null;
	TextView currentDurationLabel,totalDurationLabel;
	TextView volumeLevelText,seekLevelText,warningText;
	SeekBar seekBar; VerticalSeekBar verticalVolumeBar2;
	View overlayView,dividerView,footerView;
	ServerSocket serverSocket=null;
	int maxVolume,currentVolume,currentVolume2=0,connectedFlag=1,clipChangeAllowed=1,
		 columnCount=1,progressPercent=0;
	int clickedPosition=0,maxVolume2=0;
	String[] commandArgs; String[] positionInfo,mediaPaths2;
	String playerState; long durationMs=0L;
	OutputStream outputStream=null;
	AudioManager audioManager;
	
	public static Map<String,String> audioMimeTypes, videoMimeTypes;
	
		public void loadAudioMimeTypes() {
			String[] mimetypes=("3adp:adpcm#au:basic#snd:basic#mid:midi#midi:midi#kar:midi#rmi:midi#m4a:mp4#mp4a:mp4#mpga:mpeg#mp2:mpeg#mp2a:mpeg#mp3:"
					+ "mpeg#m2a:mpeg#m3a:mpeg#oga:ogg#ogg:ogg#spx:ogg#s3m:s3m#uva:vnd.dece.audio#uvva:vnd.dece.audio#dra:vnd.dra#dts:vnd.dts#"
					+ "dtshd:vnd.dts.hd#rip:vnd.rip#weba:webm#aac:x-aac#aif:x-aiff#aiff:x-aiff#aifc:x-aiff#caf:x-caf#flac:x-flac#mka:x-matroska#"
					+ "m3u:x-mpegurl#wax:x-ms-wax#wma:x-ms-wma#ram:x-pn-realaudio#ra:x-pn-realaudio#rmp:x-pn-realaudio-plugin#wav:x-wav#xm:xm").split("#");
			
			// The maps are static and filled only once per process. Later calls still split the
			// string but leave the map as it is. Each entry splits at its first ':', so "mp3:mpeg"
			// maps "mp3" to "audio/mpeg". Keys are case-sensitive, a repeated key keeps the last
			// entry, and an entry without ':' makes substring throw.
			if(audioMimeTypes==null) {
				audioMimeTypes=new HashMap<String, String>();
				for(int j=0; j<mimetypes.length; j++) {
					String ext1=mimetypes[j].substring(0, mimetypes[j].indexOf(":"));
					String ext2=mimetypes[j].substring(mimetypes[j].indexOf(":")+1, mimetypes[j].length());
					audioMimeTypes.put(ext1, "audio/"+ext2);
				}
			}
		}
	
	    public void initViews(String clipURL) {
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
	    	controlsLayout=(LinearLayout)findViewById(R.id.vbar1);
	    	verticalVolumeBar2=(VerticalSeekBar)findViewById(R.id.VerticalSeekBar1);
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
						// Seeking by button is only sent when columnCount is 1. Otherwise the
						// warning shows for 1 s in place of the seek level.
						if(columnCount==1) sendSignal(4,"00:02:00",1);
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
						if(columnCount==1) sendSignal(4,"00:01:00",2);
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
							// Blocks further previous or next clicks until ClipSwitchTimer fires 3
							// s later and sets the flag back to 1.
							clipChangeAllowed=0; 
							CountDownTimer ctimer=new ClipSwitchTimer(3000, 1000);
							ctimer.start();
							
							 // Only the field after the last colon counts, so "00:01:02" yields 2
							 // seconds and the switch is refused even though more than a minute
							 // has played. A position with no colon counts as 0.
							 String timePosition=positionInfo[0]; int seconds=0;
							  int namePosition = timePosition.lastIndexOf(":");
							  if (namePosition != -1) seconds=Integer.parseInt(timePosition.substring(namePosition+1, timePosition.length()));
	
							  // only switch once the current clip has played a few seconds, or when stopped
							  if((!playerState.equals("transitioning") && seconds>=3) || playerState.equals("stopped")) {
									// Below the first clip the index is put back to 0 and nothing
									// is played.
									clickedPosition = clickedPosition-1;
									if(clickedPosition!=-1) {
										highlightItem(clickedPosition);									
										// The old stream and sockets are closed before the new
										// clip's renderer is connected.
										outputStream.close(); closeSockets();
										cdImage.setAnimation(null);
										cdImage.setVisibility(View.VISIBLE);
										seekBar.setProgress(0); 
										currentDurationLabel.setText("00:00 / ");
										totalDurationLabel.setText("00:00");
										connectRenderer(mediaPaths2[clickedPosition]);
									}
									else {
										System.out.println("!!! Invalid clip !!!");
										clickedPosition=0;
									}
									// A successful or rejected switch returns here, so the warning
									// timer below runs only when the switch was refused or
									// blocked.
									return;
							  }
							  else {
								  // A refused switch reopens the gate at once and drops the
								  // pending timer, so the user can try again.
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
							  int namePosition = timePosition.lastIndexOf(":");
							  if (namePosition != -1) seconds=Integer.parseInt(timePosition.substring(namePosition+1, timePosition.length()));
	
							  // only switch once the current clip has played a few seconds, or when stopped
							  if((!playerState.equals("transitioning") && seconds>=3) || playerState.equals("stopped")) {
								  // Past the last clip the index is clamped to
								  // mediaPaths2.length-1 and nothing is played.
								  clickedPosition = clickedPosition+1;
								  if(clickedPosition<mediaPaths2.length) {
									  highlightItem(clickedPosition);									
									  outputStream.close(); closeSockets();
									  cdImage.setAnimation(null);
									  cdImage.setVisibility(View.VISIBLE);
									  seekBar.setProgress(0); 
									  currentDurationLabel.setText("00:00 / ");
									  totalDurationLabel.setText("00:00");
									  connectRenderer(mediaPaths2[clickedPosition]);
								  }
								  else {
									  System.out.println("!!! Invalid clip !!!");
									  clickedPosition=mediaPaths2.length-1;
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
					// also cancels cdTimer.
					if(controlsLayout.getVisibility()==LinearLayout.GONE) {
						controlsLayout.setVisibility(LinearLayout.VISIBLE); 
						controlsLayout.bringToFront();
						sendVolumeCommand(2, null, 0); 
					}
					else if(controlsLayout.getVisibility()==LinearLayout.VISIBLE) {
						controlsLayout.setVisibility(LinearLayout.GONE); 
						if(cdTimer!=null) cdTimer.cancel();
					}
				}
			});
	    	
	    	verticalVolumeBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// The volume is sent only when the drag ends, not on every step.
				public void onStopTrackingTouch(SeekBar seekBar) {
					sendVolumeCommand(3, null, 0);
				}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					progressPercent=progress;
					// Progress is taken as a percent of maxVolume2. For example, maxVolume2 30 at
					// progress 50 gives 15.
					currentVolume2=Math.round(maxVolume2*progress/100.0f);
					volumeLevelText.setText(""+currentVolume2);		
					// A volume of zero shows the mute icon and a red level.
					if(currentVolume2==0) { 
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

				// The seek is sent once, on release, as an hh:mm:ss string.
				public void onStopTrackingTouch(SeekBar seekBar) {
					seekLevelText.setVisibility(View.GONE);
					int progress=seekBar.getProgress();

					   // The cast applies to durationMs before the multiply, so the math runs in
					   // int. For example, durationMs 200000 at progress 50 gives 100000 ms, sent
					   // as "00:01:40". Hours wrap at 24.
					   int realProgressTime=(int) durationMs*progress/100;
					   long seconds1=realProgressTime/1000%60;
					   long minutes=realProgressTime/60000%60;
					   long hours=realProgressTime/3600000%24;
					   String progressTime=String.format("%02d:%02d:%02d",hours,minutes,seconds1);
					   sendSignal(4,progressTime,0);
				}
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					// The label is only updated while the user drags, so setProgress calls such as
					// the reset to 0 on clip change leave it alone.
					if(seekBar.isPressed()) {
						  int realProgressTime=(int) durationMs*progress/100;
						  long seconds1=realProgressTime/1000%60;
						  long minutes=realProgressTime/60000%60;
						  long hours=realProgressTime/3600000%24;
						  String progressTime=String.format("%02d:%02d:%02d",hours,minutes,seconds1);
						 
						  // drop the hours part when it is zero
						  String[] seViArray=progressTime.split(":");
						  if(Integer.parseInt(seViArray[0])==0) {
							  seekLevelText.setText(seViArray[1]+":"+seViArray[2]);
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
	    	
			// The trailing '#' adds no empty entry because split drops trailing empty strings.
			// "IVF" is stored upper case and matches only that spelling.
			if(videoMimeTypes==null) {
				videoMimeTypes=new HashMap<String, String>();
				for(int j=0; j<mimetypes.length; j++) {
					String ext1=mimetypes[j].substring(0, mimetypes[j].indexOf(":"));
					String ext2=mimetypes[j].substring(mimetypes[j].indexOf(":")+1, mimetypes[j].length());
					videoMimeTypes.put(ext1, "video/"+ext2);
				}
			}
		}
 
		/**
		 * Re-enables previous and next when it finishes. Ticks do nothing.
		 */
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
		
		/**
		 * Hides the warning text when it finishes. seekLevelText is not restored here.
		 */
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
}
