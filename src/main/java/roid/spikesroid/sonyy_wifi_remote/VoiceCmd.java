/*
 * Turns spoken phrases into remote-control command strings and sends them through
 * MainActivity.sendCommand, either once or repeated on a background thread. A mic tap goes through
 * startVoiceRecognition and the runtime permission check to startRecording. startRecording builds
 * one SpeechRecognizer, and that recognizer reports back through this activity's
 * RecognitionListener callbacks. onResults shows a tidied copy of the top result and hands the raw
 * text to handleSpokenCommand, which picks the first matching phrase. The fields listening and
 * listenFlag carry the session state between the mic button and those callbacks. Startup also
 * applies the saved locale and theme, may switch Wi-Fi on, and starts native ads that a static
 * timer reloads.
 */
package roid.spikesroid.sonyy_wifi_remote;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own RecognitionListener, so the recognizer created in startRecording calls back into
 * this instance from onBeginningOfSpeech through onResults.
 */
public class VoiceCmd extends AppCompatActivity implements RecognitionListener{

	private ImageButton micButton;
	private TextView statusText = null;
	private ImageButton helpButton = null;
	ImageButton infoButton;
	/**
	 * introPending is set to 1 in onCreate and cleared by the first onResume, so the intro
	 * slide-in plays once per instance; connectionMode is written by checkServer on the calling
	 * thread before its background task reads it.
	 */
	int introPending = 0, connectionMode = 0;
    private ProgressDialog progressDialog;	
    NetworkHelper networkProbe;
	/**
	 * Static so the static NativeRefreshTimer can reach them without an activity reference;
	 * startAds assigns both, and the timer depends on that having happened.
	 */
	static Context appCtx = null;
	static Activity currentActivity = null;
	ArrayList<String> recognizedTexts;
	MainActivity mainActivity;
	Vibrator vibrator;
	Context activityContext = null, hostContext;
	Animation exitAnim;
	/**
	 * matchCount is a side result of countOccurrences: each call overwrites it with its number of
	 * matches, so code reads it right after the call whose count it wants. permRequestCode 0 links
	 * requestPermissions to onRequestPermissionsResult.
	 */
	int matchCount = 0, permRequestCode =0;
	/**
	 * Slot number handed to AdController.loadNativeAd, both in startAds and on every timer reload.
	 */
	static int adSlot = 5;
	String serverStatus;
	Intent recognizerIntent;
	SpeechRecognizer recognizer = null;
	ProgressBar progressBar;
	/**
	 * listening is 1 from startRecording until onEndOfSpeech or onError; listenFlag gates the
	 * manual stop in the mic handler; recognizerReady makes startRecording build the recognizer
	 * and intent only on its first call.
	 */
	int listening=0, listenFlag=1, recognizerReady=0;	
	static AdController adLoader = null;	
	/**
	 * Localized strings filled in onCreate and read later by sendRemoteCommand, checkServer and
	 * startVoiceRecognition.
	 */
	static String noVoiceMsg, decreaseVolMsg, increaseVolMsg, forwardMsg,
			backwardMsg, presentStatus, notPresentStatus;

    //Toggles so that only the first back press is handled.
    int backPressState = 0;
    /**
     * Poll period in ensureWifi while it waits for a connection after enabling Wi-Fi.
     */
    int wifiWaitMs = 6000;

    /**
     * Maps a SpeechRecognizer error code to status text; any code without a case gets the generic
     * retry message.
     */
    public static String errorMessage(int errorCode) {
        String message;
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
                message = "Audio recording error";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                message = "Error";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = "" + "Insufficient permissions";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                message = "" + "Network error";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = "Network timeout";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                message = "No match";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = "" + "RecognitionService busy";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                message = "error from server";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = "No speech input";
                break;
            default:
                message = "Didn't understand, please try again.";
                break;
        }
        return message;
    }

    /**
     * Maps an index to an animation resource and loads it against this activity; indices without a
     * case, such as 8 to 10, return null, so callers must pass a listed index.
     */
    private Animation loadAnimation(int which) {

        Animation animationObjectToReturn = null;

        int animationId = -1;

        switch (which) {
            case 0:
                new AnimationUtils();
                animationId = R.anim.shake;
                break;
            case 1:
                new AnimationUtils();
                animationId = R.anim.fade;
                break;
            case 2:
                new AnimationUtils();
                animationId = R.anim.slide_left;
                break;
            case 3:
                new AnimationUtils();
                animationId = R.anim.wave_scale;
                break;
            case 4:
                new AnimationUtils();
                animationId = R.anim.hold;
                break;
            case 5:
                new AnimationUtils();
                animationId = R.anim.zoom_enter;
                break;
            case 6:
                new AnimationUtils();
                animationId = R.anim.slide_right;
                break;
            case 7:
                new AnimationUtils();
                animationId = R.anim.bounce1;
                break;

            case 11:
                new AnimationUtils();
                animationId = R.anim.bounce11;
                break;
            case 12:
                new AnimationUtils();
                animationId = R.anim.bounce12;
                break;
            case 13:
                new AnimationUtils();
                animationId = R.anim.bounce13;
                break;
            case 14:
                new AnimationUtils();
                animationId = R.anim.fade_in;
                break;
        }

        if (animationId != -1)
            animationObjectToReturn = AnimationUtils
                    .loadAnimation(this, animationId);

        return animationObjectToReturn;

    }

    /**
     * Shows a title-less dialog with the given heading and text; its one button asks for
     * RECORD_AUDIO and then dismisses, so the answer arrives in onRequestPermissionsResult.
     */
    public void showPermissionDialog(final Context context, String heading, String desc, int refresh) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.permission_dlg);

        int screenMargin = 25;
        Display display = ((WindowManager) context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        // Width is the screen width less 25 dp: at density 2.0 on a 1080 px wide screen, 1080 - 50
        // = 1030 px.
        wmlp.width = display.getWidth() - (int) (screenMargin * context.getResources().getDisplayMetrics().density);
        dialog.getWindow().setAttributes(wmlp);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button cancelbtn = (Button) dialog.findViewById(R.id.cancelbtn);

        TextView faq = (TextView) dialog.findViewById(R.id.faq);
        TextView TutorialContents = (TextView) dialog.findViewById(R.id.msg);

        faq.setText(heading);
        TutorialContents.setText(desc);

        RelativeLayout contactLayout = (RelativeLayout) dialog.findViewById(R.id.contact);

        int textColor = 0;

	        // Theme values 1 and 2 get the light colors, 3 to 5 the dark ones; any other value
	        // leaves the layout's own colors. MainActivity.appState must already be set up.
	        if (MainActivity.appState.themeSetting.equals("1") || MainActivity.appState.themeSetting.equals("2")){
	        textColor = Color.parseColor("#57696F");
            contactLayout.setBackgroundColor(Color.parseColor("#EBF1F5"));
            TutorialContents.setTextColor(textColor);

        }else if (MainActivity.appState.themeSetting.equals("3") || MainActivity.appState.themeSetting.equals("4") || MainActivity.appState.themeSetting.equals("5")){

			textColor = Color.parseColor("#9D9D9D");
            contactLayout.setBackgroundResource(R.drawable.basic_rect_filled);
			TutorialContents.setTextColor(textColor);
		}

		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityCompat.requestPermissions(VoiceCmd.this, new String[] { Manifest.permission.RECORD_AUDIO }, permRequestCode);
                dialog.dismiss();
            }
		});

        dialog.show();
    }
	
	/**
	 * Asks NetworkHelper for the link state and, when that reports 0, falls back to the active
	 * connection type; callers here treat 0 as no connection.
	 */
	public int getConnectionState(){

		NetworkHelper nh = new NetworkHelper(hostContext);
		int connectionType = nh.getWifiOrMobileState();

		if (connectionType == 0){
			connectionType = nh.getActiveConnectionType();
		}

		return connectionType;
	}
	
	/**
	 * Slides the header, footer and help button in with the same animation resource; onResume
	 * calls it once per instance through introPending.
	 */
	public void playIntroAnimations(){
		
		RelativeLayout VoiceHeader = (RelativeLayout) findViewById(R.id.name_view);
    	RelativeLayout VoiceFooter = (RelativeLayout) findViewById(R.id.tableFooter);
    	ImageButton help = (ImageButton) findViewById(R.id.btnHelp);
    	
    	// Each view gets its own Animation object, so the three run independently.
    	Animation headerSlideIn = loadAnimation(6);
    	VoiceHeader.startAnimation(headerSlideIn);
    	
    	Animation footerSlideIn = loadAnimation(6);
    	VoiceFooter.startAnimation(footerSlideIn);
    
    	Animation helpSlideIn = loadAnimation(6);
    	help.startAnimation(helpSlideIn);
    	
	}
	
    /**
     * Returns 1 when a TCP connect to host and port completes within timeoutMillis; any exception,
     * such as a refusal, a timeout or an unresolvable host, yields 0.
     */
    public int pingHost(String host, int port, int timeoutMillis) {

        try {
            InetSocketAddress sockaddr = new InetSocketAddress(host, port);
            
            Socket sock = new Socket();

            sock.connect(sockaddr, timeoutMillis);
            sock.close();

            return 1;
        } catch(Exception e) { return 0; }
    }
	
	@SuppressLint("NewApi")
	public void animateHands(final int mode, final int millis){

		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void result) {
               
            	// Once the activity is finishing no view work runs and no further step is queued,
            	// which ends the chain.
            	if (!isFinishing()) {
            		
            		final ImageView hand1 = (ImageView) findViewById(R.id.hand1);
                    final ImageView hand2 = (ImageView) findViewById(R.id.hand2);
                    
 	         	   if (mode == 1) {
 				
 			           hand1.setVisibility(View.VISIBLE);
 			           new AnimationUtils();
 		  			Animation bounceFromRight = AnimationUtils.loadAnimation(VoiceCmd.this, R.anim.bounce_from_right);
 		  			hand1.startAnimation(bounceFromRight);
 		  			
 		  			animateHands(2,4500);
 		  			
 	         	   }  else if (mode == 2){
 	         		   
 	         		hand1.setAnimation(null);
 	         		hand1.setVisibility(View.GONE); 
 	         		
 	         		hand2.setVisibility(View.VISIBLE);
 	         		
 	         		new AnimationUtils();
 			          Animation bounceFromLeft = AnimationUtils.loadAnimation(VoiceCmd.this, R.anim.bounce_from_left);			  			
 			         hand2.startAnimation(bounceFromLeft);	
 			         
 			         animateHands(3,4500);
 			         
 	         	   } else if (mode == 3){
 	         		   
 	         		hand2.setAnimation(null);
    	         	hand2.setVisibility(View.GONE);
 	         	   }
 	             
              }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
	                	  Thread.sleep(millis);
	                  }
	                  catch (InterruptedException e) { e.printStackTrace(); }
	                return null;
            	}
        };
		
        // From HONEYCOMB on, AsyncTask.execute runs tasks one after another, so the thread pool
        // lets this delay run beside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        } else {
            mTask.execute((Void[])null);
        }
	}	

    /**
     * Chooses a language code, installs it as the default Locale and updates the base context's
     * resources; onCreate calls it before setContentView, so the inflated layout and later
     * getString calls use that language.
     */
    public void applyLocale(){
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// A stored value of 0 means a first run; the default 2 counts as a later run. A
    	// non-numeric stored value makes Integer.valueOf throw.
    	int firstRun = Integer.valueOf(prefs.getString("firstTimeInstallDetection", "2"));
    	String languageToLoad = null;

		if (firstRun == 0){

            // Fills preference defaults from preference_settings on a first run, before the device
            // language is used.
            PreferenceManager.setDefaultValues(this, R.xml.preference_settings, true);

            languageToLoad = java.util.Locale.getDefault().getLanguage();

		} else {

			// 100, the default, means follow the device language; 0 to 28 index the table below,
			// so 5 gives "de" and 14 gives "ja".
			int loc = Integer.parseInt(prefs.getString("manualLangSelection", "100"));
			
		    if (loc == 100){
		    	    
		    	languageToLoad = java.util.Locale.getDefault().getLanguage();
		    	
		    } else {

		    languageToLoad = loc == 0 ? "ar" : loc == 1 ? "ca" : loc == 2 ? "zh" : loc == 3 ? "cs" : loc == 4 ? "da" : 
		    	loc == 5 ? "de" : loc == 6 ? "en" : loc == 7 ? "el" : loc == 8 ? "es" : loc == 9 ? "fi" : loc == 10 ? "fr" : 
		    		loc == 11 ? "iw" : loc == 12 ? "hu" : loc == 13 ? "it" : loc == 14 ? "ja" : loc == 15 ? "ko" :
		    			loc == 16 ?  "nl" : loc == 17 ? "no" : loc == 18 ? "pl" : loc == 19 ? "pt" : loc == 20 ? "ru" :
		    				loc == 21 ? "se" : loc == 22 ? "sl" : loc == 23 ? "sr" : loc == 24 ? "ta" : loc == 25 ? "te" :
		    					loc == 26 ? "th" : loc == 27 ? "tr" : loc == 28 ? "uk" : null;
		    }
		}

		// Locale.setDefault affects the whole process, and the configuration update makes this
		// activity's resource lookups use the chosen language.
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

	/**
	 * Starts recording at once when RECORD_AUDIO is already granted; otherwise it shows the
	 * explanation dialog when the platform wants a rationale, or asks directly. Both of those
	 * routes end in onRequestPermissionsResult.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void requestMicPermission() {

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {

			if ( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.RECORD_AUDIO)) {

				showPermissionDialog(this, "INFO", "1. This Feature needs RECORD_AUDIO permission.\n\n2. Neither we SAVE nor we SHARE the recorded audio. It is only used within the app to accept the audio commands.", 0);

			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, permRequestCode);
			}

		} else {

            startRecording();
        }
	}

	/**
	 * Settles the connection mode on the calling thread, then in the background probes server on
	 * appState.tvPort and stores presentStatus or notPresentStatus in serverStatus. Mode 2 allows
	 * 400 ms for the connect, mode 1 allows 5000 ms, and mode 0 marks it absent without probing;
	 * any other mode leaves serverStatus as it was.
	 */
	public void checkServer(final String server, final Context context){
		
    	networkProbe = new NetworkHelper(context);
        connectionMode = networkProbe.getWifiOrMobileState();
        
        if (connectionMode == 0) {
                        
        connectionMode = networkProbe.getActiveConnectionType();
        }
           	
		AsyncTask<Void, Void, Void> checkServer = new AsyncTask<Void, Void, Void>() {
			
            @Override
            protected void onPostExecute(Void result) {
            	
            	// Dismiss errors are swallowed so the task ends quietly even if the dialog's
            	// window is already gone.
            	if (progressDialog != null){
                    try {

                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    catch (Exception e) {

                    }
                }
            }

            @Override
            protected void onPreExecute() {

                // Created on the UI thread before the probe starts, as onPreExecute runs there.
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
            }

            @Override
            protected Void doInBackground(Void... params) {

				try {
					
					int result = 0;
					int port = MainActivity.appState.tvPort;
				
					Thread.sleep(1);

					if (connectionMode == 2){

						result = pingHost(server, port, 400);

						if (result == 1){
							serverStatus  = presentStatus;
						}

						if (result == 0){
							serverStatus  = notPresentStatus;
						}

					} else if (connectionMode == 1){

						result = pingHost(server, port, 5000);

						if (result == 1){
							serverStatus  = presentStatus;
						}

						if (result == 0){
							serverStatus  = notPresentStatus;
						}

						}
					else if (connectionMode == 0){
						
						serverStatus  = notPresentStatus;
					}


				} catch (InterruptedException e) {

					e.printStackTrace();
				}

                return null;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        checkServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        } else {
            checkServer.execute((Void[])null);
        }
    }

    /**
     * Matches the raw recognizer text against command phrases in a fixed order and acts on the
     * first hit: plus or minus aliases, program up or down, forward or rewind with a count, then
     * exact words. Substring tests use countOccurrences, whose matchCount side effect supplies
     * repeat counts. Counted commands go through sendRemoteCommand; exact words send once through
     * MainActivity.sendCommand.
     */
    public void handleSpokenCommand(String voiceInText){

    	String commandToSend = null;
    	int repeat = 1, voiceInt = 0, forward=0, rewind=0, plusFound=0,minusFound=0;
    	MainActivity activity = new MainActivity();

    	// A loop that runs exactly once, used as a block that each match leaves with break so
    	// later, looser tests are never reached.
    	for (int i=0; i<=0; i++){	

    		matchCount=0;

    		// Plus aliases are tried first, and minus aliases only when no plus alias matched, so
    		// a phrase holding both counts as plus. Because countOccurrences returns 0 or 1,
    		// plusFound and minusFound are flags. matchCount holds the count of whichever alias
    		// matched.
    		plusFound = countOccurrences(voiceInText, "plus");
    		
    		if (plusFound == 0) {

    		 plusFound = countOccurrences(voiceInText, "class");
    		} 

    		if (plusFound == 0){
    			
    		plusFound = countOccurrences(voiceInText, "+");
    		}

    		if (plusFound == 0) {
    			   		
    			matchCount=0;
                minusFound = countOccurrences(voiceInText, "minus");       
                
                if (minusFound == 0){
            		minusFound = countOccurrences(voiceInText, "my");
                }
                
                if (minusFound == 0){
            		minusFound = countOccurrences(voiceInText, "-");
                }
                
                if (minusFound == 0){
            		minusFound = countOccurrences(voiceInText, "mine");
                }                
    		}
    		
    		if (plusFound == 1 || minusFound == 1){

    			if (plusFound == 1){
    								
    				// Without a spoken number, the number of matches is the step count
    				voiceInt = matchCount;
    	    		
    	    		// Keeps digits by deleting letters and the ranges space to slash, colon to
    	    		// at-sign and caret to backtick: "plus 5" becomes "5", so repeat is 5, while
    	    		// "volume plus" becomes empty and repeat falls back to matchCount, here 1.
    	    		voiceInText = voiceInText.replaceAll("[a-zA-Z -/:-@^-`]", "");

                    if(voiceInText.length() != 0){
                       voiceInt = Integer.parseInt(voiceInText);
                    }
    	    		
    				// Counts outside 1 to 100 collapse to one step, so "plus 150" sends once.
    				if (voiceInt > 100 || voiceInt < 1){
    					
        				repeat = 1;
        			}
    				
    				else{

    				repeat = voiceInt;
    				} 

					commandToSend = "QAAAAEAAAASAw==";
    			}
    			
    			
    			if (minusFound == 1){
    				voiceInt = matchCount;
    	    		
    	    		// Same digit extraction and 1 to 100 limit as the plus branch: "minus 3" sends
    	    		// three times.
    	    		voiceInText = voiceInText.replaceAll("[a-zA-Z -/:-@^-`]", "");

                    if(voiceInText.length() != 0){
                        voiceInt = Integer.parseInt(voiceInText);
                    }
    	    		
    				if (voiceInt > 100 || voiceInt < 1){
    					
        				repeat = 1;
        			}
    				
    				else{

    				repeat = voiceInt;
    				} 

					commandToSend = "QAAAAEAAAATAw==";
    			}

    		// Reached only after an alias matched; the loop ends here whatever the count.
    		sendRemoteCommand(commandToSend, repeat);
    		
    		break;
    		
    		}

    		matchCount=0;    			
            // matchCount is reset by the "up" or "down" test right before each send, so "program
            // up up" sends twice. A phrase with "program" but neither word falls through to the
            // tests below.
            if (countOccurrences(voiceInText, "program")!=0){
            	
            	 if (countOccurrences(voiceInText, "up")!=0){

            		 commandToSend = "QAAAAEAAAAQAw==";
            		 sendRemoteCommand(commandToSend, matchCount);
                     break;
                 }    		
            	
            	if (countOccurrences(voiceInText, "down")!=0){

            		commandToSend = "QAAAAEAAAARAw==";
            		sendRemoteCommand(commandToSend, matchCount);
            		break;
                }
            }
    		
    	   		matchCount=0;

        		// "forward" wins when both directions appear; backward also accepts "rewind" and
        		// "remind".
        		if(countOccurrences(voiceInText, "forward") != 0){ 

        			forward = 1;
        		} else if (countOccurrences(voiceInText, "backward") != 0 || countOccurrences(voiceInText, "rewind") != 0 || 
        				countOccurrences(voiceInText, "remind") != 0){
        		
        			rewind = 1;
        			}
    	
    	if (forward == 1 || rewind == 1){
    		
    		if (forward == 1){
    			commandToSend = "gAAAJcAAAAcAw==";
    		} else  if (rewind == 1){
    			commandToSend = "gAAAJcAAAAbAw==";
    		} 
    	
    	// A bare direction word means one step.
    	if (voiceInText.equals("forward")){
    		
    		repeat = 1;
    		sendRemoteCommand(commandToSend, repeat);	
			break;
    	} else
    		
    	if (voiceInText.equals("backward") || voiceInText.equals("rewind") || voiceInText.equals("remind")){
    		
    		repeat = 1;
			sendRemoteCommand(commandToSend, repeat);	
    		break;
    	}
    	
    	// Count checks run in this order and the first hit wins, so "forward 12" finds "1" and
    	// steps once, and "forward four 2" finds "2" before "four". "to" counts as 2. With no
    	// count at all nothing is sent here, and the exact-word tests below run instead.
    	if(countOccurrences(voiceInText, "1") != 0){
    		repeat = 1;
				sendRemoteCommand(commandToSend, repeat);
                break;
        } 
    	
    	if(countOccurrences(voiceInText, "2") != 0){
    		repeat = 2;
				sendRemoteCommand(commandToSend, repeat);
                break;
        }
    	
        if(countOccurrences(voiceInText, "3") != 0){
        	repeat = 3;
				sendRemoteCommand(commandToSend, repeat);
                break;
        }
    	
    	if(countOccurrences(voiceInText, "4") != 0){
    		repeat = 4;
				sendRemoteCommand(commandToSend, repeat);
                break;
        }
    	    	
    	if (countOccurrences(voiceInText, "one") != 0){
    		repeat = 1;
				sendRemoteCommand(commandToSend, repeat);
                break;
        }
    	
    	if (countOccurrences(voiceInText, "two") != 0){
    		repeat = 2;
				sendRemoteCommand(commandToSend, repeat);
                break;
        } 
    	
        if (countOccurrences(voiceInText, "three") != 0){
    		repeat = 3;
				sendRemoteCommand(commandToSend, repeat);
                break;
        }
    	
    	if (countOccurrences(voiceInText, "four") != 0){
    		repeat = 4;
				sendRemoteCommand(commandToSend, repeat);
                break;
        }    
    	   	
    	if (countOccurrences(voiceInText, "to") != 0){
    		repeat = 2;
				sendRemoteCommand(commandToSend, repeat);
                break;
    	   }    	

    	}
        

    	// From here on the text must equal a word exactly, so "mute please" matches nothing. Each
    	// listed alternative triggers the same command, which matters because onResults passes the
    	// uncorrected fullText, not its rewritten copy.
    	if (voiceInText.equals("mute") || voiceInText.equals("cute") || voiceInText.equals("nude") || voiceInText.equals("new") || voiceInText.equals("news") || voiceInText.equals("route") || voiceInText.equals("view") || voiceInText.equals("you")){

			commandToSend = "QAAAAEAAAAUAw==";
			activity.sendCommand(commandToSend, activityContext);
			break;
    	}

    	if (voiceInText.equals("switch off")){

    		commandToSend = "QAAAAEAAAAvAw==";
    		activity.sendCommand(commandToSend, activityContext);
    		break;
    	}

    	if (voiceInText.equals("display")){

    		commandToSend = "QAAAAEAAAA6Aw==";
    		activity.sendCommand(commandToSend, activityContext);
    		break;
    	}

    	if (voiceInText.equals("home")){

    		commandToSend = "QAAAAEAAABgAw==";
    		activity.sendCommand(commandToSend, activityContext);
    		break;
    	}
    	
    	if (voiceInText.equals("input") || voiceInText.equals("input")){

    		commandToSend = "QAAAAEAAAAlAw==";
    		activity.sendCommand(commandToSend, activityContext);
            break;
    	}
    	
    	
    	if (voiceInText.equals("play")){

    		commandToSend = "gAAAJcAAAAaAw==";
    		activity.sendCommand(commandToSend, activityContext);
            break;
    	}
    	
    	
    	if (voiceInText.equals("pause") || voiceInText.equals("paul") || voiceInText.equals("pass") || voiceInText.equals("boss") || voiceInText.equals("still") || voiceInText.equals("wait") || voiceInText.equals("bose")){

			commandToSend = "gAAAJcAAAAZAw==";
			activity.sendCommand(commandToSend, activityContext);
            break;
    	}
    	
    	if (voiceInText.equals("stop")){

			commandToSend = "gAAAJcAAAAYAw==";
			activity.sendCommand(commandToSend, activityContext);
            break;
    	}
    	    	
		if (voiceInText.equals("exit")){

			commandToSend = "QAAAAEAAABjAw==";
			activity.sendCommand(commandToSend, activityContext);
            break;
		}
    	
		if (voiceInText.equals("return") || voiceInText.equals("back")){

			commandToSend = "gAAAJcAAAAjAw==";
			activity.sendCommand(commandToSend, activityContext);
            break;
    	}
		
			if (voiceInText.equals("options")){

				commandToSend = "gAAAJcAAAA2Aw==";
				activity.sendCommand(commandToSend, activityContext);
                break;
			}
			
			if (voiceInText.equals("guide") || voiceInText.equals("guide")){

				commandToSend = "gAAAKQAAABbAw==";
				activity.sendCommand(commandToSend, activityContext);
                break;
			}
    	
    	if (voiceInText.equals("left")){

				commandToSend = "QAAAAEAAAA0Aw==";
				activity.sendCommand(commandToSend, activityContext);
                break;
    	}
    	
    	if (voiceInText.equals("right")){

			commandToSend = "QAAAAEAAAAzAw==";
			activity.sendCommand(commandToSend, activityContext);
            break;
    	}
    	
    	if (voiceInText.equals("up") || voiceInText.equals("aap")){

				commandToSend = "QAAAAEAAAB0Aw==";
				activity.sendCommand(commandToSend, activityContext);
                break;
    	}
    	
    	if (voiceInText.equals("down") || voiceInText.equals("download")){

					commandToSend = "QAAAAEAAAB1Aw==";
					activity.sendCommand(commandToSend, activityContext);
                    break;
				}
		
				if (voiceInText.equals("a") || voiceInText.equals("hey")){

					commandToSend = "gAAAJcAAAAlAw==";
					activity.sendCommand(commandToSend, activityContext);
                    break;
				}
				
		    	
				if (voiceInText.equals("b")){
					
					commandToSend = "gAAAJcAAAAmAw==";
						activity.sendCommand(commandToSend, activityContext);
                        break;
				}
    	
				if (voiceInText.equals("c")){
					
					commandToSend = "gAAAJcAAAAnAw==";
						activity.sendCommand(commandToSend, activityContext);
                        break;
				}
				
				if (voiceInText.equals("d")){
						
					commandToSend = "gAAAJcAAAAkAw==";
						activity.sendCommand(commandToSend, activityContext);
                        break;
				}
    	
				if (voiceInText.equals("enter") || voiceInText.equals("go")){
					
					commandToSend = "QAAAAEAAABlAw==";
						activity.sendCommand(commandToSend, activityContext);
                        break;
				}

				// Single digits and number words send one key press each, unlike the counted steps
				// above.
				if (voiceInText.equals("1") || voiceInText.equals("one")){

					commandToSend = "QAAAAEAAAAAAw==";
					activity.sendCommand(commandToSend, activityContext);
                    break;
				}

				if (voiceInText.equals("2") || voiceInText.equals("two")){

					commandToSend = "QAAAAEAAAABAw==";
					activity.sendCommand(commandToSend, activityContext);
                    break;
				}

				if (voiceInText.equals("3") || voiceInText.equals("three")){

					commandToSend = "QAAAAEAAAACAw==";
					activity.sendCommand(commandToSend, activityContext);
                    break;
				}

				if (voiceInText.equals("4") || voiceInText.equals("four")){

					commandToSend = "QAAAAEAAAADAw==";
					activity.sendCommand(commandToSend, activityContext);
                    break;
				}

				if (voiceInText.equals("5") || voiceInText.equals("five")){

					commandToSend = "QAAAAEAAAAEAw==";
					activity.sendCommand(commandToSend, activityContext);
                    break;
				}

				if (voiceInText.equals("6") || voiceInText.equals("six")){

					commandToSend = "QAAAAEAAAAFAw==";
					activity.sendCommand(commandToSend, activityContext);
                    break;
				}

				if (voiceInText.equals("7") || voiceInText.equals("seven")){

					commandToSend = "QAAAAEAAAAGAw==";
					activity.sendCommand(commandToSend, activityContext);
                    break;
				}

				if (voiceInText.equals("8") || voiceInText.equals("eight")){

					commandToSend = "QAAAAEAAAAHAw==";
					activity.sendCommand(commandToSend, activityContext);
                    break;
				}

				if (voiceInText.equals("9") || voiceInText.equals("nine")){

					commandToSend = "QAAAAEAAAAIAw==";
					activity.sendCommand(commandToSend, activityContext);
                    break;
				}

				if (voiceInText.equals("0") || voiceInText.equals("zero")){

					commandToSend = "QAAAAEAAAAJAw==";
					activity.sendCommand(commandToSend, activityContext);
                    break;
				}

				if (voiceInText.equals("synch") || voiceInText.equals("sync") || voiceInText.equals("singh") || voiceInText.equals("sink")){

					commandToSend = "gAAABoAAABYAw==";
					activity.sendCommand(commandToSend, activityContext);
                    break;
				}
    	
    	}

		}
    
	/**
	 * Sets both session flags and, on the first call only, creates the recognizer and its intent.
	 * Every call then switches the UI to the listening state and starts listening, with results
	 * returning through the listener callbacks.
	 */
	public void startRecording() {

		listening=1;
		listenFlag=1;

        Log.d("KAKA", "recordAudio");

		// Later calls reuse the recognizer, intent and progressBar found on the first call.
		if (recognizerReady == 0){

            Log.d("KAKA", "recordAudio123");

		recognizerReady = 1;

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.INVISIBLE);

        // This activity is the listener, so recognition callbacks arrive on the main thread where
        // views can be updated.
        recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizer.setRecognitionListener(this);

        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Up to three alternatives are asked for, but onResults uses only the first.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        //milliseconds of silence to wait after recognition result
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 2000);

        }

        // Runs on every call, including reuse, to show that recording has begun.
        statusText.setText("Listening...");
        micButton.setImageResource(R.drawable.mic_red);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        recognizer.startListening(recognizerIntent);

    }

    /**
     * Plays the hand animation only once per install: VoiceGuide_Pref is set to "1" with a
     * synchronous commit before the animation starts, and onResume calls this on every resume.
     */
    public void showVoiceGuide(){

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		int state = Integer.parseInt(prefs.getString("VoiceGuide_Pref", "0"));

		if( state == 0 ) {

		editor.putString ("VoiceGuide_Pref", "1");
		editor.commit();

		animateHands(1, 2000);
		}
	}

    /**
     * Counts non-overlapping matches by searching the remainder after each hit, stores the count
     * in matchCount and returns only 1 or 0. Example: "plus plus" with "plus" finds 0, index 4,
     * then 1 in " plus", index 9, then none, so matchCount is 2 and the result is 1. The substring
     * must be non-empty, since an empty one is found at 0 each time and index never advances.
     */
    public int countOccurrences(String someString, String someSubString) {

		int count = 0,
		// position in someString from which the search continues
		index = 0,
		found;

		while ((found = someString.substring(index, someString.length())
					.indexOf(someSubString)) != -1) {

		count++;
		index += found + someSubString.length();
		}

		matchCount = count;

		if (count != 0) {
		return 1;

		}
		else {
		return 0;
		}
	}
    
    /**
     * Unless sideKeyVolumeSetting is "2", a volume key press is turned into a remote command and
     * consumed, so the phone's own volume does not change; key releases and other keys go to the
     * default handling.
     */
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	
	if (!MainActivity.appState.sideKeyVolumeSetting.equals("2")){	

	if (event.getAction() == KeyEvent.ACTION_DOWN) {

	if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {

		String commandToSend = null;		

			// Mode 1 sends the string the voice path uses for plus, mode 0 the one it uses for
			// pause; the key is consumed even when the mode is neither.
			if (MainActivity.appState.sideButtonsMode == 1){
				
				commandToSend = "QAAAAEAAAASAw==";
			mainActivity.sendCommand(commandToSend, hostContext);

			}
			
			if (MainActivity.appState.sideButtonsMode == 0){
				
				commandToSend = "gAAAJcAAAAZAw==";
			mainActivity.sendCommand(commandToSend, hostContext);

			}
			return true;
	} 	
	else{	
	if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
	
		String commandToSend = null;

			// Mirrors volume up: mode 1 sends the voice path's minus string, mode 0 its play
			// string.
			if (MainActivity.appState.sideButtonsMode == 1){
				
				commandToSend = "QAAAAEAAAATAw==";
				mainActivity.sendCommand(commandToSend, hostContext);
			}
			
			if (MainActivity.appState.sideButtonsMode == 0){
				
				commandToSend = "gAAAJcAAAAaAw==";
				mainActivity.sendCommand(commandToSend, hostContext);
			}			
			return true;
		}
	}
	}
	}
	return super.dispatchKeyEvent(event); 
	}
    
	/**
	 * Shows a progress message for the four counted commands, then sends command repeat times on a
	 * new thread. Other commands leave the status text as it is, and a repeat of 0 shows the
	 * message but sends nothing.
	 */
	public void sendRemoteCommand(final String command, final int repeat){
		
		// The four strings compared here are the same ones handleSpokenCommand uses for plus,
		// minus, forward and rewind.
		if (command.equals("QAAAAEAAAASAw==")){
			
			statusText.setText(increaseVolMsg + " " + repeat + "...");
		}
		else if (command.equals("QAAAAEAAAATAw==")){
			
			statusText.setText(decreaseVolMsg + " " + repeat + "...");
		}
		else if (command.equals("gAAAJcAAAAcAw==")){
			
			statusText.setText(forwardMsg + " " + repeat + "...");
		}
		else if (command.equals("gAAAJcAAAAbAw==")){
			
			statusText.setText(backwardMsg + " "  + repeat + "...");
		}

		final MainActivity activity = new MainActivity();
		
	new Thread(new Runnable() {
		@Override
		public void run() {

		// The gap between sends is 135 ms, or 300 ms when remoteMode is 1. Example: 5 repeats at
		// 135 ms take about 675 ms plus send time. The Runnable runs on a thread of its own, so
		// the sleeps keep off the UI thread.
		int delayMillis = 135;

		// remoteMode is read on each pass, so a change during a long run takes effect from the
		// next send.
		for (int i=1; i<=repeat; i++){	

		if (MainActivity.appState.remoteMode == 1){
			
			delayMillis = 300;
		}

		activity.sendCommand(command, activityContext);
		try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) { }
		}
	}
	}).start();
	}

	/**
	 * In the background, switches Wi-Fi on if it is off and waits for a connection; then, unless
	 * finishing, probes the server (only when it switched Wi-Fi on) and starts ads.
	 */
	@SuppressLint("NewApi")
	public void ensureWifi() {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			int turnedWifiOn = 0;

			@Override
			protected void onPostExecute(Void result) {

				if (!VoiceCmd.this.isFinishing()){

				// With Wi-Fi already enabled the server probe is skipped and only ads start.
				if (turnedWifiOn == 1) {

				checkServer(MainActivity.appState.tvAddress, hostContext);
				}

				startAds();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {

					WifiManager wifi = (WifiManager) hostContext.getSystemService(Context.WIFI_SERVICE);

                    // The do-while sleeps at least one wifiWaitMs period, so the earliest exit is
                    // after 6000 ms, and it keeps polling until a connection appears or the
                    // activity finishes.
                    if (!wifi.isWifiEnabled()) {

                        wifi.setWifiEnabled(true);

                        do {

                            Thread.sleep(wifiWaitMs);
                        } while (getConnectionState() == 0 && !VoiceCmd.this.isFinishing());

                        turnedWifiOn = 1;
                    }

				} catch (InterruptedException e) { e.printStackTrace(); }
				return null;
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		} else {
			task.execute((Void[])null);
		}
	}

	/**
	 * Publishes this activity and its context in the static fields that NativeRefreshTimer reads,
	 * then loads a native ad into adSlot.
	 */
	public void startAds(){

        appCtx = hostContext;
        currentActivity = this;
        Log.d("KAKA","------------> Native Ad(VoiceHelp) Started in startAdmob()");
        adLoader = new AdController();
        adLoader.loadNativeAd(adSlot, this, appCtx);
    }

    /**
     * Static, so it holds no implicit reference to the activity and reaches state through
     * currentActivity, appCtx and adLoader. On each tick it cancels appState.voiceCmdTimer
     * once the activity is finishing. On finish it reloads the native ad with adSlot.
     */
    public static class NativeRefreshTimer extends CountDownTimer {

        public NativeRefreshTimer(long startTime, long interval){
            super(startTime, interval);
        }

        @Override
        public void onFinish() {

            // Relies on startAds having set currentActivity and adLoader; the reload is skipped
            // once the activity is finishing.
            if(!currentActivity.isFinishing()){
                Log.d("KAKA", "Dhing: >>>>>>> VoiceHelp onFinish: Native Refresh Timer cancelled>>>>>>>>>>>>>" );
                adLoader.loadNativeAd(adSlot, currentActivity, appCtx);

            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining seconds are shown rounded up by integer division plus one, so 4300 ms logs
            // 5.
            Log.d("KAKA","Dhing: VoiceHelp Native Refresh Timer: "+ ((millisUntilFinished/1000)+1));

            // The timer cancels itself through the shared appState field as soon as a tick sees
            // the activity finishing, so no reload happens after it leaves.
            if(currentActivity.isFinishing()){
                Log.d("KAKA", ">>>>>>> VoiceHelp Stopped: Native Refresh Timer cancelled>>>>>>>>>>>>>>>>>");

                if (MainActivity.appState.voiceCmdTimer != null) {
                    MainActivity.appState.voiceCmdTimer.cancel();
                    MainActivity.appState.voiceCmdTimer = null;
                }
            }
        }
    }

	/**
	 * Needs an installed activity for ACTION_RECOGNIZE_SPEECH, otherwise shows noVoiceMsg. On M
	 * and later it goes through the runtime permission path; earlier versions grant permissions at
	 * install time, so it records directly.
	 */
	public void startVoiceRecognition() {
		
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

		if (activities.size() != 0) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                requestMicPermission();

            } else {

                startRecording();
            }

		} else {

			Toast.makeText(getApplicationContext(), noVoiceMsg, Toast.LENGTH_SHORT).show();
		}
	}
    
    /**
     * Theme 0 is light and 1 dark, setting the mic, help and info icons, backgrounds, text colors
     * and the status bar color. Any other value leaves the views unchanged and sets the status bar
     * color to 0. micButton must be assigned before this runs.
     */
    public void applyTheme(int which){
    	
    	RelativeLayout VoiceEnabledFooter = (RelativeLayout) findViewById(R.id.tableFooter);
    	LinearLayout VoiceEnabledLayout = (LinearLayout) findViewById(R.id.voiceCmd);
    	ImageButton VoiceEnableHelp = (ImageButton) findViewById(R.id.btnHelp);
		infoButton = (ImageButton) findViewById(R.id.myInfo);
    	// This local shadows the statusText field, which onCreate assigns only after applyTheme
    	// runs.
    	TextView statusText = (TextView) findViewById(R.id.txtText);
    	TextView titleText = (TextView) findViewById(R.id.MedButtonSS);
    	
    	View divider = (View) findViewById(R.id.view0);

    	int color = 0;
    

			    
			    if (which == 0){
			    	
			    	micButton.setImageResource(R.drawable.mic_white);
			    	micButton.setBackgroundResource(R.drawable.round_selector);
			    	
			    } else if (which == 1){
			    	
			    	micButton.setImageResource(R.drawable.mic_black);
			    	micButton.setBackgroundResource(R.drawable.round_selector_black);
			    }
			    
			    if (which == 0){
					
					color = android.graphics.Color.parseColor("#008577");
					divider.setBackgroundColor(Color.parseColor("#CCDBE0"));
					VoiceEnabledLayout.setBackgroundColor(Color.parseColor("#EBF1F5"));
			    	VoiceEnabledFooter.setBackgroundColor(Color.parseColor("#FFFFFF"));
			    	VoiceEnableHelp.setImageResource(R.drawable.help33_white);
			    	VoiceEnableHelp.setBackgroundResource(R.drawable.round_selector);

					infoButton.setImageResource(R.drawable.myinfo_white);
					infoButton.setBackgroundResource(R.drawable.round_selector);
					statusText.setTextColor(Color.parseColor("#7D7D7D"));
					statusText.setBackgroundResource(R.drawable.selector_basic_rect);
					titleText.setTextColor(Color.parseColor("#57696F"));
					
				} else if(which == 1){

					color = Color.parseColor("#1C1C1C");
					divider.setBackgroundColor(Color.parseColor("#7D7D7D"));
					VoiceEnabledLayout.setBackgroundColor(Color.parseColor("#1C1C1C"));
			    	VoiceEnabledFooter.setBackgroundColor(Color.parseColor("#1C1C1C"));
			    	VoiceEnableHelp.setImageResource(R.drawable.help33_black);
			    	VoiceEnableHelp.setBackgroundResource(R.drawable.round_selector_black);

					infoButton.setImageResource(R.drawable.myinfo_black);
					infoButton.setBackgroundResource(R.drawable.round_selector_black);
					statusText.setTextColor(Color.parseColor("#9D9D9D"));
					statusText.setBackgroundResource(R.drawable.selector_basic_rect_black);
					titleText.setTextColor(Color.parseColor("#9D9D9D"));
				}

		// Status bar coloring needs LOLLIPOP; the translucent flag is cleared and bar backgrounds
		// enabled so the color shows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		
		}
	}
    
    @Override
	public void onBackPressed() {

        if (backPressState == 0) {

            backPressState = 1;

            // The recognizer is destroyed before the activity finishes so the recognition service
            // is released; any error from destroy is ignored.
            if (recognizer != null){
                try{
                    recognizer.destroy();
                } catch (Exception e){}
            }
			super.onBackPressed();
		
		}else if(backPressState == 1){

            backPressState = 0;
        }
	}

	/**
	 * Switches the bar to determinate with a max of 10 so onRmsChanged can show the input level.
	 */
	@Override
	public void onBeginningOfSpeech() {

		Log.d("KAKA", "onBeginningOfSpeech");
		
	    statusText.setText("Listening...");
	    progressBar.setIndeterminate(false);
	    progressBar.setMax(10);		
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
		
	}

	/**
	 * Runs applyLocale before inflating the layout, and finds micButton before applyTheme, which
	 * needs it. It copies preferences into MainActivity.appState, applies the theme from the
	 * intent extra, and starts ads or ensureWifi. It then loads messages and wires the buttons and
	 * the exit animation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	super.onCreate(savedInstanceState);

	applyLocale();

	setContentView(R.layout.activity_voice_cmd);
	
	micButton = (ImageButton) findViewById(R.id.btnSpeak);
	
	Window window = this.getWindow();
	RelativeLayout VoiceEnabledFooter = (RelativeLayout) findViewById(R.id.tableFooter);

        introPending = 1;

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

	//Initialize and read preferences from them.
	PreferenceManager.setDefaultValues(this, R.xml.preference_settings, true);
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

	// Settings are copied into the shared MainActivity.appState, which the key, mic and theme
	// handlers here read.
	MainActivity.appState.fullScreenSetting = prefs.getString("full_screen_on_off", "");
	MainActivity.appState.vibratorSetting = prefs.getString("vibrator_on_off", "");
	MainActivity.appState.sideKeyVolumeSetting = prefs.getString("sideKeyVolCntrl_on_off", "");
	MainActivity.appState.notificationShortcutSetting = prefs.getString("notiShort_on_off", "NULL");

	MainActivity.appState.purchasedFlagAppeared = Integer.parseInt(prefs.getString("purchasedFlagAppeared", "0"));
	MainActivity.appState.purchasedOrNot = Integer.parseInt(prefs.getString("purchasedOrNot", "0"));

    activityContext = this;
    hostContext = this;

    mainActivity = new MainActivity();

    int themeValue = 0;
    Bundle extras = getIntent().getExtras();

        if (extras != null){

		// The theme arrives as a string extra under "key"; without extras theme 0 applies, and a
		// missing or non-numeric value throws.
		themeValue = Integer.parseInt(extras.getString("key"));
	}

    applyTheme(themeValue);

        //Start the Voice Help.
        TextView tip = (TextView)findViewById(R.id.txtText);
        // Touching the status text opens VoiceHelp; returning false leaves the touch for other
        // handling.
        tip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                Intent intent = new Intent(activityContext, VoiceHelp.class);
                activityContext.startActivity(intent);

                return false;
            }
        });

        // With a connection, ads start at once; otherwise ensureWifi tries to bring Wi-Fi up and
        // starts them when it is done.
        if (getConnectionState() != 0 && !isFinishing()){

            startAds();

        } else {

            if (!isFinishing()) {

                ensureWifi();
            }
        }
	
	// Keeps the display awake while this window is visible.
	window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
	//Messages
	noVoiceMsg = getResources().getString(R.string.noVoiceSupportS);
	getResources().getString(R.string.tvConErrS);
	getResources().getString(R.string.tvConErrMsgS);
	getResources().getString(R.string.sayCloseS);
	increaseVolMsg = getResources().getString(R.string.increaseVolMsg);
	decreaseVolMsg = getResources().getString(R.string.decreaseVolMsg);
	forwardMsg = getResources().getString(R.string.forwardMovMsg);
	backwardMsg = getResources().getString(R.string.backwardMovMsg);
	getResources().getString(R.string.app_name1);
	getResources().getString(R.string.notititle);
	
	statusText = (TextView)findViewById(R.id.txtText);

	helpButton = (ImageButton) findViewById(R.id.btnHelp);

	presentStatus = getResources().getString(R.string.presentStatus);
	notPresentStatus = getResources().getString(R.string.notPresentStatus);

	getResources().getString(R.string.title_activity_settings);
	getResources().getString(R.string.new1);

	new FinishTimer(12000, 1000);

	micButton.setOnClickListener(new View.OnClickListener()
        {

	@Override
	public
	void onClick(View v) {
		// With no session running, a tap vibrates for 80 ms unless vibratorSetting is "2", then
		// checks the connection for the current remoteMode. Mode 0 needs checkConnection nonzero,
		// mode 1 needs nothing, and mode 2 also needs a pairingFlag other than "0". Any other mode
		// does nothing.
		if(listening == 0){

            MainActivity activity = new MainActivity();

			if (!MainActivity.appState.vibratorSetting.equals("2"))
			vibrator.vibrate(80);

            if (MainActivity.appState.remoteMode == 0){

                if (activity.checkConnection(activityContext) != 0){
                    startVoiceRecognition();
                }
            } else if (MainActivity.appState.remoteMode == 1){
                startVoiceRecognition();

            } else if (MainActivity.appState.remoteMode == 2){
                if (!MainActivity.appState.pairingFlag.equals("0") && activity.checkConnection(activityContext) != 0){
                    startVoiceRecognition();
                }
            }

		} else if (listening ==1){
		
		// A tap while listening stops capture so the recognizer can deliver what it heard through
		// onResults.
		if (listenFlag == 1){
						
		listening=0;
		
		progressBar.setIndeterminate(false);
		progressBar.setVisibility(View.INVISIBLE);
		recognizer.stopListening();
		}
	}
	}
	});

	helpButton.setOnClickListener(new View.OnClickListener() {

    @Override
    public
    void onClick(View v) {

        Intent intent = new Intent(activityContext, VoiceHelp.class);
        activityContext.startActivity(intent);
        }
    });

		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FancySettings showInfo = new FancySettings();
				showInfo.showFeatureDialog(2, hostContext);
			}
		});

	new AnimationUtils();
	// When this exit animation ends, the activity finishes.
	exitAnim =  AnimationUtils.loadAnimation(hostContext,
            R.anim.emitting_from_top_left_back);
	
	exitAnim.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {

            finish();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
                }
        });	
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

	// Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    // readAgain false fills preference defaults only if they were never applied before.
    PreferenceManager.setDefaultValues(this, R.xml.preference_settings, false);

	return true;
	}

	
	@Override
    public void onDestroy() {
        Log.d("KAKA","------------> onDestroy() --> VoiceCmd");
        super.onDestroy();
	}
	
	/**
	 * Resets both session flags and the mic icon; stopListening here lets the recognizer move on
	 * to delivering results.
	 */
	@Override
	public void onEndOfSpeech() {

		Log.d("KAKA", "onEndOfSpeech");

        progressBar.setIndeterminate(true); 
        listening=0;
        listenFlag=0;
        micButton.setImageResource(R.drawable.mic_black);
        
        progressBar.setIndeterminate(false); 
        progressBar.setVisibility(View.INVISIBLE);
        recognizer.stopListening();
	}

	/**
	 * Errors update the status text and, as onEndOfSpeech does, reset both flags, so the next mic
	 * tap starts a new session.
	 */
	@Override
    public void onError(int errorCode) {

		Log.d("KAKA", "onError");
	
        statusText.setText(errorMessage(errorCode));
        listening=0;
        listenFlag=0;
        micButton.setImageResource(R.drawable.mic_black);
        progressBar.setVisibility(View.INVISIBLE);
        
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MainActivity.handleOptionsItem(item, this);
	}
	
	@Override
	public void onPartialResults(Bundle partialResults) {
		
	}
 
	@Override
    public void onPause() {
        Log.d("KAKA","-----------> Main: onPause() -------------->");
        super.onPause();
    }

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

    /**
     * Recording starts only for permRequestCode with a grant; a denial leaves the activity idle
     * until the next tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == permRequestCode) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startRecording();
            }
        }
    }

    /**
     * Uses only the top alternative. The alias rewrites below change only the displayed copy; the
     * raw fullText goes to handleSpokenCommand, which has its own alias lists.
     */
    @Override
	public void onResults(Bundle resultsBundle) {

        recognizedTexts = resultsBundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        String shownText = recognizedTexts.get(0).toString();
        String fullText = recognizedTexts.get(0).toString();

        int nude = shownText.indexOf("nude");
        int cute = shownText.indexOf("cute");
        int newIndex = shownText.indexOf("new");
        int news = shownText.indexOf("news");
        int route = shownText.indexOf("route");
        int view = shownText.indexOf("view");
        int you = shownText.indexOf("you");

        int classIndex = shownText.indexOf("class");

        int my = shownText.indexOf("my");
        int mine = shownText.indexOf("mine");

        int download = shownText.indexOf("download");

        int pass = shownText.indexOf("pass");
        int boss = shownText.indexOf("boss");
        int paul = shownText.indexOf("paul");
        int bose = shownText.indexOf("bose");
        int remind = shownText.indexOf("remind");

        int hey = shownText.indexOf("hey");
        int aap = shownText.indexOf("aap");
        int tool = shownText.indexOf("tool");

        int singh = shownText.indexOf("singh");

        // Only the first alias found, in this order, is rewritten, and replaceAll changes every
        // occurrence of it: "my my" shows as "minus minus".
        if (nude != -1 || cute != -1 || newIndex != -1 || news != -1 || route != -1 || view != -1 || you != -1 ||
                classIndex != -1 || my != -1 || mine !=-1 || download != -1 || pass != -1 || boss != -1 ||
                    paul != -1 || bose != -1 || remind != -1 || hey != -1 || aap != -1 || tool != -1 || singh != -1){

            if (nude != -1) shownText = shownText.replaceAll("nude", "mute");

            else
                if (cute != -1) shownText = shownText.replaceAll("cute", "mute");

            else
                if (newIndex != -1) shownText = shownText.replaceAll("new", "mute");

            else
                if (news != -1) shownText = shownText.replaceAll("news", "mute");

            else
                if (route != -1) shownText = shownText.replaceAll("route", "mute");

            else
                if (view != -1) shownText = shownText.replaceAll("view", "mute");

            else
                if (you != -1) shownText = shownText.replaceAll("you", "mute");

            else
                if (classIndex != -1) shownText = shownText.replaceAll("class", "plus");

            else
                if (my != -1) shownText = shownText.replaceAll("my", "minus");

            else
                if (mine != -1) shownText = shownText.replaceAll("mine", "minus");

            else
                if (download != -1) shownText = shownText.replaceAll("download", "down");

            else
                if (pass != -1) shownText = shownText.replaceAll("pass", "pause");

            else
                if (boss != -1) shownText = shownText.replaceAll("boss", "pause");

            else
                if (paul != -1) shownText = shownText.replaceAll("paul", "pause");

            else
                if (bose != -1) shownText = shownText.replaceAll("bose", "pause");

            else
                if (remind != -1) shownText = shownText.replaceAll("remind", "backward");

            else
                if (hey != -1) shownText = shownText.replaceAll("hey", "a");

            else
                if (aap != -1) shownText = shownText.replaceAll("aap", "up");

            else
                if (tool != -1) shownText = shownText.replaceAll("tool", "tools");

            else
                if (singh != -1) shownText = shownText.replaceAll("singh", "synch");
        }



            // Texts over 30 characters show their first 31 characters followed by six dots, so a
            // 40-character result shows 31 characters and then "......".
            if (shownText.length() <= 30){

                statusText.setText(shownText);

            } else {

                statusText.setText(shownText.substring(0,31)+"......");
            }

        if (fullText != null) handleSpokenCommand(fullText);

	}

    @Override
    protected void onResume() {

		super.onResume();
		
        // introPending makes the slide-in run on the first resume only, not after returning from
        // VoiceHelp.
        if (introPending == 1){
            playIntroAnimations();
            introPending = 0;
        }

		// Called on each resume; showVoiceGuide itself makes sure the hands play only once per
		// install.
		showVoiceGuide();

	}

	/**
	 * rmsdB is truncated to an int and the bar clamps it to 0..10, the max set in
	 * onBeginningOfSpeech: 6.8 shows 6 and negative levels show 0.
	 */
	@Override
	public void onRmsChanged(float rmsdB) {
		
		progressBar.setProgress((int) rmsdB);
	}
	
	@Override
	public void onStart() {
	super.onStart();
	}
	
	@Override
	public void onStop() {
	super.onStop();
	}

    /**
     * A countdown whose finish force-closes an activity this one started with request code 1,
     * through finishActivity; its ticks do nothing.
     */
    public class FinishTimer extends CountDownTimer{

		 public FinishTimer(long startTime, long interval){
		        super(startTime, interval);
		    }
		 
		   @Override
		   public void onFinish() {

			   VoiceCmd.this.finishActivity(1);
		   }

		   @Override
		   public void onTick(long millisUntilFinished) {

		   }
		}
}
