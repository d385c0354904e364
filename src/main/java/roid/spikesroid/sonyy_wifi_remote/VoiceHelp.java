/*
 * Shows the voice-help screen and loads a native ad on it. onCreate applies the saved language
 * before inflating the layout. With a connection it starts the ad at once; with none it turns
 * Wi-Fi on in a background task that polls until connected, then starts the ad. startAds stores
 * the activity, context and AdController in static fields, which the static AdRefreshTimer uses to
 * reload the ad when it finishes. Once the activity is closing, the timer instead cancels the one
 * held in MainActivity.appState.voiceHelpTimer.
 */
package roid.spikesroid.sonyy_wifi_remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

public class VoiceHelp extends Activity {


    Context activityContext;

    /**
     * The slot number passed unchanged to every loadNativeAd call in this class.
     */
    static int adSlot = 6;

    /**
     * Set by startAds; AdRefreshTimer reads all three, so startAds must have run before the
     * timer's callbacks.
     */
    static Context adContext;
    static Activity adActivity;
    static AdController adLoader;
    /**
     * The wait between connection checks while Wi-Fi comes up.
     */
    int wifiRetryDelayMillis = 6000;



    public VoiceHelp() {
    }
    /**
     * Uses the same two-step check as ScanClickListener. onCreate treats a final 0 as needing
     * Wi-Fi turned on.
     */
    public int checkWifiConnection() {
        int wifiState = 0;
        NetworkHelper networkHelperInstance = new NetworkHelper(this);
        wifiState = networkHelperInstance.getWifiOrMobileState();
        if (wifiState == 0) {
            wifiState = networkHelperInstance.getActiveConnectionType();
        }
        return wifiState;
    }


    public void applyLanguage(){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int languageManualSelection;
        String locale;

        // A missing key reads as 2, so only a stored 0 takes the first-install path, which writes
        // all preference defaults and uses the system language.
        int firstTimeInstallDetected = Integer.valueOf(prefs.getString("firstTimeInstallDetection",  "2"));

        if(firstTimeInstallDetected==0){
            PreferenceManager.setDefaultValues(this, R.xml.preference_settings, true);	// It sets ALL available default preference value
            locale = Locale.getDefault().getLanguage();
        }
        else
        {
            // A missing key reads as 100, the system-locale case.
            languageManualSelection = Integer.parseInt ( prefs.getString("manualLangSelection",  ""+100));
            // 100 means no manual selection: use the system locale
            if(languageManualSelection!=100){
                // Indices 0 to 28 map in order to language codes, so 5 gives "de" and 11 gives
                // "iw"; any other value yields null.
                locale=languageManualSelection==0?"ar":languageManualSelection==1?"ca":languageManualSelection==2?"zh":
                        languageManualSelection==3?"cs":languageManualSelection==4?"da":
                                languageManualSelection==5?"de":languageManualSelection==6?"en":
                                        languageManualSelection==7?"el":languageManualSelection==8?"es":
                                                languageManualSelection==9?"fi":languageManualSelection==10?"fr":
                                                        languageManualSelection==11?"iw":languageManualSelection==12?"hu":
                                                                languageManualSelection==13?"it":languageManualSelection==14?"ja":
                                                                        languageManualSelection==15?"ko":languageManualSelection==16?"nl":
                                                                                languageManualSelection==17?"no":languageManualSelection==18?"pl":
                                                                                        languageManualSelection==19?"pt":languageManualSelection==20?"ru":
                                                                                                languageManualSelection==21?"se":languageManualSelection==22?"sl":
                                                                                                        languageManualSelection==23?"sr":languageManualSelection==24?"ta":
                                                                                                                languageManualSelection==25?"te":languageManualSelection==26?"th":
                                                                                                                        languageManualSelection==27?"tr":languageManualSelection==28?"uk":null;

            }else{
                locale = Locale.getDefault().getLanguage();
            }
        }

        // Runs before setContentView in onCreate, so the layout inflates with this locale's
        // strings.
        Locale myLocale = new Locale(locale);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }


    @SuppressLint("NewApi")
    public void enableWifiAsync(){
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> startAdsAsync = new AsyncTask<Void, Void, Void>() {
            int waitedForWifi=0;
            // Start the ads once Wi-Fi is back, unless the activity is closing
            protected void onPostExecute(Void result) {
                if(!VoiceHelp.this.isFinishing())
                {
                    startAds();
                }

            }
            protected Void doInBackground(Void... params) {
                try{
                    WifiManager wifiManager=(WifiManager)activityContext.getSystemService(Context.WIFI_SERVICE);
                    // If Wi-Fi is already enabled, nothing waits, and onPostExecute starts the ads
                    // at once, connected or not.
                    if(!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                        // Wait until a connection is available or the activity closes
                        do {
                            // The loop always sleeps at least once, so a connection that appears
                            // after 8 s is noticed after the second sleep, at 12 s. The loop also
                            // ends once the activity is finishing.
                            Thread.sleep(wifiRetryDelayMillis);                             // in ms
                        } while(checkWifiConnection()==0&&!VoiceHelp.this.isFinishing());
                        waitedForWifi=1;
                    }
                }
                catch(InterruptedException e) {
                    // An interruption ends the wait early.
                    e.printStackTrace();
                }
                return null;
            }
        };
        // The thread-pool executor keeps this wait from blocking AsyncTasks, which run one at a
        // time from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            startAdsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void [])null);
        }
        else{
            startAdsAsync.execute((Void [])null);
        }
    }


    public void startAds(){
        Log.d("KAKA", "------------> Native Ad(VoiceHelp) Started in startAdmob()");

        // The statics are filled before loading, so AdRefreshTimer uses the most recent activity.
        adContext=activityContext;
        adActivity=this;
        adLoader=new AdController();
        adLoader.loadNativeAd(adSlot,this,adContext);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        applyLanguage();

        setContentView(R.layout.activity_voice_help);
        // Set before enableWifiAsync, whose background step reads it.
        activityContext = this;

        // Neither branch starts ad loading on a closing activity.
        if(checkWifiConnection() == 0 && !isFinishing()) {
            enableWifiAsync();		// Starts the ads once Wi-Fi is connected
        } else if(!isFinishing()) {
            startAds();
        }
    }



    @Override
    public void onPause() {
        Log.d("KAKA", "-----------> Main: onPause() -------------->");
        super.onPause();
    }


    @Override
    protected void onResume() {


        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d("KAKA", "------------> onDestroy() --> VoiceCmd");
        super.onDestroy();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }


    /** Reloads the native ad when the countdown finishes. */
    public static class AdRefreshTimer extends CountDownTimer {

        public AdRefreshTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Reloads using the statics from the last startAds call.
            if(!adActivity.isFinishing()) {
                Log.d("KAKA", "Dhing: >>>>>>> VoiceHelp onFinish: Native Refresh Timer cancelled>>>>>>>>>>>>>");
                adLoader.loadNativeAd(adSlot,adActivity,adContext);

            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The logged seconds round up, so 4200 ms shows 5.
            Log.d("KAKA", "Dhing: VoiceHelp Native Refresh Timer: " + (millisUntilFinished/1000+1));
            // Cancels and clears whichever timer is held in appState.voiceHelpTimer, so no reload
            // follows.
            if(adActivity.isFinishing()) {
                Log.d("KAKA", ">>>>>>> VoiceHelp Stopped: Native Refresh Timer cancelled>>>>>>>>>>>>>>>>>");
                CountDownTimer refreshTimer = MainActivity.appState.voiceHelpTimer;
                if(refreshTimer!=null) {
                    refreshTimer.cancel();
                    MainActivity.appState.voiceHelpTimer = null;
                }

            }
        }
    }

}
