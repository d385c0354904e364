/*
 * Turns a standard seek bar upright. Measure and size changes go to the base class with width and
 * height swapped, and onDraw rotates the canvas so the track runs from bottom to top. Touches are
 * handled here: the Y position maps to progress with the top as maximum, and changes are reported
 * to the single stored listener, which must be set before the first touch.
 * ShareMedia.AppState.volumeBarDragging is 1 from press to release or cancel.
 */
package roid.spikesroid.sonyy_wifi_remote;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {
    /**
     * Kept here rather than passed to the base class, so only this class's touch code calls it.
     */
    private SeekBar.OnSeekBarChangeListener progressChangeListener;
    /**
     * The last value reported; onProgressChanged fires only when progress differs from it.
     */
    private int lastProgress = 0;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onSizeChanged(int w,int h,int oldw,int oldh) {
        super.onSizeChanged(h,w,oldh,oldw);
    }

    public synchronized void setMaximum(int maximum) {
        this.setMax(maximum);
    }

    public synchronized int getMaximum() {
        return this.getMax();
    }

    @Override protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override protected void onDraw(Canvas c) {
        // Rotating by -90 and then shifting by the view height brings the rotated track back into
        // view.
        c.rotate(-90);
        c.translate(-getHeight(),0);
        super.onDraw(c);
    }


    @Override public boolean onTouchEvent(MotionEvent event)
    {
        if(!this.isEnabled()){
            return false;
        }
        switch(event.getAction()){
            // A press alone does not change progress; the value moves only on ACTION_MOVE.
            case MotionEvent.ACTION_DOWN:
                // Flag that the user is dragging the seek bar
                ShareMedia.AppState.volumeBarDragging = 1;
                progressChangeListener.onStartTrackingTouch(this);
                this.setPressed(true);
                this.setSelected(true);
                break;

            case MotionEvent.ACTION_MOVE:
                super.onTouchEvent(event);
                // With max 100 and height 400, a Y of 100 gives 100 - 25 = 75. A Y above the top
                // or below the bottom falls outside 0..max and is clamped next.
                int progress = this.getMax() - (int) (this.getMax() * event.getY() / this.getHeight());

                if(progress < 0) {
                    progress = 0;
                }

                if(progress > this.getMax())
                {
                    progress = this.getMax();
                }
                this.setProgress(progress);

                if (progress != lastProgress) {
                    lastProgress = progress;
                    progressChangeListener.onProgressChanged(this, progress, true);
                }

                onSizeChanged(getWidth(), getHeight(), 0, 0);

                this.setPressed(true);
                this.setSelected(true);
                // lastProgress already equals progress here, so this repeats the thumb update
                // without a second callback.
                setProgressAndThumb(lastProgress);
                break;
            case MotionEvent.ACTION_UP:
                ShareMedia.AppState.volumeBarDragging = 0;
                progressChangeListener.onStopTrackingTouch(this);

                this.setPressed(false);
                this.setSelected(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                // A cancelled drag ends as ACTION_UP does.
                ShareMedia.AppState.volumeBarDragging = 0;
                progressChangeListener.onStopTrackingTouch(this);

                this.setPressed(false);
                this.setSelected(false);
                break;
        }
        // While the bar is enabled, every event type is consumed, including ones not handled
        // above.
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.progressChangeListener = onSeekBarChangeListener;
    }

    public synchronized void setProgressAndThumb(int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (progress != lastProgress) {
            lastProgress = progress;
            progressChangeListener.onProgressChanged(this, progress, true);
        }
    }
}
