/*
 * Shows a user-built remote whose keys come from a code list saved under the "customRemoteData"
 * preference. parseSavedRemotes and parseRemoteLine split that text into a name and an int array
 * per remote. buildButtons calls parseLayout to turn the array into grid slots, real keys and
 * command strings, then places the keys three to a row in a RelativeLayout, with an optional text
 * field and A-B-C-D colour rows. A tap sends the key's command through MainActivity.sendCommand;
 * holding certain keys repeats the send on a background task. The trailing add and delete
 * pseudo-keys edit the saved list through appendButtonAndSave or removeButtonAndSave and then
 * rebuild the grid.
 */
package roid.spikesroid.sonyy_wifi_remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class CustomRemote extends Activity {
	
	/**					-------#      AD  VARIABLES	 #-------	**/
	static int refreshIntervalSec = 2;
	/**
	 * Static so that the static RefreshTimer class can reach the activity and ad loader;
	 * startNativeAd sets these three.
	 */
	static Context appContext;
	static Activity currentActivity;
	static AdController nativeAdHelper;
	/**
	 * mainWindow and mainLayout are set in onCreate and used by the static setFullScreen, so that
	 * method only works after onCreate has run.
	 */
	static RelativeLayout mainLayout;
	static Window mainWindow;
	/**
	 * Loaded from string resources in onCreate and shown as toasts by the picker and the click
	 * listener.
	 */
	static String maxButtonsMsg, firstRowMsg, abcdRowMsg, textRowLimitMsg, textHintMsg;
	RelativeLayout buttonContainer;
	/**
	 * Indexed by buttonIndex from buildButtons, so entry n is the view with id n + 1000.
	 */
	Button[] buttons;
	/**
	 * Grid slots from parseLayout, including 400 and 500 placeholders but not the 600 and 700
	 * entries.
	 */
	int[] buttonCodes;
	/**
	 * buttonCommands runs parallel to realButtonCodes; rowCodes holds four command strings per
	 * A-B-C-D row.
	 */
	public String[] buttonCommands, rowCodes;
	/**
	 * Slot positions, in buttonCodes terms, where each A-B-C-D row is placed.
	 */
	int[] rowBreaks;
	static String presentStatusText, notPresentStatusText;
	ImageButton featureButton;
	Button saveButton;
	Dialog yesNoDialog;
	Button cancelButton;
	ImageView okImage;
	private ProgressDialog progressDialog;
	LinearLayout customRemoteLayout;
	NetworkHelper connectionChecker;
	Context context;
	Vibrator vibrator;
    MainActivity mainActivity;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Animation exitAnim, enterAnim;
    MainActivity mainActivityInstance;
    /**
     * touchPressed is written by touchListener on the UI thread and polled by SendCommandTask on a
     * pool thread; holdDelay is the sleep in ms between repeated sends.
     */
    int connectionMode = 0, skipResumeFlag = 0, marginSide= 0, holdDelay = 0, touchPressed = 0;
    /**
     * Set by checkHostAsync's background step to presentStatusText or notPresentStatusText.
     */
    String connectionStatus;
    Dialog remoteDialog;
    private ArrayList<String> buttonNames;
    String savedData = "";
    /**
     * One code array per remote found in the saved text, filled by parseRemoteLine;
     * appendButtonAndSave and removeButtonAndSave overwrite row 0.
     */
    int[][] remoteButtonData = null;
    String[] remoteNames = null;
    int remoteCount = 0;
    /**
     * A key code below 53 indexes this array for its label, and the picker stores a chosen entry's
     * list position as its code, so the order must match getButtonCode and the icon arrays.
     */
    String[] keyNames = {
    		"ZERO", "ONE", "TWO", "THREE", "FOUR",
    		"FIVE", "SIX", "SEVEN", "EIGHT", "NINE",
    		"3D", "BLUE", "DOWN", "ENTER",
    		"EXIT", "EPG", "FORWARD", "FOOTBALL",
    		"GREEN", "HDMI 1", "HDMI 2", "HDMI 3",
    		"HDMI 4", "HOME", "JUMP", "KEYPAD",
    		"LEFT", "MUTE", "NETFLIX", "NEXT",
    		"OPTIONS", "PIC OFF", "PAUSE", "PLAY",
    		"POWER", "PREVIOUS", "PROGRAM", "PROGRAM",
    		"RED", "RETURN", "REWIND", "RIGHT", "S.TITLE",
    		"SCENE", "SOCIAL", "SOURCE", "STOP",
    		"TOP MENU", "UP", "VOLUME", "VOLUME", "WIDE",
    		"YELLOW"
    };
    /**
     * The single text field, given id 3000 by buildButtons; kept so hideButtons can hide it before
     * a rebuild.
     */
    EditText inputEdit = null;
    /**
     * Every A-B-C-D row created by buildButtons is kept here so later rebuilds can hide it.
     */
    ArrayList<View> colourRows = new ArrayList<View>();
   	/**
   	 * Repeats one command for as long as a key is held down; started by longClickListener.
   	 */
   	public class SendCommandTask extends AsyncTask<String, String, String> {
   		
   	    @Override
   	    protected String doInBackground(String... params) {
   	       	String button = params[0];
   	       	
   	       	// Loops until touchListener sets touchPressed back to 0 on ACTION_UP or ACTION_CANCEL,
   	       	// sending once per pass and then sleeping holdDelay ms.
   	       	while(true) {
				if (touchPressed == 1) {
					// sendKey posts the send to the UI thread, since this runs on a pool thread.
					sendKey(button, context);
					try {
						Thread.sleep(holdDelay);
					} catch (InterruptedException e) {}
				} else if (touchPressed == 0) {
					break;
				}
   	       	}
   	       	return "ok";
   	    }
	 }
   	
   	/**
   	 * Set to the returned list after each add or delete; while it is null the picker refuses an
   	 * A-B-C-D row.
   	 */
   	int currentRemote[] = null;
   	/**
   	 * textFieldIndex -2 means no text field, since slotIndex never reaches -2; anchorBelowInput
   	 * and lastInputId let the next row anchor below a text field or colour row instead of a
   	 * button.
   	 */
   	int textFieldIndex = -2, textFieldCount = 0, anchorBelowInput = 0, lastInputId = 0, hasAbcdRow = 0, hasTextRow = 0, textFieldFirst = 0;
   	/**
   	 * Layout state shared by buildButtons and computeRowSpacing; rowSpacing and altRowSpacing are
   	 * pixel gaps per row step, and verticalSpace and rowOffset are recomputed for each placed key.
   	 */
   	int realButtonCodes[] = null, buttonTotal = 0, abcdRowCount = 0, pendingRowAnchor = 0, pendingRowId = 0, lastButtonId = 0, rowOffset = 0, rowStep = 0, verticalSpace = 0, rowSpacing = 50, altRowSpacing = 20, afterSeparatorFlag = 0, topMargin = 0;
   	
   	/**
   	 * Only records whether the finger is down, which is the signal SendCommandTask polls to stop
   	 * repeating.
   	 */
   	private View.OnTouchListener touchListener = new View.OnTouchListener() {
    	
    	public boolean onTouch(View v, MotionEvent event) {
    		int buttonId = v.getId();
    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	touchPressed = 1;                    
            }
    		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
    			touchPressed = 0;
            }
    		// Returning false lets the same touch still reach the button's click and long-click
    		// handling.
    		return false;
    	}
   	};
   	
   	/**
   	 * Given only to the eight repeatable keys; it starts a SendCommandTask for the key's command
   	 * string.
   	 */
   	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
	       public boolean onLongClick(View v) {
	    	// Button ids are index + 1000, so this recovers the realButtonCodes and buttonCommands
	    	// index.
	    	int id = v.getId() - 1000;
	    	final SendCommandTask cTask = new SendCommandTask();
		    String code = buttonCommands[id];
	        int buttonCode = realButtonCodes[id];
	        
	        if (buttonCode <= 100) {
	        	// The four strings are those getButtonCode returns for codes 49, 50, 36 and 37,
	        	// which repeat every 90 ms; the other repeatable keys repeat every 60 ms.
	        	if (code.equals("QAAAAEAAAASAw==") || code.equals("QAAAAEAAAATAw==") || code.equals("QAAAAEAAAAQAw==") || code.equals("QAAAAEAAAARAw==")) {
	        		holdDelay = 90;
	        	}
	        	else {
	        		holdDelay = 60;
	        	}
	        }
	        
            // The task loops until release, so it runs on the thread pool rather than the serial
            // default executor, where it would hold up other AsyncTasks for the whole press.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                cTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code);
            }
            else {
            	cTask.execute(code);
            }
            // Returning true consumes the long press so no click follows it.
            return true;
	       }
	    };
	    
		/**
		 * 0 means a tap sends the key's command; 1 is set by the delete dialog's yes button and
		 * makes the next key tap delete that key.
		 */
		int dialogAction = 0;
	    /**
	     * Shared by every grid key and by the feature, save and cancel buttons; the grid keys are
	     * told apart by their id minus 1000.
	     */
	    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
	     @Override
	     public void onClick(View v) {
	    	 int id = v.getId();
	    	 MainActivity mac = new MainActivity();
	    	 
	    	 LinearLayout rowSeparator = (LinearLayout) findViewById(R.id.tableRow222345);
	    	 View view3 = findViewById(R.id.view3);
	    	 LinearLayout remoteNameLayout = (LinearLayout) findViewById(R.id.tableRowRemoteName);
	    	 
	    	 // The feature button opens the feature dialog instead of sending anything.
	    	 if (id == R.id.featureDisplay) {
		    	 featureButton.setImageResource(R.drawable.info1_black);
		    	 FancySettings myDiag = new FancySettings();
		    	 myDiag.showFeatureDialog(2, context);
		     } 
	    	 else {
	    		 int val = id - 1000;
	    		 // The saved list ends with the add (381) and delete (382) codes, so the last two
	    		 // commands belong to those pseudo-keys and everything before them is a real key.
	    		 if (val < (buttonCommands.length-2)) {
		    		 if (dialogAction == 0) {
		    			 mac.sendCommand(buttonCommands[val], context);
		    		 }
		    		 else if (dialogAction == 1) {
		    			 // Undoes the dark background the delete dialog set while delete mode was
		    			 // armed.
		    			 if (themeMode == 0) {
			 				customRemoteLayout.setBackgroundColor(Color.parseColor("#EBF1F5"));
			 			}	
			 			else if (themeMode == 1) {
			    	    	 customRemoteLayout.setBackgroundColor(Color.parseColor("#1C1C1C"));
			 			}
		    			 Toast.makeText(context, keyNames[realButtonCodes[val]] + " deleted successfully...", Toast.LENGTH_SHORT).show();
		    			 dialogAction = 0;
		    			 // Rewrites the stored list without this key, then rebuilds the grid from
		    			 // the result.
		    			 currentRemote = removeButtonAndSave(val);
		    			 buildButtons(currentRemote);
		    		 }
	    		 }
	    		 else {
	    			 // Tapping add or delete also clears any armed delete mode.
	    			 dialogAction = 0;
	    			 if (val == buttonCommands.length - 2) {
	    				 // add button
	    				 if (buttonCommands.length <= 51) {
	    					 if (themeMode == 0) {
					 				customRemoteLayout.setBackgroundColor(Color.parseColor("#EBF1F5"));
					 			}	
					 			else if (themeMode == 1) {
					    	    	 customRemoteLayout.setBackgroundColor(Color.parseColor("#1C1C1C"));
					 			}
	    					 showButtonPicker();
	    				 }
	    				 else {
	    					 Toast.makeText(context, maxButtonsMsg, Toast.LENGTH_SHORT).show();
	    				 }
	    			 }
	    			 else if (val == buttonCommands.length - 1) {
	    				 // delete button
	    				 showDeleteDialog(context);
	    			 }
	    		 }
	    	 }
	    	 // Vibrates for 80 ms unless the vibrator setting is "2".
	    	 if (MainActivity.appState.vibratorSetting.equals("2") == false) {
	    		 vibrator.vibrate(80);
	    	 }
	    	
	    	 okImage.startAnimation(createAnimation(3));
	     }
	    };
	    
	    int themeMode = 1, smallPadding = 0, sameRowSpacing = 0, widePadding = 0, tallPadding = 0;
	    
	    /**
	     * Maps an id to an animation resource; ids outside the listed cases return null, and only
	     * id 3 is used in this class.
	     */
	    private Animation createAnimation(int animationID) {
	        
	        Animation animationToLoad;
	        AnimationUtils animationUtils;
	        
	        switch (animationID) {
	        case 0:
	            animationUtils = new AnimationUtils();
	            animationToLoad = AnimationUtils.loadAnimation(this, R.anim.shake);
	            break;
	        case 1:
	            animationUtils = new AnimationUtils();
	            animationToLoad = AnimationUtils.loadAnimation(this, R.anim.fade);
	            break;
	        case 2:
	            animationUtils = new AnimationUtils();
	            animationToLoad = AnimationUtils.loadAnimation(this, R.anim.slide_left);
	            break;
	        case 3:
	            animationUtils = new AnimationUtils();
	            animationToLoad = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
	            break;
	        case 4:
	            animationUtils = new AnimationUtils();
	            animationToLoad = AnimationUtils.loadAnimation(this, R.anim.hold);
	            break;
	        case 5:
	            animationUtils = new AnimationUtils();
	            animationToLoad = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
	            break;
	        case 6:
	            animationUtils = new AnimationUtils();
	            animationToLoad = AnimationUtils.loadAnimation(this, R.anim.slide_right);
	            break;
	        case 7:
	            animationUtils = new AnimationUtils();
	            animationToLoad = AnimationUtils.loadAnimation(this, R.anim.bounce1);
	            break;
	        case 11:
	            animationUtils = new AnimationUtils();
	            animationToLoad = AnimationUtils.loadAnimation(this, R.anim.bounce11);
	            break;
	        case 12:
	            animationUtils = new AnimationUtils();
	            animationToLoad = AnimationUtils.loadAnimation(this, R.anim.bounce12);
	            break;
	        case 13:
	            animationUtils = new AnimationUtils();
	            animationToLoad = AnimationUtils.loadAnimation(this, R.anim.bounce13);
	            break;
	        case 14:
	            animationUtils = new AnimationUtils();
	            animationToLoad = AnimationUtils.loadAnimation(this, R.anim.fade_in);
	            break;
	        default:
	            return null;
	        }
	        return animationToLoad;
	    }
	    
	// Function that loads the native ad
	    @SuppressWarnings("deprecation")
		@SuppressLint("SimpleDateFormat")
		public void startNativeAd() {
	    	Log.d("KAKA", "------------> Native Ad(VoiceHelp) Started in startAdmob()");
	    	// Stores the context and activity in static fields so RefreshTimer can reload the ad
	    	// later.
	    	appContext = context;
			currentActivity = CustomRemote.this;
			nativeAdHelper = new AdController();
			nativeAdHelper.loadNativeAd(refreshIntervalSec, CustomRemote.this, appContext);
        }
        
      //theme applying function
		@SuppressWarnings({ "deprecation", "deprecation", "deprecation" })
		public void applyTheme(int selTheme) {
			View view1, view3; 
			RelativeLayout tableFooter;
			ImageButton functionButton, notiButton;
			TextView messagesTextView;
			Button savebtn, canbtn;
			
			// Paddings below are dp values turned into pixels; smallPadding is 7 * 2 = 14 dp, so
			// 28 px at density 2.0.
			float density = getResources().getDisplayMetrics().density; 
			smallPadding = (int) (7 * 2 * density);
			sameRowSpacing = (int) (4 * 2 * density);
			marginSide = (int) (5 * 2 * density);
			topMargin = (int) (1 * 2 * density);

			widePadding = (int) (21 * 2 * density);
			tallPadding = (int) (10 * 2 * density);
					
			view1 = findViewById(R.id.view1);	      
			view3 = findViewById(R.id.view3);
			
			int col = 0;
			
			tableFooter = (RelativeLayout) findViewById(R.id.tableFooter);
			customRemoteLayout = (LinearLayout) findViewById(R.id.customRem);
			functionButton = (ImageButton) findViewById(R.id.featureDisplay);

	    	notiButton = (ImageButton) findViewById(R.id.textButtonSS);
	    	savebtn = (Button) findViewById(R.id.savbtn);
	    	canbtn = (Button) findViewById(R.id.canbtn);
	    	messagesTextView = (TextView) findViewById(R.id.MedButtonSS);
	    	
	    	// Theme 0 is the light palette and theme 1 the dark one; col becomes the status bar
	    	// colour.
	    	if (selTheme == 0) {
	    		col = Color.parseColor("#008577");
	 			customRemoteLayout.setBackgroundColor(Color.parseColor("#EBF1F5"));
	 			tableFooter.setBackgroundColor(Color.parseColor("#FFFFFF"));
	 			functionButton.setImageResource(R.drawable.info1_white);
		    	messagesTextView.setTextColor(Color.parseColor("#7D7D7D"));
		    	savebtn.setTextColor(Color.parseColor("#7D7D7D"));
		    	canbtn.setTextColor(Color.parseColor("#7D7D7D"));
		    	notiButton.setImageResource(R.drawable.noti_grey);
		    	
		    	view1.setBackgroundColor(Color.parseColor("#D0D0D0"));
		    	view3.setBackgroundColor(Color.parseColor("#D0D0D0"));
	    	}
	    	else if (selTheme == 1) {
	    		col = Color.parseColor("#1C1C1C");
	    		customRemoteLayout.setBackgroundColor(Color.parseColor("#1C1C1C"));
	    		tableFooter.setBackgroundColor(Color.parseColor("#1C1C1C"));
	    		functionButton.setImageResource(R.drawable.info1_black);
	    		messagesTextView.setTextColor(Color.parseColor("#9D9D9D"));
		    	savebtn.setTextColor(Color.parseColor("#9D9D9D"));
		    	canbtn.setTextColor(Color.parseColor("#9D9D9D"));
		    	notiButton.setImageResource(R.drawable.noti_grey);
		    	
		    	view1.setBackgroundColor(Color.parseColor("#444444"));
		    	view3.setBackgroundColor(Color.parseColor("#444444"));
	    	}
	    	
	    	// theming Notification bar
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    		Window window = getWindow();
	    		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	    		window.setStatusBarColor(col);
	    	}
	    }
		//End of the applyTheme function
		
		//style customized dialogs
		public void applyDialogTheme(Dialog dialog) {
			TextView writeToUs = (TextView) dialog.findViewById(R.id.writeToUs);
			RelativeLayout yesno = (RelativeLayout) dialog.findViewById(R.id.yesno);
			
			if (MainActivity.appState.themeSetting.equals("1") || MainActivity.appState.themeSetting.equals("2")) {
				writeToUs.setTextColor(Color.parseColor("#57696F"));
				yesno.setBackgroundColor(Color.parseColor("#EBF1F5"));
			}
			else if (MainActivity.appState.themeSetting.equals("3") || MainActivity.appState.themeSetting.equals("4") || MainActivity.appState.themeSetting.equals("5")) {
				writeToUs.setTextColor(Color.parseColor("#9D9D9D"));
				yesno.setBackgroundResource(R.drawable.basic_rect_filled);
			}
		}
	  	// theme handler function end
	  	
	  	public int[] appendButtonAndSave(int newCode) {
	 		// Adds key code newCode to the saved remote and rewrites "customRemoteData".
	 		// The saved list must already end with the add (381) and delete (382) codes. It must
	 		// also have been parsed once, because remoteButtonData is reused here.
	 		int i, j;
	 		String crData, fields[];
	 		
	 		crData = prefs.getString("customRemoteData", "NULL");
	 		// Fields are the remote name, the codes and a final "#", so "Custom
	 		// Remote;5;381;382;#" gives five fields and three codes.
	 		fields = crData.split(";");				
	 		remoteButtonData[0] = new int[fields.length-2];
	 		
	 		j = 0;
	 		for (i=1; i<fields.length-1; i++) {
	 			remoteButtonData[0][j] = Integer.parseInt(fields[i]);
	 			j++;
	 		}
	 		int newCodes[] = new int[remoteButtonData[0].length+1];
	 		// Copies every old code except the last, so with old [5, 381, 382] it copies 5 and
	 		// 381, then the next three lines give [5, new, 381, 382].
	 		for (i=0; i<remoteButtonData[0].length-1; i++) {
	 			System.out.println("--->" + remoteButtonData[0][i]);
	     		newCodes[i] = remoteButtonData[0][i];
	     	}
	 		newCodes[remoteButtonData[0].length-2] = newCode;	// Add button code
	 		newCodes[remoteButtonData[0].length-1] = 381;	// Add button
	 		newCodes[remoteButtonData[0].length] = 382;	// Delete button
	 		
	 		// Writes back the same "name;code;...;#" form that parseSavedRemotes reads.
	 		String str = "Custom Remote;";
	 		for (i=0; i<newCodes.length; i++) {
	 			System.out.println("<--->" + newCodes[i]);
	 			str += newCodes[i] + ";";
	 		}
	 		str += "#";
	 		System.out.println("--->" + str);
	 		prefsEditor.putString("customRemoteData", str);
	 		// commit stores synchronously, so the returned array matches what is saved when
	 		// buildButtons uses it.
	 		prefsEditor.commit();
	 		
	 		return newCodes;
	    }
	    
	    @Override
		public boolean dispatchKeyEvent(KeyEvent event) {
	    	MainActivity mac = mainActivity;
			// Hardware volume keys control the remote unless the setting is "2".
			// Returning true consumes the key, so the device volume does not change. sideButtonsMode
			// 1 sends the code 49/50 strings and mode 0 sends the code 32/33 strings. Any other
			// mode consumes the key without sending.
			if ((MainActivity.appState.sideKeyVolumeSetting.equals("2")) == false) {
				int action;
				String keyCode;
				
				action = event.getAction();
				// Only key-down events of the two volume keys are handled here; key-up events and
				// all other keys go to the default dispatch.
				if (action == KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				        if (MainActivity.appState.sideButtonsMode == 1) {
				        	keyCode = "QAAAAEAAAASAw==";
					        mac.sendCommand(keyCode, context);
				        }
				        else if (MainActivity.appState.sideButtonsMode == 0) {
				        	keyCode = "gAAAJcAAAAZAw=="; 
					        mac.sendCommand(keyCode, context);
				        }
				        return true;
					} 
					else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
						if (MainActivity.appState.sideButtonsMode == 1) {
				        	keyCode = "QAAAAEAAAATAw==";
					        mac.sendCommand(keyCode, context);
				        }
						else if (MainActivity.appState.sideButtonsMode == 0) {
				        	keyCode = "gAAAJcAAAAaAw=="; 
					        mac.sendCommand(keyCode, context);
				        }
				        return true;
					} 
				}
			}
			return super.dispatchKeyEvent(event);
		}
	    
	 	/**
	 	 * Must run after setContentView; the save and cancel buttons are wired to the same click
	 	 * listener as the grid keys.
	 	 */
	 	public void bindViews() {
	    	okImage = (ImageView) findViewById(R.id.imageButtonNew3);
	    	featureButton = (ImageButton) findViewById(R.id.featureDisplay);
	    	
	    	featureButton.setOnClickListener(buttonClickListener);

	    	// Get references of Buttons
	    	saveButton = (Button) findViewById(R.id.savbtn);
	    	saveButton.setOnClickListener(buttonClickListener);
		  	
		  	cancelButton = (Button) findViewById(R.id.canbtn);
		  	cancelButton.setOnClickListener(buttonClickListener);
	    }
	 	
	 	@SuppressLint("WrongConstant")
		public void styleDarkButton(Button button, int btnContent) {
	 		
	 		if (btnContent >= 0 && btnContent <= 9) {
				button.setBackgroundResource(R.drawable.selector_basic_rect_black);
	    		button.setPadding(widePadding, tallPadding, widePadding, tallPadding);
	    		button.setTextSize(18);
	    		button.setTextColor(Color.parseColor("#9D9D9D"));
	    		button.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
				if (btnContent != 10) {
					button.setText(btnContent + "");
				}
				else {
					button.setText("0");
				}
				return;
			}
			else if (btnContent == 381 || btnContent == 382) {
	    		button.setBackgroundResource(R.drawable.selector_basic_rect_black);
	    		button.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
	    		button.setEms(8);
	    		button.setTextSize(10);
	    		button.setTextColor(Color.parseColor("#9D9D9D"));
	    		button.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
	    		
	    		int iconDrawable = 0;
	    		if (btnContent == 381) {
	    			button.setText("ADD BUTTON");
	    			iconDrawable = R.drawable.plus_white;
	    		}
	    		else if (btnContent == 382) {
	    			button.setText("DEL BUTTON");
	    			iconDrawable = R.drawable.delete_button;
	    		}
	    		else return;
	    		button.setCompoundDrawablesWithIntrinsicBounds(0, iconDrawable, 0, 0);
				return;
			}
			String str = keyNames[btnContent];
	    	button.setBackgroundResource(R.drawable.selector_basic_rect_black);
	    	button.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
	    	button.setEms(8);
	    	button.setTextSize(10);
			button.setTextColor(Color.parseColor("#9D9D9D"));
	    	button.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			button.setText(str);
			// getDarkIcon indexes darkIcons with code - 10, so icons start at code 10, the first
			// key after the digits.
			button.setCompoundDrawablesWithIntrinsicBounds(0, getDarkIcon(btnContent), 0, 0);
		}

		@SuppressLint("WrongConstant")
		public void styleLightButton(Button button, int btnContent) {
	 		
	 		if (btnContent >= 0 && btnContent <= 9) {
				button.setBackgroundResource(R.drawable.selector_basic_rect);
	    		button.setPadding(widePadding, tallPadding, widePadding, tallPadding);
	    		button.setTextSize(18);
	    		button.setTextColor(Color.parseColor("#57696F"));
	    		button.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
				if (btnContent != 10) {
					button.setText(btnContent + "");
				}
				else {
					button.setText("0");
				}
				return;
			}
			else if (btnContent == 381 || btnContent == 382) {
	    		button.setBackgroundResource(R.drawable.selector_basic_rect);
	    		button.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
	    		button.setEms(8);
	    		button.setTextSize(10);
	    		button.setTextColor(Color.parseColor("#57696F"));
	    		button.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
	    		
	    		int iconDrawable = 0;
	    		if (btnContent == 381) {
	    			button.setText("ADD BUTTON");
	    			iconDrawable = R.drawable.plus_white;
	    		}
	    		else if (btnContent == 382) {
	    			button.setText("DEL BUTTON");
	    			iconDrawable = R.drawable.delete_button;
	    		}
	    		else return;
	    		button.setCompoundDrawablesWithIntrinsicBounds(0, iconDrawable, 0, 0);
				return;
			}
			String str = keyNames[btnContent];
	    	button.setBackgroundResource(R.drawable.selector_basic_rect);
	    	button.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
	    	button.setEms(8);
	    	button.setTextSize(10);
			button.setTextColor(Color.parseColor("#57696F"));
	    	button.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			button.setText(str);
			button.setCompoundDrawablesWithIntrinsicBounds(0, getLightIcon(btnContent), 0, 0);
		}
		
		/**
		 * Falls back to the active connection type when the Wi-Fi or mobile check reports 0;
		 * onCreate treats a final 0 as no connection.
		 */
		public int getWifiStatus() {
			int state;
			NetworkHelper connectionChecker = new NetworkHelper(context);
			state = connectionChecker.getWifiOrMobileState();
			
			if (state == 0) {
				return connectionChecker.getActiveConnectionType();
			}
			else return state;
		}
		
		@SuppressLint("ResourceType")
		public void buildButtons(int remoteData[]) {
			// Rebuilds the button grid from a saved code list. Row i covers buttonCodes slots 3i,
			// 3i+1 and 3i+2 (left, center, right). buttonIndex counts only real buttons and gives their
			// ids (buttonIndex+1000). slotIndex walks every slot, so 400/500 slots take up grid space
			// without creating a view.
			int buttonIndex = 0, slotIndex = 0, rowCount = 0, i;
			
			// Views from the previous build are only set to GONE, not removed from
			// buttonContainer.
			if (realButtonCodes != null && realButtonCodes.length != 0) hideButtons(realButtonCodes.length, abcdRowCount, buttonContainer);
		    // Resets and refills buttonCodes, realButtonCodes, buttonCommands, rowCodes, rowBreaks
		    // and textFieldIndex before any placement below.
		    parseLayout(remoteData);
		    // The loop runs to rowCount inclusive so a partial last row (length not a multiple of 3)
		    // is still placed. Slots past buttonTotal are skipped by the slotIndex checks.
		    rowCount = (buttonCodes.length)/3;
		    buttonTotal = buttonCodes.length;
		    buttons = new Button[buttonCodes.length];
		    
		    if (buttonTotal != 0) {
		    	buttonContainer = (RelativeLayout) findViewById(R.id.relativeLayout);
		    	
		    	for(i=0; i <= rowCount; i++) {
		    		
		    		// The text field goes in before the slot at textFieldIndex. Buttons placed
		    		// after it anchor below id 3000 through anchorBelowInput or pendingRowAnchor
		    		// until a right-column slot clears those flags.
		    		if (slotIndex == textFieldIndex) {
		    			RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    			// A text field at slot 0 sits at the top; anywhere else it goes below the
		    			// last placed key and marks the next row to anchor below it.
		    			if (slotIndex == 0) {
		    				textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    				textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    				anchorBelowInput = 0;
		    				textLayoutParams.setMargins(15, 35, 15, 13);
		    			}
		    			else {
		    				textLayoutParams.addRule(RelativeLayout.BELOW, lastButtonId);
		    				textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    				anchorBelowInput = 1;
		    				textLayoutParams.setMargins(15, 25, 15, 24);
		    			}
		    			// The text field takes fixed id 3000, clear of the key ids from 1000 up
		    			// and the colour row ids from 3001.
		    			int inptID = 3000;
		    			inputEdit = new EditText(this);
		    			inputEdit.setId(inptID);
		    			inputEdit.setFocusable(false);
		    			inputEdit.setFocusableInTouchMode(true);
		    			inputEdit.setLayoutParams(textLayoutParams);
		    			inputEdit.setHint(textHintMsg);
		    			inputEdit.setBackgroundResource(android.R.drawable.editbox_background);
		    			inputEdit.setEms(13);
		    			buttonContainer.addView(inputEdit);
		    			
		    			lastInputId = inptID;	
		    			if (pendingRowAnchor == 1) {
			    			pendingRowId = inptID;
			    			pendingRowAnchor = 0;
		    			}
			    			
		    			InputFilter[] filters= new InputFilter[1];
		    			// Limits the field to 255 characters.
		    			filters[0] = new InputFilter.LengthFilter(255);
		    			inputEdit.setFilters(filters);
		    			inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		    			// Each text change sends the field's whole current text, formatted by
		    			// formatText, to targetAddress on a SendTextTask.
		    			inputEdit.addTextChangedListener(new TextWatcher() {
		    				 
		    			       @Override
		    			       public void afterTextChanged(Editable s) {
		    			    	   StringBuffer sb = new StringBuffer();	    			    	 				
		    							MainActivity mac = new MainActivity();
		    							// A newline is added before formatting and another after
		    							// it.
		    							sb.append(mac.formatText(inputEdit.getText().toString()+"\n",mac,1)+"\n");
		    							MainActivity taskOwner = new MainActivity();
		    							// SendTextTask is an inner class of MainActivity, so it
		    							// needs an owning instance to be created.
		    							final MainActivity.SendTextTask rTask = taskOwner.new SendTextTask();
		    							
		    			                //execute the async task
		    							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    							     rTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mac.targetAddress, sb.toString()});
		    							}
		    							else {
		    								rTask.execute(new String[]{mac.targetAddress, sb.toString()});
		    							}
		    			       }
		    			       
		    			       @Override
		    			       public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    			      
		    			       }

		    			       @Override
		    			       public void onTextChanged(CharSequence s, int start, int before, int count) {

		    			       }
		    			      });
		    		}
		    		
		    		// An A-B-C-D row goes in before the slot at its rowBreaks entry, below what came
		    		// before it. The next row anchors below it as it does below the text field.
		    		for (int r = 0; r < abcdRowCount; r++) {
		    			// rowBreaks holds the slot where each row goes, so a row is added only at
		    			// its own slot.
		    			if (slotIndex != rowBreaks[r]) continue;
		    			LinearLayout colourRow = new LinearLayout(this);
		    			// Row ids are 3001 and 3002, after the text field's 3000.
		    			colourRow.setId(3001 + r);
		    			RelativeLayout.LayoutParams rowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    			rowLayoutParams.addRule(RelativeLayout.BELOW, anchorBelowInput == 1 ? lastInputId : lastButtonId);
		    			rowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    			rowLayoutParams.setMargins(15, 25, 15, 24);
		    			colourRow.setLayoutParams(rowLayoutParams);
		    			// These codes index keyNames as RED, GREEN, YELLOW and BLUE; they only set
		    			// label and icon, since the sent strings come from rowCodes.
		    			int[] colourKeys = {38, 18, 52, 11};
		    			for (int k = 0; k < 4; k++) {
		    				final String code = rowCodes[r * 4 + k];
		    				Button colourKey = new Button(this);
		    				if (themeMode == 0) {
		    					styleLightButton(colourKey, colourKeys[k]);
		    				}
		    				else {
		    					styleDarkButton(colourKey, colourKeys[k]);
		    				}
		    				colourKey.setOnClickListener(new View.OnClickListener() {
		    					public void onClick(View v) {
		    						mainActivityInstance.sendCommand(code, context);
		    					}
		    				});
		    				colourRow.addView(colourKey);
		    			}
		    			buttonContainer.addView(colourRow);
		    			colourRows.add(colourRow);
		    			// The next row anchors below this colour row, using the same path as after
		    			// a text field.
		    			lastInputId = colourRow.getId();
		    			anchorBelowInput = 1;
		    		}
		    		
		    		// Left column: empty (400) and 500 slots still advance slotIndex but create no
		    		// view.
		    		if( slotIndex < buttonTotal && (buttonCodes[slotIndex] != 400 && buttonCodes[slotIndex] != 500)) {
		    			buttons[buttonIndex] = new Button(this);
		    			// The id offset of 1000 lets the click handlers recover the
		    			// realButtonCodes/buttonCommands index as id − 1000.
		    			buttons[buttonIndex].setId(buttonIndex+1000);
		    			
		    			RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						if (i == 0) {
		    				leftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    				leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			   				leftParams.setMargins(marginSide, topMargin, 0, 0);
			   			} 
			   			else {
			   				// Sets rowOffset and verticalSpace for this slot before the anchor and
			   				// top margin are chosen.
			   				computeRowSpacing(slotIndex);
			   				if (pendingRowAnchor == 1 || anchorBelowInput == 1) {
			   					if (pendingRowAnchor == 1) {
			   						leftParams.addRule(RelativeLayout.BELOW, pendingRowId);
			   					}
			   					else if (anchorBelowInput == 1) {
			   						leftParams.addRule(RelativeLayout.BELOW, lastInputId);
			   					}
			   				}
			   				else {
			   					// With no empty slots, rowOffset points at the previous row's last
			   					// key: slot 3 has id 1003 and rowOffset 1, so it anchors below
			   					// 1002.
			   					int anchorId = buttons[buttonIndex].getId() - rowOffset;
			   					leftParams.addRule(RelativeLayout.BELOW, anchorId);
			   				}
			   				leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			   				leftParams.setMargins(marginSide, verticalSpace, 0, 0);
			   				
			   				// These eight codes are the keys that repeat while held, through
			   				// longClickListener and touchListener.
			   				if (buttonCodes[slotIndex] == 36 || buttonCodes[slotIndex] == 37 || buttonCodes[slotIndex] == 49 || buttonCodes[slotIndex] == 50 || buttonCodes[slotIndex] == 12 || buttonCodes[slotIndex] == 26 || buttonCodes[slotIndex] == 41 || buttonCodes[slotIndex] == 48) {
			    	    		buttons[buttonIndex].setOnLongClickListener(longClickListener);
			    	    		buttons[buttonIndex].setOnTouchListener(touchListener);
			    	    	}
			   			}
						buttons[buttonIndex].setLayoutParams(leftParams); 
		    			
						if (themeMode == 0) {
							styleLightButton(buttons[buttonIndex], buttonCodes[slotIndex]);
						}
						else if (themeMode == 1) {
							styleDarkButton(buttons[buttonIndex], buttonCodes[slotIndex]);
						}
		    			buttons[buttonIndex].setOnClickListener(buttonClickListener);    
		    			lastButtonId = buttons[buttonIndex].getId();
		    			buttonContainer.addView(buttons[buttonIndex]);
		    			
		    			slotIndex = slotIndex + 1;
		    			buttonIndex = buttonIndex + 1;
					}
		    		else {
		    			slotIndex = slotIndex + 1;
		    		}
		    		
		    		// Center column: slot 4 with id 1004 and rowOffset 2 also anchors below 1002
		    		// when earlier slots are all keys.
		    		if( slotIndex < buttonTotal && (buttonCodes[slotIndex] != 400 && buttonCodes[slotIndex] != 500)) {
		    			buttons[buttonIndex] = new Button(this);
		    			buttons[buttonIndex].setId(buttonIndex+1000);
		    			
		    			RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
		    			computeRowSpacing(slotIndex);
		    			if (i == 0) {
		    				centerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    				centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    				centerParams.setMargins(0, topMargin, 0, 0);
		    			} 
			   			else {
			   				if (pendingRowAnchor == 1 || anchorBelowInput == 1) {
			   					if (pendingRowAnchor == 1) {
			   						centerParams.addRule(RelativeLayout.BELOW, pendingRowId);
			   					}
			   					else if (anchorBelowInput == 1) {
			   						centerParams.addRule(RelativeLayout.BELOW, lastInputId);
			   					}
			   				}
			   				else {
			   					int anchorId = buttons[buttonIndex].getId() - rowOffset;
			   					centerParams.addRule(RelativeLayout.BELOW, anchorId);
			   				}
			   				
			   				centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			   				centerParams.setMargins(0, verticalSpace, 0, 0);
			   				
			   				if (buttonCodes[slotIndex] == 36 || buttonCodes[slotIndex] == 37 || buttonCodes[slotIndex] == 49 || buttonCodes[slotIndex] == 50 || buttonCodes[slotIndex] == 12 || buttonCodes[slotIndex] == 26 || buttonCodes[slotIndex] == 41 || buttonCodes[slotIndex] == 48) {
		    	    			buttons[buttonIndex].setOnLongClickListener(longClickListener);
		    	    			buttons[buttonIndex].setOnTouchListener(touchListener);
		    	    		}
			   			}
			   			buttons[buttonIndex].setLayoutParams(centerParams);
			   			
						if (themeMode == 0) {
							styleLightButton(buttons[buttonIndex], buttonCodes[slotIndex]);
						}
						else if (themeMode == 1) {
							styleDarkButton(buttons[buttonIndex], buttonCodes[slotIndex]);
						}
			    		buttons[buttonIndex].setOnClickListener(buttonClickListener);    
			    		lastButtonId = buttons[buttonIndex].getId();
			    		
			    		buttonContainer.addView(buttons[buttonIndex]);
			    		
						slotIndex = slotIndex + 1;
						buttonIndex = buttonIndex + 1;
					}
		    		else {
		    			slotIndex = slotIndex + 1;
		    		}
		    		
		    		// Right column: slot 5 with id 1005 and rowOffset 3 anchors below 1002 as
		    		// well, keeping all three keys in one row.
		    		if( slotIndex < buttonTotal && (buttonCodes[slotIndex] != 400 && buttonCodes[slotIndex] != 500)) {
		    			buttons[buttonIndex] = new Button(this);
		    			buttons[buttonIndex].setId(buttonIndex+1000);
		    			
		    			RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
		    			computeRowSpacing(slotIndex);
		    			if (i == 0) {
		    				// When the text field is at slot 0, the first row's right key goes
		    				// below the field (id 3000) instead of the top edge.
		    				if (textFieldFirst != 1) {
		    					rightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    				}
		    				else {
		    					rightParams.addRule(RelativeLayout.BELOW, 3000);
		    				}
		    				rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			   				rightParams.setMargins(0, topMargin, marginSide, 0);
			   			} 
			   			else {
			   				if (pendingRowAnchor == 1 || anchorBelowInput == 1) {
			   					if (pendingRowAnchor == 1) {
			   						rightParams.addRule(RelativeLayout.BELOW, pendingRowId);
			   					}
			   					else if (anchorBelowInput == 1) {
					    			rightParams.addRule(RelativeLayout.BELOW, lastInputId);
					    		}
			   					// The right column ends the row, so the anchor flags are cleared
			   					// and the next row anchors below keys again.
			   					anchorBelowInput = 0;
					    		pendingRowAnchor = 0;
					    		pendingRowId = 0;
			   				}
			   				else {
			   					int anchorId = buttons[buttonIndex].getId() - rowOffset;
			   					rightParams.addRule(RelativeLayout.BELOW, anchorId);
			   				}
			   				rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			   				rightParams.setMargins(0, verticalSpace, marginSide, 0);
			   				
			   				if (buttonCodes[slotIndex] == 36 || buttonCodes[slotIndex] == 37 || buttonCodes[slotIndex] == 49 || buttonCodes[slotIndex] == 50 || buttonCodes[slotIndex] == 12 || buttonCodes[slotIndex] == 26 || buttonCodes[slotIndex] == 41 || buttonCodes[slotIndex] == 48) {
		    	    			buttons[buttonIndex].setOnLongClickListener(longClickListener);
		    	    			buttons[buttonIndex].setOnTouchListener(touchListener);
		    	    		}
			   			}
			   			buttons[buttonIndex].setLayoutParams(rightParams);
			   			
						if (themeMode == 0) {
							styleLightButton(buttons[buttonIndex], buttonCodes[slotIndex]);
						}
						else if (themeMode == 1) {
							styleDarkButton(buttons[buttonIndex], buttonCodes[slotIndex]);
						}
			    		buttons[buttonIndex].setOnClickListener(buttonClickListener);    
			    		lastButtonId = buttons[buttonIndex].getId();
			    		
			    		buttonContainer.addView(buttons[buttonIndex]);
			    		
			    		slotIndex = slotIndex + 1;
			    		buttonIndex = buttonIndex + 1;
		    		}
		    		else {
		    			slotIndex = slotIndex + 1;
			    		// An empty right slot still ends the row, so the flags are cleared here
			    		// too.
			    		anchorBelowInput = 0;
			    		pendingRowAnchor = 0;
						pendingRowId = 0;
		    		}
		    	}
		    }
		}
		
	    // **********************              New Dialog              ********************//
	    // Function that shows a dialog window with all the available buttons
		public void showButtonPicker() {
			
			// Lists every keyNames entry, then the A-B-C-D row (600) and the text field (700). A
			// key's list position is stored directly as its code, so the order must match
			// keyNames and getButtonCode.
			remoteDialog = new Dialog(CustomRemote.this);
			remoteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			remoteDialog.setContentView(R.layout.custom_dialog);
			Button dlogCloseButton;
			final ListView list_view_options = (ListView) remoteDialog.findViewById(R.id.list);
	    	dlogCloseButton = (Button) remoteDialog.findViewById(R.id.canbtn);
			
			// Copies keyNames into a fresh list each time so the two extra entries are not added
			// more than once.
			buttonNames = new ArrayList<String>(Arrays.asList(keyNames));
			buttonNames.add("A-B-C-D");
			buttonNames.add("Type Text");
			
			RemoteListAdapter2 mylistAdapter = new RemoteListAdapter2(CustomRemote.this, buttonNames, 1);
			list_view_options.setAdapter(mylistAdapter);
			
			Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		    lp.copyFrom(remoteDialog.getWindow().getAttributes());
		    // The dialog spans the display width minus 2 pixels.
		    lp.width = display.getWidth() - 2;
		    remoteDialog.getWindow().setAttributes(lp);
		    
		    LinearLayout customDlg =(LinearLayout) remoteDialog.findViewById(R.id.customDlg);
	    	View myBar1 = remoteDialog.findViewById(R.id.bar1);
			
			if (MainActivity.appState.themeSetting.equals("1") || MainActivity.appState.themeSetting.equals("2")) {
				int col = Color.parseColor("#57696F");
		    	customDlg.setBackgroundColor(Color.parseColor("#EBF1F5"));
				list_view_options.setBackgroundColor(Color.parseColor("#EBF1F5"));
		    	myBar1.setBackgroundColor(Color.parseColor("#EBF1F5"));
		    	list_view_options.setDivider(getResources().getDrawable(R.drawable.drawer_list_divider_white));
			}
			else if (MainActivity.appState.themeSetting.equals("3") || MainActivity.appState.themeSetting.equals("4") || MainActivity.appState.themeSetting.equals("5")) {
				int col = Color.parseColor("#9D9D9D");
		    	customDlg.setBackgroundColor(Color.parseColor("#1C1C1C"));
				list_view_options.setBackgroundColor(Color.parseColor("#1C1C1C"));
		    	myBar1.setBackgroundColor(Color.parseColor("#1C1C1C"));
		    	list_view_options.setDivider(getResources().getDrawable(R.drawable.drawer_list_divider_black));
			}

	    	dlogCloseButton.setOnClickListener(new View.OnClickListener() {	     
		     @Override
		     public void onClick(View v) {
		    	remoteDialog.dismiss();
		     }
	    	});
	    	
	    	remoteDialog.show();
		    
		    list_view_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    	  remoteDialog.dismiss();
			    	  String buttonName = buttonNames.get(position);
			    	  // Counts real keys including the add and delete pseudo-keys.
			    	  int count = realButtonCodes != null ? realButtonCodes.length : 0;
			    	  if (count > 51) {
			    		  Toast.makeText(context, maxButtonsMsg, Toast.LENGTH_SHORT).show();
			    	  }
			    	  else if (currentRemote == null && buttonName.equals("A-B-C-D")) {
			    		  Toast.makeText(context, firstRowMsg, Toast.LENGTH_SHORT).show();
			    	  }
			    	  else if (hasAbcdRow == 1 && buttonName.equals("A-B-C-D")) {
			    		  Toast.makeText(context, abcdRowMsg, Toast.LENGTH_SHORT).show();
			    	  }
			    	  else if (hasTextRow == 1 && buttonName.equals("Type Text")) {
			    		  Toast.makeText(context, textRowLimitMsg, Toast.LENGTH_SHORT).show();
			    	  }
			    	  else {
			    		  // Keys use their list position as the code; the two extra entries use
			    		  // 600 and 700.
			    		  int code = buttonName.equals("A-B-C-D") ? 600 : buttonName.equals("Type Text") ? 700 : position;
			    		  // The row and the field start a grid row: empty slots (400) fill the row before them
			    		  for (int slot = buttonCodes.length - 2; code >= 600 && slot % 3 != 0; slot++) {
			    			  appendButtonAndSave(400);
			    		  }
			    		  currentRemote = appendButtonAndSave(code);
			    		  buildButtons(currentRemote);
			    	  }
				}
			});
		}
		
	    /**
	     * count is the real key count of the previous build, which matches the number of filled
	     * buttons entries.
	     */
	    public void hideButtons(int count, int abcdRowCount, RelativeLayout buttonContainer) {
	    	if (count > 0) {
	    		for (int i=0; i<count; i++) {
	    			buttons[i].setVisibility(View.GONE);
	    		}
	    		if (inputEdit != null) {
	    			inputEdit.setVisibility(View.GONE);
	    		}
	    		for (View colourRow : colourRows) {
	    			colourRow.setVisibility(View.GONE);
	    		}
	    	}
	    } 
	    
	    /**
	     * Drops the key at index btnNumToRemove of realButtonCodes from the saved code sequence and
	     * rewrites "customRemoteData" in the same "Custom Remote;...;#" form. The 400/500/600/700
	     * markers are not counted. Example: [5, 400, 9, 381, 382] with index 1 gives [5, 400, 381, 382].
	     */
	    public int[] removeButtonAndSave(int btnNumToRemove) {
	 		int i, j;
	 		String crData, fields[];
	 		
	 		crData = prefs.getString("customRemoteData", "NULL");
	 		fields = crData.split(";");				
	 		remoteButtonData[0] = new int[fields.length-2];
	 		
	 		j = 0;
	 		for (i=1; i<fields.length-1; i++) {
	 			remoteButtonData[0][j] = Integer.parseInt(fields[i]);
	 			j++;
	 		}
	 		// Each marker at or before the target moves the target one step right; the bound grows
	 		// with btnNumToRemove, so later markers are also reached.
	 		for (i=0; i<=btnNumToRemove; i++) {
	 			if (remoteButtonData[0][i] == 400 || remoteButtonData[0][i] == 500 || remoteButtonData[0][i] == 600 || remoteButtonData[0][i] == 700) btnNumToRemove++;
	 		}
	 		// One entry shorter than the stored list, since exactly one code is dropped.
	 		int newCodes[] = new int[remoteButtonData[0].length-1];
	 		j = 0;
	 		for (i=0; i<remoteButtonData[0].length; i++) {
	 			// Skips exactly one entry, so newCodes is filled completely only when btnNumToRemove
	 			// is in range.
	 			if (btnNumToRemove != i) {
	 				newCodes[j] = remoteButtonData[0][i];
		     		j++;
	 			}
		    }
	 		String str = "Custom Remote;";
	 		for (i=0; i<newCodes.length; i++) {
	 			str += newCodes[i] + ";";
	 		}
	 		str += "#";
	 		prefsEditor.putString("customRemoteData", str);
	 		prefsEditor.commit();
	 		
	 		return newCodes;
	    }
	    
	    // Alert dialog menu
	    @SuppressWarnings("deprecation")
		public void showDeleteDialog(Context actContext) {
	    	Button yesbtn, nobtn;
	    	int paddingDp = 15 + 10;
	    	float density = context.getResources().getDisplayMetrics().density;
	    	// Inset of 25 dp in pixels, taken from the dialog width below.
	    	int paddingPixel = (int)(paddingDp * density);
	    	
	    	yesNoDialog = new Dialog(actContext);
			yesNoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			yesNoDialog.setContentView(R.layout.yesno);
			
			yesbtn = (Button) yesNoDialog.findViewById(R.id.savebtn);
			nobtn = (Button) yesNoDialog.findViewById(R.id.cnlbtn);
			
			Display display = ((WindowManager)actContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		    lp.copyFrom(yesNoDialog.getWindow().getAttributes());
		    lp.width = display.getWidth() - paddingPixel;
			yesNoDialog.getWindow().setAttributes(lp);
			
			applyDialogTheme(yesNoDialog);
			
			yesbtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Confirming does not delete yet: it darkens the remote, sets dialogAction to
					// 1 and leaves the next key tap to do the delete.
					if (themeMode == 0 || themeMode == 1) {
		 				customRemoteLayout.setBackgroundColor(Color.parseColor("#5F5F5F"));
		 			}
					dialogAction = 1;
					yesNoDialog.dismiss();
				}
			});
			nobtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					yesNoDialog.dismiss();
				}
			});
			
			yesNoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back closes the dialog; returning true consumes every key while it is shown.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
						yesNoDialog.dismiss();
					}
					return true;
				}
			});
		    yesNoDialog.show();
	    } 
	   	// End of delete dialog
		
	    void parseRemoteLine(int remoteIndex, String line) {
	    	int i, count = 0, offset = 0;
	    	String value;
	    	String rest = "";
	    	
	    	for (i=0; i<line.length(); i++) {
	    		if (line.charAt(i) == ';') count++;
	    	}
	    	
	    	remoteButtonData[remoteIndex] = new int[count-1];
	    	for (i=0; i<count; i++) {
	    		
	    		if (i == 0) {
	    			value = line.substring(0, line.indexOf(";"));
	    			remoteNames[remoteIndex] = value;
	    		}
	    		else {
	    			value = rest.substring(0, rest.indexOf(";"));
					remoteButtonData[remoteIndex][i-1] = Integer.valueOf(value);
	    		}
	    		
	    		// offset moves past the field and its ';', so rest always starts at the next
	    		// field.
	    		offset = offset + 1 + value.length();
				rest = line.substring(offset, line.length());
	    	}
	    }
	    
	    /**
	     * Check to see if the host is reachable
	     */
	    public int isHostReachable(String ipAddress, int port, int timeOut) {
	    	InetSocketAddress sockaddr;
	        Socket sock;
	        boolean reachable = false;

	        try {
	            sockaddr = new InetSocketAddress(ipAddress, port);
	            sock = new Socket();
	            sock.connect(sockaddr, timeOut); //This is synchronous
	            sock.close();
	            reachable = true;
	        }
	        catch (Exception e){
	        	reachable = false;
	        }
	        
	        if (reachable) {
	        	return 1;
			}
			else {
				return 0;
			}
	    }
	    
	    /**
	     * The first press finishes the activity through the default handler and sets
	     * backPressCount to 1; a press while the count is 1 is ignored and resets it to 0.
	     */
	    @Override
	    public void onBackPressed() {
			if (backPressCount == 0) {
				backPressCount = 1;
				super.onBackPressed();
			}
			else {
				if (backPressCount == 1) {
					backPressCount = 0;
					return;
				}
			}
		}
	    
	    int wifiWaitMs = 6000, backPressCount = 0;
	    
		// Function that preloads all the variables with default values
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Runs before setContentView so the layout and strings load in the chosen language.
			applyLocale(this);
			setContentView(R.layout.custom_remote);
			context = CustomRemote.this;
	        prefs = PreferenceManager.getDefaultSharedPreferences(this);
	        prefsEditor = prefs.edit();
	        // Icon arrays are indexed by key code - 10, so entry 0 belongs to code 10 and the
	        // order must follow keyNames from there.
	        MainActivity.appState.lightIcons = new int[] {
	    			R.drawable.threed_w,
	    			R.drawable.bluee,
	    			R.drawable.down_w,
	    			R.drawable.input_w,
	    			R.drawable.exit_w,
	    			R.drawable.epg_w,
	    			R.drawable.forward_w,
	    			R.drawable.football_w,
	    			R.drawable.greenn,
	    			R.drawable.hdmi_w,
	    			R.drawable.hdmi_w,
	    			R.drawable.hdmi_w,
	    			R.drawable.hdmi_w,
	    			R.drawable.home_w,
	    			R.drawable.swap_w,
	    			R.drawable.keypad_w,
	    			R.drawable.left_w,
	    			R.drawable.mute_w,
	    			R.drawable.netflix,
	    			R.drawable.next_w,
	    			R.drawable.menu_w,
	    			R.drawable.picoff_w,
	    			R.drawable.pause_w,
	    			R.drawable.play_w,
	    			R.drawable.power,
	    			R.drawable.previous_w,
	    			R.drawable.prog_up_w,
	    			R.drawable.prog_down_w,
	    			R.drawable.redd,
	    			R.drawable.return_w,
	    			R.drawable.backward_w,
	    			R.drawable.right_w,
	    			R.drawable.subtitle_w,
	    			R.drawable.scene_w,
	    			R.drawable.social_w,
	    			R.drawable.input_w,
	    			R.drawable.stop_w,
	    			R.drawable.qmenu_w,
	    			R.drawable.up_w,
	    			R.drawable.vol_plus_w,
	    			R.drawable.vol_minus_w,
	    			R.drawable.aspect_w,
	    			R.drawable.yelloww
	        };
	        MainActivity.appState.darkIcons = new int[] {
	    			R.drawable.threed_b,
	    			R.drawable.bluee,
	    			R.drawable.down_b,
	    			R.drawable.input_b,
	    			R.drawable.exit_b,
	    			R.drawable.epg_b,
	    			R.drawable.forward_b,
	    			R.drawable.football_b,
	    			R.drawable.greenn,
	    			R.drawable.hdmi_b,
	    			R.drawable.hdmi_b,
	    			R.drawable.hdmi_b,
	    			R.drawable.hdmi_b,
	    			R.drawable.home_b,
	    			R.drawable.swap_b,
	    			R.drawable.keypad_b,
	    			R.drawable.left_b,
	    			R.drawable.mute_b,
	    			R.drawable.netflix,
	    			R.drawable.next_b,
	    			R.drawable.menu_b,
	    			R.drawable.picoff_b,
	    			R.drawable.pause_b,
	    			R.drawable.play_b,
	    			R.drawable.power,
	    			R.drawable.previous_b,
	    			R.drawable.prog_up_b,
	    			R.drawable.prog_down_b,
	    			R.drawable.redd,
	    			R.drawable.return_b,
	    			R.drawable.backward_b,
	    			R.drawable.right_b,
	    			R.drawable.subtitle_b,
	    			R.drawable.scene_b,
	    			R.drawable.social_b,
	    			R.drawable.input_b,
	    			R.drawable.stop_b,
	    			R.drawable.qmenu_b,
	    			R.drawable.up_b,
	    			R.drawable.vol_plus_b,
	    			R.drawable.vol_minus_b,
	    			R.drawable.aspect_b,
	    			R.drawable.yelloww
	        };
			Bundle b = getIntent().getExtras();
			if (b != null) {
				// The theme arrives as a string extra named "key" and is parsed to an int.
				themeMode = Integer.parseInt(b.getString("key"));
			}
			
			//theme application function
			applyTheme(themeMode);
			
			mainActivityInstance = new MainActivity();
			
			// Start the native ad, turning Wi-Fi on first when there is no connection
			int wifiStatus = getWifiStatus();
			// With a connection the ad starts at once; otherwise ensureWifiOn turns Wi-Fi on and
			// starts the ad when it is done.
			if (wifiStatus != 0 && !CustomRemote.this.isFinishing()) {
				startNativeAd();	    
			}
			else if (!CustomRemote.this.isFinishing()) {
				ensureWifiOn();
			}
			
		    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			mainActivity = new MainActivity();
			mainWindow = getWindow();
			mainLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
			// Lets the first onResume after creation skip the full-screen update.
			skipResumeFlag = 1;
			
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(CustomRemote.this);
		    sharedPrefs.edit();

		    // Copies settings into the shared app state read by the click and key handlers.
		    MainActivity.appState.fullScreenSetting = sharedPrefs.getString("full_screen_on_off", "");
		    MainActivity.appState.vibratorSetting = sharedPrefs.getString("vibrator_on_off", "");
		    MainActivity.appState.sideKeyVolumeSetting = sharedPrefs.getString("sideKeyVolCntrl_on_off", "");
		    MainActivity.appState.notificationShortcutSetting = sharedPrefs.getString("notiShort_on_off", "NULL");
		    
		    ImageView okImg = (ImageView) findViewById(R.id.imageButtonNew3);
		    // remoteMode 1 and 2 pick their own OK image; any other mode uses ok1.
		    int img = (MainActivity.appState.remoteMode == 1) ? R.drawable.ok2 : ((MainActivity.appState.remoteMode == 2) ? R.drawable.ok3 : R.drawable.ok1);
		    okImg.setImageResource(img);
			
			bindViews();
			
			String selRemoteMsg = getResources().getString(R.string.selRemoteMsg);
			String delRemoteMsg = getResources().getString(R.string.delRemoteMsg);
			String myCanMsg = getResources().getString(R.string.myCancelS);
			String mySaveMsg = getResources().getString(R.string.mySaveMsg);
			String addRemMsg = getResources().getString(R.string.addRemMsg);
			String newRemNameMsg = getResources().getString(R.string.newRemNameMsg);
			String remNameBlankMsg = getResources().getString(R.string.remNameBlankMsg);
			String addRemBtnMsg = getResources().getString(R.string.addRemBtnMsg);
			String newRemCancldMsg = getResources().getString(R.string.newRemCancldMsg);
			String remSaveSuccessMsg = getResources().getString(R.string.remSaveSuccessMsg);
			String minOneBtnMsg = getResources().getString(R.string.minOneBtnMsg);
			String cusRemoteGuideMsg = getResources().getString(R.string.cusRemoteGuideMsg);
			maxButtonsMsg = getResources().getString(R.string.maxBtnLimitMsg);
			String blankBtnMsg = getResources().getString(R.string.blankBtnMsg);
			String verticalSpaceMsg = getResources().getString(R.string.verticalSpaceMsg);
			String selRemoteBtnMsg = getResources().getString(R.string.selRemoteBtnMsg);
			String delRemSuccessMsg = getResources().getString(R.string.delRemSuccessMsg);
			firstRowMsg = getResources().getString(R.string.notAllowedInFirstRowMsg);
			abcdRowMsg = getResources().getString(R.string.onlyOneAbcdRowMsg);
			textRowLimitMsg = getResources().getString(R.string.onlyOneTextRowMsg);
			textHintMsg = getResources().getString(R.string.inputTextHint);
			String appNameMsg = getResources().getString(R.string.app_name1);
			String notiMsg = getResources().getString(R.string.notititle);
			presentStatusText = getResources().getString(R.string.presentStatus);
			notPresentStatusText = getResources().getString(R.string.notPresentStatus);
			String settingsMsg = getResources().getString(R.string.title_activity_settings);
			String connectingMsg = getResources().getString(R.string.new1);
				        
			// Fills unset preferences from the settings XML, reading it again even if defaults
			// were applied before.
			PreferenceManager.setDefaultValues(this, R.xml.preference_settings, true);
					
			// The "NULL" default holds no '#', so parseSavedRemotes yields zero remotes and no
			// grid is built.
			savedData = sharedPrefs.getString("customRemoteData", "NULL");
			parseSavedRemotes(savedData);
			if (remoteButtonData != null) {
				int val = Integer.valueOf("0");
				if (val >= 0 && remoteButtonData.length != 0) {
					// Only the first saved remote is shown.
					buildButtons(remoteButtonData[val]);
				}
			}
			
			AnimationUtils enterAnimUtils = new AnimationUtils();
			enterAnim = AnimationUtils.loadAnimation(context, R.anim.emitting_from_top_left);
			
			enterAnim.setAnimationListener(new Animation.AnimationListener() {
		           @Override public void onAnimationStart(Animation animation) {
		           	
		           }
		           @Override public void onAnimationRepeat(Animation animation) {}
		          @Override public void onAnimationEnd(Animation animation) {               
		           
		          }
			});
			AnimationUtils exitAnimUtils = new AnimationUtils();
			exitAnim = AnimationUtils.loadAnimation(context, R.anim.emitting_from_top_left_back);
			exitAnim.setAnimationListener(new Animation.AnimationListener() {
		           @Override public void onAnimationStart(Animation animation) {
		           	
		           }
		           @Override public void onAnimationRepeat(Animation animation) {}
		           @Override public void onAnimationEnd(Animation animation) {              
		           	// The exit animation closes the activity when it ends.
		           	CustomRemote.this.finish();
		           }
			});
		}
		
	   /**
	    * Function that updates the full screen
	    * @param enable
	    */
	   public static void setFullScreen(boolean enable) {
	   		if (enable) {
	   			mainWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	           mainWindow.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	       } else {
	       	mainWindow.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	           mainWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	       }
	       mainLayout.requestLayout();
	   }
	   
		/**
		 * Function that creates the options menu
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			PreferenceManager.setDefaultValues(this, R.xml.preference_settings, false);
			return true;
		}
		
		@Override
		public void onDestroy() {
			Log.d("KAKA", "------------> onDestroy() --> VoiceCmd");
			super.onDestroy();
		}
	
		/**
		 * Function that handles the options menu selections
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
	        MainActivity mac = new MainActivity();
	        return mac.handleOptionsItem(item,CustomRemote.this);
		}
		
		@Override
		public void onPause(){
			Log.d("KAKA", "-----------> Main: onPause() -------------->");
    		super.onPause();
        }	
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onResume() {
			super.onResume();

			// Skips once after onCreate, then applies the full-screen setting on every later
			// resume.
			if (skipResumeFlag == 1) {
				skipResumeFlag = 0;
			}
			else {
				if (MainActivity.appState.fullScreenSetting.equals("1")) {
					setFullScreen(true);
				}
				else {
					setFullScreen(false);
				}
			}
		}
		
	    /**
	     * This is for the normal activities
	     */
	    @Override
	    public void onStart() {
			super.onStart();
	    }
	 
	    @Override
	    public void onStop() {
			super.onStop();
	    }
	    
	    /**
	     * Finds the nearest earlier row holding a real key and sets verticalSpace from the row
	     * distance; start is always the last slot of the row before the current one.
	     */
	    void computeRowSpacing(int currentIndex) {
	    	int i, start, found = 0;
	    	
	    	// rowOffset is 3, 2 or 1 for the right, center or left column, the id distance back to
	    	// that slot when no slots are empty.
	    	if (currentIndex % 3 == 2) { start = currentIndex-3; rowOffset = 3; } 
			else if (currentIndex % 3 == 1) { start = currentIndex-2; rowOffset = 2; }
			else if (currentIndex % 3 == 0) { start = currentIndex-1; rowOffset = 1; }
			else { start = 0; }
			
	    	for (i = start; i >= 0; i--) {
	    		if (buttonCodes[i] == 500) {
	    			afterSeparatorFlag = 1;
	    		}
	    		if (buttonCodes[i] == 400 || buttonCodes[i] == 500) continue;
	    		
	    		// Example: current slot 6 with slots 3 to 5 empty and slot 2 a key gives rowStep 2
	    		// - 0 = 2, so verticalSpace is 50 * 2 = 100 px.
	    		rowStep = currentIndex/3 - i/3;
	    		if (rowStep == 1) {
	    			verticalSpace = sameRowSpacing;
	    		}
	    		else if (afterSeparatorFlag == 1) {
	    			verticalSpace = altRowSpacing * rowStep;
	    			afterSeparatorFlag = 0;
	    		}
	    		else {
	    			verticalSpace = rowSpacing * rowStep;
	    		}
	    		found = 1;
	    		break;
	    	}
	    	if (found == 0) {
	    		// No earlier key found: from start 2 this gives 20 * (0 + 1) + 25 = 45 px.
	    		verticalSpace = altRowSpacing * (start/3 + 1) + 25;
	    	}
	    }
		    
		/**
		 * Returns the command string sent for key codes 0 to 52; any other code, including 381 and
		 * 382, gets "null".
		 */
		String getButtonCode (int btnCode) {
			return
			(btnCode == 0) ? ("QAAAAEAAAAJAw==") :    
			 (btnCode == 1) ? ("QAAAAEAAAAAAw==") :    
			 (btnCode == 2) ? ("QAAAAEAAAABAw==") :    
			 (btnCode == 3) ? ("QAAAAEAAAACAw==") :    
			 (btnCode == 4) ? ("QAAAAEAAAADAw==") :    
			 (btnCode == 5) ? ("QAAAAEAAAAEAw==") :    
			 (btnCode == 6) ? ("QAAAAEAAAAFAw==") :    
			 (btnCode == 7) ? ("QAAAAEAAAAGAw==") :    
			 (btnCode == 8) ? ("QAAAAEAAAAHAw==") :    
			 (btnCode == 9) ? ("QAAAAEAAAAIAw==") :    
			(btnCode == 10) ? ("gAAAHcAAABNAw==") :
			(btnCode == 11) ? ("gAAAJcAAAAkAw==") :
			(btnCode == 12) ? ("QAAAAEAAAB1Aw==") :
			(btnCode == 13) ? ("QAAAAEAAABlAw==") :
			(btnCode == 14) ? ("QAAAAEAAABjAw==") :
			(btnCode == 15) ? ("gAAAKQAAABbAw==") :
			(btnCode == 16) ? ("gAAAJcAAAAcAw==") :
			(btnCode == 17) ? ("gAAABoAAAB2Aw==") :
			(btnCode == 18) ? ("gAAAJcAAAAmAw==") :
			(btnCode == 19) ? ("gAAABoAAABaAw==") :
			(btnCode == 20) ? ("gAAABoAAABbAw==") :
			(btnCode == 21) ? ("gAAABoAAABcAw==") :
			(btnCode == 22) ? ("gAAABoAAABdAw==") :
			(btnCode == 23) ? ("QAAAAEAAABgAw==") :
			(btnCode == 24) ? ("QAAAAEAAAA7Aw==") :
			(btnCode == 25) ? ("gAAABoAAAB1Aw==") :
			(btnCode == 26) ? ("QAAAAEAAAA0Aw==") :
			(btnCode == 27) ? ("QAAAAEAAAAUAw==") :
			(btnCode == 28) ? ("gAAABoAAAB8Aw==") :
			(btnCode == 29) ? ("gAAAJcAAAA9Aw==") :
			(btnCode == 30) ? ("gAAAJcAAAA2Aw==") :
			(btnCode == 31) ? ("QAAAAEAAAA+Aw==") :
			(btnCode == 32) ? ("gAAAJcAAAAZAw==") :
			(btnCode == 33) ? ("gAAAJcAAAAaAw==") :
			(btnCode == 34) ? ("QAAAAEAAAAvAw==") :
			(btnCode == 35) ? ("gAAAJcAAAA8Aw==") :
			(btnCode == 36) ? ("QAAAAEAAAAQAw==") :
			(btnCode == 37) ? ("QAAAAEAAAARAw==") :
			(btnCode == 38) ? ("gAAAJcAAAAlAw==") :
			(btnCode == 39) ? ("gAAAJcAAAAjAw==") :
			(btnCode == 40) ? ("gAAAJcAAAAbAw==") :
			(btnCode == 41) ? ("QAAAAEAAAAzAw==") :
			(btnCode == 42) ? ("gAAAJcAAAAoAw==") :
			(btnCode == 43) ? ("gAAABoAAAB4Aw==") :
			(btnCode == 44) ? ("gAAABoAAAB0Aw==") :
			(btnCode == 45) ? ("QAAAAEAAAAlAw==") :
			(btnCode == 46) ? ("gAAAJcAAAAYAw==") :
			(btnCode == 47) ? ("gAAABoAAABgAw==") :
			(btnCode == 48) ? ("QAAAAEAAAB0Aw==") :
			(btnCode == 49) ? ("QAAAAEAAAASAw==") :
			(btnCode == 50) ? ("QAAAAEAAAATAw==") :
			(btnCode == 51) ? ("gAAAKQAAAA9Aw==") :
			(btnCode == 52) ? ("gAAAJcAAAAnAw==") :
			"null"
			;
		}

		int getDarkIcon(int btnCode) {

			// Code 10 maps to entry 0; callers pass only codes of 10 and above here.
			return MainActivity.appState.darkIcons[btnCode-10];
		}
		
		int getLightIcon(int btnCode) {
			
			return MainActivity.appState.lightIcons[btnCode-10];
		}
		
	    // MainActivity applies the language through this one too
	    static void applyLocale(Activity activity) {
	    	// Falls back to the device language both on a first install and when no manual choice
	    	// (100) was saved.
	    	String localeStr = "en";
	    	Locale locale = null;
	    	
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);   
	    	// A stored "0" means first run: defaults are written and the device language is used.
	    	if (Integer.valueOf(prefs.getString("firstTimeInstallDetection", "2")) == 0) {
				PreferenceManager.setDefaultValues(activity, R.xml.preference_settings, true);
				localeStr = Locale.getDefault().getLanguage();
			}
	    	else {
				int languageChoice = Integer.parseInt(prefs.getString("manualLangSelection", "100"));
				
				if(languageChoice != 100) {
					localeStr = (languageChoice == 0) ? "ar" :    // Arabic
					(languageChoice == 1) ? "ca" :    // Catalan
					(languageChoice == 2) ? "zh" :    // Chinese
					(languageChoice == 3) ? "cs" :    // Czech
					(languageChoice == 4) ? "da" :    // Danish
					(languageChoice == 5) ? "de" :    // German
					(languageChoice == 6) ? "en" :    // English
					(languageChoice == 7) ? "el" :    // greek
					(languageChoice == 8) ? "es" :    // Spanish
					(languageChoice == 9) ? "fi" :    // Finnish
					(languageChoice == 10) ? "fr" :   // french
					(languageChoice == 11) ? "iw" :   // hebrew
					(languageChoice == 12) ? "hu" :   // hungarian
					(languageChoice == 13) ? "it" :   // italian
					(languageChoice == 14) ? "ja" :   // japanese
					(languageChoice == 15) ? "ko" :   // korean
					(languageChoice == 16) ? "nl" :   // dutch
					(languageChoice == 17) ? "no" :   // norwegian
					(languageChoice == 18) ? "pl" :   // polish
					(languageChoice == 19) ? "pt" :   // portuguese
					(languageChoice == 20) ? "ru" :   // Russian
					(languageChoice == 21) ? "se" :   // sweden
					(languageChoice == 22) ? "sl" :   // Slovenian
					(languageChoice == 23) ? "sr" :   // Serbian
					(languageChoice == 24) ? "ta" :   // tamil
					(languageChoice == 25) ? "te" :   // telugu
					(languageChoice == 26) ? "th" :   // thailand
					(languageChoice == 27) ? "tr" :   // Turkish
					(languageChoice == 28) ? "uk" :   // Ukranian
					null;
				}
				else {
	    			localeStr = Locale.getDefault().getLanguage();
		    	}
			}
		    	
	    	// Use specific locale
	        locale = new Locale(localeStr);
			// Sets the JVM default and updates the base context's resource configuration, so later
			// resource lookups use this language.
			Locale.setDefault(locale);
						
			// Prep Config
			Configuration config = new Configuration();
			config.locale = locale;
			
			// Set Config
			activity.getBaseContext().getResources().updateConfiguration(config,
			   activity.getBaseContext().getResources().getDisplayMetrics()
			);
		}
	    
		/**
		 * Called from SendCommandTask's pool thread; the send itself is posted to the UI thread.
		 */
		public void sendKey (final String finalCode, final Context context) {
			runOnUiThread(new Runnable() {
			
				public void run() {
					mainActivityInstance.sendCommand(finalCode, context);
				}
	        });
		}
		
		void parseLayout(int remoteData[]) {
			// Turns the saved sequence into buttonCodes, which keeps grid slots including 400/500
			// but drops 600 and 700. It also builds realButtonCodes, which holds only real keys
			// and gives the index used by button ids 1000+. Alongside it, buttonCommands holds the
			// command string sent for each real key.
			int i, count = 0, aIndex = 0;
			abcdRowCount = 0;
			// Holds up to two A-B-C-D row positions.
			rowBreaks = new int[2];
			
			for (i=0; i<remoteData.length; i++) {
				if (remoteData[i] == 600) {
					hasAbcdRow = 1;
					abcdRowCount = abcdRowCount + 1;
					rowBreaks[aIndex] = i;
					aIndex = aIndex + 1;
				}
			}
			// The second 600's raw index counts the first 600, which buttonCodes drops, so one is
			// subtracted: raw 3 and 7 become slots 3 and 6.
			rowBreaks[1] = rowBreaks[1] - 1;
			
			textFieldIndex = -2;
			textFieldCount = 0;
			for (i=0; i<remoteData.length; i++) {
				// Only the last 700 is kept in textFieldIndex. hasTextRow and hasAbcdRow are only
				// ever set to 1 in this class, so they stay set across later rebuilds.
				if (remoteData[i] == 700) {
					hasTextRow = 1;
					textFieldIndex = i;
					textFieldCount = textFieldCount + 1;
				}
			}
			if (textFieldIndex == 0) {
				textFieldFirst = 1;
			}
			if (textFieldCount > 0) {
				// A text field before the first row removes one raw entry ahead of it, so the
				// row's slot moves back by one.
				if (textFieldIndex < rowBreaks[0]) {
					rowBreaks[0] = rowBreaks[0] - 1;
				}
			}
			if (abcdRowCount > 0) {
				// Likewise a row before the text field moves the field's slot back by one.
				if (rowBreaks[0] < textFieldIndex) {
					textFieldIndex = textFieldIndex - 1;
				}
			}
			
			// aIndex counts the 600 entries and textFieldCount counts the 700 entries, which are
			// exactly the values the next loop skips.
			buttonCodes = new int[remoteData.length-aIndex-textFieldCount];
			
			count = 0;
			for (i=0; i<remoteData.length; i++) {
				if (remoteData[i] != 600 && remoteData[i] != 700) {
					buttonCodes[count] = remoteData[i];
					count = count + 1;
				}
			}
			
			count = 0;
			for (i=0; i<buttonCodes.length; i++) {
				if (buttonCodes[i] != 400 && buttonCodes[i] != 500) {
					count = count + 1;
				}
			}
			realButtonCodes = new int[count];
			
			int j = 0;
			for (i=0; i<buttonCodes.length; i++) {
				if (buttonCodes[i] != 400 && buttonCodes[i] != 500) {
					realButtonCodes[j] = buttonCodes[i];
					j = j + 1;
				}
			}
			// Each real key's command string is looked up once here for the click and long-click
			// handlers.
			buttonCommands = new String[realButtonCodes.length];
			for (i=0; i<realButtonCodes.length; i++) {
				buttonCommands[i] = getButtonCode(realButtonCodes[i]);
			}
			
			// The four strings match getButtonCode for codes 38, 18, 52 and 11, so a colour row
			// sends the same commands as those single keys.
			rowCodes = new String[abcdRowCount*4];
			for (i=0; i<abcdRowCount*4; i++) {
				if (i == 0 || i == 0 + 4) {
					rowCodes[i] = "gAAAJcAAAAlAw==";
				}
				else if (i == 1 || i == 1 + 4) {
					rowCodes[i] = "gAAAJcAAAAmAw==";
				}
				else if (i == 2 || i == 2 + 4) {
					rowCodes[i] = "gAAAJcAAAAnAw==";
				}
				else if (i == 3 || i == 3 + 4) {
					rowCodes[i] = "gAAAJcAAAAkAw==";
				}
			}
		}
		
		/**
		 * One remote per '#': the text before each '#' is passed to parseRemoteLine, and offset
		 * moves past that segment and its '#'.
		 */
		void parseSavedRemotes(String savedData) {
			int i, offset = 0;
			String value;
			String rest = "";
			
			remoteCount = 0;
			for (i=0; i<savedData.length(); i++) {
				if (savedData.charAt(i) == '#') remoteCount++;
			}
			remoteButtonData = new int[remoteCount][];
			remoteNames = new String[remoteCount];
			
			for (i=0; i<remoteCount; i++) {
				if (i == 0) {
					value = savedData.substring(0, savedData.indexOf("#"));
				}
				else {
					value = rest.substring(0, rest.indexOf("#"));
				}
				
				offset = offset + 1 + value.length();
				rest = savedData.substring(offset, savedData.length());
				parseRemoteLine(i, value);
			}
		}
		
		/*
		 * Start connection status update logic
		 */
		
		public void checkHostAsync(final String host, Context hContext) {
			// Works out the connection mode first; 0 from the first check falls back to the active
			// connection type.
			connectionChecker = new NetworkHelper(hContext);
			connectionMode = connectionChecker.getWifiOrMobileState();
			
			if (connectionMode == 0) {
				connectionMode = connectionChecker.getActiveConnectionType();
			}
			AsyncTask<Void, Void, Void> wTask = new AsyncTask<Void, Void, Void>() {
	        	
				@Override
				protected void onPostExecute(Void result) {
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
							progressDialog = null;
						}
						catch (Exception e) {}
					}
				}
				
				@Override
				protected void onPreExecute() {
					progressDialog = new ProgressDialog(hContext);
					progressDialog.setCancelable(false);
					progressDialog.setIndeterminate(true);
				}			
				
				@Override
				protected Void doInBackground(Void... params) {   	    
					try {
						// This sleep is the only call in the block that can throw
						// InterruptedException, which the catch clause below needs.
						Thread.sleep(1);
						int port = MainActivity.appState.tvPort;
						String hostVal = host;
						// remoteMode 2 with an alternate port set probes the alternate host
						// and port instead.
						if (MainActivity.appState.remoteMode == 2) {
							if (MainActivity.appState.customPort != null) {
								port = Integer.parseInt(MainActivity.appState.customPort);
								hostVal = MainActivity.appState.customIp;
							}
						}
						
						// Mode 2 probes with a 400 ms timeout and mode 1 with 5000 ms; mode 0
						// marks the host absent without a probe.
						if (connectionMode == 2) {
							int result = isHostReachable(hostVal, port, 400);
							if (result == 1) {
								connectionStatus = presentStatusText;
							}
							else if (result == 0) {
								connectionStatus = notPresentStatusText;
							}
						}
						else if (connectionMode == 1) {
							int result = isHostReachable(hostVal, port, 5000);
							if (result == 1) {
								connectionStatus = presentStatusText;
							}
							else if (result == 0) {
								connectionStatus = notPresentStatusText;
							}
						}
						else if (connectionMode == 0) {
							connectionStatus = notPresentStatusText;
						}
			        }
					catch (InterruptedException e1) {
			            e1.printStackTrace();
			        }    
					
					return null;
	            }
				
		    };
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            wTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        }
	        else {
	        	wTask.execute();
	        }
		}
		
		/**
		 * Turns Wi-Fi on if it is off, waits for a connection, then checks the TV host and starts
		 * the ad.
		 */
		@SuppressLint("NewApi")
		public void ensureWifiOn() {
			AsyncTask<Void, Void, Void> wTask = new AsyncTask<Void, Void, Void>() {
		        
				int enabled = 0;
				@Override
				protected Void doInBackground(Void... params) {       
		            try {
		            	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						if (!wifiManager.isWifiEnabled()) {
		                	wifiManager.setWifiEnabled(true);   
		                	// Polls every wifiWaitMs (6000 ms) until getWifiStatus reports a
		                	// connection or the activity is finishing.
		                	do {
		                		Thread.sleep(wifiWaitMs);
		                	} while (getWifiStatus() == 0 && !CustomRemote.this.isFinishing());
		                	enabled = 1;
		                }
		            }
		            catch (InterruptedException e1) {
		            	e1.printStackTrace();
		            }
		            return null;
		        }
				
				@Override
				protected void onPostExecute(Void result) {
					if (!CustomRemote.this.isFinishing()) {
						// The host check runs only when this task enabled Wi-Fi; the ad starts
						// whenever the activity is still open.
						if (enabled == 1) {
							checkHostAsync(MainActivity.appState.tvAddress, context);
						}
						startNativeAd();
				    }
				}
				
			};
			
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            wTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        }
	        else {
	        	wTask.execute();
	        }
		}
		
		/*
		 * End of Connection status Logic
		 */
		
		/**	Native Ad Refresh Timer */
		public static class RefreshTimer extends CountDownTimer {
			
			public RefreshTimer(long millisInFuture, long countDownInterval) {
			    super(millisInFuture, countDownInterval);
			}
	
			/** Callback fired on regular interval. **/
			@Override
			public void onTick(long millisUntilFinished) {
				Log.d("KAKA", "Dhing: VoiceHelp Native Refresh Timer: " + (millisUntilFinished / 1000 + 1));
				// When the activity is finishing, the timer stored in the shared app state is
				// cancelled and cleared.
				if (currentActivity.isFinishing()) {
					Log.d("KAKA", ">>>>>>> MainActivity Stopped: Native Refresh Timer cancelled");
					if (MainActivity.appState.customRemoteTimer != null) {
						MainActivity.appState.customRemoteTimer.cancel();
						MainActivity.appState.customRemoteTimer = null;
					}
				}
			}
	
			/** Callback fired when the time is up. **/
			@Override
			public void onFinish() {
				// At the end of the countdown the ad is reloaded, unless the activity is
				// finishing.
				if (!currentActivity.isFinishing()) {
					Log.d("KAKA", "Dhing: >>>>>>> VoiceHelp onFinish: Native Refresh Timer cancelled>>>>>>>>>>>>>");
					nativeAdHelper.loadNativeAd(refreshIntervalSec, currentActivity, appContext);
				} 
			}
		}
}
