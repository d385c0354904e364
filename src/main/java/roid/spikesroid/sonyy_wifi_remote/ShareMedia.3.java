package roid.spikesroid.sonyy_wifi_remote;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

/**
 * Activity that lists device media paths from MediaStore, reads audio tags into its fields and
 * runs a full-screen slide-show dialog.
 */
public class ShareMedia extends Activity {
    /**
     * Static, so it is shared by all instances. It is keyed by file path, and the slide show looks
     * a picture up here before decoding the file.
     */
    public static Map<String, Bitmap> thumbnailCache;
    static int helperMode = 7;
    static Context staticContext;
    static Activity staticActivity;
    static ShareHelper shareHelper;
    byte[] albumArtBytes;
    String artistName;
    String albumName;
    String currentImagePath;
    String genreName;
    Animation slideAnimation;
    String songTitle;
    ImageButton optionButton;
    Context context;
    String[] slidePaths;
    ImageView slideImage;
    TextView slideCountText;
    TextView timerValueText;
    TextView slideNameText;
    Dialog slideDialog;
    Dialog infoDialog;
    String[] mediaPaths;
    Cursor mediaCursor;
    ImageButton slideStartButton;
    ImageButton slideStopButton;
    MediaPlayer mediaPlayer;
    SlideTimer slideTimer = null;
    int slideInterval = 6000;
    int slideIndex = 0;
    String selectedPaths = "";
    int pendingAction = 0;
    int mediaType = 0;
    byte[] defaultArtBytes = null;
    Bitmap defaultArtBitmap = null;
    int mediaCount = 0;
    int thumbnailSize = 0;
    int playbackMode = 0;
    SensorManager sensorManager = null;
    int slideProgress = 0;

    public void readAudioMetadata(String path, int position) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, Uri.fromFile(new File(path)));
        // Key 13 is METADATA_KEY_ALBUMARTIST. The track artist (key 2) is read further down into
        // albumArtist.
        if ((artistName = retriever.extractMetadata(13)) == null) {
            artistName = "No Singer";
        }
        retriever.extractMetadata(8);
        String album = albumName = retriever.extractMetadata(1);
        int quality = 0;
        albumLookup: {
            if (album == null) {
                // Fall back to the name of the file's folder
                int lastIndexOf = path.lastIndexOf("/");
                if (lastIndexOf != -1) {
                    try {
                        String folder = path.substring(0, lastIndexOf);
                        // Keeps only the last folder name, e.g. "/sdcard/Music/Rock/a.mp3" gives
                        // "Rock".
                        albumName = folder.substring(folder.lastIndexOf("/") + 1, folder.length());
                        break albumLookup;
                    } catch (Exception e3) {}
                }
                // Reached only when the path has no slash or the substring threw. A found folder
                // name breaks out of the block before this.
                albumName = "No Album";
            }
        }
        if ((genreName = retriever.extractMetadata(6)) == null) {
            genreName = "No Genre";
        }
        // Without a title tag the file name with its extension is used, e.g. "a.mp3".
        if ((songTitle = retriever.extractMetadata(7)) == null) {
            songTitle = path.lastIndexOf("/") != -1 ? path.substring(path.lastIndexOf("/") + 1, path.length()) : path;
        }
        String albumArtist = retriever.extractMetadata(2);
        if (albumArtist == null) {
            albumArtist = "No Singer";
        }
        retriever.extractMetadata(4);
        // Both values must be known for artistName to become "A  ( B )". Otherwise artistName
        // keeps its own value, which may still be "No Singer".
        if (!artistName.equals("No Singer") && !albumArtist.equals("No Singer")) {
            if (!artistName.equals("No Singer") || albumArtist.equals("No Singer")) {
                if (!artistName.equals("No Singer") && !albumArtist.equals("No Singer")) {
                    albumArtist = artistName + "  ( " + albumArtist + " )";
                    artistName = albumArtist;
                }
            } else {
                artistName = albumArtist;
            }
        }
        albumArtBytes = retriever.getEmbeddedPicture();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] embedded = albumArtBytes;
        if (embedded != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // BitmapFactory treats a sample size of 0 like 1, so the picture is decoded at full
            // size and outWidth and outHeight hold its real dimensions.
            options.inSampleSize = 0;
            byte[] pictureBytes = albumArtBytes;
            Bitmap bitmap = BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length, options);
            // Larger pictures are compressed harder
            long pixelCount = options.outHeight * options.outWidth;
            if (pixelCount <= 22500L) {
                quality = 100;
            } else if (pixelCount > 22500L && pixelCount <= 62500L) {
                quality = 90;
            } else if (pixelCount > 62500L && pixelCount <= 360000L) {
                quality = 85;
            } else if (pixelCount > 360000L && pixelCount <= 640000L) {
                quality = 55;
            } else if (pixelCount > 640000L) {
                quality = 5;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            albumArtBytes = stream.toByteArray();
        } else if (embedded == null) {
            // The default art is encoded once at quality 80. Later tracks without a picture get
            // the same cached byte array.
            if (defaultArtBitmap == null) {
                (defaultArtBitmap = ((BitmapDrawable) getResources()
                        .getDrawable(R.drawable.audiodefault)).getBitmap())
                        .compress(Bitmap.CompressFormat.JPEG, 80, stream);
                albumArtBytes = defaultArtBytes = stream.toByteArray();
            } else {
                albumArtBytes = defaultArtBytes;
            }
        }
    }

    public void showToolTipDialog() {
        Dialog f = new Dialog(context);
        // Feature 1 is FEATURE_NO_TITLE, which must be requested before setContentView.
        f.requestWindowFeature(1);
        f.setContentView(R.layout.tool_tip_dialog);
        f.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        float density = context.getResources().getDisplayMetrics().density;
        Display defaultDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2);
        params.copyFrom(f.getWindow().getAttributes());
        // The window is stretched to the full display size.
        params.width = defaultDisplay.getWidth();
        params.height = defaultDisplay.getHeight();
        f.getWindow().setAttributes(params);
        f.show();
        ((RelativeLayout) f.findViewById(R.id.tool_tip_layout))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                f.dismiss();
            }
        });
        f.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
                // Action 1 is ACTION_UP and key 4 is BACK. Returning true consumes every other
                // key, so only Back or a tap on the layout closes the tip.
                if (event.getAction() == 1 && keyCode == 4) {
                    f.dismiss();
                }
                return true;
            }
        });
    }

    public void syncMainActivity() {
        MainActivity activity = new MainActivity();
        checkState(context);
        if (activity.skipRefresh == 0) {
            MainActivity.mainScreen.mediaButtonText = (TextView) findViewById(R.id.MedButtonSS);
            activity.refreshRemote(context, 1);
        } else {
            activity.skipRefresh = 0;
        }
    }

    public void checkToolTip() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        // The count is kept as a string and grows on every call. A stored value that is not a
        // number makes parseInt throw.
        int shownCount = Integer.parseInt(defaultSharedPreferences.getString("toolTipCountPref", "0")) + 1;
        editor.putString("toolTipCountPref", "" + shownCount);
        editor.commit();
        // The tool tip is only shown the first time
        if (shownCount <= 1) {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... vs) {
                    try {
                        // Waits two seconds off the main thread. onPostExecute then shows the tip
                        // unless the activity is finishing.
                        Thread.sleep(2000L);
                    } catch (InterruptedException e3) {
                        e3.printStackTrace();
                    }
                    return "val";
                }

                @Override
                protected void onPostExecute(String result) {
                    if (!ShareMedia.this.isFinishing()) {
                        ShareMedia.this.showToolTipDialog();
                    }
                }
            };
            // From API 11 a plain execute() runs tasks one at a time. The thread pool keeps this
            // delay from queueing behind other tasks.
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            } else {
                task.execute(null);
            }
        }
    }

    public void loadAudioPaths() {
        try {
            String[] ss = {"_data", "_id"};
            Cursor cursor = getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ss, null, null, "_id DESC");
            mediaCursor = cursor;
            // A null or empty result leaves mediaPaths, mediaCount and the old paths as they were.
            if (cursor != null && cursor.getCount() > 0) {
                mediaPaths = new String[mediaCount = mediaCursor.getCount()];
                int index = 0;
                while (mediaCursor.moveToNext()) {
                    int columnIndex = mediaCursor.getColumnIndex("_data");
                    String string = mediaCursor.getString(columnIndex);
                    mediaPaths[index] = string;
                    index++;
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    public void hideOverlay(RelativeLayout layout, Dialog dialog, LinearLayout layout1) {
        // 0 is VISIBLE and 4 is INVISIBLE. Acting only while visible means the helper is told once
        // per opening.
        if (layout.getVisibility() == 0) {
            shareHelper.onDialogClosed(helperMode, staticActivity, staticContext);
            layout.setVisibility(4);
            dialog.dismiss();
        }
    }

    public void loadImagePaths() {
        try {
            String[] ss = {"_data", "_id"};
            Cursor cursor = getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ss, null, null, "datetaken DESC");
            mediaCursor = cursor;
            if (cursor != null && cursor.getCount() > 0) {
                mediaPaths = new String[mediaCount = mediaCursor.getCount()];
                int index = 0;
                while (mediaCursor.moveToNext()) {
                    int columnIndex = mediaCursor.getColumnIndex("_data");
                    String string = mediaCursor.getString(columnIndex);
                    mediaPaths[index] = string;
                    index++;
                }
            }
        } catch (Exception e3) {
            System.out.println("ERROR HERE...");
            e3.printStackTrace();
        }
    }

    public void showSlideShowDialog() {
        (slideDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)).requestWindowFeature(1);
        slideDialog.setContentView(R.layout.transparent_dialog);
        Button f = (Button) slideDialog.findViewById(R.id.exitBtn);
        slideDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        slideImage = (ImageView) slideDialog.findViewById(R.id.currentImageBitmap);
        slideCountText = (TextView) slideDialog.findViewById(R.id.currentImageCount);
        timerValueText = (TextView) slideDialog.findViewById(R.id.timerValueText);
        slideNameText = (TextView) slideDialog.findViewById(R.id.currentImageName);
        new AnimationUtils();
        (slideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_from_left_to_right_1))
                .setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Takes the cached picture for the path if present. Otherwise it decodes the file
                // and center-crops it to a thumbnailSize square.
                Bitmap bitmap = ShareMedia.thumbnailCache.get(ShareMedia.this.currentImagePath);
                if (bitmap == null) {
                    Bitmap fullBitmap = BitmapFactory.decodeFile(ShareMedia.this.currentImagePath);
                    int size = ShareMedia.this.thumbnailSize;
                    bitmap = ThumbnailUtils.extractThumbnail(fullBitmap, size, size);
                }
                ShareMedia.this.slideImage.setImageBitmap(bitmap);
                ImageView image = ShareMedia.this.slideImage;
                new AnimationUtils();
                image.startAnimation(AnimationUtils.loadAnimation(ShareMedia.this.context,
                        R.anim.slide_from_left_to_right));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                System.out.println("ON REPEAT ANIMATION");
            }

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        // The ';'-separated selection is consumed here, so the next show needs a new selection.
        slidePaths = selectedPaths.split(";");
        selectedPaths = "";
        // 8 is GONE and 0 is VISIBLE: the start button hides while the stop button shows.
        slideStartButton.setVisibility(8);
        slideStopButton.setVisibility(0);
        (slideTimer = new SlideTimer(1L, 2L)).start();
        // Runs before the timer's first tick, because CountDownTimer.start() posts its callback to
        // this same thread rather than calling it now.
        slideProgress = 0;
        f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit button and the Back key run the same teardown: stop the timer, drop the
                // selection and index, reset the show, then close the dialog.
                CountDownTimer timer = ShareMedia.this.slideTimer;
                if (timer != null) {
                    timer.cancel();
                }
                ShareMedia media = ShareMedia.this;
                media.selectedPaths = "";
                media.slideIndex = 0;
                media.resetSlideShow();
                ShareMedia media1 = ShareMedia.this;
                if (media1.mediaType == 2 && media1.playbackMode == 0) {
                    media1.sendToServerService("nothing", 2);
                }
                ShareMedia.this.slideDialog.dismiss();
            }
        });
        f.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Action 0 is ACTION_DOWN. Returning false lets the click listener still fire.
                if (event.getAction() == 0) {
                    f.setBackgroundColor(Color.parseColor("#77BFBFBF"));
                }
                return false;
            }
        });
        slideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
                if (event.getAction() == 1 && keyCode == 4) {
                    CountDownTimer timer = ShareMedia.this.slideTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    ShareMedia media = ShareMedia.this;
                    media.selectedPaths = "";
                    media.slideIndex = 0;
                    media.resetSlideShow();
                    ShareMedia media1 = ShareMedia.this;
                    if (media1.mediaType == 2 && media1.playbackMode == 0) {
                        media1.sendToServerService("nothing", 2);
                    }
                    ShareMedia.this.slideDialog.dismiss();
                }
                // Every key is consumed, so only Back on release ends the show.
                return true;
            }
        });
        slideDialog.show();
    }

    public void loadVideoPaths() {
        try {
            String[] ss = {"_data", "_id"};
            Cursor cursor = getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ss, null, null, "datetaken DESC");
            mediaCursor = cursor;
            if (cursor != null && cursor.getCount() > 0) {
                mediaPaths = new String[mediaCount = mediaCursor.getCount()];
                int index = 0;
                while (mediaCursor.moveToNext()) {
                    int columnIndex = mediaCursor.getColumnIndex("_data");
                    String string = mediaCursor.getString(columnIndex);
                    mediaPaths[index] = string;
                    index++;
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
