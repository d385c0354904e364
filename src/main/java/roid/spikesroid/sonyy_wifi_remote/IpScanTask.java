/*
 * Runs a device scan in the background and reports the result in dialogs. onPreExecute shows an
 * indeterminate progress dialog stored on MainActivity. doInBackground then does one of two
 * things: for scanType 2 it probes port 80 on hosts 0 to 254 under the first three octets of the
 * local address, and for scanType 1 it runs MainActivity.discoverDevices once. onPostExecute
 * dismisses the dialog and chooses a result dialog from connectionType and foundDeviceCount. All
 * state passes through MainActivity fields: ScanClickListener sets the count and connectionType
 * before execute, the background step adds to foundDevices and the count, and the UI step reads
 * them back.
 */
package roid.spikesroid.sonyy_wifi_remote;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

class  IpScanTask extends AsyncTask<Void, Void, Void> {
    /**
     * Supplies the MainActivity instance and the requested scanType; both fields are final and
     * only read here.
     */
    final ScanClickListener listener;
    IpScanTask(ScanClickListener listener) {
        this.listener=listener;
    }
    @Override
    protected void onPreExecute() {
        // The dialog is kept in a MainActivity field rather than a local, so that onPostExecute
        // can find it later and dismiss it.
        listener.mainActivity.progressDialog=new ProgressDialog(listener.mainActivity,3);
        listener.mainActivity.progressDialog.setTitle(listener.mainActivity.scanTitle);
        listener.mainActivity.progressDialog.setMessage(listener.mainActivity.scanMessage);
        listener.mainActivity.progressDialog.setCancelable(true);
        listener.mainActivity.progressDialog.setIndeterminate(true);
        listener.mainActivity.progressDialog.show();
    }
    @Override
    protected void onPostExecute(Void result) {
        // Every result dialog sits inside this check, so nothing is reported if the progress
        // dialog field is already null.
        if(listener.mainActivity.progressDialog!=null) {
            try {
                listener.mainActivity.progressDialog.dismiss();
                // The field is cleared only when dismiss succeeds; if dismiss throws, it keeps the
                // old dialog.
                listener.mainActivity.progressDialog = null;
            }
            catch(Exception e) {
                // The dialog may no longer be attached to a window
            }
            // No result dialog is shown over an activity that is closing.
            if(listener.mainActivity.isFinishing())
            {
                return;
            }
            if (listener.mainActivity.connectionType == 0) {
                listener.mainActivity.showResultDialog(MainActivity.appContext, listener.mainActivity.resultTitle, listener.mainActivity.noNetworkMessage, 0);
            } else if (listener.mainActivity.connectionType == 1) {
                listener.mainActivity.showResultDialog(MainActivity.appContext, listener.mainActivity.resultTitle, listener.mainActivity.otherNetworkMessage, 0);
            } else if (listener.mainActivity.connectionType == 2 && listener.mainActivity.foundDeviceCount == 0) {
                // Nothing found: suggest switching to another mode
                if(MainActivity.appState.irMode==1) {
                    // With irMode 1 the message appends both the alternative hint and the two
                    // IR-mode lines, and the same IR-mode lines also appear as a toast.
                    listener.mainActivity.showResultDialog(MainActivity.appContext, listener.mainActivity.resultTitle,listener.mainActivity.notFoundMessage+"\n\n\n\""+listener.mainActivity.alternativeHint+"\"\nOR\n\""
                                    +listener.mainActivity.getResources().getString(R.string.tryIRmode1)+"\n"+listener.mainActivity.getResources().getString(R.string.tryIRmode2)+"\"\n"	,1);
                    Toast.makeText(MainActivity.appContext, listener.mainActivity.getResources().getString(R.string.tryIRmode1)+"\n"+listener.mainActivity.getResources().getString(R.string.tryIRmode2), Toast.LENGTH_SHORT).show();
                }
                else {
                    // Otherwise only the alternative hint is appended, and the toast suggests the
                    // other mode.
                    listener.mainActivity.showResultDialog(MainActivity.appContext, listener.mainActivity.resultTitle,listener.mainActivity.notFoundMessage+"\n\nOR\n\""+listener.mainActivity.alternativeHint+"\"\n\n"	,1);
                    Toast.makeText(MainActivity.appContext, listener.mainActivity.getResources().getString(R.string.tryOthermode), Toast.LENGTH_SHORT).show();
                }
            } else if (listener.mainActivity.connectionType == 2 && listener.mainActivity.foundDeviceCount != 0) {
                listener.mainActivity.showDeviceList(0, 1);
            }
        }
    }
    @Override
    protected Void doInBackground(Void... params) {
        try {
            int probeTimeoutMs;
            // Copied into a local so that access-point mode can force the sweep without touching
            // the listener's final field.
            int scanType=listener.scanType;
            String ip=null;
            Thread.sleep(1);
            if(listener.mainActivity.isAccessPointMode())	{
                // Access-point mode uses a fixed address and timeout and forces connectionType 2, so
                // the full sweep always runs.
                ip="192.168.1.100";
                probeTimeoutMs=300;
                listener.mainActivity.connectionType=2;
                scanType=2;
            }
            else {
                // May be null; the null case is only handled inside the connectionType 2 branch
                // below.
                ip=listener.mainActivity.getLocalIpAddress();
                // The probes run one after another, so if every probe runs to its timeout a sweep
                // takes about 255 × 110 ms ≈ 28 s here, against about 76 s with the 300 ms
                // access-point value.
                probeTimeoutMs=110;
            }
            // One editor serves both scan branches. Each branch commits its flag before scanning,
            // so the flag is stored even when nothing is found.
            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(listener.mainActivity).edit();
            if(listener.mainActivity.connectionType==2) {
                // The fallback literal already ends after its third octet, so the truncation below
                // leaves it whole.
                if(ip==null) {
                    ip="127.0.0.";
                }
                // Cut the address down to its first three octets, keeping the trailing dot
                int dotIndex=0;            //positions
                dotIndex = dotIndex+ip.indexOf(".");
                dotIndex = dotIndex+ip.substring(dotIndex+1, ip.length()).indexOf(".");
                // Worked on "aa.b.ccc.d": the first dot is at 2, so dotIndex is 2. In "b.ccc.d"
                // the dot is at 1, so dotIndex becomes 3, one before the second dot. In "ccc.d",
                // taken from index 5, the dot is at 3, so the end is 3+3+3 = 9 and the result is
                // "aa.b.ccc.", with its trailing dot.
                ip = ip.substring(0,dotIndex+1+1+1+ip.substring(dotIndex+1+1, ip.length()).indexOf("."));
                if(scanType==2) {
                    prefsEditor.putString("autoDisTried2", "1");
                    prefsEditor.commit();
                    // The bound is inclusive, giving 255 sequential probes with the last octet
                    // appended to the prefix.
                    for (int i=0; i<=254; i++)
                    {
                        String hostIp=ip+i;
                        System.out.println("IP: " + hostIp);
                        // Only a return of 1 counts as a hit. Each entry is deviceLabelPrefix,
                        // then the address, then a closing parenthesis.
                        if(listener.mainActivity.probeHost(hostIp,80,probeTimeoutMs)==1)
                        {
                            listener.mainActivity.foundDevices.add(listener.mainActivity.deviceLabelPrefix+hostIp+")");
                            listener.mainActivity.foundDeviceCount++;
                            listener.mainActivity.vibrator.vibrate(700);
                            // The notification starts with the running count, so the third hit
                            // reads "3 " followed by the same label.
                            listener.mainActivity.notifyDeviceFound(listener.mainActivity.foundDeviceCount+" "+listener.mainActivity.deviceLabelPrefix+hostIp+")",listener.mainActivity);
                        }
                    }
                }
                else if(scanType==1) {
                    prefsEditor.putString("autoDisTried1","1");
                    prefsEditor.commit();
                    // The instance and static discovery counters are reset before each call, so
                    // discoveryFound reflects only this run.
                    listener.mainActivity.discoveryResult=null;
                    listener.mainActivity.discoveryState=0;
                    MainActivity.discoveryAttempt=0;
                    MainActivity.discoveryFound=0;
                    listener.mainActivity.discoverDevices();
                    // discoverDevices runs on this background thread. A nonzero discoveryFound
                    // afterwards means discoveredIp and deviceName hold the found device.
                    if(MainActivity.discoveryFound!=0)
                    {
                        listener.mainActivity.foundDevices.add(listener.mainActivity.deviceLabelPrefix+listener.mainActivity.discoveredIp+")\n\t\t"+listener.mainActivity.deviceName);
                        listener.mainActivity.foundDeviceCount++;
                        listener.mainActivity.vibrator.vibrate(700);
                        listener.mainActivity.notifyDeviceFound(listener.mainActivity.foundDeviceCount+" "+listener.mainActivity.deviceLabelPrefix+listener.mainActivity.discoveredIp+")",listener.mainActivity);
                        // The discovered name is committed to preferences so it outlasts this
                        // scan.
                        prefsEditor.putString("deviceName", listener.mainActivity.deviceName);
                        prefsEditor.commit();
                    }
                }
            }
            else if(listener.mainActivity.connectionType==1) {
                // For connection types 0 and 1 no scan runs and the count stays at its reset value
                // of 0, so the check below replaces this message with notFoundMessage.
                listener.mainActivity.statusMessages[0]=listener.mainActivity.otherNetworkMessage;
            }
            else if(listener.mainActivity.connectionType==0)	{
                listener.mainActivity.statusMessages[0]=listener.mainActivity.noNetworkStatusMessage;
            }
            if(listener.mainActivity.foundDeviceCount>0) {
                ;
            }
            else if(listener.mainActivity.foundDeviceCount==0) {
                listener.mainActivity.statusMessages[0]=listener.mainActivity.notFoundMessage;
            }
        }
        catch(InterruptedException e) {
            // An interruption skips the rest of the scan, and the method returns null.
            e.printStackTrace();
        }
        return null;
    }
}
