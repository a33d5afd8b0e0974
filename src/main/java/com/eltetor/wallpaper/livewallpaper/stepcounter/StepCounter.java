/*
 * Displays the step count as centred white text above a foot image, on a background tinted by the
 * time of day. The engine registers for the step counter sensor when built, stores each reported
 * value and posts a redraw, and unregisters when the surface is destroyed. Frames are drawn only
 * on sensor events and when the wallpaper becomes visible. Layout values come from
 * onSurfaceChanged.
 */
package com.eltetor.wallpaper.livewallpaper.stepcounter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.eltetor.wallpaper.R;
import com.eltetor.wallpaper.utils.DayPeriodUtils;

public class StepCounter extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new StepCounterEngine();
    }

    class StepCounterEngine extends Engine implements SensorEventListener {
        private Handler handler = new Handler();
        private Runnable frameTask = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };
        private boolean running = true;
        private SensorManager sensorManager;
        private Sensor stepSensor;
        private int steps;
        /**
         * Decoded once when the engine is built, using the service's resources, and reused for
         * every frame.
         */
        private Bitmap footBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.foot);
        private Paint footPaint = new Paint();
        private Point footPosition = new Point();
        private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Point textPosition;
        private int textSize;

        StepCounterEngine() {
            textPaint.setColor(Color.WHITE);
            textPosition = new Point();

            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            // On a device without a step counter no listener is registered, so steps stays 0 and
            // the wallpaper shows 0.
            if (stepSensor != null) {
                sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_UI);
            }

            handler.post(frameTask);
        }

        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // 根据一天时间判断背景颜色
                    canvas.drawColor(DayPeriodUtils.getTimeOfDayColor(StepCounter.this));
                    canvas.drawBitmap(footBitmap, footPosition.x - footBitmap.getWidth() / 2,
                            footPosition.y - footBitmap.getHeight() / 2, footPaint);

                    // Centring uses the measured width: if the text measures 160 px, drawing
                    // starts at 540 − 80 = 460 on a 1080-wide surface. The y value is the text
                    // baseline.
                    String text = String.valueOf(steps);
                    textPaint.setTextSize(textSize);
                    int textWidth = (int) textPaint.measureText(text);
                    canvas.drawText(text, textPosition.x - textWidth / 2, textPosition.y, textPaint);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The step counter reports a cumulative total as a float in values[0]. It is truncated
            // to int and shown as is.
            steps = (int) event.values[0];
            // Each sensor event triggers one redraw; this engine has no continuous loop.
            handler.post(frameTask);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            footPosition.x = (int) (0.5 * width);
            footPosition.y = (int) (0.5 * height);

            // Size and position scale with the surface. At 1080x1920 the text is 75 px with its
            // baseline at (540,672), above the foot image centred at (540,960).
            textSize = (int) (0.07 * width);
            textPosition.x = (int) (0.5 * width);
            textPosition.y = (int) (0.35 * height);

            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            running = false;
            handler.removeCallbacks(frameTask);
            if (stepSensor != null) {
                // Pairs with the registration in the constructor; after this no more step values
                // arrive for this engine.
                sensorManager.unregisterListener(this, stepSensor);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                handler.post(frameTask);
            } else {
                // While hidden, pending frames are dropped. Sensor events can still post new ones,
                // because the listener stays registered until the surface is destroyed.
                handler.removeCallbacks(frameTask);
            }
        }
    }
}
