/*
 * Loads a native ad into a screen's R.id.fl_adplaceholder frame for one of seven screens picked by
 * an int index, and falls back to the banner at R.id.ad when the native load fails. loadNativeAd
 * builds the request with the string from getAdUnitId, which shifts each int by charOffset,
 * reverses the result and Base64-decodes it. On success the listener starts that screen's refresh
 * timer, replaces the ad held for that index, inflates a layout chosen by the theme and fills it
 * through populateNativeAdView. On failure it cancels the timer and loads the banner. Timers, ads
 * and the theme are all held in MainActivity.appState, which the screens share.
 */
package roid.spikesroid.sonyy_wifi_remote;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.UnsupportedEncodingException;

public class AdController {

    /**
     * Lifetime in milliseconds given to each refresh timer started after a successful native load;
     * with the 1000 ms tick used in startCountDownTimer that is 60 ticks.
     */
    int timeoutMillis = 60000;
    /**
     * Subtracted from every entry of an encoded array in decodeIntArray, so entry minus this value
     * is the char code written out.
     */
    int charOffset = 70;


    /**
     * Indexes 1 to 7 each map to a timer class of one screen, ticking every 1000 ms for timeOut
     * ms, and the instance goes into its own appState slot so cancelTimer can find it later. Any
     * other index returns before start, so no timer runs and no slot changes.
     */
    public void startCountDownTimer(int index, int timeOut){

        CountDownTimer ct = null;
        if(index == 1){
            ct = new FancySettings.NativeAdRefreshTimer(timeOut, 1000);
            MainActivity.appState.fancySettingsTimer = (FancySettings.NativeAdRefreshTimer) ct;
        }else if(index == 2){
            ct = new CustomRemote.RefreshTimer(timeOut, 1000);
            MainActivity.appState.customRemoteTimer = (CustomRemote.RefreshTimer) ct;
        }else if(index == 3){
            ct = new FavouriteChannels.AdRefreshTimer(timeOut, 1000);
            MainActivity.appState.favouriteChannelsTimer = (FavouriteChannels.AdRefreshTimer) ct;
        }else if(index == 4){
            ct = new About.AdRefreshTimer(timeOut, 1000);
            MainActivity.appState.aboutTimer = (About.AdRefreshTimer) ct;
        }else if(index == 5){
            ct = new VoiceCmd.NativeRefreshTimer(timeOut, 1000);
            MainActivity.appState.voiceCmdTimer = (VoiceCmd.NativeRefreshTimer) ct;
        }else if(index == 6){
            ct = new VoiceHelp.AdRefreshTimer(timeOut, 1000);
            MainActivity.appState.voiceHelpTimer = (VoiceHelp.AdRefreshTimer) ct;
        }else if(index == 7){
            ct = new ShareMedia.RefreshTimer(timeOut, 1000);
            MainActivity.appState.shareMediaTimer = (ShareMedia.RefreshTimer) ct;
        }else{
            return;
        }

        // ct cannot be null here, because every index outside 1 to 7 already returned in the else
        // branch.
        ct.start();

    }

    /**
     * Safe to call when no timer was started, because of the null checks. The slot is always reset
     * to null for indexes 1 to 7. Any other index does nothing.
     */
    public void cancelTimer(int index){
        if(index == 1){
            if(MainActivity.appState.fancySettingsTimer != null){
                MainActivity.appState.fancySettingsTimer.cancel();
            }
            MainActivity.appState.fancySettingsTimer = null;
        }else if(index == 2){
            if(MainActivity.appState.customRemoteTimer != null){
                MainActivity.appState.customRemoteTimer.cancel();
            }
            MainActivity.appState.customRemoteTimer = null;
        }else if(index == 3){
            if(MainActivity.appState.favouriteChannelsTimer != null){
                MainActivity.appState.favouriteChannelsTimer.cancel();
            }
            MainActivity.appState.favouriteChannelsTimer = null;
        }else if(index == 4){
            if(MainActivity.appState.aboutTimer != null){
                MainActivity.appState.aboutTimer.cancel();
            }
            MainActivity.appState.aboutTimer = null;
        }else if(index == 5){
            if(MainActivity.appState.voiceCmdTimer != null){
                MainActivity.appState.voiceCmdTimer.cancel();
            }
            MainActivity.appState.voiceCmdTimer = null;
        }else if(index == 6){
            if(MainActivity.appState.voiceHelpTimer != null){
                MainActivity.appState.voiceHelpTimer.cancel();
            }
            MainActivity.appState.voiceHelpTimer = null;
        }else if(index == 7){
            if(MainActivity.appState.shareMediaTimer != null){
                MainActivity.appState.shareMediaTimer.cancel();
            }
            MainActivity.appState.shareMediaTimer = null;
        }

    }


    /**
     * Keeps the newest native ad per screen: for index 1 to 7, when the slot already holds an ad,
     * a() is called on that old ad before the new one replaces it. Any other index stores nothing,
     * and a() is not called.
     */
    public void storeNativeAd(int index, NativeAd nativeAd) {


        if(index == 1){
            if (MainActivity.appState.fancySettingsNativeAd != null) {
                MainActivity.appState.fancySettingsNativeAd.a();
            }
            MainActivity.appState.fancySettingsNativeAd = nativeAd;
        }else if(index == 2){
            if (MainActivity.appState.customRemoteNativeAd != null) {
                MainActivity.appState.customRemoteNativeAd.a();
            }
            MainActivity.appState.customRemoteNativeAd = nativeAd;
        }else if(index == 3){
            if (MainActivity.appState.favouriteChannelsNativeAd != null) {
                MainActivity.appState.favouriteChannelsNativeAd.a();
            }
            MainActivity.appState.favouriteChannelsNativeAd = nativeAd;
        }else if(index == 4){
            if (MainActivity.appState.aboutNativeAd != null) {
                MainActivity.appState.aboutNativeAd.a();
            }
            MainActivity.appState.aboutNativeAd = nativeAd;
        }else if(index == 5){
            if (MainActivity.appState.voiceCmdNativeAd != null) {
                MainActivity.appState.voiceCmdNativeAd.a();
            }
            MainActivity.appState.voiceCmdNativeAd = nativeAd;
        }else if(index == 6){
            if (MainActivity.appState.voiceHelpNativeAd != null) {
                MainActivity.appState.voiceHelpNativeAd.a();
            }
            MainActivity.appState.voiceHelpNativeAd = nativeAd;
        }else if(index == 7){
            if (MainActivity.appState.shareMediaNativeAd != null) {
                MainActivity.appState.shareMediaNativeAd.a();
            }
            MainActivity.appState.shareMediaNativeAd = nativeAd;
        }

    }

    /**
     * Looks up R.id.ad in the activity's current layout and returns it, null if that layout has no
     * such view. Only index 7 also records the view in appState.shareMediaBannerAd; the other
     * indexes just get the view back.
     */
    public AdView bindBannerView(int index, Activity activity){

        AdView bannerAd = (AdView) activity.findViewById(R.id.ad);

        if(index == 7){
            MainActivity.appState.shareMediaBannerAd = bannerAd;
        }

        return bannerAd;

    }

    /**
     * Registers the asset views of the inflated layout with adView, then fills them from nativeAd.
     * Only index 1 registers and fills the icon, store and advertiser views, matching the big
     * layout loadNativeAd picks for it, so the small layouts are never asked for those ids.
     * Missing body, call to action, price and rating become INVISIBLE and keep their space, while
     * a missing icon, store or advertiser becomes GONE.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, int index) {

        Log.d("KAKA", "4. >>>>>>>>>>>>>>>> populateNativeAdView >>>>>>>>>>>>>>>> "+index);
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        if(index == 1) {
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        }

        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));

        if(index == 1) {
            adView.setStoreView(adView.findViewById(R.id.ad_store));
        }

        if(index == 1) {
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }

        // Headline and media are set without checks.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.e());
        adView.getMediaView().setMediaContent(nativeAd.g());

        // Optional assets are hidden when missing.
        if (nativeAd.c() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.c());
        }

        if (nativeAd.d() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.d());
        }

        if (nativeAd.h() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.h());
        }

        if (nativeAd.i() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.i().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if(index == 1) {

            if (nativeAd.f() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAd.f().a());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }

        if(index == 1) {
            if (nativeAd.j() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.j());
            }
        }

        if(index == 1) {
            if (nativeAd.b() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.b());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

        // Only logging follows: which message is written depends on a() of the media content's
        // VideoController, and no view changes.
        VideoController vc = nativeAd.g().getVideoController();
        if (vc.a()) {
            Log.d("KAKA", "5. >>>>>>>>>>>>>>>> Video AD Loaded >>>>>>>>>>>>>>>> "+index);
        }else{
            Log.d("KAKA", "5. >>>>>>>>>>>>>>>> NON Video AD Loaded >>>>>>>>>>>>>>>> ");
        }

    }


    /**
     * Requests one native ad for the screen at index. The activity must already show
     * R.id.fl_adplaceholder for the success path and R.id.ad for the failure path, since both
     * listeners capture index and activity. The load is asynchronous: this method returns right
     * after the request is sent, and the result arrives in one of the two listeners.
     */
    public void loadNativeAd(final int index, final Activity activity, final Context context){

        Log.d("KAKA", "1. >>>>>>>>>>>>>>>> nativeAdvanceAds called >>>>>>>>>>>>>>>> "+index);

        String nativeAdvancedId = getAdUnitId(index);

        AdLoader.Builder builder = new AdLoader.Builder(context, nativeAdvancedId);

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {

                // Each successful load starts a fresh 60000 ms timer for this index and stores it
                // in the appState slot, before the view is built.
                startCountDownTimer(index, timeoutMillis);

                Log.d("KAKA", "2. >>>>>>>>>>>>>>>> onNativeAdLoaded: PASSED >>>>>>>>>>>>>>>> "+index);


                Log.d("KAKA", "2. >>>>>>>>>>>>>>>> onNativeAdLoaded: PASSED >>>>>>>>>>>>>>>> "+index);

                // themeSetting must be non-null because equals is called on it. "1" and "2" choose
                // the white layouts and "3" to "5" the black ones. Index 1 gets the big layout and
                // all others the small one. Any other theme value leaves layoutValue at 0.
                int layoutValue = 0;
                if(MainActivity.appState.themeSetting.equals("1") || MainActivity.appState.themeSetting.equals("2")){
                    if(index == 1){
                        layoutValue = R.layout.ad_native_big_white;
                    }else{
                        layoutValue = R.layout.ad_native_small_white;
                    }
                }else if(MainActivity.appState.themeSetting.equals("3") || MainActivity.appState.themeSetting.equals("4") || MainActivity.appState.themeSetting.equals("5")){
                    if(index == 1){
                        layoutValue = R.layout.ad_native_big_black;
                    }else{
                        layoutValue = R.layout.ad_native_small_black;
                    }
                }

                // Runs before the new view is inflated, so the ad already held for this index gets
                // a() called and leaves its slot before the new ad is bound.
                storeNativeAd(index, nativeAd);

                FrameLayout frameLayout =
                        (FrameLayout) activity.findViewById(R.id.fl_adplaceholder);
                // With a null parent the root's layout attributes from the XML are not applied;
                // the frame's default layout params apply once addView attaches it.
                NativeAdView adView = (NativeAdView)
                        activity.getLayoutInflater()
                                .inflate(layoutValue, null);

                populateNativeAdView(nativeAd, adView, index);

                // Clearing first keeps exactly one ad view in the frame when a later load for the
                // same screen replaces the earlier one.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                frameLayout.setVisibility(View.VISIBLE);

            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .b(true)
                .a();

        // The video options reach the loader through this builder and withNativeAdOptions, before
        // the loader is built, so they apply to this request.
        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);

        builder.withNativeAdOptions(adOptionsBuilder.a());


        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Fall back to a banner ad.
                Log.d("KAKA", "2_. >>>>>>>>>>>>>>>> onAdFailedToLoad: FAILED >>>>>>>>>>>>>>>> ");
                // A failed load leaves no refresh timer for this index, including one started by
                // an earlier success on the same screen.
                cancelTimer(index);
                AdView bannerAd = bindBannerView(index, activity);
                loadBannerAd(bannerAd, index);

            }
        });

        // The request is sent only after both the native listener and the failure listener are
        // attached to the builder.
        builder.a().loadAd(new AdRequest.Builder().c());


    }

    /**
     * Picks one of four encoded arrays: index 1 alone, indexes 2 to 4 together, 5 and 6 together,
     * and 7 alone, so screens in a group get the same decoded string. Decoding runs in two steps,
     * first decodeIntArray and then decodeBase64.
     */
    public String getAdUnitId(int index){
        int[] encodedId = null;

        if(index == 1){
            encodedId = new int[]{131,155,138,149,122,173,154,147,192,159,154,149,123,151,192,146,119,151,154,148,121,169,
                    176,147,122,155,192,148,120,169,154,149,120,155,176,148,118,118,175,159,119,136,158,146,189,136,158,159,186,139,
                    120,159};
        }else if(index == 2 || index == 3 || index == 4){
            encodedId = new int[]{131,139,138,148,119,135,138,149,192,135,154,147,123,169,192,146,119,151,154,148,121,169,
                    176,147,122,155,192,148,120,169,154,149,120,155,176,148,118,118,175,159,119,136,158,146,189,136,158,159,186,139,
                    120,159};
        }else if(index == 5 || index == 6){
            encodedId = new int[]{131,173,192,147,119,135,192,148,123,139,154,147,119,147,192,146,119,151,154,148,121,169,
                    176,147,122,155,192,148,120,169,154,149,120,155,176,148,118,118,175,159,119,136,158,146,189,136,158,159,186,139,
                    120,159};
        }else if(index == 7){
            encodedId = new int[]{131,151,192,148,191,147,138,148,189,151,138,149,121,159,192,146,119,151,154,148,121,169,
                    176,147,122,155,192,148,120,169,154,149,120,155,176,148,118,118,175,159,119,136,158,146,189,136,158,159,186,139,
                    120,159};
        }

        // The decoded array is Base64 text.
        String nativeAdvancedId = decodeBase64(decodeIntArray(encodedId));

        Log.d("KAKA", "%%%%%%%%%%%%%%%%%%%%%%%%%% "+index+", InterIdStr:- "+nativeAdvancedId);
        return nativeAdvancedId;
    }


    // Subtracts the offset from each value, then reverses the characters.
    public String decodeIntArray(int[] encodedArr){

        int encodedLength = encodedArr.length;
        final StringBuffer sb = new StringBuffer();
        sb.setLength(encodedLength);
        for (int i = 0; i < encodedLength; i++) {
            char x = (char) (encodedArr[i] - charOffset);
            sb.setCharAt(i, x);
        }
        StringBuffer revStringBuffer = new StringBuffer();
        revStringBuffer.setLength(encodedLength);
        // j walks back from the last index while i walks forward, so after n steps every char has
        // moved to its mirrored position.
        int j = encodedLength-1;
        for(int i=0; i<encodedLength; i++){
            revStringBuffer.setCharAt(i, sb.charAt(j));
            j--;
        }
        return revStringBuffer.toString();
    }

    /**
     * Base64.decode with DEFAULT flags turns the text into bytes, which are then read as UTF-8.
     * The catch could leave text null only if UTF-8 were unsupported, and every Java platform must
     * support it.
     */
    public String decodeBase64(String encoded){

        byte[] data = Base64.decode(encoded, Base64.DEFAULT);
        String text = null;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }


    /**
     * Used as the fallback after a native failure: the banner request starts first, then the
     * listener is attached. The view is set to VISIBLE only inside the m() override, which then
     * calls the superclass, so a banner that never reaches m() keeps whatever visibility its
     * layout gives it.
     */
    public void loadBannerAd(final AdView adView, final int index){

        Log.d("KAKA", "++++++++++++ initializeBannerAd ++++++++++++++>> "+index);
        // Load a new advertisement
        adView.loadAd(new AdRequest.Builder().c());

        adView.setAdListener(new AdListener() {
            @Override
            public void m() {
                Log.d("KAKA", "++++++++++++ Banner loaded ++++++++++++++>> "+index);
                adView.setVisibility(View.VISIBLE);
                super.m();
            }
        });

    }

}
