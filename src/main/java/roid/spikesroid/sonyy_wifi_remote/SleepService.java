/*
 * Runs the sleep-timer countdown as a service. onStartCommand takes minutes from the "timerVal"
 * extra, or otherwise resumes from two saved preference values, and then starts a one-second
 * SleepCountDownTimer. Each tick copies the remaining time into
 * MainActivity.appState.remainingMillis, broadcasts whole minutes and saves the time every ten
 * seconds. onFinish marks the timer off, broadcasts "finished", sends the timer command and stops
 * the service. prefsEditor is created in onStartCommand and then used by the timer callbacks, and
 * bound clients reach the service through LocalBinder.
 */
package roid.spikesroid.sonyy_wifi_remote;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class SleepService extends Service {

    Context appContext;

    /**
     * One intent is reused for every broadcast; each send overwrites its "countdown" extra.
     */
    Intent countdownIntent = new Intent("roid.spikesroid.roid.spikesroid.roid.spikesroid.roid.spikesroid.roid.spikesroid.roid.spikesroid.roid.spikesroid.roid.spikesroid.sonyy_wifi_remote.countdown_br");

    CountDownTimer countDownTimer = null;

    long defaultTimerMillis = 30000;		// Used when no saved timer value exists

    long lastTimerValue = 0;
    int remainingMinutes = 0;

    long timerDurationMillis = 0;

    /**
     * Serves both as the save period in onTick and as the amount taken off an interval-saved value
     * when resuming.
     */
    long saveIntervalSeconds = 10;

    long savedAppDestroyMillis;
    long savedIntervalMillis;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    IBinder binder = new LocalBinder();


    public SleepService() {
    }

    /**
     * Binder that hands this service to bound clients.
     */
    public class LocalBinder extends Binder {
        SleepService getService() {
            return SleepService.this;
        }
    }



    /**
     * Rounds up to whole minutes: 90500 ms gives 90 s, 1 minute and 30 s left over, so 2 is
     * broadcast, while 120000 ms gives exactly 2. The sub-second part is dropped first, so 60400
     * ms gives 1.
     */
    public void broadcastCountdown() {
        // Remaining time in whole minutes, rounded up
        int tempSeconds = (int)(MainActivity.appState.remainingMillis/1000);
        int tempMinutes;
        int leftoverSeconds = tempSeconds%60;
        tempMinutes = tempSeconds/60;
        if(leftoverSeconds!=0)
            tempMinutes++;
        remainingMinutes = tempMinutes;
        countdownIntent.putExtra("countdown", ""+tempMinutes);

        sendBroadcast(countdownIntent);
    }




    /**
     * Zeroing the interval value before stopping means a later start without "timerVal" no longer
     * resumes from it. prefs comes from appContext, which is set in onCreate.
     */
    public void stopTimer() {
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefsEditor = prefs.edit();
        prefsEditor.putString("timerValueSavedOnInterval", "0");
        prefsEditor.commit();

        if(countDownTimer!=null)
            countDownTimer.cancel();

        stopForeground(true);
        stopSelf();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String startSleepTimerStr = null;
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefsEditor = prefs.edit();

        try {
            // Any failure here, whether a null intent, no extras, or a missing or non-numeric
            // value, sends control to the resume branch. The minutes are multiplied in int
            // arithmetic, so results are exact only up to 35791 minutes.
            startSleepTimerStr = intent.getExtras().getString("timerVal");
            // Minutes to milliseconds
            timerDurationMillis = Integer.parseInt(startSleepTimerStr) * 1000 * 60;
        }
        catch (Exception e) {			// No usable value in the intent: resume from the saved values
            // Both saved values are rounded to whole seconds, so 45600 ms becomes 46000 ms; a
            // missing key yields defaultTimerMillis.
            savedAppDestroyMillis = ((Math.round(Long.parseLong(prefs.getString("timerValueSavedOnAppDestroy", ""+defaultTimerMillis))/(float)1000))*1000);
            savedIntervalMillis = ((Math.round(Long.parseLong(prefs.getString("timerValueSavedOnInterval", ""+defaultTimerMillis))/(float)1000))*1000);
            // With the destroy value at 300000: an interval value of 310000 uses 300000, and
            // 290000 gives 280000, one save period back. An interval value of 0, as written by
            // stopTimer and onFinish, uses 300000.
            if (savedIntervalMillis!=0 && savedIntervalMillis >= savedAppDestroyMillis){
                timerDurationMillis = savedAppDestroyMillis;
            }
            else{
                if(savedIntervalMillis!=0){
                    timerDurationMillis = savedIntervalMillis - (saveIntervalSeconds * 1000);
                }
                else{
                    timerDurationMillis = savedAppDestroyMillis;
                }
            }
        }

        // broadcastCountdown has the time left before the first tick too
        MainActivity.appState.remainingMillis = timerDurationMillis;
        // A new start replaces a running countdown
        if(countDownTimer!=null)
            countDownTimer.cancel();
        // The one-second interval drives onTick, and the timer's callbacks rely on the prefsEditor
        // assigned above.
        countDownTimer = new SleepCountDownTimer(timerDurationMillis, 1000);
        countDownTimer.start();

        return super.onStartCommand(intent, flags, startId);
    }



    public class SleepCountDownTimer extends CountDownTimer {
        public SleepCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onFinish() {
            prefsEditor.putString("timerOnOffStatusPref", Integer.toString(0));     // 0: OFF

            // Zeroing the interval value makes the next resume use the destroy-saved value.
            prefsEditor.putString("timerValueSavedOnInterval", "0");

            prefsEditor.commit();

            MainActivity localMainActivity = new MainActivity();

            countdownIntent.putExtra("countdown", "finished");
            sendBroadcast(countdownIntent);

            localMainActivity.sendTimerCommand(lastTimerValue + "", 1, appContext);

            stopForeground(true);
            stopSelf();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long secondsUntilFinished;

            // Updated on every tick, so broadcastCountdown and other readers of appState see the
            // current remaining time.
            MainActivity.appState.remainingMillis = millisUntilFinished;

            secondsUntilFinished = millisUntilFinished / 1000;
            // Broadcast the remaining minutes once per minute
            if (((int)secondsUntilFinished)%60 == 0) {
                // For example, 180400 ms gives 180 s, so "3" is broadcast; a tick under one second
                // gives 0 and broadcasts "0".
                remainingMinutes =  ((int)secondsUntilFinished)/60;
                countdownIntent.putExtra("countdown", ""+ remainingMinutes);
                sendBroadcast(countdownIntent);
            }

            // Persist the remaining time every saveIntervalSeconds seconds
            if (secondsUntilFinished % saveIntervalSeconds == 0) {
                // For example, 180400 ms passes because 180 is a multiple of 10. The raw
                // milliseconds are stored, and onStartCommand rounds them to whole seconds on
                // resume.
                prefsEditor.putString("timerValueSavedOnInterval", millisUntilFinished + "");
                prefsEditor.commit();
            }
        }
    }
}
