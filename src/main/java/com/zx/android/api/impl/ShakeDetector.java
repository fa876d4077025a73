/*
 * Measures how far the device moved between two consecutive accelerometer samples and compares
 * that with a threshold. start registers for sensor events, onSensorChanged stores the largest
 * per-axis change of the latest sample in shakeValue, and isShaking compares it with the
 * threshold. CameraHandler calls refresh every 800 ms, which zeroes the reading or starts
 * listening if needed. start and stop throw when no accelerometer exists, so callers check
 * isAvailable first.
 */
package com.zx.android.api.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tracks device movement using the accelerometer.
 */
class ShakeDetector implements SensorEventListener  {
    
    final AbstractTakePhotoActivity activity;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Decided once in the constructor and never changed afterwards.
     */
    private boolean available; // if the accelerometer is available
    private boolean listening; // if sensor capture is active
    
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * Set by start, so the first sample after registering only seeds lastX, lastY and lastZ;
     * comparing it with stale or zero values would report a jump.
     */
    private boolean ignoreNextSample;

    /**
     * Holds only the latest sample's change, not a sum; each sample overwrites it, and start and
     * refresh zero it.
     */
    private float shakeValue;
    private float threshold;

    public ShakeDetector(AbstractTakePhotoActivity activity, float threshold) {
        this.activity = activity;
        
        ignoreNextSample = false;
        available = true;
        listening = false;
        shakeValue = 0.0f;

        sensorManager = (SensorManager) activity.that.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.threshold = threshold;

        // If there is no accelerometer, disable this
        if (sensorManager == null || accelerometer == null) {
            available = false;
        }
    }
    
    /**
     * Returns the largest of the three values; y appearing in both inner calls does not change
     * that. For (0.5, 0.8, 0.2) it gives max(0.8, 0.8) = 0.8.
     */
    float maxDelta(float x, float y, float z) {
        return Math.max(Math.max(x,y), Math.max(y, z));
    }

    boolean isStarted() {
        return listening;
    }

    boolean isAvailable() {
        return available;
    }

    void refresh() {
        // When already listening, only the reading is cleared, so isShaking stays false until the
        // next sample arrives.
        if (listening) {
            shakeValue = 0.0f;
        } else {
            start();
        }
    }

    /** Starts listening to accelerometer events. */
    void start() {
        if (!available) {
            throw new UnsupportedOperationException();
        }
        ignoreNextSample = true;
        listening = true;
        shakeValue = 0.0f;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    /** Stops listening to accelerometer events. */
    void stop() {
        if (!available) {
            throw new UnsupportedOperationException();
        }
        listening = false;
        sensorManager.unregisterListener(this);
    }

    /** @return whether the last measured movement exceeds the threshold. */
    boolean isShaking() {
        // The comparison is strict: with threshold 1.0, a change of exactly 1.0 does not count.
        return shakeValue > threshold;
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // only accelerometer events are handled
        if (event.sensor == null 
                || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Example: last (0.0, 9.8, 0.0) and new (0.5, 9.0, 0.2) give changes 0.5, about 0.8 and
        // 0.2, so shakeValue becomes about 0.8, below the 1.0 threshold set in
        // StartPreviewRunnable.
        if (!ignoreNextSample) {
            float deltaX = Math.abs(lastX - x);
            float deltaY = Math.abs(lastY - y);
            float deltaZ = Math.abs(lastZ - z);
            float maxDelta = maxDelta(deltaX, deltaY, deltaZ);
            shakeValue = maxDelta;
        }
        lastX = x;
        lastY = y;
        lastZ = z;
        // Cleared after every sample, so the seeding skip happens once per start.
        ignoreNextSample = false;
    }
}
