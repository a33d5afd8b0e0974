/*
 * Runs a tilt game as a live wallpaper. Each accelerometer reading moves a player circle and posts
 * a redraw, and draw keeps the player on screen, paints both circles over a time-of-day background
 * and checks for a hit. A hit moves the target and shrinks both circles to 80 percent, and a
 * target radius of 20 or less starts a new round. The engine callbacks share positions, radii and
 * screen size, which onSurfaceChanged must set before draw uses them. The sensor listener runs
 * while visible or after surface creation and stops when hidden or destroyed.
 */
package com.eltetor.wallpaper.livewallpaper.ballgame;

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

import com.eltetor.wallpaper.utils.DayPeriodUtils;

import java.util.Random;

public class Ball extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new BallEngine();
    }

    class BallEngine extends Engine implements SensorEventListener {

        /**
         * Every redraw goes through this handler, so removeCallbacks can cancel frames that are
         * still queued.
         */
        private Handler handler = new Handler();
        private Runnable redrawTask = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        private Random random;
        private Paint playerPaint;
        private Paint targetPaint;

        private SensorManager sensorManager;
        private Sensor accelerometer;

        private Point playerPoint;
        private Point targetPoint;

        private int playerRadius;
        private int targetRadius;

        private int screenWidth;
        private int screenHeight;

        BallEngine() {
            super();
            random = new Random();
            playerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            playerPaint.setColor(Color.WHITE);

            targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            targetPaint.setColor(Color.WHITE);

            playerPoint = new Point();
            targetPoint = new Point();

            // Queues a first frame and starts listening right away; later frames are posted only
            // by sensor events, visibility changes and a round restart.
            handler.post(redrawTask);

            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            }
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();

            Canvas canvas = null;

            try {
                // lockCanvas gives null when no surface is ready, and the finally block posts only
                // a canvas that was locked.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(DayPeriodUtils.getTimeOfDayColor(getApplicationContext()));
                    canvas.drawCircle(targetPoint.x, targetPoint.y, targetRadius, targetPaint);

                    // keep the player ball inside the screen
                    if (playerPoint.x <= playerRadius) {
                        // Clamping happens here, not in onSensorChanged, so a point pushed off
                        // screen snaps to the edge on the next frame; with radius 270 on a
                        // 1080-wide screen, x stays within 270 to 810.
                        playerPoint.x = playerRadius;
                    } else if (playerPoint.x >= screenWidth - playerRadius) {
                        playerPoint.x = screenWidth - playerRadius;
                    }

                    if (playerPoint.y <= playerRadius) {
                        playerPoint.y = playerRadius;
                    } else if (playerPoint.y >= screenHeight - playerRadius) {
                        playerPoint.y = screenHeight - playerRadius;
                    }
                    canvas.drawCircle(playerPoint.x, playerPoint.y, playerRadius, playerPaint);

                    // player ball inside the target: move the target and shrink both balls
                    if (Math.abs(targetPoint.x - playerPoint.x) <= targetRadius - playerRadius
                            && Math.abs(targetPoint.y - playerPoint.y) <= targetRadius - playerRadius) {
                        // The hit test checks each axis separately: with radii 378 and 270 the
                        // centres must be within 108 pixels on both x and y. The new centre is
                        // nextInt(w/2) + 0.2w, so on a 1080-wide screen x falls in 216 to 755.
                        targetPoint.x = (int) (random.nextInt(screenWidth / 2) + screenWidth * 0.2);
                        targetPoint.y = (int) (random.nextInt(screenHeight / 2) + screenHeight * 0.2);
                        // The casts truncate: from 378 and 270 the target goes 302, 241, 192 and
                        // so on, and reaches 19 after 13 hits, which triggers the restart below.
                        targetRadius = (int)(targetRadius * 0.8);
                        playerRadius = (int)(playerRadius * 0.8);
                    }

                    // target became too small: restart the game
                    if (targetRadius <= 20) {
                        targetPoint.x = (int) (random.nextInt(screenWidth / 2) + screenWidth * 0.2);
                        targetPoint.y = (int) (random.nextInt(screenHeight / 2) + screenHeight * 0.2);
                        targetRadius = (int)(screenWidth * 0.35);
                        playerRadius = (int)(screenWidth * 0.25);
                        playerPoint.x = random.nextInt(screenWidth);
                        playerPoint.y = random.nextInt(screenHeight);
                        // Queues another frame so the new round shows without waiting for a sensor
                        // event.
                        handler.post(redrawTask);
                    }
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
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(redrawTask);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The compound assignment casts each float sum back to int, truncating toward zero, so
            // from x = 100 a change of +0.6 leaves 100, while -0.6 gives 99.
            playerPoint.x += -event.values[0];
            playerPoint.y += event.values[1];
            handler.post(redrawTask);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Runs on every size change, so a resize starts a fresh round; nextInt needs a
            // positive bound, so a width or height below 2 throws. On a 1080-wide surface the
            // radii are 378 and 270.
            screenWidth = width;
            screenHeight = height;
            targetPoint.x = (int) (random.nextInt(width / 2) + width * 0.2);
            targetPoint.y = (int) (random.nextInt(height / 2) + height * 0.2);
            targetRadius = (int)(width * 0.35);
            playerRadius = (int)(width * 0.25);
            playerPoint.x = random.nextInt(width);
            playerPoint.y = random.nextInt(height);
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // A new surface after onSurfaceDestroyed listens to the sensor again.
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops frames and sensor updates once there is no surface to draw on.
            handler.removeCallbacks(redrawTask);
            if (accelerometer != null) {
                sensorManager.unregisterListener(this, accelerometer);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Redraws at once on becoming visible; when hidden, drops queued redraws and stops
            // the sensor events that would post new ones.
            if (visible) {
                if (accelerometer != null) {
                    sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                }
                handler.post(redrawTask);
            } else {
                handler.removeCallbacks(redrawTask);
                if (accelerometer != null) {
                    sensorManager.unregisterListener(this, accelerometer);
                }
            }
        }

    }

}
