/*
 * Shows a screen of favourite-channel buttons and sends remote-control commands for them. The
 * channel list is kept as text in default SharedPreferences under "favRemoteData" and loaded into
 * favData. refreshButtons parses that text into the parallel arrays channelNames, channelNumbers
 * and channelFlags, then add_buttons lays the buttons out three to a row with ids 1000 plus their
 * index. Tapping a channel sends its number one digit at a time through sendChannelDigits, and a
 * long press opens a dialog that edits or deletes it. Each edit rewrites favData, saves it and
 * rebuilds the buttons. onCreate must fill the static fields (window, footerLayout, the messages
 * and the ad references) before setFullScreen, the dialogs or AdRefreshTimer read them.
 */
package roid.spikesroid.sonyy_wifi_remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

/**
 * Activity for the favourite-channel screen. Its static fields are shared by every instance and
 * hold whatever the most recent onCreate or startAds stored, so a second instance overwrites the
 * first one's window, footer and ad references.
 */
public class FavouriteChannels extends Activity {
    ImageButton featureButton;
    ImageButton textButton;
    ImageButton medButton;
    ImageButton speakButton;
    ImageButton misButton;
    ImageButton setButton;
    Button            saveButton;
    /**
     * Set from resources in onCreate and shown after the name of a deleted channel, as in "<name>
     * <deletedMsg>".
     */
    static String deletedMsg;
    Button            cancelButton;
    /**
     * Shown by the dialog's save handler when the name or the number field is empty. In that case
     * nothing is saved and the dialog stays open.
     */
    static String blankFieldsMsg;
    /**
     * Shown when an edit leaves both the name and the number unchanged. The dialog is then
     * dismissed without writing anything.
     */
    static String noChangeMsg;
    /**
     * Assigned in onCreate and used by setFullScreen to re-lay the footer, so setFullScreen must
     * not run before onCreate has set it.
     */
    static RelativeLayout footerLayout;
    static String         favGuideMsg;
    Animation               enterAnim;
    Animation               exitAnim;
    /**
     * Cursor into channelNames while add_buttons creates buttons. Each new button takes
     * channelNames[index++], so refreshButtons resets it to 0 before every rebuild.
     */
    int index = 0;
    /**
     * commandDelay is the pause in milliseconds between repeats in SendCommandTask, and the volume
     * long click sets it to 90. firstRunFlag is set to 1 in onCreate so that the first onResume
     * skips the full-screen change.
     */
    int commandDelay=0,firstRunFlag=0;
    /**
     * 1 while a volume button is held and 0 otherwise. The UI thread writes it (the long click
     * sets it to 1, touch-up or cancel sets it to 0) and the SendCommandTask loop reads it on a
     * background thread to decide whether to keep sending.
     */
    int sendMode = 0;
    /**
     * Value passed as the first argument of every loadNativeAd call in this class, both from
     * startAds and from AdRefreshTimer.
     */
    static int adType=3;
    /**
     * These four statics are filled in onCreate and startAds so that the static AdRefreshTimer,
     * which has no reference to an activity, can reach the window, the context, the loader and the
     * current activity.
     */
    static Context appContext;
    static Window window;
    static AdController adLoader;
    static Activity currentActivity;

    ImageView logo;

    /**
     * 1 while a channel's digits are being sent. buttonClick ignores further channel taps until
     * sendChannelDigits finishes the sequence and sets it back to 0.
     */
    int busy = 0;
    /**
     * Position of the next digit of digitString to send. sendChannelDigits advances it and resets
     * it to 0 after the closing command.
     */
    int digitIndex = 0;
    String digitString;
    /**
     * mainRemote is created with new rather than by the system and is used only to call
     * sendCommand. vib is fetched in onCreate and vibrates 80 ms on clicks unless the vibrator
     * setting is "2".
     */
    MainActivity mainRemote;Vibrator vib;

    /**
     * The name and number loaded into the dialog in edit mode. Save compares against them to
     * detect an unchanged entry, and deleteChannel puts editingName into its toast.
     */
    String editingName;
    int editingNumber;

   /**
    * Static, so it works on the static window captured in onCreate rather than on the caller's own
    * window. The two flags are always moved in opposite directions, so after a call exactly one of
    * FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN is set.
    */
   public static void setFullScreen(boolean on) {
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // apply change
       footerLayout.requestLayout();
    }

    /**
     * Maps a small selector to an animation resource. Values 0 to 7 and 11 to 14 each have a case.
     * Any other value, such as 8, returns null. Callers in this class pass 3, the logo animation.
     */
    private Animation getAnimation(int value){
        Animation animation = null;
        switch (value){
            case 0:
                animation = new AnimationUtils().loadAnimation(this, R.anim.shake); break;/**< ** < Shake Animation */
            case 1:
                animation = new AnimationUtils().loadAnimation(this, R.anim.fade); break; /**< ** < Fade Animation */
            case 2:
                animation = new AnimationUtils().loadAnimation(this, R.anim.slide_left); break; /**< ** < Slide Animation */
            case 3:
                animation = new AnimationUtils().loadAnimation(this, R.anim.wave_scale); break; /**< ** < To Animate Logo */
            case 4:
                animation = new AnimationUtils().loadAnimation(this, R.anim.hold); break;/**< ** < Hold Animation */
            case 5:
                animation = new AnimationUtils().loadAnimation(this, R.anim.zoom_enter); break;/**< ** < Zoom Enter Animation */
            case 6:
                animation = new AnimationUtils().loadAnimation(this, R.anim.slide_right); break;/**< ** < Slide_Right Animation */
            case 7:
                animation = new AnimationUtils().loadAnimation(this, R.anim.bounce1); break;/**< ** < Bounce Enter Animation */
            case 11:
                animation = new AnimationUtils().loadAnimation(this, R.anim.bounce11); break;
            case 12:
                animation = new AnimationUtils().loadAnimation(this, R.anim.bounce12); break;
            case 13:
                animation = new AnimationUtils().loadAnimation(this, R.anim.bounce13); break;
            case 14:
                animation = new AnimationUtils().loadAnimation(this, R.anim.fade_in); break;/**< ** < Fade Animation */
        }
        return animation;
    }

    // Dialog Code
    // mode 1 adds a channel, mode 2 edits or deletes the channel of button id
    public  void showChannelDialog(final int mode,final int id) {
        // Builds the add/edit dialog. In mode 2, id is a channel button id, and since
        // refreshButtons passes code 5 for every channel, button 1000+i shows channelNames[i].
        // That is why id-1000 indexes the arrays here and in the save handler. In mode 1, id is
        // unused and the caller passes 0.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remote_input);
        final EditText fname = (EditText) dialog.findViewById(R.id.fname);
        final EditText lname = (EditText) dialog.findViewById(R.id.lname);
        final TextView title = (TextView)dialog.findViewById(R.id.add_fav_ch_title);
        final Button save = (Button) dialog.findViewById(R.id.savebtn);
        final Button cancel = (Button) dialog.findViewById(R.id.canbtn);
        dialog.setTitle(addChannelMsg);
        title.setText(addChannelMsg);
        // Edit mode turns the cancel button into a delete button and pre-fills both fields from
        // the arrays. The loaded values are kept so that save can tell whether anything changed.
        if(mode==2) {
            dialog.setTitle(editChannelMsg);
            title.setText(editChannelMsg);
            cancel.setText(deleteButtonText.toUpperCase());
            save.setText(getResources().getString(R.string.mySaveMsg).toUpperCase());
            String name = channelNames[id-1000];
            int ch_num = channelNumbers[id-1000];
            editingName = name;
            editingNumber = ch_num;
            fname.setText(name);
            try {
                lname.setText(Integer.toString(ch_num));
            }catch(Exception e){
                lname.setText(Integer.toString(100));
            }
        }
        else{
            // Add mode clears the remembered values. The no-change check also requires mode != 1,
            // so an add is never treated as unchanged.
            editingName = "";
            editingNumber = 0;
            cancel.setText(getResources().getString(R.string.cancel1).toUpperCase());
        }
        //for creating a wide dialog box
        Display display = ((WindowManager) context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Widens the dialog to the display width minus 14 pixels. On a 1080-pixel-wide display
        // that gives 1066.
        lp.width = display.getWidth()-14;
        dialog.getWindow().setAttributes(lp);
        // Applies the global themeSetting colors to the input fields after the layout is set,
        // because it looks the views up inside the dialog.
        styleInputDialog(dialog);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = fname.getText().toString();
                String ch_num = lname.getText().toString();
                // Empty fields are rejected before the number text is parsed. The toast is shown
                // but the dialog remains open for correction.
                if (name.length()==0||ch_num.length()==0){
                    Toast.makeText(getApplicationContext(),blankFieldsMsg, Toast.LENGTH_SHORT).show();
                }
                else if ((name.equals(editingName))&& (editingNumber==Integer.valueOf(ch_num))&& mode!= 1){
                    Toast.makeText(getApplicationContext(),noChangeMsg, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
                else {
                    if(mode==1){
                        String msg;
                        // channelCount counts the channels currently parsed, and is 0 when none
                        // are loaded.
                        int channelCount = (channelNumbers!=null)?channelNumbers.length:0;
                        if(channelCount<50){//50 is the max number of channel buttons
                            msg = name+" "+addedMsg;
                            // favData ends with '#', so the last character is cut, the new entry
                            // is appended with flag 8 and '#' is put back. For example, "A:5:8:;#"
                            // plus B and 7 becomes "A:5:8:;B:7:8:;#".
                            favData = favData.substring(0,(favData.length() -1 ));
                            favData = favData+name+":"+ch_num+":"+8+":;"+"#";
                            //calling function to write data to shared Preference
                            saveFavourites();}
                        else{
                            msg = maxLimitMsg;//this is a button overload message
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        // Rebuilds the buttons from favData in both branches. When the limit is
                        // hit, favData is unchanged and the same buttons are rebuilt.
                        refreshButtons();
                    }
                    if(mode==2){
                        // Edit mode overwrites the slot in place. A number that does not parse is
                        // stored as 5000, and the flag is always reset to 8.
                        channelNames[id-1000] = name;
                        try {
                            channelNumbers[id - 1000] = Integer.valueOf(ch_num);
                        }catch(Exception e){
                            channelNumbers[id - 1000] = Integer.valueOf("5000");
                        }
                        channelFlags[id - 1000] = 8;
                        String new_data = "";
                        // favData is regenerated from the arrays as one '#'-terminated entry of
                        // "name:number:flag:;" items. For example, two channels give
                        // "A:5:8:;B:7:8:;#".
                        for (int i = 0; i < channelNames.length; i++) {
                            new_data += channelNames[i] + ":" + channelNumbers[i] + ":" + channelFlags[i] + ":;";
                        }
                        new_data += "#";
                        favData = new_data;
                        // Saving happens before refreshButtons so that the stored text and the
                        // rebuilt buttons come from the same favData.
                        saveFavourites();//calling function to write data to shared Preference
                        Toast.makeText(context, channelEditedMsg, Toast.LENGTH_SHORT).show();
                        refreshButtons();
                    }
                    dialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode this button reads as delete and removes the channel. In add mode it
                // only closes the dialog.
                if(mode==2){
                    deleteChannel(id);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sets the density-scaled spacing that add_buttons uses, so it has to run before the first
     * refreshButtons. With density 2.0 the values are padding 34, rowMargin 16, rowGap 14 and
     * topMargin 4 pixels. themeIndex 0 is the light set and 1 the dark set. Any other value
     * changes no colors and leaves color at 0.
     */
    public void applyTheme(int themeIndex){
        int color=0;
        float scale = getResources().getDisplayMetrics().density;
        buttonPadding = (int) (17*scale);
        rowMargin = (int) (8*scale);
        rowGap = (int) (7*scale);
        topMargin = (int) (2 * scale);
        View view_1 = findViewById(R.id.view1);
        View view_2 = findViewById(R.id.view2);
        RelativeLayout RemFoot = (RelativeLayout)findViewById(R.id.tableFooter);
        TableRow RemHead = (TableRow) findViewById(R.id.tableRow2224);
        LinearLayout Remname = (LinearLayout) findViewById(R.id.favRem);
        ImageButton fav_rem_vol_up = (ImageButton) findViewById(R.id.textButtonSU);
        ImageButton fav_rem_vol_dwn = (ImageButton)findViewById(R.id.MedButtonSU);
        ImageButton fav_rem_vol_mute = (ImageButton)findViewById(R.id.btnSpeak2U);
        ImageButton fav_rem_add = (ImageButton) findViewById(R.id.MisButtonSU);
        ImageButton fav_rem_info = (ImageButton) findViewById(R.id.SetButtonSU);
        ImageButton fav_rem_feat = (ImageButton)findViewById(R.id.featureDisplay);
        TextView  fav_rem_desc = (TextView)findViewById(R.id.MedButtonSS);
        ImageButton  fav_rem_noti_bar = (ImageButton) findViewById(R.id.textButtonSS);

        if(themeIndex==0){
            color = Color.parseColor("#008577");//statusbar color
            Remname.setBackgroundColor(Color.parseColor("#EBF1F5"));
            RemFoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
            RemHead.setBackgroundColor(Color.parseColor("#EBF1F5"));
            fav_rem_vol_up.setImageResource(R.drawable.fav_vol_plus_final_white);
            fav_rem_vol_dwn.setImageResource(R.drawable.fav_vol_minus_final_white);
            fav_rem_vol_mute.setImageResource(R.drawable.fav_vol_mute_final_white);
            fav_rem_add.setImageResource(R.drawable.plus_icon_white);
            fav_rem_info.setImageResource(R.drawable.info_blue_white);
            fav_rem_feat.setImageResource(R.drawable.info1_white);
            fav_rem_desc.setTextColor(Color.parseColor("#7D7D7D"));
            fav_rem_noti_bar.setImageResource(R.drawable.noti_grey);
            view_1.setBackgroundColor(Color.parseColor("#D0D0D0"));
            view_2.setBackgroundColor(Color.parseColor("#D0D0D0"));
        }
        else if(themeIndex==1){
            color = Color.parseColor("#1C1C1C");//statusbar color
            Remname.setBackgroundColor(Color.parseColor("#1C1C1C"));
            RemFoot.setBackgroundColor(Color.parseColor("#1C1C1C"));
            RemHead.setBackgroundColor(Color.parseColor("#1C1C1C"));
            fav_rem_vol_up.setImageResource(R.drawable.fav_vol_plus_final_black);
            fav_rem_vol_dwn.setImageResource(R.drawable.fav_vol_minus_final_black);
            fav_rem_vol_mute.setImageResource(R.drawable.fav_vol_mute_final_black);
            fav_rem_add.setImageResource(R.drawable.plus_icon_black);
            fav_rem_info.setImageResource(R.drawable.info_blue_black);
            fav_rem_feat.setImageResource(R.drawable.info1_black);
            fav_rem_desc.setTextColor(Color.parseColor("#9D9D9D"));
            fav_rem_noti_bar.setImageResource(R.drawable.noti_grey);
            view_1.setBackgroundColor(Color.parseColor("#444444"));
            view_2.setBackgroundColor(Color.parseColor("#444444"));
        }

        // setStatusBarColor exists from Lollipop on. Translucent status must be cleared and system
        // bar backgrounds enabled for the color to show. A color of 0 is fully transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Keeps at most six characters and marks a cut with "..". For example, "Discovery" becomes
     * "Discov.." while "BBC" is unchanged.
     */
    public String shortenName(String name){
        String output = name;
        int length = name.length();
        if(length>6)
            output = name.substring(0, 6)+"..";
        return output;
    }

    public  void saveFavourites(){
        //calling function to write data to shared Preference
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously before returning, so a refresh or later read in the same
        // flow sees the saved text. onCreate reads the same key back.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("favRemoteData",favData);
        editor.commit();
    }

    //for fav info dialog
    public void styleInfoDialog(Dialog dialog) {
        // Uses the global MainActivity.appState.themeSetting rather than this activity's
        // colorTheme, so the info dialog can differ from the screen if the two disagree.
        TextView info_txt = (TextView) dialog.findViewById(R.id.infoText);
        TextView usage_txt = (TextView) dialog.findViewById(R.id.usageText);
        TextView usage_txt1 = (TextView) dialog.findViewById(R.id.usageText1);
        View bar = (View) dialog.findViewById(R.id.bar1);
        RelativeLayout fab_rem = (RelativeLayout) dialog.findViewById(R.id.fabRemInfo);
        // themeSetting "1" or "2" and "3" to "5" choose the two color sets. Any other value keeps the
        // layout's own colors.
        if(MainActivity.appState.themeSetting.equals("1")||MainActivity.appState.themeSetting.equals("2")){
            int color = Color.parseColor("#57696F");
            fab_rem.setBackgroundColor(Color.parseColor("#EBF1F5"));
            info_txt.setTextColor(color);
            usage_txt.setTextColor(color);
            usage_txt1.setTextColor(color);
            bar.setBackgroundColor(Color.parseColor("#D0D0D0"));
        }
        else if(MainActivity.appState.themeSetting.equals("3")||MainActivity.appState.themeSetting.equals("4")||MainActivity.appState.themeSetting.equals("5")){
            int color = Color.parseColor("#9D9D9D");
            fab_rem.setBackgroundResource(R.drawable.basic_rect_filled);
            info_txt.setTextColor(color);
            usage_txt.setTextColor(color);
            usage_txt1.setTextColor(color);
            bar.setBackgroundColor(Color.parseColor("#444444"));
        }
    }
    // Dialog Code Ends

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events of the two volume keys are handled. Key-up and every other key go
        // to super. When sideKeyVolumeSetting is "2", the keys keep their normal system behavior.
        if(!MainActivity.appState.sideKeyVolumeSetting.equals("2")) {// to control volume using side keys
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        // sideButtonsMode picks which of two fixed command strings each key sends.
                        // A mode other than 0 or 1 sends nothing.
                        if (MainActivity.appState.sideButtonsMode == 1)
                            mainActivityRef.sendCommand("QAAAAEAAAASAw==", context);
                        else if (MainActivity.appState.sideButtonsMode == 0)
                            mainActivityRef.sendCommand("gAAAJcAAAAZAw==", context);
                        return true; //consumed even when no command was sent
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (MainActivity.appState.sideButtonsMode == 1)
                            mainActivityRef.sendCommand("QAAAAEAAAATAw==", context);
                        else if (MainActivity.appState.sideButtonsMode == 0)
                            mainActivityRef.sendCommand("gAAAJcAAAAaAw==", context);
                        return true; //consumed even when no command was sent
                    default:
                        return super.dispatchKeyEvent(event);
                }
            }

        }
        return super.dispatchKeyEvent(event);

    }

    /**
     * Must run after setContentView because every view is looked up in the inflated layout. Volume
     * up and down get click, long-click and touch listeners, so a tap sends once and a hold
     * repeats until release.
     */
    public void bindViews() {
        logo = (ImageView)findViewById(R.id.imageButtonNew3);

        featureButton = (ImageButton)findViewById(R.id.featureDisplay);
        featureButton.setOnClickListener(buttonClick);

        textButton = (ImageButton)findViewById(R.id.textButtonSU);
        textButton.setOnClickListener(buttonClick);
        textButton.setOnLongClickListener(remoteLongClick);
        textButton.setOnTouchListener(remoteTouch);

        medButton = (ImageButton)findViewById(R.id.MedButtonSU);
        medButton.setOnClickListener(buttonClick);
        medButton.setOnLongClickListener(remoteLongClick);
        medButton.setOnTouchListener(remoteTouch);

        speakButton = (ImageButton)findViewById(R.id.btnSpeak2U);
        speakButton.setOnClickListener(buttonClick);

        misButton = (ImageButton)findViewById(R.id.MisButtonSU);
        misButton.setOnClickListener(buttonClick);

        setButton = (ImageButton)findViewById(R.id.SetButtonSU);
        setButton.setOnClickListener(buttonClick);

        saveButton = (Button)findViewById(R.id.savbtn);
        saveButton.setOnClickListener(buttonClick);

        cancelButton = (Button)findViewById(R.id.canbtn);
        cancelButton.setOnClickListener(buttonClick);
    }

    // Lifting the finger from volume up or down sets sendMode back to 0, which ends the repeat
    // the long click started.
    private View.OnTouchListener remoteTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                sendMode = 0;
            // Returning false leaves the event unconsumed, so the click and long-click listeners
            // on the same button still run.
            return false;
        }
    };

    /**
     * Only the volume up and down buttons register this listener. Each long press starts its own
     * SendCommandTask, which sends the command every commandDelay milliseconds (90 ms is about
     * eleven per second) until sendMode returns to 0.
     */
    private View.OnLongClickListener remoteLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String command;
            switch(v.getId()){
                case R.id.textButtonSU://the volume up button
                    command = "QAAAAEAAAASAw==";
                    commandDelay = 90;
                    break;
                case R.id.MedButtonSU://the volume down button
                    command = "QAAAAEAAAATAw==";
                    commandDelay = 90;
                    break;
                default:
                    command = "";
                    break;
            }
            AsyncTask<String, String, String> task = new SendCommandTask();
            // sendMode is set before the task is started, so the background loop never sees 0 on
            // its first pass and exits at once.
            sendMode = 1;
            // On Honeycomb and later, AsyncTask.execute runs tasks one after another on a single
            // executor. The repeat loop therefore goes on the thread pool so it does not block the
            // other tasks here, such as the digit sender.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, command);
            else
                task.execute(command);
            return true;
        }
    };

    /**
     * Asks NetworkHelper first with getWifiOrMobileState and falls back to getActiveConnectionType
     * only when that returns 0. Callers treat a final 0 as no connection.
     */
    public int getConnectionType(){
        NetworkHelper nwh = new NetworkHelper(context);
        int conn_type = nwh.getWifiOrMobileState();

        if (conn_type == 0) {
            conn_type = nwh.getActiveConnectionType();
        }
        return conn_type;
    }

    //builds one row of four fixed buttons below the button with the given id
    public int addButtonRow(int id,int type){
        // Creates four feature buttons with ids 2000+i. Type 0 fills slots 0-3 and type 1 fills
        // slots 4-7, and any other type also uses 0-3. All four are placed below the given id. The
        // first is aligned to the parent's left, the second and third go right of the previous
        // one, and the fourth is aligned to the parent's right. Returns the last id, 2003 or 2007,
        // which is also stored in lastButtonId so the next channel row can stack below it.
        int max = 0;
        int st = 0;//start
        if(type==0){//first fixed row
            st = 0;
        }
        else if(type==1){//second fixed row
            st = 4;
        }
        for(int i=st;i<st+4;i++){
            featureButtons[i] = new Button(this);
            featureButtons[i].setId(2000+i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            System.out.println("belowId: "+id);
            params.addRule(RelativeLayout.BELOW, id);
            // The nested tests pick the rule by slot within the row. For example, i=5 is the
            // second slot of row two, so it goes right of button 2004 with a 20-pixel left margin.
            if(i!=0&&i!=4){
                if(i!=1&&i!=5){
                    if(i!=2&&i!=6){
                        if(i==3||i==7){
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);params.setMargins(10, 13, 10 ,10);}
                    }
                    else{//placed to the right of the previous button
                        params.addRule(RelativeLayout.RIGHT_OF, featureButtons[i-1].getId());
                        params.setMargins(20, 13, 10 ,10);}
                }
                else{//placed to the right of the previous button
                    params.addRule(RelativeLayout.RIGHT_OF, featureButtons[i-1].getId());
                    params.setMargins(20, 13, 10 ,10);//this is to set empty spaces from prior and next buttons
                }
            }
            else{params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);params.setMargins(10, 13, 10 ,10);}
            featureButtons[i].setLayoutParams(params);

            // The codes passed here are 10 to 13, and none of them is 5, so getButtonBackground
            // returns 0 and setBackgroundResource(0) leaves the feature buttons without a
            // background drawable.
            featureButtons[i].setBackgroundResource(getButtonBackground((i%4)+10));
            featureButtons[i].setOnClickListener(buttonClick);
            buttonLayout.addView(featureButtons[i]);
            max = featureButtons[i].getId();
            lastButtonId = max;
        }
        return max;
    }
    /**
     * Codes of the buttons built by the last add_buttons, with 400 and 500 removed. The next
     * add_buttons uses its length to hide those buttons before building new ones.
     */
    int[] visibleCodes = null;
    /**
     * Number of 600 codes found by splitChannelCodes, which is also the number of feature rows
     * built. hideButtons hides four feature buttons per separator.
     */
    int separatorCount = 0;
    /**
     * Positions in channelCodes before which a feature row is inserted. The array is sized for
     * two.
     */
    int[] separatorIndexes;
    /**
     * After a feature row is added, rowPending is 1 and breakButtonId holds that row's last id, so
     * the channel buttons of the following row anchor below it instead of below the previous
     * channel row. Both are cleared when that row's right slot is handled.
     */
    int rowPending=0,breakButtonId=0;
    Button[] featureButtons = new Button[8];
    /**
     * Reallocated by every add_buttons call. Because refreshButtons passes code 5 for every
     * channel, slot i holds the button with id 1000+i, which is what the click handlers index with
     * id-1000.
     */
    Button[] channelButtons;
    RelativeLayout buttonLayout;
    int buttonCount = 0;

    //lays out the channel buttons three to a row
    @SuppressLint("WrongConstant")
    public void add_buttons(int[] codes){
        // The old buttons are hidden before channelButtons is reallocated below, because
        // hideButtons walks the previous array. separatorCount still holds the previous split's
        // value at this point.
        if(visibleCodes!=null){
            hideButtons(visibleCodes.length, separatorCount, buttonLayout);}
        splitChannelCodes(codes);
        // The loop runs rows+1 times and covers three slots each time. For example, 7 codes give
        // rows=2 and three iterations over positions 0 to 8, and the slots at 7 and 8 fail num <
        // buttonCount. With 6 codes, the third iteration creates nothing.
        int rows = (channelCodes.length / 3);
        buttonCount = channelCodes.length;
        channelButtons = new Button[buttonCount];

        if(channelCodes.length != 0) {//to make sure that it does not crash if it is empty!
            buttonLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
            int num = 0;
            int btn = 0;
            // Each iteration creates the left, centre and right slot in that order. num advances
            // once per slot whether or not a button is made, so at the start of iteration k, num
            // is 3k.
            for (int k = 0; k <= rows; k++) {
                int rowNum = (k % 3);
                // Because num is 3k here, a separator only takes effect when its position is a
                // multiple of three. With a single separator the second index is -1 and never
                // matches.
                if(separatorCount!=0){
                    if(num==separatorIndexes[0]){
                        breakButtonId = addButtonRow(lastButtonId, 0);
                        rowPending=1;
                    }
                    if(num==separatorIndexes[1]){
                        breakButtonId = addButtonRow(lastButtonId, 1);
                        rowPending=1;
                    }
                }
                // Codes 400 and 500 use up a slot without making a button, which leaves a gap in
                // the grid. btn only advances for real buttons, so ids stay consecutive.
                if (num < buttonCount && (channelCodes[num]!=400 && channelCodes[num]!=500)) {
                    channelButtons[btn] = new Button(this);

                    channelButtons[btn].setId(1000+btn);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Buttons of the first row hang from the parent's top edge. Later rows are
                    // placed relative to earlier buttons instead.
                    if (k == 0) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.setMargins(rowGap, topMargin, 0, 0);
                    }
                    else {
                        // computeRowSpacing sets rowCnt and verticalSpace for this slot. With no
                        // skipped slots, every button of a row goes below the previous row's last
                        // button. For example, buttons 1003, 1004 and 1005 are all placed below
                        // 1002, because 1003-1, 1004-2 and 1005-3 all give 1002.
                        computeRowSpacing(num);
                        if (rowPending != 1)
                            params.addRule(RelativeLayout.BELOW, channelButtons[btn].getId() - rowCnt);
                        else
                            params.addRule(RelativeLayout.BELOW, breakButtonId);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        // Codes 20 and 23 get fixed pixel margins instead of the computed spacing.
                        // Buttons built by refreshButtons carry code 5 and always take the
                        // computed branch.
                        if ((channelCodes[num]==20||channelCodes[num]==23)){
                            if (channelCodes[num]==20)
                                params.setMargins(0, 6, 0, 0);
                            else if (channelCodes[num]==23)
                                params.setMargins(0, 0, 0, 6);
                        }
                        else
                            params.setMargins(rowGap, verticalSpace, 0, 0);
                    }

                    channelButtons[btn].setLayoutParams(params);
                    channelButtons[btn].setBackgroundResource(getButtonBackground(channelCodes[num]));

                    // Names are taken in creation order through the shared index, which is why
                    // refreshButtons must reset index before calling this method.
                    String name = shortenName(channelNames[index++]);
                    channelButtons[btn].setTextSize(14);
                    channelButtons[btn].setEms(6);
                    channelButtons[btn].setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                    channelButtons[btn].setText(name.toUpperCase());

                    // colorTheme 0 uses the dark gray text and 1 the light gray text. Any other
                    // value keeps the Button's default text color.
                    if(colorTheme == 0)
                        channelButtons[btn].setTextColor(Color.parseColor("#57696F"));
                    else if(colorTheme == 1)
                        channelButtons[btn].setTextColor(Color.parseColor("#9D9D9D"));

                    channelButtons[btn].setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);

                    channelButtons[btn].setOnClickListener(buttonClick);
                    channelButtons[btn].setOnLongClickListener(channelLongClick);//to enable long-press button press to invoke popup
                    // Tracks the newest button so that a feature row inserted at the start of a
                    // later row is placed below it.
                    lastButtonId = channelButtons[btn].getId();
                    buttonLayout.addView(channelButtons[btn]);

                    num++;
                    btn++;
                }
                else//skipped codes take no button
                    num++;
                // Centre slot. It is anchored like the left slot but centred horizontally, and a
                // different set of codes (21, 24, 30 and 36) gets fixed margins.
                if (num < buttonCount && (channelCodes[num]!=400 && channelCodes[num]!=500)) {
                    channelButtons[btn] = new Button(this);

                    channelButtons[btn].setId(1000+btn);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if (k == 0) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params.setMargins(0, topMargin, 0, 0);
                    }
                    else {
                        computeRowSpacing(num);
                        if (rowPending != 1)
                            params.addRule(RelativeLayout.BELOW, channelButtons[btn].getId() - rowCnt);
                        else
                            params.addRule(RelativeLayout.BELOW, breakButtonId);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        if ((channelCodes[num]==21)||(channelCodes[num]==24)||(channelCodes[num]==30)||(channelCodes[num]==36)){
                            if (channelCodes[num]==21)
                                params.setMargins(0, 6, 0, 0);
                            else if (channelCodes[num]==30)
                                params.setMargins(0, 10, 0, 10);
                            else if (channelCodes[num]==24)
                                params.setMargins(0, 35, 0, 10);
                            else if (channelCodes[num]==36)
                                params.setMargins(0, 13, 0, 6);
                        }
                        else
                            params.setMargins(0, verticalSpace, 0, 0);
                    }

                    channelButtons[btn].setLayoutParams(params);
                    channelButtons[btn].setBackgroundResource(getButtonBackground(channelCodes[num]));
                    channelButtons[btn].setTextSize(14);
                    channelButtons[btn].setEms(6);
                    channelButtons[btn].setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                    String name = shortenName(channelNames[index++]);
                    channelButtons[btn].setText(name.toUpperCase());
                    if(colorTheme == 0)
                        channelButtons[btn].setTextColor(Color.parseColor("#57696F"));
                    else if(colorTheme == 1)
                        channelButtons[btn].setTextColor(Color.parseColor("#9D9D9D"));
                    channelButtons[btn].setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);

                    channelButtons[btn].setOnClickListener(buttonClick);
                    channelButtons[btn].setOnLongClickListener(channelLongClick);
                    lastButtonId = channelButtons[btn].getId();
                    buttonLayout.addView(channelButtons[btn]);

                    num++;
                    btn++;
                }
                else
                    num++;
                // Right slot. It is aligned to the parent's right with rowGap on that side,
                // mirroring the left slot's left margin.
                if (num < buttonCount && (channelCodes[num]!=400 && channelCodes[num]!=500)) {
                    channelButtons[btn] = new Button(this);

                    channelButtons[btn].setId(1000+btn);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if (k == 0) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.setMargins(0, topMargin, rowGap, 0);
                    }
                    else {
                        computeRowSpacing(num);
                        if (rowPending != 1)
                            params.addRule(RelativeLayout.BELOW, channelButtons[btn].getId() - rowCnt);
                        else{
                            params.addRule(RelativeLayout.BELOW, breakButtonId);
                            rowPending=0;breakButtonId=0;
                        }
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        if ((channelCodes[num]==22)||(channelCodes[num]==25)){
                            if (channelCodes[num]==22)
                                params.setMargins(0, 10, 0, 0);
                            else if (channelCodes[num]==25)
                                params.setMargins(0, 0, 0, 10);
                        }
                        else
                            params.setMargins(0, verticalSpace, rowGap, 0);
                    }

                    channelButtons[btn].setLayoutParams(params);
                    channelButtons[btn].setBackgroundResource(getButtonBackground(channelCodes[num]));
                    channelButtons[btn].setTextSize(14);
                    channelButtons[btn].setEms(6);
                    channelButtons[btn].setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                    String name = shortenName(channelNames[index++]);
                    channelButtons[btn].setText(name.toUpperCase());
                    if(colorTheme == 0)
                        channelButtons[btn].setTextColor(Color.parseColor("#57696F"));
                    else if(colorTheme == 1)
                        channelButtons[btn].setTextColor(Color.parseColor("#9D9D9D"));
                    channelButtons[btn].setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);

                    channelButtons[btn].setOnClickListener(buttonClick);
                    channelButtons[btn].setOnLongClickListener(channelLongClick);
                    lastButtonId = channelButtons[btn].getId();
                    buttonLayout.addView(channelButtons[btn]);

                    num++;
                    btn++;
                }
                else{
                    // The anchor is also cleared when the right slot is empty, so a row ending in
                    // a gap does not pass the feature-row anchor on to the next row.
                    num++;rowPending=0;
                    breakButtonId=0;
                }
            }

        }
    }

    /**
     * Colors the add/edit dialog from the global themeSetting. Values "1" and "2" get the light
     * set. Values "3" to "5" get the dark set, with filled backgrounds and 10dp padding on both
     * fields (20 pixels at density 2.0).
     */
    public void styleInputDialog(Dialog dialog) {
        RelativeLayout customInput = (RelativeLayout)dialog.findViewById(R.id.customRemInput);
        EditText name = (EditText) dialog.findViewById(R.id.fname);
        EditText channel_num = (EditText) dialog.findViewById(R.id.lname);
        float scale = context.getResources().getDisplayMetrics().density;
        int pad = (int)(10*scale);
        if (MainActivity.appState.themeSetting.equals("1") || MainActivity.appState.themeSetting.equals("2")) {
            int color = Color.parseColor("#57696F");
            customInput.setBackgroundColor(Color.parseColor("#EBF1F5"));
            name.setTextColor(color);
            channel_num.setTextColor(color);
        } else if (MainActivity.appState.themeSetting.equals("3") || MainActivity.appState.themeSetting.equals("4") || MainActivity.appState.themeSetting.equals("5")) {
            int color = Color.parseColor("#9D9D9D");
            customInput.setBackgroundResource(R.drawable.basic_rect_filled);
            name.setTextColor(color);
            channel_num.setTextColor(color);
            name.setBackgroundResource(R.drawable.basic_rect_filled);
            channel_num.setBackgroundResource(R.drawable.basic_rect_filled);
            name.setPadding(pad,pad,pad,pad);
            channel_num.setPadding(pad,pad,pad,pad);
        }
    }

    /**
     * The old buttons are set to GONE rather than removed, so they stay children of the layout.
     * btn_cnt is the number of channel buttons from the last build, and feature buttons are hidden
     * four per separator, so with two separators all eight are hidden.
     */
    public void hideButtons(int btn_cnt,int sep_cnt,RelativeLayout layout){
        if(btn_cnt>0){
            for (int i = 0; i < btn_cnt; i++) {
                channelButtons[i].setVisibility(View.GONE);
            }
            for(int m=0;m<(sep_cnt*4);m++){
                featureButtons[m].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the three arrays, allocates them one shorter, and copies back every entry except
     * index id-1000. For example, deleting id 1001 from four channels keeps the old entries 0, 2
     * and 3 at positions 0, 1 and 2. favData is then rebuilt in the same format as an edit, saved
     * and the buttons refreshed.
     */
    public void deleteChannel(int id){
        String oldNames[] = channelNames;
        int length = oldNames.length;
        String[] temp_names = new String[length];
        int temp_numbers[] = new int[oldNames.length];
        int temp_flags[] = new int[oldNames.length];
        for (int j = 0; j < channelNames.length; j++) {
            temp_names[j] = channelNames[j];
            temp_numbers[j] = channelNumbers[j];
            temp_flags[j] = channelFlags[j];
        }

        //creating new arrays for main channel data to be entered
        channelNames = new String[channelNames.length - 1];
        channelNumbers = new int[channelNumbers.length - 1];
        channelFlags = new int[channelFlags.length - 1];

        int kept = 0;

        for (int j = 0; j < length; j++) {
            if (((id - 1000) != j)) {
                channelNames[kept] = temp_names[j];
                channelNumbers[kept] = temp_numbers[j];
                channelFlags[kept] = temp_flags[j];
                kept++;
            }
        }

        String new_data = "";
        for (int i = 0; i < channelNames.length; i++) {
            new_data += channelNames[i] + ":" + channelNumbers[i] + ":" + channelFlags[i] + ":;";
        }
        new_data += "#";
        favData = new_data;
        saveFavourites();
        // editingName was set when the edit dialog opened, so the toast names the channel being
        // deleted even though the arrays no longer hold it.
        Toast.makeText(context, editingName+" "+deletedMsg, Toast.LENGTH_SHORT).show();
        refreshButtons();
    }

    //sends the digits of digitString one at a time, then a closing command
    public void sendChannelDigits(){
        // Each call starts one task that sleeps digitDelay on a background thread and then, on the
        // UI thread, sends one digit and calls this method again. For channel 105 the first tap
        // has digitDelay 0, so "1" goes out at once, then "0" and "5" follow 900 ms apart. After
        // another 900 ms the closing command is sent and busy is cleared.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    Thread.sleep(digitDelay);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                return "val";
            }

            @Override
            protected void onPostExecute(String resultStr) {
                System.out.println("-->"+digitIndex);
                // The 900 ms pause is set before the next task is created, so only the first digit
                // of a sequence goes out without a wait.
                digitDelay = 900;
                if(digitIndex<digitString.length()) {
                    logo.startAnimation(getAnimation(3));
                    // The digit's numeric value indexes digitCommands, so the table must keep ten
                    // entries ordered from digit 0 to 9.
                    mainRemote.sendCommand(digitCommands[Character.getNumericValue(digitString.charAt(digitIndex))], context);
                    // Calling itself before incrementing digitIndex is fine because the new task
                    // reads digitIndex only in its own onPostExecute, after its sleep.
                    sendChannelDigits();
                    digitIndex++;
                }
                else {
                    // End of the sequence. busy, digitIndex and digitDelay are reset so the next
                    // channel tap starts fresh with no initial delay.
                    busy = 0;
                    digitIndex = 0;
                    digitDelay = 0;
                    mainRemote.sendCommand("QAAAAEAAABlAw==", context);
                }
            }
        };
        // execute the above code either with multiple threads or single thread depending on android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);//post honeycomb
        else
            task.execute((Void[]) null);
    }

    /**
     * Opens the usage guide, using the same display-width-minus-14 sizing as the channel dialog.
     * Its only button closes it.
     */
    public void showInfoDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fav_remote_info);
        final Button close = (Button) dialog.findViewById(R.id.canbtn);
        dialog.setTitle(favGuideMsg);
        //for creating a wide dialog box
        Display display = ((WindowManager) context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = display.getWidth()-14;
        dialog.getWindow().setAttributes(lp);
        styleInfoDialog(dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shared click handler for the fixed buttons and every channel button. Ids not listed in the
     * switch are taken as channel ids and indexed with id-1000. The commands are sent through a
     * MainActivity created with new on each click.
     */
    private View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            MainActivity secondRemote = new MainActivity();
            LinearLayout channelArea = (LinearLayout) findViewById(R.id.tableRow222345);
            LinearLayout infoSel = (LinearLayout) findViewById(R.id.tableRowRemoteName);
            switch (id) {
                case R.id.textButtonSU://the volume up button
                    logo.startAnimation(getAnimation(3));
                    secondRemote.sendCommand("QAAAAEAAAASAw==", context);
                    break;
                case R.id.MedButtonSU://the volume down button
                    logo.startAnimation(getAnimation(3));
                    secondRemote.sendCommand("QAAAAEAAAATAw==", context);
                    break;
                case R.id.btnSpeak2U://the mute button
                    logo.startAnimation(getAnimation(3));
                    secondRemote.sendCommand("QAAAAEAAAAUAw==", context);
                    break;
                case R.id.MisButtonSU://add channel
                    showChannelDialog(1,0);
                    break;
                case R.id.SetButtonSU://info
                    showInfoDialog();
                    break;
                case R.id.featureDisplay:
                    new FancySettings();
                    FancySettings.showFeatureDialog(2,context);
                    break;
                default://channel buttons: send the channel number digit by digit
                    // Re-applies the button's background, text color, padding and ems on every
                    // tap. Setting a background resource can replace the view's padding with the
                    // drawable's own.
                    if(colorTheme == 0){
                        channelButtons[(id-1000)].setBackgroundResource(R.drawable.selector_basic_rect);
                        channelButtons[(id-1000)].setTextColor(Color.parseColor("#57696F"));
                    }
                    else if(colorTheme == 1){
                        channelButtons[(id-1000)].setBackgroundResource(R.drawable.selector_basic_rect_black);
                        channelButtons[(id-1000)].setTextColor(Color.parseColor("#9D9D9D"));
                    }
                    channelButtons[(id-1000)].setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                    channelButtons[(id-1000)].setEms(6);
                    System.out.println("favChLock: "+busy);
                    // Taps that arrive while a digit sequence is running are dropped rather than
                    // queued. Only the restyling above still happens.
                    if (busy == 0) {
                        System.out.println("Function called..");
                        busy = 1;
                        digitString = String.valueOf(channelNumbers[id-1000]);
                        sendChannelDigits();
                    }
                    break;
            }
            // Runs after every branch, so the volume and mute buttons start the logo animation
            // twice, once in their case and once here.
            if(!(MainActivity.appState.vibratorSetting.equals("2")))
                vib.vibrate(80);
            logo.startAnimation(getAnimation(3));

        }
    };

    /**
     * Restyles the button the same way as a tap, then opens the edit dialog for it. Returning true
     * consumes the press, so the click handler does not also send the channel digits.
     */
    private View.OnLongClickListener channelLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int id = v.getId();
            if(colorTheme == 0){
                channelButtons[(id-1000)].setBackgroundResource(R.drawable.selector_basic_rect);
                channelButtons[(id-1000)].setTextColor(Color.parseColor("#57696F"));
            }
            else if(colorTheme == 1){
                channelButtons[(id-1000)].setBackgroundResource(R.drawable.selector_basic_rect_black);
                channelButtons[(id-1000)].setTextColor(Color.parseColor("#9D9D9D"));
            }
            channelButtons[(id-1000)].setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
            channelButtons[(id - 1000)].setEms(6);
            showChannelDialog(2,id);
            return true;
        }

    };


    int channelCodes[];
    /**
     * Chosen by the "key" extra in onCreate. Without an extra it stays 1, the dark set.
     */
    int colorTheme = 1;
    int buttonPadding = 0;
    int rowMargin = 0;
    int rowCnt = 0;
    int rowGap = 0;
    int topMargin = 0;
    /**
     * Top margin for the current button, computed by computeRowSpacing. rowCount keeps the last
     * row distance found but is not read by the layout code.
     */
    int verticalSpace = 0;
    int rowCount = 0;
    int digitDelay = 0,lastButtonId = 0;
    /**
     * Ten command strings, one per digit. sendChannelDigits indexes them by the digit's numeric
     * value.
     */
    String digitCommands[] = {"QAAAAEAAAAJAw==","QAAAAEAAAAAAw==","QAAAAEAAAABAw==","QAAAAEAAAACAw==","QAAAAEAAAADAw==",
            "QAAAAEAAAAEAw==", "QAAAAEAAAAFAw==", "QAAAAEAAAAGAw==", "QAAAAEAAAAHAw==", "QAAAAEAAAAIAw==" };
    /**
     * One layout code per channel, all set to 5 by refreshButtons, which makes every channel a
     * visible button with the standard background.
     */
    int[] buttonStates = null;

    /**
     * Channels as "name:number:flag:;" items closed by '#'. It is loaded from preferences, edited
     * in place by the dialog and written back by saveFavourites.
     */
    String favData = "";
    /**
     * Parallel arrays of equal length in which index i describes one channel. parseChannelEntry
     * replaces them, and the edit and delete code rewrites them.
     */
    String[] channelNames= null;
    int[] channelNumbers = null;
    int[] channelFlags = null;

    static String presentStatus,notPresentStatus;

    //returns 1 when a connection to ipAdd:port succeeds within timeout, else 0
    public int canConnect(String ipAdd, int port, int timeout) {
        // Any exception, including an unknown host, a refused connection or the timeout, returns
        // 0. This call blocks, so it is only used from checkHostReachable's background task.
        int found = 0;
        try {
            InetSocketAddress socketAddress = new InetSocketAddress(ipAdd, port);
            Socket s = new Socket();
            s.connect(socketAddress, timeout);
            s.close();
            found = 1;
        }
        catch (Exception e) {
        }
        return found;
    }

    String statusText;
    /**
     * Toggles between 0 and 1. The first press finishes the activity through super and the next is
     * swallowed. A new instance starts at 0.
     */
    int backPressCount=0;
    @Override
    public void onBackPressed() {
        //every second back press is ignored
        if(backPressCount==0){
            backPressCount=1;
            super.onBackPressed();
        }
        else if(backPressCount==1){
            backPressCount=0;
        }
    }

    /**
     * Dialog and toast texts loaded from resources in onCreate after the locale is applied, so
     * they follow the chosen language.
     */
    static String addChannelMsg,editChannelMsg,deleteButtonText,addedMsg,maxLimitMsg,channelEditedMsg;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView and before any string is loaded, or the
        // layout and messages would use the previous language.
        setAppLocale();
        setContentView(R.layout.favourite_channels);
        mainRemote = new MainActivity();

        // context must be set before getConnectionType below, which builds its NetworkHelper from
        // this field.
        context = this;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // The theme comes in as a string extra and is parsed with Integer.parseInt, so a
            // non-numeric value throws NumberFormatException here.
            colorTheme = Integer.parseInt(bundle.getString("key"));
        }
        // Runs before refreshButtons so that the padding, margins and gaps used by add_buttons are
        // already scaled.
        applyTheme(colorTheme);

        //ads are loaded when connected, otherwise wifi is switched on first
        if (getConnectionType() != 0 && !(isFinishing()))
        	startAds();
        else if (!(isFinishing()))
            ensureWifiConnected();

        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mainActivityRef = new MainActivity();
        // Stored in the static used by setFullScreen, which onResume calls on later resumes.
        window=getWindow();
        footerLayout = (RelativeLayout)findViewById(R.id.footer4);
        // Makes the next onResume skip the full-screen change. That resume comes straight after
        // onCreate and only clears the flag.
        firstRunFlag=1;

        //needed for built in settings loading only
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Settings are copied into the shared MainActivity.appState, where the key handler, the
        // click vibration and onResume read them.
        MainActivity.appState.fullScreenSetting = sharedPref.getString("full_screen_on_off", "");
        MainActivity.appState.vibratorSetting = sharedPref.getString("vibrator_on_off", "");
        MainActivity.appState.sideKeyVolumeSetting = sharedPref.getString("sideKeyVolCntrl_on_off","");
        MainActivity.appState.notificationShortcutSetting = sharedPref.getString("notiShort_on_off","NULL");
        ImageView logoView = (ImageView)findViewById(R.id.imageButtonNew3);
        // remoteMode 1 and 2 pick their own logo image. Every other value shows the default one.
        if(MainActivity.appState.remoteMode==1){
            logoView.setImageResource(R.drawable.ok2);
        }
        else if(MainActivity.appState.remoteMode==2){
            logoView.setImageResource(R.drawable.ok3);
        }
        else{
            logoView.setImageResource(R.drawable.ok1);
        }
        // Must follow setContentView, since it looks up the views in this layout.
        bindViews();
        favGuideMsg = getResources().getString(R.string.favChannelGuideMsg);
        addChannelMsg = getResources().getString(R.string.addFavChMsg);
        editChannelMsg = getResources().getString(R.string.delFavChMsg);
        deleteButtonText = getResources().getString(R.string.delMsg);
        addedMsg = getResources().getString(R.string.addedMsg);
        maxLimitMsg = getResources().getString(R.string.maxBtnLimitMsg);
        channelEditedMsg = getResources().getString(R.string.chEditedMsg);
        noChangeMsg = getResources().getString(R.string.noChangeMsg);
        blankFieldsMsg = getResources().getString(R.string.blankFieldsMsg);
        deletedMsg = getResources().getString(R.string.deletedMsg);
        getResources().getString(R.string.app_name1);
        getResources().getString(R.string.notititle);
        presentStatus = getResources().getString(R.string.presentStatus);
        notPresentStatus = getResources().getString(R.string.notPresentStatus);

        getResources().getString(R.string.title_activity_settings);
        getResources().getString(R.string.new1);
        // Passing true re-reads the defaults in preference_settings every time the screen is
        // created.
        PreferenceManager.setDefaultValues(this, R.xml.preference_settings, true);

        //code for reading from preference file to string
        favData = sharedPref.getString("favRemoteData", "NULL");

        // Runs after favData is loaded and after applyTheme has set the spacing, which the button
        // layout depends on.
        refreshButtons();//to create buttons on the screen

        new AnimationUtils();
        // Animators
        enterAnim = AnimationUtils.loadAnimation(context, R.anim.emitting_from_top_left);
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        new AnimationUtils();
        exitAnim = AnimationUtils.loadAnimation(context, R.anim.emitting_from_top_left_back);
        // Ending the exit animation finishes the activity, so the screen closes only after the
        // animation has played.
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

    Context context;
    /**
     * Created with new and used by dispatchKeyEvent to send the side-key volume commands.
     */
    MainActivity mainActivityRef;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        PreferenceManager.setDefaultValues(this, R.xml.preference_settings, false);
        return true;
    }

    @Override
    public void onDestroy(){
        Log.d("KAKA", "------------> onDestroy() --> VoiceCmd");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new MainActivity();
        // Menu handling is delegated to MainActivity's static helper with this activity as the
        // host.
        return MainActivity.handleOptionsItem(item, this);
    }

    @Override
    public void onPause() {
        Log.d("KAKA", "-----------> Main: onPause() -------------->");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow();
        //the full screen setting is applied on every resume but the first
        if (firstRunFlag != 1) {
            if (MainActivity.appState.fullScreenSetting.equals("1")) {
                setFullScreen(true);
            } else {
                setFullScreen(false);
            }
        } else {
            firstRunFlag = 0;
        }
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
     * Parses favData into the arrays, gives every channel layout code 5, resets the name cursor
     * and builds the grid. Every add, edit and delete ends by calling it.
     */
    public void refreshButtons() {
        parseAllEntries(favData);
        buttonStates = new int[channelNumbers.length];
        for (int i = 0; i < channelNumbers.length; i++) {
            buttonStates[i] = 5;
        }//to show all buttons
        index = 0;
        add_buttons(buttonStates);//is called to build buttons
    }

    public void setAppLocale(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value is a string. The default "2" means the first-install branch is skipped
        // unless the preference explicitly holds "0".
        int isfirsttime = Integer.valueOf(sharedPref.getString("firstTimeInstallDetection", "2"));
        String localKey = null;
        if(isfirsttime == 0){
            PreferenceManager.setDefaultValues(this, R.xml.preference_settings, true);
            localKey = Locale.getDefault().getLanguage();
        }
        else{
            // manualLangSelection 0 to 28 picks a fixed language code, and the default 100 falls
            // back to the device language. Any other number leaves localKey null, and new
            // Locale(null) then throws NullPointerException.
            int index = Integer.parseInt(sharedPref.getString("manualLangSelection", "100"));
            if(index != 100){
                if(index == 0)
                    localKey = "ar";
                else if(index == 1)
                    localKey = "ca";
                else if(index == 2)
                    localKey = "zh";
                else if(index == 3)
                    localKey = "cs";
                else if(index == 4)
                    localKey = "da";
                else if(index == 5)
                    localKey = "de";
                else if(index == 6)
                    localKey = "en";
                else if(index == 7)
                    localKey = "el";
                else if(index == 8)
                    localKey = "es";
                else if(index == 9)
                    localKey = "fi";
                else if(index == 10)
                    localKey = "fr";
                else if(index == 11)
                    localKey = "iw";
                else if(index == 12)
                    localKey = "hu";
                else if(index == 13)
                    localKey = "it";
                else if(index == 14)
                    localKey = "ja";
                else if(index == 15)
                    localKey = "ko";
                else if(index == 16)
                    localKey = "nl";
                else if(index == 17)
                    localKey = "no";
                else if(index == 18)
                    localKey = "pl";
                else if(index == 19)
                    localKey = "pt";
                else if(index == 20)
                    localKey = "ru";
                else if(index == 21)
                    localKey = "se";
                else if(index == 22)
                    localKey = "sl";
                else if(index == 23)
                    localKey = "sr";
                else if(index == 24)
                    localKey = "ta";
                else if(index == 25)
                    localKey = "te";
                else if(index == 26)
                    localKey = "th";
                else if(index == 27)
                    localKey = "tr";
                else if(index == 28)
                    localKey = "uk";
            }
            else{
                localKey = Locale.getDefault().getLanguage();
            }
        }
        Locale myLocale = new Locale(localKey);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // Replacing the base context's resource configuration makes later resource lookups and
        // layout inflation in this activity use the chosen locale.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * SendCommandTask runs on a background thread, so each repeat is posted to the UI thread
     * before mainRemote.sendCommand is called.
     */
    public void sendCommandOnUi(final String command, final Context ctx) {
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                mainRemote.sendCommand(command,ctx);
            }
        });
    }
    /**
     * Pixels per row of distance when earlier rows in the slot are empty. shortRowSpacing replaces
     * rowSpacing when a 500 code was passed over. headVar carries that fact from the backward scan
     * to the spacing choice.
     */
    int rowSpacing = 50;
    int shortRowSpacing = 20;
    int headVar = 0;

    /**
     * Removes the 600 separator codes into channelCodes and records where they were. The array
     * holds two positions, so input must contain at most two 600s, and a third would index past it
     * and throw.
     */
    void splitChannelCodes(int[] allButtonCodes){
        // to remove 600- group separation codes from main button data...
        separatorCount = 0;
        separatorIndexes = new int[2];
        int n=0;
        for (int m = 0; m < allButtonCodes.length; m++) {
            if (allButtonCodes[m] == 600) {
                separatorCount++;
                separatorIndexes[n] = m;
                n++;
            }
        }
        // Removing the first 600 moves every later position down by one. For example,
        // [5,5,600,5,600,5] records 2 and 4, which become 2 and 3 in channelCodes [5,5,5,5]. With
        // one separator, the second index becomes -1.
        separatorIndexes[1] = separatorIndexes[1]-1;//the first separator is removed before the second one
        channelCodes = new int[allButtonCodes.length-n];
        int counter = 0;
        for(int m=0;m<allButtonCodes.length;m++){
            if(allButtonCodes[m] != 600){
                channelCodes[counter] = allButtonCodes[m];
                counter++;
            }
        }
        // visibleCodes keeps only the codes that produce buttons, leaving out 400 and 500. Its
        // length is the number of channel buttons, which hideButtons needs next time.
        int vbtns = 0;
        for(int k=0;k<channelCodes.length;k++){
            if(channelCodes[k] != 400 && channelCodes[k] != 500) {
                vbtns++;
            }
        }
        visibleCodes = new int[vbtns];
        int m = 0;
        for(int k=0;k<channelCodes.length;k++){
            if(channelCodes[k] != 400 && channelCodes[k] != 500) {
                visibleCodes[m] = channelCodes[k];
                m++;
            }
        }
    }

    //finds the nearest visible button in an earlier row and sets rowCnt and verticalSpace
    void computeRowSpacing(int num){
        // rowCnt is the id distance add_buttons subtracts to find the button to sit below: 1 for
        // the left slot, 2 for the centre and 3 for the right. prev starts at the matching earlier
        // position and walks back past 400 and 500 codes.
        int slot = num % 3;
        int prev;
        if(slot == 2){
            prev = num-3;
            rowCnt = 3;
        }
        else if(slot == 1){
            prev = num-2;
            rowCnt = 2;
        }
        else if(slot == 0){
            prev = num-1;
            rowCnt = 1;
        }
        else
            prev = 0;
        // If every earlier position is a 400 or 500, prev drops below 0 and verticalSpace and
        // rowCount keep their values from the previous call.
        while(prev >= 0){
            if(channelCodes[prev] == 500)
                headVar = 1;
            if(channelCodes[prev] == 400 || channelCodes[prev] == 500){
                prev--;
                continue;
            }
            // Rows apart between this slot and the found button. For example, num 9 with prev 8
            // gives 3-2=1 and uses rowMargin. If 8, 7 and 6 are skipped and prev is 5, that gives
            // 2, so 100 pixels, or 40 if a 500 was passed.
            int breakCount = ((num/3)-(prev/3));
            rowCount = breakCount;
            if(breakCount == 1){
                verticalSpace = rowMargin;
            }
            else{
                // headVar is cleared only when it is used here. A 500 seen during a one-row match
                // leaves it at 1 for the next call.
                if(headVar == 1){
                    headVar = 0;
                    verticalSpace = breakCount * shortRowSpacing;
                }
                else
                    verticalSpace = breakCount * rowSpacing;
            }
            break;
        }
    }

    /**
     * Only code 5 maps to a drawable, the light or dark selector by colorTheme. Every other code,
     * and a theme other than 0 or 1, returns 0, which leaves the button without a background.
     */
    int getButtonBackground(int code){
        int bg = 0;
        if(code == 5){
            if(colorTheme == 0)
                bg = R.drawable.selector_basic_rect;
            else if(colorTheme == 1)
                bg = R.drawable.selector_basic_rect_black;
        }
        return bg;
    }

    int hashCnt = 0;
    //entries are separated by '#', channels by ';' and fields by ':'
    void parseAllEntries(String str){
        // Counts '#' to find the entries and hands each one to parseChannelEntry. Each call
        // replaces the arrays, so afterwards they hold only the last entry. For example,
        // "A:1:8:;#B:2:8:;#" leaves only B. Text after the final '#' is ignored.
        hashCnt = 0;
        int pos = 0;
        //to determine the entries in favourite data
        for (int m = 0; m < str.length(); m++) {
            if (str.charAt(m) == '#') {
                hashCnt++;
            }
        }
        int[][] entryCodes = new int[hashCnt][];
        String[] fileContent = new String[hashCnt];
        String temp = "";
        pos = 0;
        for (int k = 0; k < hashCnt; k++) {
            String extracted = "";
            if (k == 0)
                extracted = str.substring(0, str.indexOf("#"));
            else
                extracted = temp.substring(0, temp.indexOf("#"));
            // pos is the offset in str where the next entry starts, one past the '#' just
            // consumed. temp holds the rest of the string, from which the next entry is cut.
            pos += extracted.length() + 1;
            temp = str.substring(pos, str.length());
            //extracting channel data from each line
            parseChannelEntry(k,extracted);
        }
    }

    /**
     * The number of ';' gives the channel count, and each item is cut as name, number and flag at
     * its ':' separators. Names containing ':' or ';' would therefore split differently when read
     * back. A number that does not parse becomes 7000, and a flag that does not parse becomes
     * 8000.
     */
    void parseChannelEntry(int entryIndex,String chnl_data){
        int count = 0,pos = 0;
        String channelText = "";
        String rest = "";
        for(int m=0;m<chnl_data.length();m++){
            if(chnl_data.charAt(m)==';')
                count++;
        }
        channelNames = new String[count];//for keeping channel names
        channelNumbers = new int[count];//for keeping channel numbers
        channelFlags = new int[count];//for keeping channel-type flags

        for(int i=0;i<count;i++){
            if(i==0){
                channelText = chnl_data.substring(0, chnl_data.indexOf(";"));
            }else
                channelText = rest.substring(0, rest.indexOf(";"));
            String name = channelText.substring(0, channelText.indexOf(":"));
            channelNames[i] = name;
            String afterName = channelText.substring(name.length() + 1, channelText.length());
            String ch_num = afterName.substring(0, afterName.indexOf(":"));
            try{
                channelNumbers[i] = Integer.valueOf(ch_num);
            }
            catch(Exception e){
                channelNumbers[i] = Integer.valueOf("7000");
            }
            // The offset skips the name, the number and both colons. Example: "BBC:101:8:" gives
            // name "BBC", afterName "101:8:", number "101", and afterNumber starting at 3+3+2 = 8,
            // that is "8:", so the flag is "8".
            String afterNumber = channelText.substring(name.length() + ch_num.length() + 2, channelText.length());
            String flag = afterNumber.substring(0, afterNumber.indexOf(":"));
            try {
                channelFlags[i] = Integer.valueOf(flag);
            }catch(Exception e){
                channelFlags[i] = Integer.valueOf("8000");
            }
            // Moves past the item and its ';' so that rest starts at the next item.
            pos += channelText.length() + 1;
            rest = chnl_data.substring(pos, chnl_data.length());
        }
    }

    private ProgressDialog progressDialog;
    NetworkHelper networkHelper;
    int connectionType = 0;

    /**
     * Works out the connection type the same way as getConnectionType, then probes the TV address
     * off the UI thread. The result is left in statusText as presentStatus or notPresentStatus.
     */
    public void checkHostReachable(final String ipAdd,final Context context){
        networkHelper = new NetworkHelper(context);
        connectionType = networkHelper.getWifiOrMobileState();

        if (connectionType == 0) {
            connectionType = networkHelper.getActiveConnectionType();
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
            }
            @Override
            protected void onPostExecute(Void result) {
                if (progressDialog != null) {
                    try{
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch(Exception e) {
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1);
                    String ip_add=ipAdd;
                    int port=MainActivity.appState.tvPort;
                    // In remoteMode 2 with a custom port set, the custom address and port replace
                    // the ones given. The port is parsed with Integer.parseInt.
                    if(MainActivity.appState.remoteMode == 2){
                        if(MainActivity.appState.customPort != null) {
                            port = Integer.parseInt(MainActivity.appState.customPort);
                            ip_add = MainActivity.appState.customIp;
                        }
                    }
                    // Connection type 2 is probed with a 400 ms timeout and type 1 with 5000 ms.
                    // Type 0 is reported as not present without trying.
                    if(connectionType == 2) {
                        int conn_check = canConnect(ip_add,port, 400);
                        if(conn_check == 1)
                            statusText = presentStatus;
                        else if(conn_check == 0)
                            statusText = notPresentStatus;
                    }
                    else if(connectionType == 1){
                        int conn_check = canConnect(ip_add, port, 5000);
                        if(conn_check == 1)
                            statusText = presentStatus;
                        else if(conn_check == 0)
                            statusText = notPresentStatus;
                    }
                    else if(connectionType == 0){
                        statusText = notPresentStatus;
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                return null;
            }
        };

        // execute the above code either with multiple threads or single thread depending on android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);//post honeycomb
        else
            task.execute((Void[]) null);
    }

    /**
     * Pause in milliseconds between connection checks while waiting for Wi-Fi to come up after
     * switching it on.
     */
    int wifiWaitMs=6000;
    @SuppressLint("NewApi")
    public void ensureWifiConnected(){
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            int turnedon = 0;
            @Override
            protected void onPostExecute(Void result) {
                // The UI work is skipped when the activity is finishing, since the wait above can
                // outlast the screen.
                if(!FavouriteChannels.this.isFinishing()){
                    if(turnedon == 1){
                        checkHostReachable(MainActivity.appState.tvAddress, context);
                    }
                    startAds();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                        int conck = 0;
                        //waits until a connection is found or the activity finishes
                        while(conck == 0){
                            Thread.sleep(wifiWaitMs);
                            if(getConnectionType() != 0)
                                conck = 1;
                            // Checked on every pass so that closing the screen ends the wait even
                            // if no connection ever appears.
                            if(FavouriteChannels.this.isFinishing()){
                                conck = 1;
                            }
                        }
                        turnedon = 1;
                        return null;
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                return null;
            }
        };
        // execute the above code either with multiple threads or single thread depending on android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);//post honeycomb
        else
            task.execute((Void[]) null);
    }

    //loads the native ad for this screen
    public void startAds (){
        Log.d("KAKA", "------------> Native Ad(VoiceHelp) Started in startAdmob()");
        // Stores the context and activity in statics so AdRefreshTimer can reach them.
        appContext = context;currentActivity = this;
        // Each call replaces the static loader, and AdRefreshTimer.onFinish later reloads through
        // this newest instance.
        adLoader = new AdController();
        adLoader.loadNativeAd(adType,this,appContext);
    }

    /**
     * Reads only the static currentActivity, adLoader and appContext, so startAds must have run
     * before it ticks. onFinish reloads the ad while the activity is alive. onTick cancels the
     * timer held in MainActivity.appState.favouriteChannelsTimer once the activity is finishing
     * and clears that reference.
     */
    public static class AdRefreshTimer extends CountDownTimer {
        public AdRefreshTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (!(currentActivity.isFinishing())) {
                Log.d("KAKA", "Dhing: >>>>>>> VoiceHelp onFinish: Native Refresh Timer cancelled>>>>>>>>>>>>>");
                adLoader.loadNativeAd(adType,currentActivity, appContext);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.d("KAKA", "Dhing: VoiceHelp Native Refresh Timer: "+((millisUntilFinished/1000)+1));
            if (currentActivity.isFinishing()) {
                Log.d("KAKA", ">>>>>>> MainActivity Stopped: Native Refresh Timer cancelled");
                CountDownTimer timer = MainActivity.appState.favouriteChannelsTimer;
                if (timer != null) {
                    timer.cancel();
                    MainActivity.appState.favouriteChannelsTimer = null;
                }
            }
        }
    }



    //repeats a command while sendMode is 1
    public class SendCommandTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... cmd) {
            // Loops until sendMode reads 0. Each pass with sendMode 1 posts one send to the UI
            // thread and then sleeps commandDelay, so a 90 ms delay gives roughly eleven sends per
            // second for as long as the button is held.
            String command = cmd[0];
            while(true){
                // sendMode is read once per pass, so both tests in the pass act on the same value
                // even if the UI thread changes it in between.
                int mode = sendMode;
                if(mode == 1){
                    sendCommandOnUi(command,context);
                    try {
                        Thread.sleep(commandDelay);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                if(mode == 0)
                    return "ok";
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
