/*
 * Starts a scan when its view is clicked. It resets foundDeviceCount and sets connectionType,
 * writing both before the task starts because IpScanTask reads them. It then launches an
 * IpScanTask with itself as the source of activity and scanType, and closes the owning dialog.
 */
package roid.spikesroid.sonyy_wifi_remote;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

class  ScanClickListener implements  View.OnClickListener{
    final MainActivity mainActivity;
    final int scanType;
    final Dialog dialog;
    ScanClickListener(MainActivity mainActivity,int scanType,Dialog dialog) {
        this.mainActivity=mainActivity;
        this.scanType=scanType;
        this.dialog=dialog;
    }
    public void onClick(View v) {
        mainActivity.foundDeviceCount=0;
        mainActivity.connectionType=mainActivity.networkHelper.getWifiOrMobileState();
        if(mainActivity.connectionType==0) {
            // A 0 from the Wi-Fi/mobile check is retried with the active-connection check.
            mainActivity.connectionType=mainActivity.networkHelper.getActiveConnectionType();
        }
        // Scan off the UI thread
        IpScanTask task=new IpScanTask(this);
        // From Honeycomb on, execute runs tasks one at a time, so the thread-pool executor keeps
        // this scan from waiting behind other AsyncTasks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        } else {
            task.execute((Void[])null);
        }
        dialog.dismiss();
    }
}
