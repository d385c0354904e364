package roid.spikesroid.sonyy_wifi_remote;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a photo from the phone. ShareMedia sets MainActivity.appState.imageCount, imagePaths and
 * imagePosition before it starts this activity. A horizontal swipe moves to the next or previous
 * photo, wrapping around at either end of the list.
 */
public class showImage extends Activity {

    ImageView imageView;
    float downX = 0;
    /**
     * Horizontal distance in pixels a touch must travel to count as a swipe.
     */
    int swipeDistance = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image);
        imageView = (ImageView) findViewById(R.id.imageView);
        showPicture();
    }

    /**
     * Decodes the file at imagePaths[imagePosition] and shows it.
     */
    public void showPicture() {
        String path = MainActivity.appState.imagePaths[MainActivity.appState.imagePosition];
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float distance = event.getX() - downX;
                // A swipe to the left shows the next photo and a swipe to the right the previous
                // one. For example, with 5 photos, next from position 4 goes to 0.
                if (distance < -swipeDistance) {
                    MainActivity.appState.imagePosition = (MainActivity.appState.imagePosition + 1) % MainActivity.appState.imageCount;
                    showPicture();
                } else if (distance > swipeDistance) {
                    MainActivity.appState.imagePosition = (MainActivity.appState.imagePosition - 1 + MainActivity.appState.imageCount) % MainActivity.appState.imageCount;
                    showPicture();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
