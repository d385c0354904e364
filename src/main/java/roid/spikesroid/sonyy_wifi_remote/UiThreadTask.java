/*
 * Brings MainActivity.continueOnUiThread back to the UI thread. doInBackground only posts a
 * UiThreadRunnable to the activity and returns, so the work runs in that posted call rather than
 * on the background thread.
 */
package roid.spikesroid.sonyy_wifi_remote;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

class UiThreadTask extends AsyncTask<Void, Void, Void> {
    final MainActivity mainActivity;
    final Activity activity;
    final Context context;
    UiThreadTask(MainActivity mainActivity,Activity activity, Context context) {
        this.mainActivity=mainActivity;
        this.activity=activity;
        this.context=context;
    }
    @Override
    protected void onPreExecute() {
    }
    @Override
    protected void onPostExecute(Void result) {
        if(activity.isFinishing())
        {
            return;
        }
    }
    @Override
    protected Void doInBackground(Void... params) {
        activity.runOnUiThread(new UiThreadRunnable(this));
        return null;
    }
}
