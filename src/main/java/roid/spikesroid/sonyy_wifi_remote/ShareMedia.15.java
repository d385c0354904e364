package roid.spikesroid.sonyy_wifi_remote;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;


public class ShareMedia extends Activity {


    Context context;
    ImageView previewImage;
    TextView titleText = null;
    TextView imageNameText = null;
    Dialog progressDialog = null;
    Dialog progressDialog2 = null;
    TextView countdownText = null;

    // Views for control bar
    LinearLayout controlsLayout = null;
    ImageButton actionButton = null;
    LinearLayout controlBar = null;


    // Timers for UI controls display and slideshow
    ControlsTimer cdTimer = null;
    HideBarTimer volumeTimer = null;
    PollTimer countdownTimer = null;
    /**
     * Each item stays for this long, with onTick updating the countdown once per 1000 ms.
     */
    int pollIntervalMs = 6000; // Slideshow interval in ms

    // For slideshow functionality
    Bitmap defaultArtwork = null;
    String[] mediaPaths = null;
    int currentIndex;
    int currentIndex2 = 0;
    Animation rotateAnimation = null;
    String currentImagePath;
    String selectedPaths = "";
    int actionState = 0;
    String[] mediaPaths2 = null;

    // For Data Server / playing selected file
    int serverPort = 10043;
    int connectionMode = 0;
    ServerSocket serverSocket = null;
    Socket clientSocket = null;
    String didlXml = null;

    // For UI - Item Adapter and misc.
    int itemCount = 0;
    boolean[] selectedFlags = null;
    int iconSize = 0;
    int pendingCount = 0;
    int connectFailed = 0;
    /**
     * Static, so the cache is shared by every instance of this activity. It is cleared through
     * resetThumbnailCache when a run ends.
     */
    public static Map<String, Bitmap> thumbnailCache; // Cache to speed up list display
    int selectionMode = 0; // 0 = Selection not enabled, 1 = Selection enabled
    int currentTab = 1;
    public static class AppState {

        public static int mode;

    }

    // ViewHolder for grid items

    class ListItemHolder {
        ImageView thumb, icon, badge;
        TextView label;
        int position;
    }

    public class MediaAdapter extends BaseAdapter {

        int resource;
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public MediaAdapter(int resource, int dataType) {

            this.resource = resource;

        }

        @Override
        public int getCount() {
            return itemCount;

        }

        @Override
        public Object getItem(int position) {
            // The position itself serves as both the item and its id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ListItemHolder viewHolder;
            if (view == null) {


                viewHolder = new ListItemHolder();
                view = inflater.inflate(resource, null);
                viewHolder.thumb = (ImageView) view.findViewById(R.id.thumbImage);
                viewHolder.icon = (ImageView) view.findViewById(R.id.selection);
                viewHolder.badge = (ImageView) view.findViewById(R.id.vidPlay);
                viewHolder.label = (TextView) view.findViewById(R.id.audioSongName);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ListItemHolder) view.getTag();
            }

            // The thumbnail's view id is overwritten with the row position on every bind.
            viewHolder.thumb.setId(position);

            // When mediaPaths2 is set, it must hold at least itemCount entries. getView indexes it
            // by position with no bounds check.
            if (mediaPaths2 != null) {
                Bitmap scaledBitmap = thumbnailCache.get(mediaPaths2[position]);
                if (scaledBitmap != null) {
                    viewHolder.thumb.setImageBitmap(scaledBitmap);
                    if (currentTab == 2) { // Display video badge only when needed
                        viewHolder.badge.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.thumb.setImageBitmap(defaultArtwork); // Provide default for quick turnaround

                }

                // Display file name
                if (currentTab == 3) {
                    String title = mediaPaths2[position];
                    // Only tab 3 shows file names, as the part after the last slash.
                    title = (title.lastIndexOf("/") != -1) ? title.substring(title.lastIndexOf("/") + 1, title.length()) : title;
                    viewHolder.label.setText(title);
                    viewHolder.label.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.thumb.setImageBitmap(defaultArtwork); // Provide default for quick turnaround
            }

            if (selectionMode == 1) {

                viewHolder.icon.setVisibility(View.VISIBLE);
                // When selection is enabled, selectedFlags must cover every position up to
                // itemCount.
                if (selectedFlags[position]) {
                    viewHolder.icon.setImageResource(R.drawable.selected);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.not_selected);
                }
            } else {
                viewHolder.icon.setVisibility(View.GONE);
            }

            view.setBackgroundColor(Color.parseColor("#000000"));
            viewHolder.position = position;
            return view;


        }
    }

    public class HideBarTimer extends CountDownTimer {
        public HideBarTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Re-arms itself every 4000 ms while AppState.mode is not 0, so the bar hides at the first
         * check that finds mode 0.
         */
        public void onFinish() {

            // Only hide the bar in mode 0, otherwise check again later

            if (AppState.mode == 0) {
                controlBar.setVisibility(View.GONE);
            } else {
                volumeTimer =
                        new HideBarTimer(4000, 1000);
                volumeTimer.start();

            }
        }

        public void onTick(long millisUntilFinished) {

            // intentionally left blank
        }
    }

    // Timer to hide the control layout
    public class ControlsTimer extends CountDownTimer {
        public ControlsTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Same re-arming rule as HideBarTimer, applied to controlsLayout.
         */
        public void onFinish() {

            if (AppState.mode == 0) // Only hide control bar in mode 0
            {
                controlsLayout.setVisibility(View.GONE);
            } else {
                cdTimer =
                        new ControlsTimer(4000, 1000);
                cdTimer.start();
            }
        }

        public void onTick(long millisUntilFinished) {
            // not used
        }
    }

    // Handles media file processing and the countdown between items
    public class PollTimer extends CountDownTimer {
        public PollTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Each finished countdown handles one item and chains a new PollTimer for the next, so the
         * slideshow only advances while connectFailed stays 0. The success path returns early and
         * leaves progressDialog open until the list ends or a connection fails.
         */
        public void onFinish() {
            if (currentIndex2 < mediaPaths.length) // Keep polling?
            {
                titleText.setText("" + (currentIndex2 + 1));

                // Only the first item sets the bitmap here, with a slide-in. Later items just
                // record currentImagePath and start rotateAnimation.
                if (currentIndex2 == 0) {
                    // Falls back to decoding the file and cropping it to an iconSize by iconSize
                    // square when the cache has no entry.
                    Bitmap scaledBitmap = thumbnailCache.get(mediaPaths[currentIndex2]);

                    if (scaledBitmap == null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(mediaPaths[currentIndex2]);
                        scaledBitmap = ThumbnailUtils.extractThumbnail(bitmap, iconSize, iconSize);
                    }

                    previewImage.setImageBitmap(scaledBitmap);
                    previewImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_left_to_right));
                } else {
                    currentImagePath = mediaPaths[currentIndex2];
                    previewImage.startAnimation(rotateAnimation);
                }

                String title = mediaPaths[currentIndex2];
                // With no slash, lastIndexOf gives -1 and the +1 makes it 0, so the whole path is
                // kept. For example, "/sdcard/a.jpg" becomes "a.jpg".
                title = title.substring(title.lastIndexOf("/") + 1, title.length());
                imageNameText.setText(title + "   (" + (currentIndex2 + 1) + "/" + mediaPaths.length + ")");

                if (connectFailed == 0) {
                    // The renderer gets the current path before currentIndex2 moves on. The next
                    // timer then shows the countdown for the following item.
                    connectRenderer(mediaPaths[currentIndex2]);
                    currentIndex2++;
                    countdownTimer = new
                            PollTimer(pollIntervalMs, 1000);
                    countdownTimer.start();
                    return;

                } else {
                    // A failed connection stops the chain here. No new timer is started, and the
                    // index and flag are reset so the next run starts from the first item.
                    Toast.makeText(context, getResources().getString(R.string.conList3S) + "...", Toast.LENGTH_LONG).show();
                    selectedPaths = "";
                    currentIndex2 = 0;
                    connectFailed = 0; // Reset
                    resetThumbnailCache();

                }

            } else {
                // Clean up selections
                selectedPaths = "";
                currentIndex2 = 0;

                resetThumbnailCache();
                // The call to sendToPlayer is made only in connection mode 2 and only when
                // pendingCount is 0.
                if (connectionMode == 2) {
                    if (pendingCount == 0) {
                        sendToPlayer("nothing", 2);
                    }
                }
            }
            // Dismiss progress dialog
            progressDialog.dismiss();

        }

        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 5999 ms left shows "5 seconds left...".
            countdownText.setText((millisUntilFinished / 1000) + " seconds left...");
        }
    }

    public class FinishTimer extends CountDownTimer {
        public FinishTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            // Skips initAudio once the activity is finishing, because the timer can fire after the
            // user has left.
            if (!isFinishing()) {
                initAudio(context);
            }
        }

        public void onTick(long millisUntilFinished) {
            // not used...
        }

    }

    public class FileServerTask extends AsyncTask<String, Void, Void> { // Params, Progress, Result

        @Override
        protected Void doInBackground(String... params) {
            new File(params[0]);

            serverSocket = null;
            try {

                // Binding fails with an IOException if serverPort is already in use.
                serverSocket = new ServerSocket(serverPort);
                // Accepts clients one after another and hands each socket and the same path to
                // sendAsync. The loop only ends when accept or the bind throws an IOException.
                while (serverSocket != null) {

                    clientSocket = serverSocket.accept();
                    sendAsync(clientSocket, params[0]);
                }

                System.out.println(">> Error: serverSocket was null <<");

            } catch (IOException e) {
                System.out.println("Data Server error....");
            }

            System.out.println("Server closed gracefully....");
            return null;
        }

        // After thread finishes
        @Override
        protected void onPostExecute(Void v) {

        }
    }







}
