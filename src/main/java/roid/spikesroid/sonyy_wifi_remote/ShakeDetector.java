package roid.spikesroid.sonyy_wifi_remote;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake to its OnShakeListener. ShareMedia sets the listener
 * and then registers this object for Sensor.TYPE_ACCELEROMETER.
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * g-force the phone must pass to count as a shake. A phone lying still measures 1.0.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
    /**
     * Shakes closer together than this, in milliseconds, are reported once.
     */
    private static final int SHAKE_SLOP_TIME_MS = 500;

    private OnShakeListener listener;
    private long shakeTimestamp = 0;

    public interface OnShakeListener {
        void onShake();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each axis is divided by earth's gravity, so the length of the vector is the g-force.
        // For example, 0, 0 and 9.81 m/s2 give 1.0, and 20, 15 and 9.81 m/s2 give about 2.7.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // A reading within the gap after the last shake belongs to that same shake.
            if (shakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                return;
            }
            shakeTimestamp = now;
            listener.onShake();
        }
    }
}
