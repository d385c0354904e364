package roid.spikesroid.sonyy_wifi_remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.File;
import java.util.Map;

/**
 * Activity that lists images, videos or audio, one type per tab, and caches square thumbnails for
 * them. It also restores DLNA device settings and the stored play and stop commands from
 * preferences.
 */
public class ShareMedia extends Activity
{
    /**
     * Thumbnail cache shared by all instances, keyed by file path. It is written from the
     * background loader and read by the adapter.
     */
    public static Map<String, Bitmap> thumbnailCache;
    byte[] imageBytes;
    String genre;
    String artist;
    String selectedFile;
    String currentArtist;
    Animation rotateAnimation;
    String album;
    String selectedTitle;
    String selectedFolder;
    TextView durationView;
    ImageButton playBtn;
    Bitmap albumBitmap;
    Context context;
    ImageButton stopBtn;
    MediaAdapter mediaAdapter;
    ImageView previewImage;
    Bitmap default_art;
    Dialog progressDialog;
    String[] mediaPaths2;
    String playCommand;
    String pendingUrl;
    Cursor mediaCursor;
    String artist2;
    Handler handler = new Handler();
    int seekCount = 0;
    long seekStep = 15000;
    int pollIntervalMs = 6000; // milliseconds
    int currentIndex = 0;
    int currentIndex2 = 0;
    int actionState = 0;
    int orientationMode = 0;
    int loadStart = 0;
    int endIndex = 0;
    int itemCount = 0;
    int iconSize = 0;
    /**
     * Tab 1 lists images, 2 videos and 3 audio, as the loader branches below show.
     */
    int currentTab = 1;

    @SuppressLint("NewApi")
    public void loadMediaFolder(final String mediaFolderName)
    { // on first use loads the media list, then caches thumbnails for items loadStart..endIndex
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @SuppressWarnings("deprecation")
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // actionState works as a one-time flag: only the first call loads the media
                    // list and resets the window to items 0..45 inclusive (46 items). Later calls
                    // keep the list and cache thumbnails for whatever loadStart..endIndex is set
                    // to.
                    if (actionState == 0) {
                        actionState = 1;
                        loadStart = 0;
                        endIndex = 45;

                        if (currentTab == 1) {
                            loadImagePaths();
                        }
                        else if (currentTab == 2) {
                            loadVideoPaths();
                        }
                        else if (currentTab == 3) {
                            loadAudioPaths();
                        }
                        // The adapter is refreshed only when the list load produced items.
                        if (itemCount != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mediaAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }

                    // Thumbnails are loaded only for a non-null cursor with at least one row.
                    if (mediaCursor != null) {
                        if (mediaCursor.getCount() > 0) {

                            // The _ID value is the media id that the thumbnail lookups need.
                            int neededColumn = mediaCursor.getColumnIndex(BaseColumns._ID);

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            if (currentTab == 1) {

                                // endIndex is inclusive. If it is past the last row,
                                // moveToPosition returns false, the following getInt throws, and
                                // the outer catch ends the whole pass.
                                for (int i = loadStart; i <= endIndex; ++i) {
                                    // The cursor can be closed while this loop runs off the UI
                                    // thread. Returning then avoids reading a closed cursor.
                                    if (mediaCursor.isClosed()) return null;
                                    mediaCursor.moveToPosition(i);
                                    final int idColumnIndex = mediaCursor.getInt(neededColumn);
                                    // The DATA column holds the file path. The same string serves
                                    // as the cache key.
                                    final int anyColumn = mediaCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                                    final String songName = mediaCursor.getString(anyColumn);
                                    String this_filepath = mediaCursor.getString(anyColumn);
                                    File file= new File(this_filepath);
                                    // Only rows whose path is an existing file get a thumbnail.
                                    // The adapter is still refreshed for the others.
                                    if (file.isFile()) {
                                        Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), idColumnIndex, MediaStore.Images.Thumbnails.MINI_KIND, options);
                                        Bitmap bitmap2 = cropSquare(b);
                                        // If scaling fails, the cropped but unscaled bitmap is
                                        // cached instead.
                                        try {
                                            bitmap2 = Bitmap.createScaledBitmap(bitmap2, iconSize, iconSize, false);
                                        } catch (Exception exVol) { Log.d("KAKA", "Bitmap icon error...");}
                                        thumbnailCache.put(songName, bitmap2);
                                    }

                                    // The adapter is refreshed after every item so thumbnails show
                                    // up one by one. The call is posted to the UI thread because
                                    // the adapter must not be touched from this background thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mediaAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            } else if (currentTab == 2) {
                                for (int i = loadStart; i <= endIndex; ++i) {
                                    if (mediaCursor.isClosed()) return null;
                                    mediaCursor.moveToPosition(i);
                                    final int idColumnIndex = mediaCursor.getInt(neededColumn);
                                    final int anyColumn = mediaCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                                    final String songName = mediaCursor.getString(anyColumn);
                                    String this_filepath = mediaCursor.getString(anyColumn);
                                    File file= new File(this_filepath);

                                    // Unlike the image branch, a failure here is caught per item.
                                    // One bad video skips only its own thumbnail, and the loop
                                    // goes on.
                                    try {
                                        if (file.isFile()) {
                                            Bitmap b = MediaStore.Video.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), idColumnIndex, MediaStore.Video.Thumbnails.MINI_KIND, options);
                                            Bitmap bitmap2 = cropSquare(b);
                                            try {
                                                bitmap2 = Bitmap.createScaledBitmap(bitmap2, iconSize, iconSize, false);
                                            } catch (Exception exVol) {
                                                Log.d("KAKA", "Bitmap icon error...");
                                            }
                                            thumbnailCache.put(songName, bitmap2);
                                        }
                                    } catch (Exception e) {
                                        System.out.println("\nHELLO----------------------->2\n");
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mediaAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            } else if (currentTab == 3) {
                                String albumName = null;
                                String artistName = null;
                                String genreName = null;
                                for (int i = loadStart; i <= endIndex; ++i) {
                                    // The audio tab reads paths from mediaPaths2, not from the
                                    // cursor. It still sits under the check for a non-null,
                                    // non-empty cursor, so with no cursor rows no audio art is
                                    // loaded. An index past the array end throws and the outer
                                    // catch ends the pass.
                                    String this_filepath = mediaPaths2[i];
                                    File file= new File(this_filepath);
                                    if (file.isFile()) {
                                        final String musicFile = this_filepath;
                                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                        retriever.setDataSource(musicFile);
                                        byte[] artdata = retriever.getEmbeddedPicture();
                                        Bitmap bitmap2;
                                        try {
                                            // getEmbeddedPicture returns null when a file has no
                                            // artwork. artdata.length then throws, and the catch
                                            // below stores default_art instead.
                                            Bitmap btmp = BitmapFactory.decodeByteArray(artdata, 0, artdata.length);
                                            bitmap2 = cropSquare(btmp);
                                            try {
                                                bitmap2 = Bitmap.createScaledBitmap(bitmap2, iconSize, iconSize, false);
                                            } catch (Exception exVol) {
                                                Log.d("KAKA", "Bitmap icon error...");
                                            }

                                            // Missing tags fall back to the "Unknown" labels
                                            // below.
                                            albumName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                                            artistName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                                            genreName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                                            if (albumName == null) { albumName = "Unknown Album"; }
                                            if (artistName == null) { artistName = "Unknown Artist"; }
                                            if (genreName == null) { genreName = "Unknown Genre"; }

                                        } catch (Exception e) { // no embedded artwork
                                            bitmap2 = default_art;
                                            if (albumName == null) { albumName = "Unknown Album"; }
                                            if (artistName == null) { artistName = "Unknown Artist"; }
                                            if (genreName == null) { genreName = "Unknown Genre"; }
                                        }
                                        // Audio entries are keyed by full path, the same as images
                                        // and videos.
                                        thumbnailCache.put(musicFile, bitmap2);
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mediaAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e){ e.printStackTrace(); }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The dialog is not touched once the activity is finishing, and it is dismissed
                // only while it is showing.
                if (!ShareMedia.this.isFinishing()) {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            // The preview animation is cleared together with the dialog.
                            previewImage.setAnimation(null);
                            progressDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            protected void onPreExecute() {
            }
        };

        // From Honeycomb on, plain execute() runs tasks one after another. The thread pool lets
        // this loader run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        } else {
            task.execute((Void[]) null);
        }
    }

    public void restoreDlnaSettings() {
        SharedPreferences SP2 = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = SP2.edit();
        // The string "NULL" is the default for an unset address. An unset address starts a device
        // search with a spinning wait icon. A set one restores every saved link and the device
        // name.
        Boolean uninitialised = (SP2.getString("allshare_ip", "NULL").equals("NULL"));
        MainActivity.dlnaDevice.ip = SP2.getString("allshare_ip", "NULL");

        // The port is read in both branches. With no saved address, the status label is hidden and
        // the wait icon is shown until the search reports back.
        if (uninitialised) {
            MainActivity.dlnaDevice.port = SP2.getString("allshare_port", "NULL");
            TextView hm33 = (TextView) findViewById(R.id.MedButtonSS);
            hm33.setVisibility(View.INVISIBLE);
            MainActivity.dlnaDevice.statusLabel = hm33;
            final ImageView view = (ImageView) findViewById(R.id.myWait);
            view.setVisibility(View.VISIBLE);
            AnimationUtils sq = new AnimationUtils();
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
            view.startAnimation(anim);
            MainActivity.dlnaDevice.waitIcon = view;
            MainActivity zz = new MainActivity();
            zz.searchDevices(context, 1, 3);
        }
        else {
            MainActivity.dlnaDevice.port = SP2.getString("allshare_port", "NULL");
            MainActivity.dlnaDevice.avTransportLink = SP2.getString("allshare_av_link", "NULL");
            MainActivity.dlnaDevice.renderingControlLink = SP2.getString("allshare_render_link", "NULL");
            MainActivity.dlnaDevice.maxVolumeLink = SP2.getString("allshare_maxvol_link", "NULL");
            MainActivity.dlnaDevice.deviceName = SP2.getString("allshare_device", "NULL");
            TextView hm33 = (TextView) findViewById(R.id.MedButtonSS);
            // The label shows the restored device name under a fixed heading.
            hm33.setText("DLNA Device\n" + MainActivity.dlnaDevice.deviceName);
        }
    }

    /**
     * Type 1 schedules the video progress task and type 2 the audio one, each after 100 ms. Any
     * other value schedules nothing.
     */
    public void scheduleUpdate(int trackType)
    {
        switch (trackType)
        {
            case 1:
                handler.postDelayed(videoProgressTask, 100);
                break;
            case 2:
                handler.postDelayed(audioProgressTask, 100);
                break;
            default:
                break;
        }
    }

    public void showTrackInfo(Context context, String audioName) {
        loadMetadata(audioName, 0);
        // The passed context is not used here; this.context is passed on instead.
        updateTrackDisplay(this.context, audioName, album, artist, genre, currentArtist, imageBytes);
    }

    /** To play audio */
    public long formatPlayerPosition(MediaPlayer mp) {
        long position = mp.getCurrentPosition();
        long playingFrom = position / 1000;
        long Hours = playingFrom / 3600;
        long hourSeconds = 3600 * Hours;
        long Minutes = (playingFrom - hourSeconds) / 60;
        long Seconds = playingFrom - (hourSeconds + 60 * Minutes);

        if (Hours == 0) { artist2 = String.format("%02d", Minutes) + ":" + String.format("%02d", Seconds); }
        else { artist2 = String.format("%02d", Hours) + ":" + String.format("%02d", Minutes) + ":" + String.format("%02d", Seconds); }

        return position;
    }

    /**
     * Same formatting as formatPlayerPosition, but reads the position from a VideoView.
     */
    public long formatVideoPosition(VideoView view2) {
        long position = view2.getCurrentPosition();
        long playingFrom = position / 1000;
        long Hours = playingFrom / 3600;
        long hourSeconds = 3600 * Hours;
        long Minutes = (playingFrom - hourSeconds) / 60;
        long Seconds = playingFrom - (hourSeconds + 60 * Minutes);

        if (Hours == 0) { artist2 = String.format("%02d", Minutes) + ":" + String.format("%02d", Seconds); }
        else { artist2 = String.format("%02d", Hours) + ":" + String.format("%02d", Minutes) + ":" + String.format("%02d", Seconds); }

        return position;
    }

    public void loadPlayStopCommands() {
        SharedPreferences SP2 = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = SP2.edit();
        playCommand = SP2.getString("Play2Pref", "notSetYet");
        // "notSetYet" marks the first run. Only then are both commands rebuilt from the int tables
        // and saved. Later runs read both back from preferences.
        if (playCommand.equals("notSetYet")) {
            final int[] playHiddenInts = {
                    131, 131, 173, 137, 148, 122, 154, 160, 189, 127, 141, 168, 178, 160, 180, 168, 140, 182, 176, 156,
                    149, 156, 155, 146, 151, 140, 118, 154, 154, 127, 137, 150, 113, 177, 142, 160, 188, 144, 177, 149,
                    157, 123, 155, 152, 186, 135, 156, 151, 150, 148, 119, 146, 126, 122, 154, 171, 174, 190, 141, 155,
                    124, 118, 120, 146, 126, 122, 138, 160, 178, 156, 141, 169, 154, 127, 137, 150, 190, 122, 176, 143,
                    180, 123, 157, 167, 191, 152, 121, 169, 175, 118, 138, 170, 177, 182, 138, 170, 177, 136, 175, 143,
                    192, 156, 141, 169, 123, 152, 158, 159, 118, 140, 141, 160, 124, 118, 120, 168, 176, 119, 137, 170,
                    179, 127, 120, 169, 188, 144, 121, 159, 182, 119, 157, 146, 192, 140, 157, 168, 178, 174, 120, 159,
                    192, 182, 176, 168, 191, 156, 180, 143, 127, 151, 142, 160, 124, 147, 180, 168, 185, 119, 141, 171,
                    173, 151, 157, 160, 178, 136, 121, 155, 126, 122, 138, 152, 144, 156, 120, 159, 187, 140, 141, 170,
                    192, 123, 157, 153, 188, 189, 138, 147, 113, 143, 137, 148, 182, 156, 180, 143, 127, 151, 142, 160,
                    124, 151, 142, 160, 173, 143, 191, 169, 178, 136, 158, 171, 118, 140, 141, 170, 174, 152, 179, 149,
                    186, 127, 120, 159, 186, 151, 180, 160, 188, 148, 121, 168, 191, 148, 157, 167, 186, 119, 191, 169,
                    174, 119, 157, 160, 181, 148, 120, 169, 124, 122, 179, 169, 119, 144, 153, 150, 118, 152, 179, 149,
                    192, 123, 141, 168, 186, 174, 142, 143, 139, 178, 155, 160, 176, 123, 157, 159, 118, 148, 180, 168,
                    144, 190, 176, 150, 175, 139, 176, 149, 118, 144, 121, 168, 189, 148, 180, 168, 174, 144, 142, 156,
                    157, 140, 177, 149, 178, 148, 157, 167, 120, 144, 158, 160, 192, 182, 192, 160, 191, 127, 157, 146,
                    189, 123, 141, 169, 119, 119, 191, 169, 174, 119, 157, 160, 181, 148, 120, 169, 124, 122, 179, 169,
                    119, 144, 153, 150, 186, 182, 192, 169, 187, 190, 157, 168, 122, 136, 153, 171, 174, 190, 141, 155,
                    124, 118, 141, 150, 113, 177, 142, 160, 188, 144, 177, 149, 157, 123, 155, 152, 186, 135, 156, 151,
                    150, 148, 140, 150, 113, 143, 191, 146, 180, 123, 157, 167, 177, 127, 120, 159, 187, 156, 120, 146,
                    189, 140, 120, 168, 192, 127, 191, 160, 191, 127, 179, 146, 189, 140, 120, 168, 192, 190, 157, 168,
                    122, 123, 191, 169, 174, 119, 157, 160, 181, 148, 120, 169, 188, 126, 175, 149, 189, 152, 142, 170,
                    181, 144, 153, 150, 178, 190, 157, 171, 118, 148, 119, 160, 187, 178, 141, 160, 188, 148, 179, 168,
                    178, 182, 176, 156, 149, 156, 155, 146, 151, 140, 118, 154, 154, 136, 175, 143, 188, 155, 141, 169,
                    188, 190, 157, 160, 120, 123, 157, 160, 188, 135, 158, 159, 188, 148, 121, 146, 180, 144, 121, 168,
                    187, 135, 158, 159, 188, 148, 142, 168, 186, 174, 180, 146, 192, 140, 157, 168, 178, 174, 120, 159,
                    192, 127, 191, 146, 124, 135, 142, 170, 118, 174, 179, 143, 127, 159, 178, 154, 140, 119, 137, 155,
                    136, 127, 118, 155, 124, 147, 180, 168, 185, 119, 141, 171, 173, 155, 141, 169, 188, 190, 157, 160,
                    120, 123, 157, 152, 124, 159, 178, 154, 140, 119, 137, 155, 136, 127, 118, 155, 126, 181, 151, 138,
                    113, 126, 176, 143, 189, 122, 153, 147, 175, 118, 176, 168, 188, 178, 120, 169, 191, 156, 179, 170,
                    173, 189, 157, 168, 122, 127, 138, 150};
            // The table is first passed through unscrambleChars and the result is then
            // Base64-decoded. Both steps are needed, in that order.
            playCommand = base64Decode(unscrambleChars(playHiddenInts));
            final int[] stopHiddenInts = {
                    113, 155, 141, 169, 188, 190, 157, 160, 120, 123, 157, 152, 124, 159, 178, 154, 140, 119, 137, 155,
                    136, 127, 118, 155, 188, 189, 176, 150, 123, 152, 120, 168, 137, 182, 176, 156, 149, 156, 155, 146,
                    151, 140, 118, 154, 154, 127, 137, 150, 113, 135, 121, 168, 118, 148, 178, 149, 186, 127, 137, 150,
                    113, 151, 155, 153, 178, 148, 179, 168, 174, 152, 121, 169, 187, 178, 118, 146, 126, 135, 176, 150,
                    175, 151, 154, 167, 119, 144, 153, 150, 118, 152, 179, 149, 118, 152, 141, 143, 175, 147, 158, 160,
                    189, 178, 142, 170, 174, 152, 158, 159, 177, 182, 154, 168, 188, 148, 157, 146, 118, 160, 120, 168,
                    192, 127, 179, 169, 176, 178, 157, 168, 186, 147, 158, 159, 186, 156, 141, 167, 176, 148, 180, 149,
                    187, 144, 158, 170, 175, 118, 138, 170, 177, 182, 192, 169, 187, 190, 157, 168, 122, 136, 137, 152,
                    144, 156, 120, 159, 187, 140, 141, 170, 192, 123, 157, 153, 126, 122, 176, 143, 190, 181, 138, 170,
                    191, 127, 141, 169, 192, 123, 157, 159, 191, 152, 178, 156, 136, 182, 154, 160, 176, 178, 179, 170,
                    191, 156, 120, 169, 124, 169, 179, 169, 188, 119, 137, 169, 187, 136, 158, 170, 186, 147, 158, 159,
                    186, 156, 141, 167, 176, 148, 180, 149, 187, 144, 158, 170, 175, 118, 154, 168, 124, 147, 180, 168,
                    185, 119, 141, 171, 173, 135, 121, 168, 118, 148, 178, 149, 186, 190, 176, 150, 123, 152, 120, 168,
                    137, 182, 176, 156, 149, 156, 155, 146, 151, 140, 118, 154, 154, 190, 176, 150, 175, 126, 191, 160,
                    187, 178, 141, 160, 188, 148, 179, 168, 178, 127, 137, 169, 174, 127, 120, 169, 188, 169, 179, 169,
                    188, 123, 137, 169, 174, 127, 120, 169, 185, 119, 141, 171, 187, 147, 158, 159, 186, 156, 141, 167,
                    176, 148, 121, 146, 188, 181, 138, 169, 118, 152, 142, 167, 175, 118, 154, 160, 185, 178, 142, 170,
                    154, 170, 179, 168, 182, 152, 120, 168, 176, 123, 157, 160, 124, 159, 178, 154, 140, 119, 137, 155,
                    136, 127, 118, 155, 173, 143, 191, 146, 178, 136, 121, 168, 185, 156, 179, 170, 187, 156, 120, 146,
                    189, 140, 120, 168, 192, 127, 191, 160, 191, 127, 179, 146, 189, 140, 120, 168, 192, 190, 157, 168,
                    122, 123, 191, 169, 174, 119, 157, 160, 181, 148, 120, 169, 188, 126, 175, 149, 189, 152, 142, 170,
                    181, 144, 153, 150, 157, 123, 155, 152, 186, 135, 156, 151, 150, 148, 178, 149, 192, 123, 141, 168,
                    186, 174, 142, 143, 178, 136, 121, 168, 185, 156, 179, 170, 187, 156, 177, 149, 157, 123, 155, 152,
                    186, 135, 156, 151, 150, 148, 140, 150, 113, 126, 176, 143, 189, 122, 153, 147, 175, 118, 176, 168,
                    188, 178, 120, 169, 191, 156, 179, 170, 173, 189, 157, 168, 122, 127, 138, 150};
            // The stop command is held in pendingUrl and saved under "Stop2Pref".
            pendingUrl = base64Decode(unscrambleChars(stopHiddenInts));
            editor.putString("Play2Pref", playCommand);
            editor.putString("Stop2Pref", pendingUrl);
            // commit() writes synchronously, so the saved commands are on disk before this method
            // returns.
            editor.commit();
        }
        else {
            // Both values come from preferences. The stop command falls back to "notSetYet" if
            // only the play command was ever saved.
            playCommand = SP2.getString("Play2Pref", "notSetYet");
            pendingUrl = SP2.getString("Stop2Pref", "notSetYet");
        }
    }
}
