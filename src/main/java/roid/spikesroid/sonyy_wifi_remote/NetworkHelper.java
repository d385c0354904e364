package roid.spikesroid.sonyy_wifi_remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    private Context context;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 for no connection, 1 for mobile and 2 for Wi-Fi. Mobile is checked first, so when
     * both are connected it reports 1. getNetworkInfo returns null for a type the device lacks:
     * without a mobile radio the Wi-Fi check still runs. Without Wi-Fi the NullPointerException
     * is caught, and 0 is returned.
     */
    public int getWifiOrMobileState() {

        int stateType = 0;

        try{
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr == null || conMgr.getActiveNetworkInfo() == null) {
                // no connection
            } else {
                if(conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED){
                    //mobile data connection
                    stateType = 1;
                }
                else if(conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED){
                    //wifi connection
                    stateType = 2;
                }
            }
        }catch(NullPointerException e){

        }
        return stateType;
    }

    /**
     * Only the active network counts, and it must be connected. Any type other than mobile or
     * Wi-Fi, or a connecting state, returns 0.
     */
    public int getActiveConnectionType() {

        int stateType = 0;
        try{
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr == null) {
                // no information.
            } else {
                NetworkInfo nInfo = conMgr.getActiveNetworkInfo();
                if(nInfo != null){
                    int networkType = nInfo.getType();
                    String stringType = nInfo.getTypeName();
                    boolean isConnected = nInfo.isConnected();
                    if(networkType == ConnectivityManager.TYPE_MOBILE && isConnected){
                        //connected with mobile network
                        stateType = 1;
                    }
                    else if(networkType == ConnectivityManager.TYPE_WIFI && isConnected){
                        //connected with wifi network
                        stateType = 2;
                    }
                }
            }

        }catch(NullPointerException e){

        }
        return stateType;
    }
}
