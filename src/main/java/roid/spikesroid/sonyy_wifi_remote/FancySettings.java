/*
 * Runs the remote's settings screen. It flips stored on/off flags for vibration, the notification
 * shortcut, shaking and the side keys, picks a language, and checks TV addresses by opening a TCP
 * connection to them. Each setting lives in the default SharedPreferences and is copied into
 * MainActivity.appState, so other screens see changes at once. Connection checks run in
 * AsyncTasks: the background step pings the address and rewrites the saved host history, then
 * onPostExecute shows a toast or a result dialog built from strings loaded in onCreate. Static
 * helpers build the feature and share dialogs and an ad refresh timer; they read static fields
 * that showFeatureDialog and startNativeAd set, so those must run first.
 */
package roid.spikesroid.sonyy_wifi_remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class FancySettings extends Activity
{
	/**
	 * Context saved by showFeatureDialog. animateFeatures loads its animations with it, so it only
	 * holds a usable value once that dialog has been shown.
	 */
	static Context staticContext;
	static ImageButton questionButton;
	static Dialog shareDialog;
	/**
	 * A fresh copy of shareOptions is made on each showShareDialog call. The item handler picks
	 * its action by position in this list.
	 */
	private static ArrayList<String> shareOptionList;
	/**
	 * appName and notiTitle are set in onCreate and become the notification's title and text when
	 * the shortcut toggle is switched on.
	 */
	static String appName;
	static String notiTitle;
	/**
	 * Set by showFeatureDialog for the static listeners, which cannot reach the instance field
	 * vibratorService.
	 */
	static Vibrator featureVibrator;
	/**
	 * Only its storeName is read, for the subject line of the feature dialog's e-mail.
	 */
	static MainActivity staticMainRef;
	/**
	 * Ad type code passed to loadNativeAd, both by startNativeAd and by the refresh timer.
	 */
	static int adType=1;
	/**
	 * adContext, adActivity and adLoader are set together by startNativeAd. The static
	 * NativeAdRefreshTimer reads all three, so it must not fire before startNativeAd has run.
	 */
	static Context adContext;
	static Activity adActivity;
	static AdController adLoader;
	/**
	 * Filled by getAppLink and read later by the share item handler. appLink keeps its earlier
	 * value when the store name matches none of the known ones.
	 */
	static String appLink;
	static String appLabel;
	/**
	 * One shared feature dialog, replaced by each showFeatureDialog call. animateFeatures,
	 * colorFeatureDialog and showDelayedViews look up views in whichever dialog it holds at the
	 * time.
	 */
	static Dialog featureDialog;
	/**
	 * Order matters. The share item handler chooses its action by list position, so an entry moved
	 * here needs its branch in that handler moved too.
	 */
	static String[] shareOptions = {"SMS", "WhatsApp", "Gmail", "Google+", "Facebook", "twitter"};

	// Shows the feature list when any feature icon is pressed
	public static View.OnClickListener featureClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			view.getId();
			// Any of the twelve feature icons replays the card animation. The 80 ms vibration is
			// skipped only when vibratorSetting is "2", the off value.
			animateFeatures();
			if(!MainActivity.appState.vibratorSetting.equals("2"))
			{featureVibrator.vibrate(80);}
		}
	};

	{
		new Handler();
	}

	/**
	 * onCreate sets baseContext, baseAppContext and activityContext all to this activity, so the
	 * methods use them interchangeably.
	 */
	Context baseContext;
	/**
	 * The manual and auto-connect dialogs each have their own input field. Each field is replaced
	 * whenever its dialog is built.
	 */
	AutoCompleteTextView manualIpField;
	AutoCompleteTextView autoIpField;
	String settingsTitle;
	ImageButton vibratorButton, notiShortButton, shakingButton, contestButton, manualConnectButton;
	ImageButton languageButton, incomingCallButton, sideButtonsButton, backButton;
	private Context baseAppContext;
	/**
	 * Shared by the tasks of showAutoConnectDialog and connectToTv. onPreExecute creates it.
	 * onPostExecute shows a result only while the field is still non-null, then clears it.
	 */
	private ProgressDialog progressDialog;
	int manualConnectFlag;
	Button purchaseButton;
	Vibrator vibratorService;
	ImageView vibratorIcon, notiIcon, shakingIcon;
	MainActivity mainRef;
	/**
	 * Replaced by a helper bound to the passed context in showManualConnectDialog and connectToTv.
	 * showAutoConnectDialog uses whichever helper is current.
	 */
	NetworkHelper networkProbe;
	TextView premiumLabel, incomingCallLabel, contestLabel, languageLabel;
	Dialog incomingCallDialog;
	Dialog languageDialog;
	Context activityContext;
	CheckBox callCheckBox1,callCheckBox2,callCheckBox3,callCheckBox4;
	TextView medButtonLabel;
	Animation exitAnimation;
	int premiumMode = 0;
	/**
	 * Saved language index, read when the language dialog opens. The OK handler compares the new
	 * choice with it to decide on the restart prompt. 100 means nothing has been chosen yet.
	 */
	int langIndex = 0;
	/**
	 * 0 means neither NetworkHelper check reported a connection. 1 and 2 select the long and short
	 * ping timeouts. It is written on the UI thread before a task starts and read by that task's
	 * background step.
	 */
	int networkState = 0;
	String autoText = null;
	String typedAddress = null;
	/**
	 * Copy of connectSuccess taken after the ping. The host list update in connectToTv branches on
	 * it.
	 */
	int connectResult = 0;
	/**
	 * Source characters for checkSecretCode, which picks from them through index tables. Changing
	 * their content or length changes what that method builds, or breaks it.
	 */
	StringBuffer easterTitleChars = new StringBuffer("Doalrpevts i");
	StringBuffer easterCodeChars = new StringBuffer("39742106");
	StringBuffer easterMessageChars = new StringBuffer("o.uaiRJHSNl@)cem\nMdnjEA:vgl r-");
	/**
	 * A final one-slot array, so the anonymous AsyncTask in showAutoConnectDialog can write the
	 * result text that its onPostExecute then shows.
	 */
	final String[] statusTexts = new String[]{" Click to Connect "};
	/**
	 * Written by connectToTv's background step and read in its onPostExecute for the success
	 * toast.
	 */
	String deviceStatus = null;
	/**
	 * Becomes 1 only after a successful ping in connectToTv, and is reset to 0 at the start of
	 * every call.
	 */
	int connectSuccess = 0;
	String findTvMessage = null;
	String conListHeader = null;
	String conListLine2 = null;
	String conWrongHeader = null;
	String conWrongDetails = null;
	String manualText = null;
	String presentStatus = null;
	String notPresentStatus = null;
	String noInternetMessage = null;
	String processingWaitText = null;
	String connectingTitle = null;
	String connectingMessagePrefix = null;
	String emptyAddressMessage = null;
	String progressTitle = null;
	String progressMessagePrefix = null;
	String progressMessageSuffix = null;
	String restartMessage = null;
	String langChangedMessage = null;
	/**
	 * With the default 1, applyThemeColors uses the dark colours when the starting intent has no
	 * "key" extra.
	 */
	int settingsCategory = 1;
	int backPressed = 0;
	/**
	 * Pause between network checks while enableWifiAndRetry waits for a connection.
	 */
	int waitIntervalMs = 6000;
	
	/**
	 * Static results of the auto-connect check. adState is 2 while the dialog is open, 1 after a
	 * successful ping, and 0 after a failed ping or with no network. connectedIp holds the address
	 * that answered; showTwoButtonDialog's OK button reads it later.
	 */
	public static class AdState
	{
		public static int adState;
		public static String connectedIp;
		public static String []spareLines;
	}	
	
	//OnClick Listener for All Buttons
	public View.OnClickListener settingsClickListener = new View.OnClickListener()
	{
		// One handler for every settings row, chosen by view id. The three tick toggles follow one
		// pattern: stored "1" means on and "2" means off. A press flips the value, swaps the icon,
		// updates appState and writes the new value back. A stored number other than 1 or 2
		// changes nothing, but the key is still rewritten with the current appState value.
		public void onClick(View view) 
		{ 
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(baseContext);
			SharedPreferences.Editor editor = preference.edit();
			
			switch (view.getId ())
			{
				case R.id.settings2Btn:
					// Vibration: "1" (on) becomes "2" (off) and shows tick_off; "2" becomes "1"
					// and shows tick_on.
					if(Integer.valueOf(preference.getString("vibrator_on_off","NULL")) == 1)
					{
						vibratorIcon.setBackgroundResource(R.drawable.tick_off);
						MainActivity.appState.vibratorSetting = "2";							
					}
					else if(Integer.valueOf(preference.getString("vibrator_on_off","NULL")) == 2)
					{
						vibratorIcon.setBackgroundResource(R.drawable.tick_on);
						MainActivity.appState.vibratorSetting = "1";							
					}					
					editor.putString("vibrator_on_off",MainActivity.appState.vibratorSetting);
					// commit writes synchronously, so any screen that reads the preference
					// afterwards sees the new value.
					editor.commit();
					break;					
				case R.id.settings3Btn:
					if(Integer.valueOf(preference.getString("notiShort_on_off","NULL")) == 1)
					{
						notiIcon.setBackgroundResource(R.drawable.tick_off);
						MainActivity.appState.notificationShortcutSetting = "2";							
					}
					else if(Integer.valueOf(preference.getString("notiShort_on_off","NULL")) == 2)
					{
						notiIcon.setBackgroundResource(R.drawable.tick_on);
						MainActivity.appState.notificationShortcutSetting = "1";							
					}					
					editor.putString("notiShort_on_off",MainActivity.appState.notificationShortcutSetting);
					editor.commit();
					MainActivity mainActivity=new MainActivity();
					
					//Display or Cancel Notification
					if(MainActivity.appState.notificationShortcutSetting.equals("1"))
					{	MainActivity.showNotification(R.drawable.noti,appName,notiTitle+"...",0,0,activityContext);}
					
					else if(!MainActivity.appState.notificationShortcutSetting.equals("1"))
					{MainActivity.notificationManager.cancel(0);}
					
					break;
				case R.id.settings3extBtn:
					if(Integer.valueOf(preference.getString("shaking_on_off","NULL")) == 1)
					{
						shakingIcon.setBackgroundResource(R.drawable.tick_off);
						MainActivity.appState.shakingOnOff = "2";							
					}
					else if(Integer.valueOf(preference.getString("shaking_on_off","NULL")) == 2)
					{
						shakingIcon.setBackgroundResource(R.drawable.tick_on);
						MainActivity.appState.shakingOnOff = "1";							
					}					
					editor.putString("shaking_on_off",MainActivity.appState.shakingOnOff);
					editor.commit();
					// For the shaking toggle, this handler only saves the value and updates
					// appState, then shows a restart notice.
					showSingleButtonDialog(activityContext,"",restartMessage,0);
					break;			

				case R.id.settings5Btn:
					// Opened with toasting 1 and frontEnd 1. A later connect therefore shows the
					// progress dialog and, on success, a toast plus saveConnectedTv.
					showManualConnectDialog( medButtonLabel, activityContext, 1, 1);
					break;
				case R.id.settings6Btn:
					showIncomingCallDialog();
					break; 

				
				case R.id.settings77Btn:
					showAutoConnectDialog(activityContext, getResources().getString(R.string.contestTitleS));  
					break;	
					
				case R.id.settings7Btn:
					showLanguageDialog(); 
					break;		
					
				case R.id.settings66Btn:
					TextView sideButtonsTxtLbl = (TextView) findViewById (R.id.settings66);
					// side_buttons_flag "1" (the default) maps the volume keys to Vol+/Vol-. A
					// press switches it to "0" (Play/Pause), sets appState.sideButtonsMode to
					// match and relabels the row. dispatchKeyEvent reads sideButtonsMode to choose
					// the command.
					if(Integer.valueOf(preference.getString("side_buttons_flag","1")) == 1)
					{
						MainActivity.appState.sideButtonsMode=0;
						editor.putString("side_buttons_flag","0");	
						showSingleButtonDialog(activityContext,getResources().getString(R.string.str41),
								getResources().getString(R.string.str40)+"  Play/Pause",0);
						sideButtonsTxtLbl.setText(getResources().getString(R.string.str41)+" (Play/Pause)");
					}
					else if(Integer.valueOf(preference.getString("side_buttons_flag","1")) == 0)
					{
						MainActivity.appState.sideButtonsMode=1;
						editor.putString("side_buttons_flag","1"); 
						showSingleButtonDialog(activityContext,getResources().getString(R.string.str41),
								getResources().getString(R.string.str40)+"  Vol+/Vol-",0);
						sideButtonsTxtLbl.setText(getResources().getString(R.string.str41)+" (Vol+/Vol-)");
					}										
					editor.commit();
					break;	
					
				case R.id.settingsBackBtn:
					// Finishes the activity. The vibration check below still runs before the
					// handler returns.
					finish();
					break;			
			}	

			// Vibrate unless vibration is switched off
			if(!MainActivity.appState.vibratorSetting.equals("2"))
			{
				vibratorService.vibrate(80);  // int milliseconds
			}
		}
	};	
	
	
	// Bounce the feature cards in
	public static void animateFeatures()
	{
		// Needs showFeatureDialog to have run first, because it reads featureDialog and
		// staticContext.
		ScrollView vScroll; 
		RelativeLayout featureBalls0; 

		featureBalls0 = (RelativeLayout) featureDialog.findViewById (R.id.featureBalls0);
		vScroll = (ScrollView) featureDialog.findViewById (R.id.featuresBounce); 	

		// Swaps the featureBalls0 group for the scrolling list of cards, then gives each card its
		// own slide animation, slide_left0 for the first through slide_left11 for the last, so the
		// cards can enter at different moments.
		featureBalls0.setVisibility(View.GONE);
		vScroll.setVisibility(View.VISIBLE);

		RelativeLayout feat1 = (RelativeLayout) featureDialog.findViewById(R.id.feat1);
		RelativeLayout feat2 = (RelativeLayout) featureDialog.findViewById(R.id.feat2);
		RelativeLayout feat3 = (RelativeLayout) featureDialog.findViewById(R.id.feat3);
		RelativeLayout feat4 = (RelativeLayout) featureDialog.findViewById(R.id.feat4);
		RelativeLayout feat5 = (RelativeLayout) featureDialog.findViewById(R.id.feat5);
		RelativeLayout feat6 = (RelativeLayout) featureDialog.findViewById(R.id.feat6);
		RelativeLayout feat7 = (RelativeLayout) featureDialog.findViewById(R.id.feat7);	
		RelativeLayout feat8 = (RelativeLayout) featureDialog.findViewById(R.id.feat8);		
		RelativeLayout feat9 = (RelativeLayout) featureDialog.findViewById(R.id.feat9);
		RelativeLayout feat10 = (RelativeLayout) featureDialog.findViewById(R.id.feat10);
		RelativeLayout feat11 = (RelativeLayout) featureDialog.findViewById(R.id.feat11);
		RelativeLayout feat12 = (RelativeLayout) featureDialog.findViewById(R.id.feat12);
	

		new AnimationUtils();
		feat1.startAnimation(AnimationUtils.loadAnimation(staticContext, R.anim.slide_left0));

		new AnimationUtils();
		feat2.startAnimation(AnimationUtils.loadAnimation(staticContext, R.anim.slide_left1));

		new AnimationUtils();
		feat3.startAnimation(AnimationUtils.loadAnimation(staticContext, R.anim.slide_left2));
	
		new AnimationUtils();
		feat4.startAnimation(AnimationUtils.loadAnimation(staticContext, R.anim.slide_left3));
	
		new AnimationUtils();
		feat5.startAnimation(AnimationUtils.loadAnimation(staticContext, R.anim.slide_left4));

		new AnimationUtils();
		feat6.startAnimation(AnimationUtils.loadAnimation(staticContext, R.anim.slide_left5));

		new AnimationUtils();
		feat7.startAnimation(AnimationUtils.loadAnimation(staticContext, R.anim.slide_left6));

		new AnimationUtils();
		feat8.startAnimation(AnimationUtils.loadAnimation(staticContext, R.anim.slide_left7));

		new AnimationUtils();
		feat9.startAnimation(AnimationUtils.loadAnimation(staticContext, R.anim.slide_left8));

		new AnimationUtils();
		feat10.startAnimation(AnimationUtils.loadAnimation(staticContext, R.anim.slide_left9));

		new AnimationUtils();
		feat11.startAnimation(AnimationUtils.loadAnimation(staticContext, R.anim.slide_left10));

		new AnimationUtils();
		feat12.startAnimation(AnimationUtils.loadAnimation(staticContext, R.anim.slide_left11));

	}

	// Apply the light (1) or dark (2) colors to the feature dialog
	public static void colorFeatureDialog(int theme, Context context)
	{
		// Paddings are given in dp and converted to pixels, with the cast dropping fractions. At
		// density 3, 15 dp gives 45 px and 5 dp gives 15 px.
		float density = context.getResources().getDisplayMetrics().density;
		int iconPadding = (int) (15 * density);
		int cardPadding = (int) (5 * density);

		LinearLayout features = (LinearLayout) featureDialog.findViewById(R.id.features);
		Button cancel = (Button) featureDialog.findViewById(R.id.canbtn);
		TextView info = (TextView) featureDialog.findViewById(R.id.info);
		TextView writeToUs = (TextView) featureDialog.findViewById(R.id.writeToUs);
		TextView pairingTxt4 = (TextView) featureDialog.findViewById(R.id.pairingTxt4);
		TextView pairingTxt5 = (TextView) featureDialog.findViewById(R.id.pairingTxt5);
		// The text, drop, feat and dropLine id tables must list the features in the same order, so
		// that index x means the same feature in all four arrays.
		int[] textIds = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6,
				R.id.text7, R.id.text8, R.id.text9, R.id.text10, R.id.text11, R.id.text12};
		TextView[] featureTexts = new TextView[12];
		for(int x=0;x<12;x++)
		{featureTexts[x] = (TextView) featureDialog.findViewById(textIds[x]);}
		View bar = featureDialog.findViewById(R.id.bar1);
		int[] dropIds = {R.id.drop1, R.id.drop2, R.id.drop3, R.id.drop4, R.id.drop5, R.id.drop6,
				R.id.drop7, R.id.drop8, R.id.drop9, R.id.drop10, R.id.drop11, R.id.drop12};
		ImageButton[] dropButtons = new ImageButton[12];
		for(int x=0;x<12;x++)
		{dropButtons[x] = (ImageButton) featureDialog.findViewById(dropIds[x]);}
		ImageButton help = (ImageButton) featureDialog.findViewById(R.id.help);
		ImageButton question = (ImageButton) featureDialog.findViewById(R.id.question);
		int[] featIds = {R.id.feat1, R.id.feat2, R.id.feat3, R.id.feat4, R.id.feat5, R.id.feat6,
				R.id.feat7, R.id.feat8, R.id.feat9, R.id.feat10, R.id.feat11, R.id.feat12};
		RelativeLayout[] featureCards = new RelativeLayout[12];
		for(int x=0;x<12;x++)
		{featureCards[x] = (RelativeLayout) featureDialog.findViewById(featIds[x]);}
		int[] dropLineIds = {R.id.drop1Line, R.id.drop2Line, R.id.drop3Line, R.id.drop4Line, R.id.drop5Line,
				R.id.drop6Line, R.id.drop7Line, R.id.drop8Line, R.id.drop9Line, R.id.drop10Line,
				R.id.drop11Line, R.id.drop12Line};
		ImageButton[] dropLineButtons = new ImageButton[12];
		for(int x=0;x<12;x++)
		{dropLineButtons[x] = (ImageButton) featureDialog.findViewById(dropLineIds[x]);}

		// Set in each branch so that the shared loop at the end can apply it to all twelve feature
		// texts. showFeatureDialog passes only 1 or 2.
		int textColor;
		if(theme == 1)
		{
			// One icon per feature, in id-table order. A feature's drop button and dropLine button
			// show the same icon.
			int[] whiteIcons = {R.drawable.side_button_white_w, R.drawable.mic_menu2_w, R.drawable.dlna_white_icon_w,
					R.drawable.ir_icon_white_w, R.drawable.sleep_www, R.drawable.macro1_ww,
					R.drawable.myeditfeature_white_w, R.drawable.ring_white_w, R.drawable.hand_icon_white_w,
					R.drawable.custo_w, R.drawable.favu_w, R.drawable.lang1_w};
			textColor = Color.parseColor("#57696F");
			help.setImageResource(R.drawable.help33_white);
			question.setImageResource(R.drawable.abt_w);
			cancel.setTextColor(Color.parseColor("#57696F"));
			bar.setBackgroundColor(Color.parseColor("#D0D0D0"));
			features.setBackgroundColor(Color.parseColor("#EBF1F5"));
			info.setTextColor(Color.parseColor("#57696F"));
			writeToUs.setTextColor(Color.parseColor("#57696F"));
			pairingTxt4.setTextColor(Color.parseColor("#57696F"));
			pairingTxt5.setTextColor(Color.parseColor("#57696F"));
			for(int x=0;x<12;x++)
			{
				// Backgrounds first, since setting a background can reset the padding
				dropButtons[x].setImageResource(whiteIcons[x]);
				featureCards[x].setBackgroundResource(R.drawable.rectangle_shadow_blue);
				dropLineButtons[x].setImageResource(whiteIcons[x]);
				dropLineButtons[x].setBackgroundResource(R.drawable.round_selector);
				dropButtons[x].setBackgroundResource(R.drawable.round_selector);
				dropButtons[x].setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
				featureCards[x].setPadding(cardPadding, cardPadding, cardPadding, cardPadding);
				dropLineButtons[x].setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
			}
		}
		else if(theme == 2)
		{
			// Theme 2 recolours only the texts, the cancel button, the bar and the help and
			// question icons. Icons and card backgrounds keep the layout's own look.
			textColor = Color.parseColor("#9D9D9D");
			help.setImageResource(R.drawable.help33_black);
			question.setImageResource(R.drawable.abt_b);
			cancel.setTextColor(Color.parseColor("#9D9D9D"));
			bar.setBackgroundColor(Color.parseColor("#444444"));
			info.setTextColor(Color.parseColor("#9D9D9D"));
		}
		else
		{textColor = 0;}

		// Runs for every theme, after the branch above has chosen textColor.
		for(int x=0;x<12;x++)
		{featureTexts[x].setTextColor(textColor);}
	}

	// Show the dialog listing all features
	public static void showFeatureDialog(int mode, final Context context)
	{
		// Saved first, because every later static helper depends on staticContext.
		staticContext = context;
		// Each call builds a new dialog, then colours it by themeSetting, wires the contact texts,
		// the twelve icons and the help, question and cancel buttons, sizes the window and shows
		// it.
		featureDialog = new Dialog(context);
		featureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		featureDialog.setContentView(R.layout.all_feature_dialog);
		String title = context.getResources().getString(R.string.featDesD);
		featureVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		LinearLayout features = (LinearLayout) featureDialog.findViewById(R.id.features);
		Button cancel = (Button) featureDialog.findViewById(R.id.canbtn);
		featureDialog.setTitle(title);

		// "1" and "2" select the light colors, "3".."5" the dark ones. Any other themeSetting
		// keeps the layout's own colors.
		if(MainActivity.appState.themeSetting.equals("1") || MainActivity.appState.themeSetting.equals("2"))
		{colorFeatureDialog(1, context);}
		else if(MainActivity.appState.themeSetting.equals("3") || MainActivity.appState.themeSetting.equals("4")
				|| MainActivity.appState.themeSetting.equals("5"))
		{colorFeatureDialog(2, context);}

		// Write an e-mail
		final TextView writeEmail = (TextView) featureDialog.findViewById(R.id.pairingTxt4);
		writeEmail.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Clears the pressed highlight from the touch listener below before handing off to
				// the mail chooser.
				writeEmail.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@tvremote.example"});
				// The subject holds the app name and the upper-cased store name. The body is the
				// device info from MainActivity.getDeviceInfo.
				intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name1) + "  ("
						+ staticMainRef.storeName.toUpperCase() + " STORE)");
				intent.putExtra(Intent.EXTRA_TEXT, MainActivity.getDeviceInfo(context));
				context.startActivity(Intent.createChooser(intent, "Choose an Email client"));
			}
		});
		writeEmail.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent event)
			{
				// Returns false so the touch is not consumed and the click listener above still
				// fires. This listener only paints the pressed highlight on ACTION_DOWN.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{writeEmail.setBackgroundColor(Color.parseColor("#778080FF"));}
				return false;
			}
		});

		// Open the web site
		final TextView website = (TextView) featureDialog.findViewById(R.id.pairingTxt5);
		website.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Same highlight pattern as the e-mail text: cleared on click, painted by the
				// touch listener below.
				website.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.tvremote.example/"));
				context.startActivity(intent);
			}
		});
		website.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{website.setBackgroundColor(Color.parseColor("#778080FF"));}
				return false;
			}
		});

		ImageView pointingHand = (ImageView) featureDialog.findViewById(R.id.pointingHand);
		new AnimationUtils();
		pointingHand.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_slow_y));
		// After 2500 ms, target 1 reveals this dialog's contact texts and pointing hand.
		showDelayedViews(2500, 1, context);

		float density = context.getResources().getDisplayMetrics().density;
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		layoutParams.copyFrom(featureDialog.getWindow().getAttributes());
		// With density 2 on a 1080 x 1920 display, the window is 1080 - 8 = 1072 px wide and 1920
		// - 64 = 1856 px high. The attributes are copied from the window first, so only the size
		// changes.
		layoutParams.width = display.getWidth() - (int) (4 * density);
		layoutParams.height = display.getHeight() - (int) (32 * density);
		featureDialog.getWindow().setAttributes(layoutParams);

		TextView info = (TextView) featureDialog.findViewById(R.id.info);
		int[] dropIds = {R.id.drop1, R.id.drop2, R.id.drop3, R.id.drop4, R.id.drop5, R.id.drop6,
				R.id.drop7, R.id.drop8, R.id.drop9, R.id.drop10, R.id.drop11, R.id.drop12};
		ImageButton[] dropButtons = new ImageButton[12];
		for(int x=0;x<12;x++)
		{dropButtons[x] = (ImageButton) featureDialog.findViewById(dropIds[x]);}
		questionButton = (ImageButton) featureDialog.findViewById(R.id.question);
		// All twelve icons share featureClickListener, so pressing any icon has the same effect.
		for(int x=0;x<12;x++)
		{dropButtons[x].setOnClickListener(featureClickListener);}
		// Bounce animations 11, 12 and 13 in turn
		for(int x=0;x<12;x++)
		{dropButtons[x].startAnimation(loadFeatureAnimation(11 + x % 3, context));}

		new AnimationUtils();
		questionButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fadein_slow));
		new AnimationUtils();
		info.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fadein_slow));
		// The question icon replays the same card animation as the feature icons, without the
		// vibration.
		questionButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{animateFeatures();}
		});

		ImageButton help = (ImageButton) featureDialog.findViewById(R.id.help);
		new AnimationUtils();
		help.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fadein_slow));
		help.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				Intent intent = new Intent(context, About.class);
				context.startActivity(intent);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Closing marks first use as done. firstTimeInstallDetection becomes "1", which
				// lets initLanguage apply a saved language. versionDetection gets this build's
				// versionCode, or "0" if the package lookup fails.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putString("firstTimeInstallDetection", "1");
				editor.commit();
				int versionCode = 0;
				try
				{
					versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				}
				catch (PackageManager.NameNotFoundException e) {}
				editor.putString("versionDetection", String.valueOf(versionCode));
				editor.commit();
				featureDialog.dismiss();
				if(!MainActivity.appState.vibratorSetting.equals("2"))
				{featureVibrator.vibrate(80);}
			}
		});
		featureDialog.show();
	}

	// Returns 1 if a TCP connection to the given host and port succeeds, else 0
	public static int pingPort(String host, int port, int timeoutMs)
	{
		// Only tests reachability: the socket is closed right after connecting and no data is
		// exchanged. The InetSocketAddress constructor resolves the host name, which can block, so
		// callers run this inside AsyncTask background steps.
		InetSocketAddress address = new InetSocketAddress(host, port);
		Socket socket = new Socket();
		try
		{
			// A refused, timed-out or unresolvable connection throws IOException and yields 0. A
			// timeoutMs of 0 waits without limit.
			socket.connect(address, timeoutMs);
			socket.close();
			return 1;
		}
		catch (IOException e) {}
		// The socket is also closed on the failure path. A close error is ignored, because the
		// result is already 0.
		try
		{socket.close();}
		catch (IOException e) {}
		return 0;
	}

	// IP address of this device on the Wi-Fi network
	public static String getWifiIpAddress(Context context)
	{
		// DhcpInfo.ipAddress holds the IPv4 bytes low byte first in an int, and
		// Formatter.formatIpAddress turns that into the usual dotted form.
		return Formatter.formatIpAddress(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo().ipAddress);
	}

	// Builds the store link (mode 1) or returns the package name (mode 2)
	public static String getAppLink(int mode, Context context)
	{
		// Also sets the static appLink and appLabel used by the share handler. Mode 1 returns the
		// link, mode 2 the package name, and any other mode null.
		String result = null;
		PackageInfo info = null;
		try
		{
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e) {}
		String label = info.applicationInfo.loadLabel(context.getPackageManager()).toString();
		String packageName = info.packageName;
		MainActivity activity = new MainActivity();
		// The link pattern depends on MainActivity.storeName. One store's link is built from the
		// app label with spaces replaced by underscores, so "My App" becomes "My_App". When
		// storeName matches none of the five, appLink is left as it was.
		if(activity.storeName.equals("google"))
		{appLink = "https://play.google.com/store/apps/details?id=" + packageName;}
		else if(activity.storeName.equals("slideme"))
		{appLink = "http://slideme.org/app/" + packageName;}
		else if(activity.storeName.equals("amazon"))
		{appLink = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;}
		else if(activity.storeName.equals("opera"))
		{appLink = "http://apps.opera.com/cs_us/" + label.replaceAll(" ", "_") + ".html";}
		else if(activity.storeName.equals("samsung"))
		{appLink = "http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName;}
		// appLabel is set whatever the store, so the share texts always carry the current label.
		appLabel = label;
		if(mode == 1)
		{result = appLink;}
		else if(mode == 2)
		{result = packageName;}
		return result;
	}

	private static Animation loadFeatureAnimation(int type, Context context)
	{
		// Maps a numeric code to an animation resource. Codes 8 to 10, negative codes and codes
		// above 14 return null, so callers must pass a mapped code; showFeatureDialog uses only 11
		// to 13.
		int animId;
		switch (type)
		{
			case 0: animId = R.anim.shake; break;
			case 1: animId = R.anim.fade; break;
			case 2: animId = R.anim.slide_left; break;
			case 3: animId = R.anim.wave_scale; break;
			case 4: animId = R.anim.hold; break;
			case 5: animId = R.anim.zoom_enter; break;
			case 6: animId = R.anim.slide_right; break;
			case 7: animId = R.anim.bounce1; break;
			case 11: animId = R.anim.bounce11; break;
			case 12: animId = R.anim.bounce12; break;
			case 13: animId = R.anim.bounce13; break;
			case 14: animId = R.anim.fade_in; break;
			default: return null;
		}
		new AnimationUtils();
		return AnimationUtils.loadAnimation(context, animId);
	}

	// Show the dialog for sharing the app
	public static void showShareDialog(final Context context, Activity activity)
	{
		// Builds a fresh shareDialog each call, listing shareOptions in order.
		shareDialog = new Dialog(context);
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shareDialog.setContentView(R.layout.custom_dialog);
		ListView shareList = (ListView) shareDialog.findViewById(R.id.list);
		shareOptionList = new ArrayList<String>(Arrays.asList(shareOptions));
		shareList.setAdapter(new ShareListAdapter(activity, shareOptionList, 4));
		shareDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		int shift = (int) (25 * context.getResources().getDisplayMetrics().density);
		// Called for its side effect: appLink and appLabel are ready before any item can be
		// tapped.
		getAppLink(1, context);
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		layoutParams.copyFrom(shareDialog.getWindow().getAttributes());
		// Width is the display width minus 25 dp. At density 2 on a 720 px display, that is 720 -
		// 50 = 670 px.
		layoutParams.width = display.getWidth() - shift;
		shareDialog.getWindow().setAttributes(layoutParams);

		final LinearLayout dialogLayout = (LinearLayout) shareDialog.findViewById(R.id.customDlg);
		new AnimationUtils();
		dialogLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_down_show));
		((TextView) shareDialog.findViewById(R.id.heading))
				.setText(context.getResources().getString(R.string.shareApp));
		View bar = shareDialog.findViewById(R.id.bar1);

		// Only the light ("1", "2") and dark ("3" to "5") themes recolour the dialog, list and
		// bar. Other values keep the layout colours.
		if(MainActivity.appState.themeSetting.equals("1") || MainActivity.appState.themeSetting.equals("2"))
		{
			Color.parseColor("#57696F");
			dialogLayout.setBackgroundColor(Color.parseColor("#EBF1F5"));
			shareList.setBackgroundColor(Color.parseColor("#EBF1F5"));
			bar.setBackgroundColor(Color.parseColor("#EBF1F5"));
		}
		else if(MainActivity.appState.themeSetting.equals("3") || MainActivity.appState.themeSetting.equals("4")
				|| MainActivity.appState.themeSetting.equals("5"))
		{
			Color.parseColor("#9D9D9D");
			dialogLayout.setBackgroundColor(Color.parseColor("#1C1C1C"));
			shareList.setBackgroundColor(Color.parseColor("#1C1C1C"));
			bar.setBackgroundColor(Color.parseColor("#1C1C1C"));
		}

		final Button cancel = (Button) shareDialog.findViewById(R.id.canbtn);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			// Cancel closes through MainActivity.dismissDialog, the same call the item handler
			// uses after sharing.
			public void onClick(View view)
			{new MainActivity().dismissDialog(shareDialog, context, null, dialogLayout, 1);}
		});
		cancel.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent event)
			{
				// Paints the pressed colour and returns false, so the click listener above still
				// runs.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{cancel.setBackgroundColor(Color.parseColor("#77BFBFBF"));}
				return false;
			}
		});
		shareDialog.show();

		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View item, int position, long id)
			{
				// Positions follow shareOptions. 0 opens the SMS composer with the link as body. 1
				// sends text to a single messaging app's package. 2 sends an e-mail with the label
				// as subject. 3 and 4 open web share pages with the link added to the URL. 5 puts
				// a share URL into an SMS body.
				if(position == 0)
				{
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					intent.putExtra("sms_body", appLink);
					intent.putExtra("compose_mode", true);
					context.startActivity(intent);
				}
				if(position == 1)
				{
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					// setPackage restricts the send to that one app's package.
					intent.setPackage("com.whatsapp");
					intent.putExtra(Intent.EXTRA_TEXT, appLabel + "\n\n" + appLink + "\n");
					context.startActivity(Intent.createChooser(intent, "Share with"));
				}
				if(position == 2)
				{
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT, appLabel);
					intent.putExtra(Intent.EXTRA_TEXT, appLabel + "\n\n" + appLink + "\n");
					intent.setType("message/rfc822");
					context.startActivity(Intent.createChooser(intent, "Choose an Email client"));
				}
				if(position == 3)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://plus.google.com/share?url=" + appLink));
					context.startActivity(intent);
				}
				if(position == 4)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://www.facebook.com/sharer.php?u=" + appLink));
					context.startActivity(intent);
				}
				if(position == 5)
				{
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123"));
					intent.putExtra("sms_body", "https://twitter.com/intent/tweet?url=" + appLink);
					intent.putExtra("compose_mode", true);
					context.startActivity(intent);
				}
				// Runs after every tap, including one on a position none of the branches above
				// handles.
				new MainActivity().dismissDialog(shareDialog, context, null, dialogLayout, 1);
			}
		});
	}

	// Reveal the contact views of the feature dialog after a delay
	@SuppressLint("NewApi")
	public static void showDelayedViews(final int delayMs, final int target, final Context context)
	{
		// Waits delayMs on a background thread, then on the UI thread makes the feature dialog's
		// contact texts and pointing hand visible and plays come_out on each. This class only uses
		// target 1.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				// An interrupt ends the wait early, and the views are still revealed.
				try
				{Thread.sleep(delayMs);}
				catch (InterruptedException e)
				{e.printStackTrace();}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				TextView writeToUs = null;
				TextView pairingTxt4;
				TextView pairingTxt5;
				ImageView pointingHand;
				if(target == 1)
				{
					pointingHand = (ImageView) featureDialog.findViewById(R.id.pointingHand);
					writeToUs = (TextView) featureDialog.findViewById(R.id.writeToUs);
					pairingTxt4 = (TextView) featureDialog.findViewById(R.id.pairingTxt4);
					pairingTxt5 = (TextView) featureDialog.findViewById(R.id.pairingTxt5);
				}
				else
				{
					pointingHand = null;
					pairingTxt4 = null;
					pairingTxt5 = null;
				}
				writeToUs.setVisibility(View.VISIBLE);
				new AnimationUtils();
				writeToUs.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_out));
				pairingTxt4.setVisibility(View.VISIBLE);
				new AnimationUtils();
				pairingTxt4.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_out));
				pairingTxt5.setVisibility(View.VISIBLE);
				new AnimationUtils();
				pairingTxt5.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_out));
				pointingHand.setVisibility(View.VISIBLE);
				new AnimationUtils();
				pointingHand.startAnimation(AnimationUtils.loadAnimation(context, R.anim.come_out));
			}
		};
		// From Honeycomb on, AsyncTasks run one at a time by default. The thread pool executor
		// keeps this sleep from delaying the other tasks in this class.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);} 
		else 
		{ task.execute((Void[])null);}
	}
	
	//---------------------- Theme Color Changing Codes ---------------------------------------------
	public void applyThemeColors (final int settingCategoryParam) 
	{
        LinearLayout settingsLayout;
        TextView settings2, settings5, settings7, settings3, settings3ext,settingsTitle, settings66, settings6, settings13, settings77;
        View settingsCategory1bar, settings2bar,settings3bar,settings3extbar,settings5bar, settingsCategory2bar, settings6bar, settings66bar, settings7bar;
        View settings77bar;
        ImageView goBack;
        int primaryTxtColor, statusBarColor;
        String dividerColor;
        
        // Colours the settings screen by category: 0 gives the light set and 1 the dark set, each
        // with a matching status bar colour and back arrow. It looks views up with findViewById,
        // so it must run after setContentView, as onCreate does.
        findViewById (R.id.view1);
        findViewById (R.id.view2);
        findViewById (R.id.view3);
        settingsLayout = (LinearLayout) findViewById (R.id.SettingsLayout);
        settings2 = (TextView) findViewById (R.id.settings2); 
        settings5 = (TextView) findViewById (R.id.settings5); 
        settings77 = (TextView) findViewById (R.id.settings77); 
        settings3 = (TextView) findViewById (R.id.settings3); 
        settings3ext = (TextView) findViewById (R.id.settings3ext);   
        settings6 = (TextView) findViewById (R.id.settings6);      
        settings66 = (TextView) findViewById (R.id.settings66);   
        settings7 = (TextView) findViewById (R.id.settings7); 
        settings13 = (TextView) findViewById (R.id.settings13);
        settingsTitle = (TextView) findViewById (R.id.settingsTitle);       
        
        settingsCategory1bar = (View) findViewById (R.id.settingsCategory1bar); 
        settings2bar = (View) findViewById (R.id.settings2bar);
        settings3bar = (View) findViewById (R.id.settings3bar);
        settings3extbar = (View) findViewById (R.id.settings3extbar);
        settings5bar = (View) findViewById (R.id.settings5bar);
        settingsCategory2bar = (View) findViewById (R.id.settingsCategory2bar);        
        settings6bar = (View) findViewById (R.id.settings6bar);        
        settings66bar = (View) findViewById (R.id.settings66bar);     
        settings7bar = (View) findViewById (R.id.settings7bar);    
        settings77bar = (View) findViewById (R.id.settings77bar);    
        
        goBack = (ImageView) findViewById (R.id.goback);    

        if(settingCategoryParam == 0)
        {
        	statusBarColor=Color.parseColor("#008577");
        	primaryTxtColor=Color.parseColor("#57696F");
        	settingsLayout.setBackgroundColor(Color.parseColor("#EBF1F5"));
        	goBack.setImageResource(R.drawable.goback_white);
        	dividerColor="#D0D0D0";
        }
        else if(settingCategoryParam == 1)
        {
        	statusBarColor=Color.parseColor("#1C1C1C");
        	primaryTxtColor=Color.parseColor("#9D9D9D");
        	settingsLayout.setBackgroundColor(Color.parseColor("#1C1C1C"));
        	goBack.setImageResource(R.drawable.goback_black);
        	dividerColor="#404040";
        }
        else
        {
        	dividerColor=null;
        	primaryTxtColor=0;
        	statusBarColor=0;
        }

        //-------------------------------------------------------------------------------
        //              Set Colors Now
        //-------------------------------------------------------------------------------
    	settings2.setTextColor(primaryTxtColor);
    	settings3.setTextColor(primaryTxtColor);
    	settings3ext.setTextColor(primaryTxtColor);
    	settings6.setTextColor(primaryTxtColor);
    	settings66.setTextColor(primaryTxtColor);
    	settings7.setTextColor(primaryTxtColor);
    	settings13.setTextColor(primaryTxtColor);
    	settingsTitle.setTextColor(primaryTxtColor);
    	settings5.setTextColor(primaryTxtColor);
    	settings77.setTextColor(primaryTxtColor);
    	// dividerColor is a string because every bar is parsed from it separately.
    	settingsCategory1bar.setBackgroundColor(Color.parseColor(dividerColor));
        settings2bar.setBackgroundColor(Color.parseColor(dividerColor));
        settings3bar.setBackgroundColor(Color.parseColor(dividerColor));
        settings3extbar.setBackgroundColor(Color.parseColor(dividerColor));
        settingsCategory2bar.setBackgroundColor(Color.parseColor(dividerColor));
        settings6bar.setBackgroundColor(Color.parseColor(dividerColor));
        settings66bar.setBackgroundColor(Color.parseColor(dividerColor));
        settings7bar.setBackgroundColor(Color.parseColor(dividerColor));
        settings5bar.setBackgroundColor(Color.parseColor(dividerColor));
        settings77bar.setBackgroundColor(Color.parseColor(dividerColor));

		//--------------------------------------------------------------
		// For Beautiful Status Bar Color
		//--------------------------------------------------------------
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
        {
            // Status bar colour can only be set from Lollipop on, and only after
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added and translucent status is cleared. Older
            // versions keep the default bar.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }
	}	

	// Dialog for checking the connection to a saved or typed address
	public void showAutoConnectDialog(final Context context, String title)
	{
		// Checks a saved or typed address without saving it. OK reads the network state and pings
		// the address in the background on appState.tvPort, recording the result in AdState and
		// statusTexts[0]. The actual connection happens only through the OK button of
		// showTwoButtonDialog, which calls connectToTv.
		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.settings_dlg);

		float density = activityContext.getResources().getDisplayMetrics().density;
		// A 20 dp margin. At density 2, a 720 px display gives a 680 px dialog.
		int shift = (int) (20 * density); // converting dp into pixel
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		layoutParams.copyFrom(customDialog.getWindow().getAttributes());
		layoutParams.width = display.getWidth() - shift;	
		customDialog.getWindow().setAttributes(layoutParams);	
		customDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if(preferences.getString("auto_text", "").length() != 0)
		{
			String string = preferences.getString("auto_text", "NULL");
			// Keeps the part before the first comma, which is the last tried address:
			// "hostA,hostA*hostB*" gives "hostA".
			autoText = string.substring(0, string.indexOf(","));
		}
		else
		{autoText = "";}
		statusTexts[0] = " " + conListHeader + "\n(" + autoText + ")";
		// 2 marks the check as pending until the background step writes 0 or 1.
		AdState.adState = 2;

		RelativeLayout contact = (RelativeLayout) customDialog.findViewById(R.id.contact);
		if(MainActivity.appState.themeSetting.equals("1") || MainActivity.appState.themeSetting.equals("2"))
		{
			Color.parseColor("#57696F");
			contact.setBackgroundColor(Color.parseColor("#EBF1F5"));
		}
		else if(MainActivity.appState.themeSetting.equals("3") || MainActivity.appState.themeSetting.equals("4")
				|| MainActivity.appState.themeSetting.equals("5"))
		{
			Color.parseColor("#9D9D9D");
			contact.setBackgroundResource(R.drawable.basic_rect_filled);
		}

		Button cancelButton = (Button) customDialog.findViewById(R.id.cancelbtn);
		Button save = (Button) customDialog.findViewById(R.id.savebtn);
		TextView faq = (TextView) customDialog.findViewById(R.id.faq);
		autoIpField = (AutoCompleteTextView) customDialog.findViewById(R.id.autocompletetextviewConect);
		faq.setText(title);

		// Now Attach AutoCompleteTextView with String Aarray Adapter
		String stringText = preferences.getString("auto_text", "");
		if(stringText.length() != 0)
		{
			String string = preferences.getString("auto_text", "NULL");
			autoIpField.setText(string.substring(0, string.indexOf(",")));
		}
		else
		{autoIpField.setText("");}

		// Everything after the first comma is the history. For "hostA,hostA*hostB*" it is
		// "hostA*hostB*", which splits into hostA and hostB because split drops the trailing empty
		// entry. For an empty preference, indexOf gives -1, substring(0) is empty, and the adapter
		// gets one empty suggestion.
		String hostList = stringText.substring(stringText.indexOf(",") + 1, stringText.length());
		String[] names;
		if(hostList.length() != 0)
		{names = hostList.split("\\*");}
		else
		{names = new String[]{""};}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>
			(this, android.R.layout.select_dialog_item, names);
		// A threshold of 1 makes suggestions appear after the first typed character.
		autoIpField.setThreshold(1);
		autoIpField.setAdapter(adapter);

		//  When "Ok" Button is pressed
		save.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Checked on the UI thread before the task starts. As in probeNetwork, a 0 from
				// the first check falls back to the second.
				networkState = networkProbe.getWifiOrMobileState();
				if(networkState == 0)
				{
					networkState = networkProbe.getActiveConnectionType();
				}
				typedAddress = autoIpField.getText().toString();

				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params)
					{
						try
						{
							Thread.sleep(1);
							int port = MainActivity.appState.tvPort;
							// 2 counts as neither success nor failure. With no network, neither
							// result branch below runs, and the no-internet text set in that
							// branch is kept.
							int pingResult = 2;
							// 800 ms for state 2 and 6000 ms for state 1. Any other non-zero state
							// counts as a failed ping.
							if(networkState == 2)
							{pingResult = pingPort(typedAddress, port, 800);}
							else if(networkState == 1)
							{pingResult = pingPort(typedAddress, port, 6000);}
							else if(networkState == 0)
							{
								AdState.adState = 0;
								statusTexts[0] = noInternetMessage;
							}
							else
							{pingResult = 0;}

							if(pingResult == 1)
							{
								// Saved for showTwoButtonDialog, whose OK button connects to this
								// address.
								AdState.connectedIp = typedAddress;
								statusTexts[0] = conListLine2 + "\n(" + typedAddress + ")";
								AdState.adState = 1;
							}
							else if(pingResult == 0)
							{
								// The failure text wraps the address in the header and appends the
								// numbered hints built in onCreate.
								statusTexts[0] = conWrongHeader + " (" + typedAddress + ") !!!\n\n" + conWrongDetails + "\n";
								AdState.adState = 0;
							}
						}
						catch (InterruptedException e)
						{e.printStackTrace();}
						return null;
					}

					@Override
					protected void onPostExecute(Void result)
					{
						// A result is shown only while progressDialog is still set. The field is
						// shared with connectToTv, so whichever task finishes first clears it.
						if(progressDialog != null)
						{
							try
							{
								progressDialog.dismiss();
								progressDialog = null;
							} catch (Exception e){}

							// Skipped while the activity is finishing, because a dialog cannot
							// attach to a window that is going away. adState 2 shows nothing.
							if(!isFinishing())
							{
								int state = AdState.adState;
								if(state == 1)
								{showTwoButtonDialog(activityContext, getResources().getString(R.string.contestTitleS), statusTexts[0]);}
								else if(state == 0)
								{showSingleButtonDialog(activityContext, getResources().getString(R.string.contestTitleS), statusTexts[0], 0);}
							}
						}
					}

					@Override
					protected void onPreExecute()
					{
						progressDialog = new ProgressDialog(FancySettings.this, ProgressDialog.THEME_HOLO_LIGHT);
						progressDialog.setTitle(progressTitle);
						// Reads as new11 + "(" + address + ") " + new12, because onCreate put the
						// brackets into the prefix and suffix.
						progressDialog.setMessage(progressMessagePrefix + typedAddress + progressMessageSuffix);
						progressDialog.setCancelable(true);
						progressDialog.setIndeterminate(true);
						progressDialog.show();
					}
				};

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				{ task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);} 
				else 
				{ task.execute((Void[])null);}
				// The input dialog closes at once. Progress and results appear in separate
				// dialogs.
				customDialog.dismiss();
			}
		});

		//When "Cancel" Button is pressed
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				customDialog.dismiss();
			}
		});

		//Show Dialog Box
		customDialog.show();
	}

	/* 
	 * Show Dialog Box with a single button
	 */	
	public void showSingleButtonDialog(final Context context, String title, String summary,final int flag) 
	{  
		// A message dialog whose one button closes it. With flag 1 the button also starts a new
		// FancySettings from activityContext first; every call in this class passes 0.
		Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.single_btn_dlg);	
				
		float density = context.getResources().getDisplayMetrics().density;
		int shift = (int) (25 * density); // converting dp into pixel
		Display display = ((WindowManager)context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		layoutParams.copyFrom(customDialog.getWindow().getAttributes());
		layoutParams.width = display.getWidth() - shift;	
		customDialog.getWindow().setAttributes(layoutParams);	
		
		Button okButton = (Button) customDialog.findViewById(R.id.cancelbtn);
		TextView faq = (TextView) customDialog.findViewById(R.id.faq);
		TextView msg = (TextView) customDialog.findViewById(R.id.msg);
		
		int bgColor,msgColor;
		RelativeLayout contact = (RelativeLayout) customDialog.findViewById(R.id.contact);

		// Light themes "1"/"2" and dark themes "3" to "5" set the background and message colours.
		// Other values keep the layout's colours.
		if(MainActivity.appState.themeSetting.equals("1") || MainActivity.appState.themeSetting.equals("2"))
		{
			msgColor=Color.parseColor("#57696F");
			bgColor=Color.parseColor("#EBF1F5");contact.setBackgroundColor(bgColor);
			faq.setTextColor(Color.parseColor("#2d8df1"));
			msg.setTextColor(msgColor);
		}
		else if(MainActivity.appState.themeSetting.equals("3") || MainActivity.appState.themeSetting.equals("4")
				|| MainActivity.appState.themeSetting.equals("5"))
		{
			msgColor=Color.parseColor("#9D9D9D");
			bgColor=Color.parseColor("#1C1C1C");contact.setBackgroundColor(bgColor);			
			faq.setTextColor(Color.parseColor("#2d8df1"));
			msg.setTextColor(msgColor);
		}		

		faq.setText (title);
		msg.setText (summary);
		
		// When "Cancel" Button is pressed
		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if(flag == 1)
				{
					Intent intent = new Intent(activityContext, FancySettings.class);
					activityContext.startActivity (intent);
				}					
				customDialog.dismiss();
			}
		});
		
		//Show Dialog Box
		customDialog.show();
	}
	
	
	/*
	 * A Two Button Dialog Class
	 */
	public void showTwoButtonDialog(final Context context, String title, String summary) 
	{  
		// Shown after a successful auto-connect check. OK connects to AdState.connectedIp through
		// connectToTv with toasting 1 and frontEnd 1, and writes the address into the auto_text
		// history. Cancel only closes the dialog.
		Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.two_btn_dlg);	
				
		float density = activityContext.getResources().getDisplayMetrics().density;
		int shift = (int) (25 * density); // converting dp into pixel
		Display display = ((WindowManager)context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		layoutParams.copyFrom(customDialog.getWindow().getAttributes());
		layoutParams.width = display.getWidth() - shift;	
		customDialog.getWindow().setAttributes(layoutParams);	
		
		// Make Dialog Box Background Transparent
		customDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);		
		
		Button cancelButton = (Button) customDialog.findViewById(R.id.cancelbtn);
		Button save = (Button) customDialog.findViewById(R.id.savebtn);
		TextView faq = (TextView) customDialog.findViewById(R.id.faq);
		TextView msg = (TextView) customDialog.findViewById(R.id.msg);
		faq.setText (title);
		msg.setText (summary);
	    // The OK label comes from the new3 string.
	    save.setText(getResources().getString(R.string.new3));
		
		//  When "Ok" Button is pressed
	 	save.setOnClickListener(new View.OnClickListener()
 		{
 			public void onClick(View view)
 			{
 				// Read when the button is pressed. The check's success branch has set it before
 				// this dialog can appear.
 				String connectIp = AdState.connectedIp;
 				connectToTv(medButtonLabel, context, connectIp, 1, 1, "auto_text", connectIp);
				customDialog.dismiss();
			
           }
		});	

		//When "Cancel" Button is pressed
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				customDialog.dismiss();
			}
		});
		
		//Show Dialog Box
		customDialog.show();
	}	
	
	
	@Override
	public boolean dispatchKeyEvent(final KeyEvent keyEvent) 
	{
	    // Turns the hardware volume keys into TV commands unless sideKeyVolumeSetting is "2". Mode
	    // 1 sends one pair of command strings and mode 0 another, matching the Vol+/Vol- and
	    // Play/Pause labels. Any other mode still consumes the key without sending anything.
	    final int action = keyEvent.getAction();    
	    int keyCode = keyEvent.getKeyCode();

		if(!MainActivity.appState.sideKeyVolumeSetting.equals("2"))	    
		{
		    if(action == KeyEvent.ACTION_DOWN)
		    {
			    if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			    {
		    		if(MainActivity.appState.sideButtonsMode == 1)
		    		{mainRef.sendCommand("QAAAAEAAAASAw==", activityContext);} 
		    		else if(MainActivity.appState.sideButtonsMode == 0)
		    		{mainRef.sendCommand("gAAAJcAAAAZAw==", activityContext);} 
			    	// Returning true tells the system the key is handled, so the device volume
			    	// does not change. Key-up events and all other keys go to super.
			    	return true;
			    }
			    if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			    {
		    		if(MainActivity.appState.sideButtonsMode == 1)
		    		{mainRef.sendCommand("QAAAAEAAAATAw==", activityContext);} 
		    		else if(MainActivity.appState.sideButtonsMode == 0)
		    		{mainRef.sendCommand("gAAAJcAAAAaAw==", activityContext);} 
			    	return true;
			    }			    
		    } 
		}
		return  super.dispatchKeyEvent(keyEvent);	              
	}

	/*
	 * 
	 * Bind Buttons
	 */
	public void bindButtons() 
	{
		// Looks up the row buttons, labels and tick icons of the fancy_settings layout and
		// attaches settingsClickListener to each button. It must run after setContentView and
		// before updateToggleIcons, which uses the icons.
		contestButton = (ImageButton) findViewById (R.id.settings77Btn); 	contestButton.setOnClickListener(settingsClickListener);
		manualConnectButton = (ImageButton) findViewById (R.id.settings5Btn); 	manualConnectButton.setOnClickListener(settingsClickListener);
		languageButton = (ImageButton) findViewById (R.id.settings7Btn);	languageButton.setOnClickListener(settingsClickListener);
		incomingCallButton = (ImageButton) findViewById (R.id.settings6Btn);	incomingCallButton.setOnClickListener(settingsClickListener);
		sideButtonsButton = (ImageButton) findViewById (R.id.settings66Btn);	sideButtonsButton.setOnClickListener(settingsClickListener);
		vibratorButton = (ImageButton) findViewById (R.id.settings2Btn);	vibratorButton.setOnClickListener(settingsClickListener);
		notiShortButton = (ImageButton) findViewById (R.id.settings3Btn);	notiShortButton.setOnClickListener(settingsClickListener);
		shakingButton = (ImageButton) findViewById (R.id.settings3extBtn);	shakingButton.setOnClickListener(settingsClickListener);		
		backButton = (ImageButton) findViewById (R.id.settingsBackBtn);	backButton.setOnClickListener(settingsClickListener);		
		// purchaseButton shares the listener, which has no case for its id, so pressing it only
		// triggers the vibration.
		purchaseButton = (Button) findViewById (R.id.featurePurchaseBtn);	purchaseButton.setOnClickListener(settingsClickListener);	
		premiumLabel= (TextView) findViewById (R.id.settings13);
		incomingCallLabel = (TextView) findViewById (R.id.settings6);
		contestLabel = (TextView) findViewById (R.id.settings77);
		languageLabel = (TextView) findViewById (R.id.settings7);
		

		vibratorIcon  = (ImageView) findViewById (R.id.vibrOnOff);	
		notiIcon  = (ImageView) findViewById (R.id.notificationOnOff);	
		shakingIcon = (ImageView) findViewById (R.id.shakingOnOff);
	}
	
	// Check For Network
	public int probeNetwork ()
	{
		// Runs the same two-step check as the connection dialogs, on a new helper. Callers treat 0
		// as offline: onCreate then picks enableWifiAndRetry, and that task keeps polling while
		// the result stays 0.
		NetworkHelper newProbe = new NetworkHelper(activityContext);	 
		int tempNetworkState = newProbe.getWifiOrMobileState();
		if(tempNetworkState == 0)
		{
			tempNetworkState = newProbe.getActiveConnectionType(); 
		}
		
		return tempNetworkState;
	}
	
	// Shows a hidden message when the given text matches the secret code
	public int checkSecretCode (String givenCode)
	{
		// Builds an 11-character code, a 17-character title and a 56-character message. Character
		// x of each is taken from a source buffer at the index its table holds at position x. Loop
		// counts must equal table lengths and every index must fit its buffer, or setCharAt and
		// charAt throw.
		int newListenFlag = 0;
		
		int[] arrayT = new int[]{0,6,7,6,3,1,5,	
			6,4,10,0,6,8,2,11,3,9};
		
		int[] arrayW = new int[]{6,5,1,2,4,4,3,4,5,0,7};
		int[] arrayF = new int[]{9,3,15,14,23,27,5,22,6,27,8,7,22,5,17,22,16,
				21,15,3,4,26,23,27,26,2,24,	28,3,20,4,19,18,11,25,15,3,4,
				26,1,13,0,15,16,16,23,29,12,27,23,29,12,27,23,29,12};
		
		StringBuffer sb;
		sb = new StringBuffer();
		// setLength pads with null characters, which the loop then overwrites one by one.
		sb.setLength(11);
		for(int x=0;x<11;x++)
		{
			sb.setCharAt(x, easterCodeChars.charAt(arrayW[x]));
		}
	
		StringBuffer sb2;
		sb2 = new StringBuffer();
		sb2.setLength(17);
		for(int x=0;x<17;x++)
		{
			sb2.setCharAt(x, easterTitleChars.charAt(arrayT[x]));
		}
		
		StringBuffer sb3;
		sb3 = new StringBuffer();
		sb3.setLength(56);
		for(int x=0;x<56;x++)
		{
			sb3.setCharAt(x, easterMessageChars.charAt(arrayF[x]));
		}	
	
		// Only an exact, case-sensitive match shows the title and message and returns 1.
		// showManualConnectDialog then skips connecting.
		if(givenCode.equals(sb.toString()))
		{
			showSingleButtonDialog(activityContext, sb2.toString(), sb3.toString(), 0);
			newListenFlag = 1;
		}
		return newListenFlag;  
	}

	/**
	 * Applies the saved language to this activity's resources and loads the layout choice into
	 * appState.themeSetting. A saved index is used unless firstTimeInstallDetection is "0"; the default 100
	 * means none was chosen, and the device locale is used.
	 */
	public void initLanguage() {
		SharedPreferences settingsPreference = PreferenceManager.getDefaultSharedPreferences(this);
		// With readAgain true the defaults are re-read on every call, but keys that already hold a
		// value keep it.
		PreferenceManager.setDefaultValues(this, R.xml.preference_settings, true);
		String locale=null;		
		int userChosenLanguage;

		// Use the manually selected language if one was saved
		if(Integer.valueOf(settingsPreference.getString("firstTimeInstallDetection", "2")) != 0
				&& (userChosenLanguage = Integer.parseInt(settingsPreference.getString("manualLangSelection","100"))) != 100)
		{
			// Indexes 0 to 28 map to language codes in the same order as the radio buttons lang0
			// to lang28; for example, 5 gives "de". The language dialog's OK handler repeats this
			// table, so both must change together.
			if(userChosenLanguage == 0) locale = "ar";
			else if(userChosenLanguage == 1) locale = "ca";
			else if(userChosenLanguage == 2) locale = "zh";
			else if(userChosenLanguage == 3) locale = "cs";
			else if(userChosenLanguage == 4) locale = "da";
			else if(userChosenLanguage == 5) locale = "de";				
			else if(userChosenLanguage == 6) locale = "en";					
			else if(userChosenLanguage == 7) locale = "el";									
			else if(userChosenLanguage == 8) locale = "es";												
			else if(userChosenLanguage == 9) locale = "fi";												
			else if(userChosenLanguage == 10) locale = "fr";								
			else if(userChosenLanguage == 11) locale = "iw";													
			else if(userChosenLanguage == 12) locale = "hu";								
			else if(userChosenLanguage == 13) locale = "it";													
			else if(userChosenLanguage == 14) locale = "ja";								
			else if(userChosenLanguage == 15) locale = "ko";													
			else if(userChosenLanguage == 16) locale = "nl";								
			else if(userChosenLanguage == 17) locale = "no";																	
			else if(userChosenLanguage == 18) locale = "pl";								
			else if(userChosenLanguage == 19) locale = "pt";									
			else if(userChosenLanguage == 20) locale = "ru";								
			else if(userChosenLanguage == 21) locale = "se";								
			else if(userChosenLanguage == 22) locale = "sl";								
			else if(userChosenLanguage == 23) locale = "sr";																					
			else if(userChosenLanguage == 24) locale = "ta";								
			else if(userChosenLanguage == 25) locale = "te";								
			else if(userChosenLanguage == 26) locale = "th";								
			else if(userChosenLanguage == 27) locale = "tr";								
			else if(userChosenLanguage == 28) locale = "uk";												
		}	
		else
		{locale = Locale.getDefault().getLanguage();}	
		
		// Now Set the Above decided Locale
		Locale  myLocale = new Locale(locale); 
		// Setting the default locale and updating the base context's resources makes later
		// getString calls, including those in onCreate, return the chosen language.
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, 
				getBaseContext().getResources().getDisplayMetrics());			
		
		// Also Check Layout Selection Flag
		String colorValue = settingsPreference.getString("layoutSelction","100");
		// The default "100" matches none of the theme values "1" to "5" that the dialogs test, so
		// they keep the layouts' own colours.
		if (colorValue != null)
		{MainActivity.appState.themeSetting = colorValue;}
	}	

	//---------------------------------------------------------------------------------------------------------------------------------
	//                                            Language Selection Dialog
	//---------------------------------------------------------------------------------------------------------------------------------   
	  public void showLanguageDialog()
	  {        
		  SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		  preference.edit();	

		  // Shows 29 radio buttons, one per language index, and preselects the saved one. OK saves
		  // the new choice and applies it to this activity's resources.
		  languageDialog = new Dialog(this);
		  languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  languageDialog.setContentView(R.layout.language_dialog);
		  float density = activityContext.getResources().getDisplayMetrics().density;
		  int shift = (int) (25 * density); // converting dp into pixel
		  Display display = ((WindowManager) baseContext
		   				.getSystemService(Context.WINDOW_SERVICE))
		   				.getDefaultDisplay();
		  WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				  WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		  layoutParams.copyFrom(languageDialog.getWindow().getAttributes());
		  layoutParams.width = display.getWidth() - shift;	
		  languageDialog.getWindow().setAttributes(layoutParams);	

		  // Get Saved Language
		  langIndex = Integer.parseInt(preference.getString("manualLangSelection","100"));
		  final  RadioButton langButton0 = (RadioButton) languageDialog.findViewById(R.id.lang0);
		  final  RadioButton langButton1 = (RadioButton) languageDialog.findViewById(R.id.lang1);
		  final  RadioButton langButton2 = (RadioButton) languageDialog.findViewById(R.id.lang2);
		  final  RadioButton langButton3 = (RadioButton) languageDialog.findViewById(R.id.lang3);
		  final RadioButton langButton4 = (RadioButton) languageDialog.findViewById(R.id.lang4);
		  final RadioButton langButton5 = (RadioButton) languageDialog.findViewById(R.id.lang5);
		  final RadioButton langButton6 = (RadioButton) languageDialog.findViewById(R.id.lang6);
		  final RadioButton langButton7 = (RadioButton) languageDialog.findViewById(R.id.lang7);
		  final RadioButton langButton8 = (RadioButton) languageDialog.findViewById(R.id.lang8);
		  final RadioButton langButton9 = (RadioButton) languageDialog.findViewById(R.id.lang9);
		  final RadioButton langButton10 = (RadioButton) languageDialog.findViewById(R.id.lang10);			
		  final RadioButton langButton11 = (RadioButton) languageDialog.findViewById(R.id.lang11);
		  final RadioButton langButton12 = (RadioButton) languageDialog.findViewById(R.id.lang12);
		  final RadioButton langButton13 = (RadioButton) languageDialog.findViewById(R.id.lang13);
		  final RadioButton langButton14 = (RadioButton) languageDialog.findViewById(R.id.lang14);
		  final RadioButton langButton15 = (RadioButton) languageDialog.findViewById(R.id.lang15);
		  final RadioButton langButton16 = (RadioButton) languageDialog.findViewById(R.id.lang16);			
		  final RadioButton langButton17 = (RadioButton) languageDialog.findViewById(R.id.lang17);
		  final RadioButton langButton18 = (RadioButton) languageDialog.findViewById(R.id.lang18);
		  final RadioButton langButton19 = (RadioButton) languageDialog.findViewById(R.id.lang19);
		  final RadioButton langButton20 = (RadioButton) languageDialog.findViewById(R.id.lang20);
		  final RadioButton langButton21 = (RadioButton) languageDialog.findViewById(R.id.lang21);
		  final RadioButton langButton22 = (RadioButton) languageDialog.findViewById(R.id.lang22);			
		  final RadioButton langButton23 = (RadioButton) languageDialog.findViewById(R.id.lang23);
		  final RadioButton langButton24 = (RadioButton) languageDialog.findViewById(R.id.lang24);
		  final RadioButton langButton25 = (RadioButton) languageDialog.findViewById(R.id.lang25);
		  final RadioButton langButton26 = (RadioButton) languageDialog.findViewById(R.id.lang26);
		  final RadioButton langButton27 = (RadioButton) languageDialog.findViewById(R.id.lang27);
		  final RadioButton langButton28 = (RadioButton) languageDialog.findViewById(R.id.lang28);

		  // Find Dialog Box Views
		  LinearLayout layout = (LinearLayout)languageDialog.findViewById(R.id.features);
		  TextView selectLang = (TextView)languageDialog.findViewById(R.id.info1);
		  View topBar = (View)languageDialog.findViewById(R.id.topbar);
		  View midBar = (View)languageDialog.findViewById(R.id.bar1);
		  Button okButton = (Button) languageDialog.findViewById(R.id.canbtn);
		  
		  int primaryTxt;
        
		  // Same theme rule as the other dialogs. With any other value, primaryTxt is 0 and the
		  // radio texts are set to that.
		  if(MainActivity.appState.themeSetting.equals("1") || MainActivity.appState.themeSetting.equals("2"))
		  {
			  primaryTxt = Color.parseColor("#57696F");
			  layout.setBackgroundColor(Color.parseColor("#EBF1F5"));
			  selectLang.setTextColor(primaryTxt);
			  okButton.setTextColor (primaryTxt);
			  topBar.setBackgroundColor(Color.parseColor("#D0D0D0"));
			  midBar.setBackgroundColor(Color.parseColor("#D0D0D0"));
		  }
		  else if(MainActivity.appState.themeSetting.equals("3") || MainActivity.appState.themeSetting.equals("4")
				  || MainActivity.appState.themeSetting.equals("5"))
		  {
			  primaryTxt = Color.parseColor("#9D9D9D");
			  layout.setBackgroundColor(Color.parseColor("#1C1C1C"));
			  selectLang.setTextColor(primaryTxt);
			  okButton.setTextColor (primaryTxt);
			  topBar.setBackgroundColor(Color.parseColor("#444444"));
			  midBar.setBackgroundColor(Color.parseColor("#444444"));
		  }
		  else
		  {primaryTxt = 0;}
		
		  // Now Set TextColor of Radio Buttons
		  langButton0.setTextColor (primaryTxt); langButton1.setTextColor (primaryTxt); 
		  langButton2.setTextColor (primaryTxt); langButton3.setTextColor (primaryTxt); 
		  langButton4.setTextColor (primaryTxt); langButton5.setTextColor (primaryTxt);
		  langButton6.setTextColor (primaryTxt); langButton7.setTextColor (primaryTxt); 
		  langButton8.setTextColor (primaryTxt); langButton9.setTextColor (primaryTxt);
		  langButton10.setTextColor (primaryTxt); langButton11.setTextColor (primaryTxt);
		  langButton12.setTextColor (primaryTxt); langButton13.setTextColor (primaryTxt);
		  langButton14.setTextColor (primaryTxt); langButton15.setTextColor (primaryTxt);
		  langButton16.setTextColor (primaryTxt); langButton17.setTextColor (primaryTxt);
		  langButton18.setTextColor (primaryTxt); langButton19.setTextColor (primaryTxt);
		  langButton20.setTextColor (primaryTxt); langButton21.setTextColor (primaryTxt);
		  langButton22.setTextColor (primaryTxt); langButton23.setTextColor (primaryTxt);
		  langButton24.setTextColor (primaryTxt); langButton25.setTextColor (primaryTxt);
		  langButton26.setTextColor (primaryTxt); langButton27.setTextColor (primaryTxt);
		  langButton28.setTextColor (primaryTxt);

		  // Check the Select Language Radio Button
		  if(langIndex == 0)
			  langButton0.setChecked(true);
		  else if(langIndex == 1)
			  langButton1.setChecked(true);					
		  else if(langIndex == 2)
			  langButton2.setChecked(true);		
		  else if(langIndex == 3)
			  langButton3.setChecked(true);			  
		  else if(langIndex == 4)
			  langButton4.setChecked(true);			  
		  else if(langIndex == 5)
			  langButton5.setChecked(true);			  
		  else if(langIndex == 6)
			  langButton6.setChecked(true);			  
		  else if(langIndex == 7)
			  langButton7.setChecked(true);		
		  else if(langIndex == 8)
			  langButton8.setChecked(true);	
		  else if(langIndex == 9)
			  langButton9.setChecked(true);	
		  else if(langIndex == 10)
			  langButton10.setChecked(true);	
		  else if(langIndex == 11)
			  langButton11.setChecked(true);	
		  else if(langIndex == 12)
			  langButton12.setChecked(true);	
		  else if(langIndex == 13)
			  langButton13.setChecked(true);
		  else if(langIndex == 14)
			  langButton14.setChecked(true);	
		  else if(langIndex == 15)
			  langButton15.setChecked(true);	
		  else if(langIndex == 16)
			  langButton16.setChecked(true);	
		  else if(langIndex == 17)
			  langButton17.setChecked(true);	
		  else if(langIndex == 18)
			  langButton18.setChecked(true);	
		  else if(langIndex == 19)
			  langButton19.setChecked(true);
		  else if(langIndex == 20)
			  langButton20.setChecked(true);	
		  else if(langIndex == 21)
			  langButton21.setChecked(true);	 
		  else if(langIndex == 22)
			  langButton22.setChecked(true);	
		  else if(langIndex == 23)
			  langButton23.setChecked(true);	
		  else if(langIndex == 24)
			  langButton24.setChecked(true);	
		  else if(langIndex == 25)
			  langButton25.setChecked(true);	
		  else if(langIndex == 26)
			  langButton26.setChecked(true);	
		  else if(langIndex == 27)
			  langButton27.setChecked(true);
		  else if(langIndex == 28)
			  langButton28.setChecked(true);	
	
		  //When "Ok" Button is pressed
		  okButton.setOnClickListener(new View.OnClickListener()
		  {
			  public void onClick(View view)
			  {
				  // Works out which index the checked button stands for by comparing its id with
				  // lang0 to lang28 in turn.
				  int checkedIndex;
				  SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(FancySettings.this);
				  SharedPreferences.Editor editor = preference.edit();	
				  // getCheckedRadioButtonId returns -1 when nothing in radioSex is checked, which
				  // maps to checkedIndex -1 below.
				  int checkedButton = ((RadioGroup) languageDialog.findViewById (R.id.radioSex)).getCheckedRadioButtonId();
				  if(checkedButton == R.id.lang0)
					  checkedIndex = 0;
				  else if(checkedButton == R.id.lang1)
					  checkedIndex = 1;
				  else if(checkedButton == R.id.lang2)
					  checkedIndex = 2;
				  else if(checkedButton == R.id.lang3)
					  checkedIndex = 3;	
				  else if(checkedButton == R.id.lang4)
					  checkedIndex = 4;
				  else if(checkedButton == R.id.lang5)
					  checkedIndex = 5;
				  else if(checkedButton == R.id.lang6)
					  checkedIndex = 6;
				  else if(checkedButton == R.id.lang7)
					  checkedIndex = 7;
				  else if(checkedButton == R.id.lang8)
					  checkedIndex = 8;
				  else if(checkedButton == R.id.lang9)
					  checkedIndex = 9;
				  else if(checkedButton == R.id.lang10)
					  checkedIndex = 10;
				  else if(checkedButton == R.id.lang11)
					  checkedIndex = 11;
				  else if(checkedButton == R.id.lang12)
					  checkedIndex = 12;
				  else if(checkedButton == R.id.lang13)
					  checkedIndex = 13;
				  else if(checkedButton == R.id.lang14)
					  checkedIndex = 14;
				  else if(checkedButton == R.id.lang15)
					  checkedIndex = 15;
				  else if(checkedButton == R.id.lang16)
					  checkedIndex = 16;
				  else if(checkedButton == R.id.lang17)
					  checkedIndex = 17;
				  else if(checkedButton == R.id.lang18)
					  checkedIndex = 18;	
				  else if(checkedButton == R.id.lang19)
					  checkedIndex = 19;
				  else if(checkedButton == R.id.lang20)
					  checkedIndex = 20;
				  else if(checkedButton == R.id.lang21)
					  checkedIndex = 21;
				  else if(checkedButton == R.id.lang22)
					  checkedIndex = 22;
				  else if(checkedButton == R.id.lang23)
					  checkedIndex = 23;
				  else if(checkedButton == R.id.lang24)
					  checkedIndex = 24;
				  else if(checkedButton == R.id.lang25)
					  checkedIndex = 25;	
				  else if(checkedButton == R.id.lang26)
					  checkedIndex = 26;	
				  else if(checkedButton == R.id.lang27)
					  checkedIndex = 27;	
				  else if(checkedButton == R.id.lang28)
					  checkedIndex = 28;
				  else
					  checkedIndex = -1;
			
				  // Now Save the Select Index, if any
				  if(checkedIndex != -1)
				  {editor.putString("manualLangSelection", String.valueOf(checkedIndex));}
				  // Committed even when nothing was checked. In that case the previously saved
				  // value stays.
				  editor.commit();
			
				  String locale=null;
					// Read back after the commit, so it holds the new choice, or the old one when
					// nothing was checked. 100 leaves locale null, and nothing is applied.
					int savedIndex = Integer.parseInt(preference.getString("manualLangSelection","100"));
					{
						if(savedIndex == 0) locale = "ar";
						else if(savedIndex == 1) locale = "ca";
						else if(savedIndex == 2) locale = "zh";
						else if(savedIndex == 3) locale = "cs";
						else if(savedIndex == 4) locale = "da";
						else if(savedIndex == 5) locale = "de";				
						else if(savedIndex == 6) locale = "en";					
						else if(savedIndex == 7) locale = "el";									
						else if(savedIndex == 8) locale = "es";												
						else if(savedIndex == 9) locale = "fi";												
						else if(savedIndex == 10) locale = "fr";								
						else if(savedIndex == 11) locale = "iw";													
						else if(savedIndex == 12) locale = "hu";								
						else if(savedIndex == 13) locale = "it";													
						else if(savedIndex == 14) locale = "ja";								
						else if(savedIndex == 15) locale = "ko";													
						else if(savedIndex == 16) locale = "nl";								
						else if(savedIndex == 17) locale = "no";																	
						else if(savedIndex == 18) locale = "pl";								
						else if(savedIndex == 19) locale = "pt";									
						else if(savedIndex == 20) locale = "ru";								
						else if(savedIndex == 21) locale = "se";								
						else if(savedIndex == 22) locale = "sl";								
						else if(savedIndex == 23) locale = "sr";																					
						else if(savedIndex == 24) locale = "ta";								
						else if(savedIndex == 25) locale = "te";								
						else if(savedIndex == 26) locale = "th";								
						else if(savedIndex == 27) locale = "tr";								
						else if(savedIndex == 28) locale = "uk";												
					}	
					
					if(locale != null)
					{
						// Now Set the Above decided Locale
						Resources res = baseAppContext.getResources();
						// Change locale settings in the app.
						DisplayMetrics dm = res.getDisplayMetrics();
						// Only this activity's resources change, and views already on screen keep
						// their text. The restart prompt below covers this, and appears only when
						// the index differs from langIndex.
						Configuration conf = res.getConfiguration();
						conf.locale = new Locale(locale);
						res.updateConfiguration(conf, dm);	
						
						// * * * * Dialog Box to restart the App
						if(savedIndex != langIndex)
						{showSingleButtonDialog(activityContext, langChangedMessage,restartMessage,0);}
					}	
					languageDialog.dismiss();
			  }
		  });	
	  
		  //Show Dialog Box
		  languageDialog.show();
	  }			

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) 
	{
		
	}
	
	// Handle Back Press Button
	@Override
	public void onBackPressed() 
	{ 
		// A press reaches the default handling, which finishes the activity, only while
		// backPressed is 0. That press sets the flag to 1, and the next press only resets it to 0.
		if(backPressed == 0)
		{
			backPressed = 1;		 			
			super.onBackPressed();
		}
		else if(backPressed == 1)
		{backPressed = 0;}
		
		return; 
	}	
	
	//----------------------------on Create()------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters. Language comes first, so the layout and every string below load in the
		// chosen language. setContentView must precede applyThemeColors and bindButtons, which
		// look views up, and bindButtons must precede updateToggleIcons.
		super.onCreate(savedInstanceState);	
		
		// * * * * * * * * * * Initilize Language Before Creating any UI
		initLanguage();
		
		setContentView(R.layout.fancy_settings);

		vibratorService = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		networkProbe = new NetworkHelper(this.getApplicationContext());
		baseContext = this;
		baseAppContext = this;
		activityContext = this;
		// mainRef is the object dispatchKeyEvent sends the volume-key commands through.
		mainRef = new MainActivity();	
		staticMainRef = new MainActivity();
		activityContext=this;				
		Bundle bundle = getIntent().getExtras();
        // The "key" extra must be an integer string for parseInt. 0 selects the light colours and
        // 1 the dark.
        if(bundle!=null)
        {settingsCategory = Integer.parseInt(bundle.getString("key"));}
        applyThemeColors(settingsCategory);
        
        PreferenceManager.setDefaultValues(this, R.xml.preference_settings, true);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		getWindow();  
		
		// Get saved Preferences in Static Variables
		MainActivity.appState.fullScreenSetting = sharedPreferences.getString("full_screen_on_off", "");
		MainActivity.appState.vibratorSetting = sharedPreferences.getString("vibrator_on_off", "");
		MainActivity.appState.sideKeyVolumeSetting = sharedPreferences.getString ("sideKeyVolCntrl_on_off", "");
		MainActivity.appState.notificationShortcutSetting = sharedPreferences.getString("notiShort_on_off", "NULL");
   	    		
		getResources().getString(R.string.ok1);
		getResources().getString(R.string.app_name1);
		getResources().getString(R.string.findTVTitleS);
		getResources().getString(R.string.findTVS);

		findTvMessage = getResources().getString(R.string.cfindTVS);
		// Leading spaces here and on conListHeader indent the dialog text slightly.
		findTvMessage = " "+findTvMessage;  // For Providing a small Space
		
		getResources().getString(R.string.myCancelS);
		conListHeader = getResources().getString(R.string.conList1S);
		conListHeader = " "+conListHeader;  // For Providing a small Space
		conListLine2 = getResources().getString(R.string.conList2S);
		conWrongHeader = getResources().getString(R.string.conList3S);
		String conWrongMessage = "!!! "+getResources().getString(R.string.conWrongMsgS1)+" !!!\n\n";
		conWrongMessage = conWrongMessage + "1. "+getResources().getString(R.string.conWrongMsgS2)+"\n\n";
		conWrongMessage = conWrongMessage + "2. "+getResources().getString(R.string.conWrongMsgS3)+"\n\n";
		conWrongMessage = conWrongMessage + "3. "+getResources().getString(R.string.conWrongMsgS4);
		// The numbered hint list appended to failed-connection messages. connectToTv rebuilds it
		// from its own context before showing it.
		conWrongDetails = "1. "+getResources().getString(R.string.conList4S_1)+"\n\n";
		conWrongDetails = conWrongDetails + "2. "+getResources().getString(R.string.conWrongMsgS2)+"\n\n";
		conWrongDetails = conWrongDetails + "3. "+getResources().getString(R.string.conWrongMsgS3);		
		
		getResources().getString(R.string.contestTitleS);
		getResources().getString(R.string.manualTitle);	
		getResources().getString(R.string.connect1S);
		getResources().getString(R.string.conRightMsg1S);
		getResources().getString(R.string.conRightMsg2S);	
		presentStatus = getResources().getString(R.string.presentStatus);	
		notPresentStatus = getResources().getString(R.string.notPresentStatus);
		String noTvDiscoveryWarning = getResources().getString(R.string.noTvDiscoveryWarning);
		noTvDiscoveryWarning = noTvDiscoveryWarning+"\n";

		getResources().getString(R.string.noInternet);
		noInternetMessage = getResources().getString(R.string.noInternet1);
		getResources().getString(R.string.selectedTv);
		manualText = getResources().getString(R.string.manual);
		getResources().getString(R.string.processing);
		processingWaitText = getResources().getString(R.string.processingWait)+"..";
		connectingTitle = getResources().getString(R.string.new1)+"..";
		connectingMessagePrefix = getResources().getString(R.string.new2)+" (";
		getResources().getString(R.string.new3);
		String sameNetworkHint = getResources().getString(R.string.new4);
		sameNetworkHint="\n"+sameNetworkHint+"\n";
		getResources().getString(R.string.new5);
		getResources().getString(R.string.new6);
		getResources().getString(R.string.new7);		
		emptyAddressMessage = getResources().getString(R.string.new8);	
		getResources().getString(R.string.new9);		
		// progressTitle, progressMessagePrefix and progressMessageSuffix form the progress text of
		// showAutoConnectDialog. The prefix ends with "(" and the suffix starts with ") ", so the
		// address sits in brackets.
		progressTitle = getResources().getString(R.string.new10)+"...";
		progressMessagePrefix = getResources().getString(R.string.new11)+"(";
		progressMessageSuffix = getResources().getString(R.string.new12);
		progressMessageSuffix = ") "+progressMessageSuffix;
		
		getResources().getString(R.string.remAdTitlekey);
		getResources().getString(R.string.remAdSumkey);
		getResources().getString(R.string.freeTitlekey);
		getResources().getString(R.string.freeSumkey);
		getResources().getString(R.string.allReadyUsingkey);
		getResources().getString(R.string.purFailedkey);
		getResources().getString(R.string.purSuccesskey);
		getResources().getString(R.string.remAdInfokey);
		getResources().getString(R.string.whySupport);
		getResources().getString(R.string.supportSuccess);
		
		appName=getResources().getString(R.string.app_name1);
		notiTitle=getResources().getString(R.string.notititle);
		getResources().getString(R.string.coolApps);	
		getResources().getString(R.string.rateApp);
		getResources().getString(R.string.shareApp);
		getResources().getString(R.string.supportUsTitle);
		getResources().getString(R.string.supportUsSum);
		getResources().getString(R.string.supportFailedkey);
		
		getResources().getString(R.string.appArea);
		getResources().getString(R.string.testCat);
		getResources().getString(R.string.tvModeCat);
		getResources().getString(R.string.Others);
		// restartMessage is shown after the shaking toggle and after a language change.
		// langChangedMessage is the title of the language-change notice.
		restartMessage = getResources().getString(R.string.restartApp);
		langChangedMessage = getResources().getString(R.string.langChanged); 
		getResources().getString(R.string.MuteSum);
		getResources().getString(R.string.UnMuteSum);
		getResources().getString(R.string.PauseSum);
		getResources().getString(R.string.PlaySum);
		getResources().getString(R.string.incomingCallTitle);
		getResources().getString(R.string.title_activity_settings);	

		// Get saved Preferences in Static Variables
		MainActivity.appState.notificationShortcutSetting = sharedPreferences.getString("notiShort_on_off", "NULL");
		Integer.parseInt(sharedPreferences.getString("paidFeaturesExpiry_on_off", "0")); 
		// parseInt needs numeric strings. The "0" defaults cover keys that are missing.
		MainActivity.appState.purchasedFlagAppeared=Integer.parseInt(sharedPreferences.getString("purchasedFlagAppeared", "0")); 
		MainActivity.appState.purchasedOrNot=Integer.parseInt(sharedPreferences.getString("purchasedOrNot", "0"));
		Integer.parseInt(sharedPreferences.getString("featureCanBeUsedOrNot", "1")); 
		MainActivity.appState.remoteMode=Integer.parseInt(sharedPreferences.getString("my_mode", "0")); 

		//Check Internet Connection and Start native Ad
		if(probeNetwork() != 0 && !isFinishing())
		{startNativeAd();}
		else if(!isFinishing())
		{enableWifiAndRetry(); }
		
		medButtonLabel = (TextView) findViewById (R.id.MedButtonSS);
		bindButtons();

		//---------------------------------------------------------------------------------------------
		//                  Premium Features Related Processing Block  
		//---------------------------------------------------------------------------------------------

		if(premiumMode != 0)
		{
			if(MainActivity.appState.purchasedFlagAppeared == 1 && MainActivity.appState.purchasedOrNot == 0)
			{
				purchaseButton.setVisibility(View.VISIBLE);
				premiumLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				premiumLabel.setTypeface(null, Typeface.BOLD);
				premiumLabel.setTextColor (Color.parseColor  ("#D26900"));
				String message =  (String)getResources().getString(R.string.premiumFetExpired);
				premiumLabel.setText (message);

				contestButton.setClickable(false);
				contestButton.setEnabled(false);
				contestLabel.setTextColor (Color.parseColor  ("#DD2233"));	

				incomingCallButton.setClickable(false);
				incomingCallButton.setEnabled(false);
				incomingCallLabel.setTextColor (Color.parseColor  ("#DD2233"));	
				
				languageButton.setClickable(false);
				languageButton.setEnabled(false);
				languageLabel.setTextColor (Color.parseColor  ("#DD2233"));					
			}

			if(MainActivity.appState.purchasedOrNot == 1)
			{	
				premiumLabel.setVisibility(View.GONE);			  
			}
		}
		// Runs after bindButtons, because it sets the icons that bindButtons looked up.
		updateToggleIcons();		

		new AnimationUtils();
		// When this animation ends, the activity finishes. Starting it on a view therefore closes
		// the screen once it has played.
		exitAnimation 
		 	= AnimationUtils.loadAnimation(activityContext, R.anim.emitting_from_top_left_back);
		exitAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation) 
			{
			}

			public void onAnimationRepeat(Animation animation) 
			{
	
			}                
 
			public void onAnimationEnd(Animation animation) 
			{
		
				finish();
			}
		});  		
	}

	//------------------------- on Destory ----------------------------------------------
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	
	}
	
	// on Pause 
	@Override
	public void onPause()
	{
		Log.d("KAKA", "-----------> Main: onPause() -------------->"); 
		super.onPause();
	}	
	
	// On Resume 
	@Override
	protected void onResume()
	{
		super.onResume();
		Window window = getWindow();
		
		// Shake the manual connect entry while no address has been saved
		SharedPreferences settingsPreference = PreferenceManager.getDefaultSharedPreferences(this);
		// "blank" is returned only when the key is absent. A stored empty string does not trigger
		// the shake.
		String autoSelectedAddress = settingsPreference.getString("auto_text", "blank"); 
		if(autoSelectedAddress.equals("blank"))
		{
			TextView tv = (TextView) window.findViewById (R.id.settings5);
			new AnimationUtils ();
			tv.startAnimation (AnimationUtils.loadAnimation 
					(this, R.anim.shake_slow));	
		}			
	}

	//---------------------------------------------- on Start ()---------------------------------------
	@Override
	public void onStart() 
	{
		super.onStart();
	}

	//New OnStop () 
	@Override
	public void onStop()
	{
		super.onStop();
	}	
	
	// Show Manual Connect Dialog
	public void showManualConnectDialog (final TextView environment, final Context context, 
			final int toasting, final int frontEnd) 
	{
		// Now Set Dialog
		Dialog customDialog = new Dialog(context);
		// Uses the same settings_dlg layout as the auto-connect dialog. Here, OK actually connects
		// and records the address in the history.
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.settings_dlg);	
				
		float density = context.getResources().getDisplayMetrics().density;
		int shift = (int) (20 * density); // converting dp into pixel
		Display display = ((WindowManager) context 
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		layoutParams.copyFrom(customDialog.getWindow().getAttributes());
		// A 20 dp margin, as in showAutoConnectDialog.
		layoutParams.width = display.getWidth() - shift;	
		customDialog.getWindow().setAttributes(layoutParams);	
		
		Button cancelButton = (Button) customDialog.findViewById(R.id.cancelbtn);
		Button save = (Button) customDialog.findViewById(R.id.savebtn);
		TextView faq = (TextView) customDialog.findViewById(R.id.faq);
		manualIpField = (AutoCompleteTextView) customDialog.findViewById(R.id.autocompletetextviewConect);
		faq.setText (context.getResources().getString(R.string.manual));
		
		RelativeLayout contact = (RelativeLayout) customDialog.findViewById(R.id.contact);

		if(MainActivity.appState.themeSetting.equals("1") || MainActivity.appState.themeSetting.equals("2"))
		{
			Color.parseColor("#57696F");
			contact.setBackgroundColor(Color.parseColor("#EBF1F5"));
		}
		else if(MainActivity.appState.themeSetting.equals("3") || MainActivity.appState.themeSetting.equals("4")
				|| MainActivity.appState.themeSetting.equals("5"))
		{
			Color.parseColor("#9D9D9D");
			contact.setBackgroundResource(R.drawable.basic_rect_filled);
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = preferences.edit();		
	
		// Now Attach AutoCompleteTextView with String Aarray Adapter
        String stringText = preferences.getString("auto_text", "");

        if(stringText.length() != 0)
        {
        	// The field is prefilled with the last tried address, the text before the first comma
        	// of auto_text.
        	String string =preferences.getString("auto_text", "NULL");
        	string = string.substring (0, string.indexOf(",")); 
  			manualIpField.setText(string);
        } 
        else
        {manualIpField.setText("");}			

 		// The history after the comma becomes the suggestion list. "hostA,hostA*hostB*" offers
 		// hostA and hostB, and an empty preference offers one empty entry.
 		stringText = stringText.substring(stringText.indexOf(",") + 1 ,stringText.length());

		String[] names;
		if(stringText.length() != 0)
		{names = stringText.split("\\*");}
		else
		{names = new String[]{""};}
	    ArrayAdapter<String> adapter =new ArrayAdapter<String>
	    	(context,android.R.layout.select_dialog_item, names);
		manualIpField.setThreshold(1);
		manualIpField.setAdapter(adapter);  
	    // The OK label comes from ok1.
	    save.setText(context.getResources().getString(R.string.ok1));

		//  When "Ok" Button is pressed
	 	save.setOnClickListener(new View.OnClickListener()
 		{
 			public void onClick(View view)
 			{
				// manualIpTried becomes "1" on every OK press, before any check, whether or not an
				// address was typed.
				editor.putString("manualIpTried", "1");
				editor.commit();
						
				//Check Network (Wifi or Mobile)
				networkProbe = new NetworkHelper(context);
				networkState = networkProbe.getWifiOrMobileState();
				if(networkState == 0)
				{
					networkState = networkProbe.getActiveConnectionType();
				}					

				// * * * * * Show Dialog Box According to Connection Status ( Internet or No Internet)
				if(networkState != 0)
				{
					String stringText = manualIpField.getText().toString();
					
					// Check If The User Text is A Secret Code
					int listenFlag = checkSecretCode(stringText);
					if(listenFlag != 1)
					{
						if(!stringText.equals (""))
						{  
							manualConnectFlag = 1;
							// The typed text is both the address to ping and the history entry
							// written into auto_text.
							connectToTv(environment, context, stringText, 
									toasting, frontEnd, "auto_text",stringText);					
							manualIpField.setText(stringText);
						}	
						else
						{showSingleButtonDialog(context, notPresentStatus, emptyAddressMessage,0);}
					}					
				}
				else
				{
					showSingleButtonDialog(activityContext,manualText,noInternetMessage,0);
				}
				// The input dialog closes in every branch, including the offline and empty-text
				// ones.
				customDialog.dismiss();
			
           }
		});	

		//When "Cancel" Button is pressed
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				customDialog.dismiss();
			}
		});
		
		//Show Dialog Box
		if(!isFinishing())
		{customDialog.show();}
	}		

	 //-----------------------------------------------------------------------------------------------------------------------------
	 // 						Show what to Do When an Incoming Call Begins
	 //-----------------------------------------------------------------------------------------------------------------------------
	 public void showIncomingCallDialog () 
	 {
		 boolean checkBoxFlags[] = {false,false,false,false};
		 
		 // Now Set Dialog  
		 SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		 // Four checkboxes, each mirrored in a boolean preference (checkbox1 to checkbox4) and in
		 // appState.incomingCallOption1 to 4. Their saved states are loaded into the boxes when
		 // the dialog opens.
		 final SharedPreferences.Editor editor = preference.edit();		

		 incomingCallDialog = new Dialog(this);
		 incomingCallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 incomingCallDialog.setContentView(R.layout.incomingcall_dialog);
		 float density = activityContext.getResources().getDisplayMetrics().density;
		 int shift = (int) (25 * density); // converting dp into pixel
		 Display display = ((WindowManager) baseContext
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		 WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				 WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		 layoutParams.copyFrom(incomingCallDialog.getWindow().getAttributes());
		 layoutParams.width = display.getWidth() - shift;	
		 // A 25 dp margin, as in the other dialogs.
		 incomingCallDialog.getWindow().setAttributes(layoutParams);	

		 // Now Find The Check Boxes
		 callCheckBox1 = (CheckBox)incomingCallDialog.findViewById(R.id.checkBox1);
		 callCheckBox2 = (CheckBox)incomingCallDialog.findViewById(R.id.checkBox2);
		 callCheckBox3 = (CheckBox)incomingCallDialog.findViewById(R.id.checkBox3);
		 callCheckBox4 = (CheckBox)incomingCallDialog.findViewById(R.id.checkBox4);

		 // First Load Shared Preferences
		 checkBoxFlags[0] = preference.getBoolean("checkbox1", false);
		 checkBoxFlags[1] = preference.getBoolean("checkbox2", false);
		 checkBoxFlags[2] = preference.getBoolean("checkbox3", false);
		 checkBoxFlags[3] = preference.getBoolean("checkbox4", false);			

		 callCheckBox1.setChecked (checkBoxFlags[0]);
		 callCheckBox2.setChecked (checkBoxFlags[1]);
		 callCheckBox3.setChecked (checkBoxFlags[2]);
		 callCheckBox4.setChecked (checkBoxFlags[3]);
			
		 Button okButton = (Button)incomingCallDialog.findViewById(R.id.canbtn);
		 LinearLayout incoming = (LinearLayout)incomingCallDialog.findViewById(R.id.incoming);
		 TextView incomingCallTitle = (TextView)incomingCallDialog.findViewById(R.id.incomingCallTitle);
		 TextView checkBox1Text = (TextView)incomingCallDialog.findViewById(R.id.checkBox1Text);
		 TextView checkBox2Text = (TextView)incomingCallDialog.findViewById(R.id.checkBox2Text);
		 TextView checkBox3Text = (TextView)incomingCallDialog.findViewById(R.id.checkBox3Text);
		 TextView checkBox4Text = (TextView)incomingCallDialog.findViewById(R.id.checkBox4Text);
		 View topBar = (View)incomingCallDialog.findViewById(R.id.topbar);
		 View midBar = (View)incomingCallDialog.findViewById(R.id.bar1);
		 int primaryTxtBlack, primaryTxtWhite, bgWhite, bgBlack, barWhite, barBlack;
        
		 if(MainActivity.appState.themeSetting.equals("1") || MainActivity.appState.themeSetting.equals("2"))
		 {
			 primaryTxtWhite = Color.parseColor("#57696F");
			 bgWhite = Color.parseColor("#EBF1F5");
			 incoming.setBackgroundColor(bgWhite);
			 checkBox1Text.setTextColor(primaryTxtWhite);
			 checkBox1Text.setTextColor(primaryTxtWhite);
			 checkBox2Text.setTextColor(primaryTxtWhite);
			 checkBox3Text.setTextColor(primaryTxtWhite);
			 checkBox4Text.setTextColor(primaryTxtWhite);
			 okButton.setTextColor (primaryTxtWhite);
			 barWhite = Color.parseColor("#D0D0D0");	
			 topBar.setBackgroundColor(barWhite);
			 midBar.setBackgroundColor(barWhite);
		 }
		 else if(MainActivity.appState.themeSetting.equals("3") || MainActivity.appState.themeSetting.equals("4")
				 || MainActivity.appState.themeSetting.equals("5"))
		 {
			 primaryTxtBlack= Color.parseColor("#9D9D9D");
			 bgBlack = 	Color.parseColor("#1C1C1C");
			 incoming.setBackgroundColor(bgBlack);
			 checkBox1Text.setTextColor(primaryTxtBlack);
			 checkBox2Text.setTextColor(primaryTxtBlack);
			 checkBox3Text.setTextColor(primaryTxtBlack);
			 checkBox4Text.setTextColor(primaryTxtBlack);
			 okButton.setTextColor (primaryTxtBlack);
			 barBlack = Color.parseColor("#444444");
			 topBar.setBackgroundColor(barBlack);
			 midBar.setBackgroundColor(barBlack);
		 }		
		 callCheckBox1.setChecked (checkBoxFlags[0]);
		 callCheckBox2.setChecked (checkBoxFlags[1]);
		 callCheckBox3.setChecked (checkBoxFlags[2]);
		 callCheckBox4.setChecked (checkBoxFlags[3]);
		 
	     // Looks up the same canbtn view as okButton, so this close listener is the button's only
	     // action.
	     Button closeButton = (Button) incomingCallDialog.findViewById(R.id.canbtn);
	
	    // Check Box 1 Listener
		callCheckBox1.setOnClickListener(new View.OnClickListener()
		{public void onClick(View view  ){
			// isChecked already reflects the new state, because the box toggles before the click
			// is delivered. Checking also calls MainActivity.askForCallState; unchecking only
			// saves.
			if(callCheckBox1.isChecked())
			{  		
				editor.putBoolean("checkbox1", true);
				MainActivity.appState.incomingCallOption1 = true;
				MainActivity.askForCallState(FancySettings.this);
				editor.commit();
			}
			else
			{  				
				editor.putBoolean("checkbox1", false);
				MainActivity.appState.incomingCallOption1 = false;
				editor.commit();
			}  			
		}
		});


		//Check Box2 Listener
		callCheckBox2.setOnClickListener(new View.OnClickListener()
		{public void onClick(View view  ){
			if(callCheckBox2.isChecked())	
			{
				editor.putBoolean("checkbox2", true);
				MainActivity.appState.incomingCallOption2 = true;
				MainActivity.askForCallState(FancySettings.this);
				editor.commit();
			}

			else
			{
				editor.putBoolean("checkbox2", false);
				MainActivity.appState.incomingCallOption2 = false;
				editor.commit();
			}
		}
		});	
		
		
	 	// Check Box 3 Listener
		callCheckBox3.setOnClickListener(new View.OnClickListener()
		{public void onClick(View view  ){
			if(callCheckBox3.isChecked())	
			{
				editor.putBoolean("checkbox3", true);
				MainActivity.appState.incomingCallOption3 = true;
				MainActivity.askForCallState(FancySettings.this);
				editor.commit();
			}
			else
			{
				editor.putBoolean("checkbox3", false);
				MainActivity.appState.incomingCallOption3 = false;
				editor.commit();
			}
		}
		});	
		
		
	 	// Check Box 4 Listener
		callCheckBox4.setOnClickListener(new View.OnClickListener()
		{public void onClick(View view  ){
			if(callCheckBox4.isChecked())	
			{
				editor.putBoolean("checkbox4", true);
				MainActivity.appState.incomingCallOption4 = true;
				MainActivity.askForCallState(FancySettings.this);
				editor.commit();
			}
			else
			{
				editor.putBoolean("checkbox4", false);
				MainActivity.appState.incomingCallOption4 = false;
				editor.commit();
			}
		}
		});	

		//When "Cancel" Button is pressed
		closeButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{incomingCallDialog.dismiss();}
		});
		
		//Show Dialog Box
		incomingCallDialog.show();
	 }	
		 
 	/*
 	 * Checks the TV at the given address and updates the saved host list
 	 */
	public void connectToTv (final TextView environment, final Context context, final String ip, 
			final int toasting, final int frontEnd, final String historyKey, final String historyEntry) 
 	{

        // Checks ip on port 80 in the background and, when frontEnd is not 0, rewrites the
        // auto_text history. A reachable TV sets connectSuccess to 1, saves correctPort "80" and
        // appState.tvPort; after the task it sets my_mode "0" and appState.remoteMode to 0.
        // toasting 1 or 0 chooses the result messages, and any other value shows none.
        connectSuccess=0;
        // Reloaded from the passed context so the progress text follows its current resources.
        // This prefix ends with two spaces before the bracket.
        processingWaitText = context.getResources().getString(R.string.processingWait)+"..";
        connectingTitle = context.getResources().getString(R.string.new1)+"..";
        connectingMessagePrefix = context.getResources().getString(R.string.new2)+"  (";
     
	    //Check Network
	    networkProbe = new NetworkHelper(context);
		networkState = networkProbe.getWifiOrMobileState();
		if(networkState == 0)
		{
			networkState = networkProbe.getActiveConnectionType();
		}	
		
		//--------------------------------------------------------------------------------------
		//  Automated AsyncTask
		//--------------------------------------------------------------------------------------
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() 
		{     
	        @Override 
	        protected Void doInBackground(Void... params) 
	        {  
	            try
	            {
	    		    String newHostList="";
	    		    Thread.sleep(1);

	    		    // Counted for every attempt, before the result is known.
	    		    MainActivity.appState.connectAttempts++;

	    			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
	    			final SharedPreferences.Editor editor = preference.edit();	

	    			presentStatus = context.getResources().getString(R.string.presentStatus);	
	    			notPresentStatus = context.getResources().getString(R.string.notPresentStatus);	
	    		
	    			// Find Main Services If Found Or not
					if(networkState == 2)
					{	
						// Uses a 700 ms timeout on state 2 and 5000 ms on state 1. With
						// networkState 0 the TV is reported absent without a ping, and any other
						// state leaves deviceStatus as an earlier call set it.
						int pingResult = pingPort(ip, 80, 700);
						if(pingResult == 1)
						{	
							deviceStatus = presentStatus;
							connectSuccess = pingResult;
							
							// The port is stored both as a preference and in appState, where
							// showAutoConnectDialog reads it for its next check.
							editor.putString("correctPort", String.valueOf(80));	
							editor.commit();
							MainActivity.appState.tvPort = 80;
						}
						else if(pingResult == 0)
						{deviceStatus = notPresentStatus;}						
					}
					
					else if(networkState == 1)
					{		
						int pingResult = pingPort(ip, 80, 5000);
						if(pingResult == 1)
						{	
							deviceStatus = presentStatus;
							connectSuccess = pingResult;
							editor.putString("correctPort", String.valueOf(80));
							editor.commit();
							MainActivity.appState.tvPort = 80;
						}	
						else if(pingResult == 0)
						{deviceStatus = notPresentStatus;}					
					}				
					
					else if(networkState == 0)
					{deviceStatus = notPresentStatus;	}
					connectResult = connectSuccess;
								
					//-------------------------------------------------------------------------
					//  Now Update Auto text list, if necessary
					//-------------------------------------------------------------------------
					if(frontEnd != 0)
					{
						String stringText = new String	(preference.getString(historyKey,""));
						// auto_text holds "<last tried address>,<host>*<host>*...", newest host
						// first. With no comma, indexOf gives -1 and hostList becomes the whole
						// string.
						String hostList=stringText.substring(stringText.indexOf(",") + 1 ,stringText.length());

						if(stringText.length() != 0)
						{
							if(connectResult == 1)
							{	
						 		// On success the list is rebuilt: empty entries and any entry
						 		// equal to historyEntry are dropped, and historyEntry goes first.
						 		// With history "hostA*hostB*" and entry hostB, the result is
						 		// "hostB*hostA*".
						 		String[] savedHosts = hostList.split("\\*");
						 		for(int i=0;i<savedHosts.length; i++)
						 		{                        
		           	 				if(savedHosts[i].length() != 0 && !historyEntry.equals(savedHosts[i]))
		           	 				{newHostList=newHostList+savedHosts[i]+"*";}                    
						 		}	
						 		
						 		//Now put the given address first
						 		newHostList=historyEntry+"*"+newHostList;
						 		//Now Again Check If Length > 7
						 		String []hostEntries = newHostList.split("\\*");
						 		// Caps the list at seven entries by cutting the last one. The scan
						 		// starts just before the trailing star and counts characters back
						 		// to the previous star, and the cut drops that star as well.
						 		// "...h7*h8*" loses "*h8*" and ends in "h7", which split reads the
						 		// same way. Only one entry goes per call, so the list stays at
						 		// seven if it held at most seven before.
						 		if(hostEntries.length > 7)
						 		{
						 			//Now Get Last Index*
						 			String character;
						 			int x=newHostList.length()-2;   // -2 for removing Last *
						 			int lastEntryLength=0;
						 			while(x >= 0)
						 			{
						 				character = newHostList.substring(x,x+1);
						 				if(character.equals ("*"))
						 				{break;}
						 				else
						 				{lastEntryLength++;}
						 				x--;
						 			}
						 			newHostList = newHostList.substring(0, newHostList.length()-lastEntryLength-2);
						 		}
								// A failed attempt only replaces the last tried address before the
								// comma. The host list itself is kept.
								stringText= historyEntry+","+newHostList;		          	
							}
							else
							{stringText= historyEntry+","+hostList;}						
						}  
						// No saved history yet
						else    
						{
							// First entry ever: success gives "E,E*" and failure gives "E,".
							if(connectResult  == 1)
							{stringText= historyEntry+","+historyEntry+"*";}
							else if(connectResult  == 0)
							{stringText= historyEntry+",";}
						}	
						// Always written under "auto_text", whatever key historyKey named for the
						// read.
						editor.putString("auto_text", stringText);
			 			editor.commit();
			 			// appState.lastIp is updated after the history write, for any outcome.
			 			MainActivity.appState.lastIp = historyEntry;
					}
	            } 
	            catch (InterruptedException e)
	            {e.printStackTrace();}
	            return null;	
	        }
	        
	        //When the Background Thread is Over 
	        @Override
	        protected void onPostExecute(Void result) 
	        {  
	        	// Same gate as in showAutoConnectDialog. With frontEnd not 1 the dialog was
	        	// created but never shown, so results still appear.
	        	if(progressDialog != null)
	    		{
	    			try
	    	        {
	    	        	progressDialog.dismiss();
	    	        	progressDialog = null;
	    	        } catch (Exception e){}
 
		    		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
					final SharedPreferences.Editor editor = preference.edit();		
	   			
	    			presentStatus = context.getResources().getString(R.string.presentStatus);	
	    			notPresentStatus = context.getResources().getString(R.string.notPresentStatus);	
	    			settingsTitle = context.getResources().getString(R.string.title_activity_settings);	
	    			conWrongHeader = context.getResources().getString(R.string.conList3S);
	    			conWrongDetails = "1. "+context.getResources().getString(R.string.conList4S_1)+"\n\n";
	    			conWrongDetails = conWrongDetails + "2. "+context.getResources().getString(R.string.conWrongMsgS2)+"\n\n";
	    			conWrongDetails = conWrongDetails + "3. "+context.getResources().getString(R.string.conWrongMsgS3);	
		
	    			// With toasting 1, success shows a toast with deviceStatus and ip and records
	    			// the TV through saveConnectedTv, and failure shows the error dialog framed
	    			// with "!!!". With toasting 0 the same kinds of message appear, without
	    			// saveConnectedTv.
	    			if(toasting == 1)
	    			{		 
	    				preference.getString("deviceName","notfound");
	    				if(connectSuccess == 1)
	    				{
	    					showToast(deviceStatus+"\n"+ip,context);
	    					new MainActivity().saveConnectedTv(1, ip, context);
	    				}
	    				else
	    				{showSingleButtonDialog(context, notPresentStatus, "!!! "+conWrongHeader+(" (")+ip+") !!!" +"\n\n"+conWrongDetails+"\n",0);}   
	    				if(connectSuccess == 1)
	    				{
	    					editor.putString("my_mode", "0");
	    					editor.commit(); 	
	    					MainActivity.appState.remoteMode = 0;	    						
	    				}
	    			}
	    			else if(toasting == 0)
	    			{
	    				if(connectSuccess == 1)
	    				{showToast(deviceStatus+"\n"+ip,context);}
	    				else
	    				{showSingleButtonDialog(context, notPresentStatus, (conWrongHeader)+(" (")+ip+") !!!"+"\n\n"+conWrongDetails+"\n",0);}   				
	    			}
	    			
	    			// A successful check resets the stored and in-memory remote mode to 0,
	    			// whatever toasting was.
	    			if(connectSuccess == 1)
					{
						editor.putString("my_mode", "0");
						editor.commit(); 	
						MainActivity.appState.remoteMode = 0;	    						
					}
	    		}
	        }	    		
	     
	        //Before Thread Starts 
	        @Override
	        protected void onPreExecute() 
	        { 
	        	// Created even when frontEnd is not 1, because onPostExecute shows results only
	        	// while this field is non-null.
	        	progressDialog = new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT);
	  	        progressDialog.setTitle(connectingTitle);
	  	      progressDialog.setMessage(connectingMessagePrefix+ip+")"+"\n"+processingWaitText);
	  	        progressDialog.setCancelable(true);
	  	        progressDialog.setIndeterminate(true);
	  	        if(frontEnd == 1)
	  			{progressDialog.show(); }
	        }               
	    };
	
		// The thread pool executor from Honeycomb on, as in showDelayedViews, so a pending ping
		// does not wait behind other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{ task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);} 
		else 
		{ task.execute((Void[])null);}	
	}           
		
	
	//------------------------------------------------------------------------------------
	//  Check if Checkboxs and Vibrartion Should be On or Off
	//------------------------------------------------------------------------------------
	public void updateToggleIcons()
	{
		// Sets each tick icon from its stored "1"/"2" value, and the side-key label from
		// side_buttons_flag, so the screen matches the preferences when it opens. Values other
		// than these leave the layout's icon or label in place.
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		preference.edit();	
		
		// Check if Vibration  is On or Off
		if(Integer.valueOf(preference.getString("vibrator_on_off","NULL")) == 1)
		{vibratorIcon.setBackgroundResource(R.drawable.tick_on);}
		else if(Integer.valueOf(preference.getString("vibrator_on_off","NULL")) == 2)
		{vibratorIcon.setBackgroundResource(R.drawable.tick_off);}	
		
		// Check if Notification is On or Off
		if(Integer.valueOf(preference.getString("notiShort_on_off","NULL")) == 1)
		{notiIcon.setBackgroundResource(R.drawable.tick_on);}
		else if(Integer.valueOf(preference.getString("notiShort_on_off","NULL")) == 2)
		{notiIcon.setBackgroundResource(R.drawable.tick_off);}	
		
		// Check if Shaking is On or Off
		if(Integer.valueOf(preference.getString("shaking_on_off","NULL")) == 1)
		{shakingIcon.setBackgroundResource(R.drawable.tick_on);}
		else if(Integer.valueOf(preference.getString("shaking_on_off","NULL")) == 2)
		{shakingIcon.setBackgroundResource(R.drawable.tick_off);}	
		
		TextView sideButtonsTxtLbl = (TextView) findViewById (R.id.settings66);
		if(Integer.valueOf(preference.getString("side_buttons_flag","1")) == 1)
		{sideButtonsTxtLbl.setText(getResources().getString(R.string.str41)+" (Vol+/Vol-)");}
		else if(Integer.valueOf(preference.getString("side_buttons_flag","1")) == 0)
		{sideButtonsTxtLbl.setText(getResources().getString(R.string.str41)+" (Play/Pause)");}		
	}
	
	// Display Toast for Connection
	public void showToast(final String toast, final Context context)
	{
	    // runOnUiThread lets this be called from any thread. The toast is always shown on the UI
	    // thread.
	    runOnUiThread(new Runnable() 
	    {
	        public void run() {Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();}
	    });
	}	

	@SuppressLint("NewApi")
	public void enableWifiAndRetry ()
	{	
		// Switches Wi-Fi on when it is off, then polls probeNetwork every waitIntervalMs until a
		// connection appears or the activity finishes. If Wi-Fi is already on, the task ends at
		// once and the ad load is still attempted.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() 
		{     
	        @Override 
	        protected Void doInBackground(Void... params) 
	        {  
	        	try 
	        	{
	        		WifiManager wifiManager = (WifiManager) activityContext.getSystemService(Context.WIFI_SERVICE);
					if (!wifiManager.isWifiEnabled()) 
					{
						wifiManager.setWifiEnabled(true);						
						// The do-while sleeps at least once. A connection that comes up after 10 s
						// is seen at the second check, 12 s after the start.
						do
						{Thread.sleep(waitIntervalMs);}
						while (probeNetwork() == 0 && !isFinishing());
						return null;
					}	

	        	}catch (InterruptedException e)	
	        	{e.printStackTrace();}
	        	return null;	  
	        }
	            
	        @Override
	        protected void onPostExecute(Void result) 
	        {  
	            // The ad loads after the wait whether or not a connection appeared, unless the
	            // activity is finishing.
	            if(!isFinishing()) 
	            {startNativeAd();}
	        }	                 
	    };
	         
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);} 
		else 
		{ task.execute((Void[])null);}		
	}
	
	//Start Native Ad
	public void startNativeAd ()
	{
		Log.d("KAKA", "------------> Native Ad(VoiceHelp) Started in startAdmob()");
		// Stores this activity and a new AdController in the static fields, so
		// NativeAdRefreshTimer, which has no activity reference of its own, can reload the ad
		// later.
		adContext = activityContext;
		adActivity=this;
		adLoader = new AdController();
		adLoader.loadNativeAd(adType,this, adContext); 	
	}
	
	// For Refreshing Native Ad and its UI
	public static class NativeAdRefreshTimer extends CountDownTimer 
	{
	    /**
	     * startTime is the countdown length and interval the tick spacing, both in milliseconds,
	     * as in CountDownTimer. When the countdown runs out, the ad is reloaded through the static
	     * adLoader unless adActivity is finishing.
	     */
	    public NativeAdRefreshTimer(long startTime, long interval) 
	    {super(startTime, interval);}

	    @Override
	    public void onFinish() 
	    {	
	    	if(!adActivity.isFinishing())
	    	{
	    		Log.d("KAKA", "Dhing: >>>>>>> VoiceHelp onFinish: Native Refresh Timer cancelled>>>>>>>>>>>>>");
	    		adLoader.loadNativeAd(adType, adActivity, adContext);   
	    	}	
	    }
	    @Override
	    public void onTick(long millisUntilFinished)	
	    {
	    	// Logs whole seconds plus one: 4500 ms gives 4 + 1 = 5.
	    	Log.d("KAKA", "Dhing: VoiceHelp Native Refresh Timer: "+((millisUntilFinished/1000)+1));    	
	    	if(adActivity.isFinishing())
	    	{ 
	    		Log.d("KAKA", ">>>>>>> MainActivity Stopped: Native Refresh Timer cancelled");  
	    		// Cancels this screen's timer in appState and clears it, so no further ticks or reload
	    		// follow.
	    		CountDownTimer refreshTimer = MainActivity.appState.fancySettingsTimer;
	    		if(refreshTimer != null)
	    		{
	    			refreshTimer.cancel();
	    			MainActivity.appState.fancySettingsTimer=null;
	    		}    			
	    	}
	    }
	}	
}
