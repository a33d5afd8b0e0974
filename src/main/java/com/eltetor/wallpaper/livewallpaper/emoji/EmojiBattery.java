/*
 * Draws a face driven by the battery level as a live wallpaper. Two dots and a quadratic curve sit
 * over a vertical gradient whose colours follow the hour. redrawTask reads the battery, moves the
 * curve's control point from it and draws a frame. drawFrame then queues the next run two minutes
 * later while running is set. onSurfaceChanged must lay out the dots and curve ends before
 * updateBatteryLevel derives the control point from them. A press pulls the control point to the
 * finger, and release restores the battery shape.
 */
package com.eltetor.wallpaper.livewallpaper.emoji;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.BatteryManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.eltetor.wallpaper.R;
import com.eltetor.wallpaper.utils.ColorInterpolator;
import com.eltetor.wallpaper.utils.TimeUtils;

public class EmojiBattery extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new EmojiEngine();
    }

    class EmojiEngine extends Engine {

        /**
         * drawFrame removes pending runs before queuing the next, so direct calls and extra posts
         * collapse into one delayed redraw.
         */
        private Handler handler = new Handler();
        private Runnable redrawTask = new Runnable() {
            @Override
            public void run() {
                updateBatteryLevel();
                drawFrame();
            }
        };
        /**
         * Cleared when the surface is destroyed and set when one is created; while cleared,
         * drawFrame does not reschedule.
         */
        private boolean running = true;
        private double batteryLevel;
        private int dotRadius;
        private Paint circlePaint;
        private Paint linePaint;
        private Paint backgroundPaint;
        private Point leftDotPos;
        private Point rightDotPos;
        private Point waveStart;
        private Point waveEnd;
        private Point waveControl;
        private Path wavePath;

        EmojiEngine() {
            super();

            circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.WHITE);
            circlePaint.setStyle(Paint.Style.FILL);
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(Color.WHITE);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);
            leftDotPos = new Point();
            rightDotPos = new Point();
            waveStart = new Point();
            waveEnd = new Point();
            waveControl = new Point();
            wavePath = new Path();

            // lockCanvas gives null until a surface exists, so this first frame may draw nothing,
            // but it still starts the two-minute cycle.
            handler.post(redrawTask);
        }

        // the mouth curves further down the fuller the battery is
        private void updateBatteryLevel() {
            BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
            // The capacity property is a whole percentage, so 57 becomes 0.57.
            int level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            batteryLevel = level * 0.01;
            waveControl.x = leftDotPos.x + (rightDotPos.x - leftDotPos.x)/2;
            // On a 1080 by 1920 surface the dots sit at (270, 576) and (810, 576) and the curve
            // ends at y 846. The control x is 540 and its y is 576 + 540 × level, so 50 percent
            // gives 846 and a straight line, 100 percent gives 1116, and 0 percent gives 576,
            // bending the curve upward.
            waveControl.y = (int) (leftDotPos.y + (rightDotPos.x - leftDotPos.x) * batteryLevel);
        }

        private void drawBackground(Canvas canvas) {
            int startColorMin, startColorMax, endColorMin, endColorMax;
            Resources resources = getApplicationContext().getResources();
            float ratio;
            int currentHour = TimeUtils.getCurrentHour();
            // Band bounds are inclusive: hour 6 gives ratio 1.0 here, hour 7 gives 1/6 in the next
            // band, and hour 23 gives 5/6.
            if (currentHour <= 6) {
                startColorMin = resources.getColor(R.color.emoji_dark);
                startColorMax = resources.getColor(R.color.emoji_morning);
                endColorMin = resources.getColor(R.color.emoji_morning);
                endColorMax = resources.getColor(R.color.emoji_noon);
                ratio = currentHour/6f;
            } else if (currentHour <= 12) {
                startColorMin = resources.getColor(R.color.emoji_morning);
                startColorMax = resources.getColor(R.color.emoji_noon);
                endColorMin = resources.getColor(R.color.emoji_noon);
                endColorMax = resources.getColor(R.color.emoji_night);
                ratio = (currentHour - 6)/6f;
            } else if (currentHour <= 18) {
                startColorMin = resources.getColor(R.color.emoji_noon);
                startColorMax = resources.getColor(R.color.emoji_night);
                endColorMin = resources.getColor(R.color.emoji_night);
                endColorMax = resources.getColor(R.color.emoji_dark);
                ratio = (currentHour - 12)/6f;
            } else {
                startColorMin = resources.getColor(R.color.emoji_night);
                startColorMax = resources.getColor(R.color.emoji_dark);
                endColorMin = resources.getColor(R.color.emoji_dark);
                endColorMax = resources.getColor(R.color.emoji_morning);
                ratio = (currentHour - 18)/6f;
            }

            Log.i("EmojiBattery", "Ratio is " + ratio);
            // Both colours use the same ratio: at hour 9, ratio 0.5, the bottom is blended between
            // morning and noon and the top between noon and night.
            ColorInterpolator beforeTimeColorInterpolator =
                    new ColorInterpolator(startColorMin, startColorMax);
            ColorInterpolator afterTimeColorInterpolator =
                    new ColorInterpolator(endColorMin,endColorMax);
            int bottomColor = beforeTimeColorInterpolator.interpolate(ratio);
            int topColor = afterTimeColorInterpolator.interpolate(ratio);

            // The gradient runs from topColor at y 0 to bottomColor at the canvas height, and
            // CLAMP holds the end colours beyond that range.
            Shader gradient = new LinearGradient(0, 0, 0, canvas.getHeight(), topColor, bottomColor, Shader.TileMode.CLAMP);
            backgroundPaint.setShader(gradient);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    drawBackground(canvas);
                    canvas.drawCircle(leftDotPos.x, leftDotPos.y, dotRadius, circlePaint);
                    canvas.drawCircle(rightDotPos.x, rightDotPos.y, dotRadius, circlePaint);
                    drawWave(canvas);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // Removes any pending run first, so a touch-driven drawFrame does not add a second
            // delayed redraw beside the one already queued.
            handler.removeCallbacks(redrawTask);
            if (running) {
                // 120000 ms gives one battery check every two minutes; nothing is queued once the
                // surface is destroyed.
                handler.postDelayed(redrawTask, 2 * 60 * 1000);
            }
        }

        private void drawWave(Canvas canvas) {
            // The path is reused across frames, so reset clears the previous curve before it is
            // drawn from waveStart through waveControl to waveEnd.
            wavePath.reset();
            wavePath.moveTo(waveStart.x, waveStart.y);
            wavePath.quadTo(waveControl.x, waveControl.y, waveEnd.x, waveEnd.y);
            canvas.drawPath(wavePath, linePaint);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this the engine gets no touch events and onTouchEvent never runs.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Sizes scale with the surface: on a width of 1080 the dot radius is 54 and the stroke
            // 27, and the curve ends sit half the dot spacing below the dots.
            leftDotPos.x = (int) (width * 0.25);
            leftDotPos.y = (int) (height * 0.3);
            rightDotPos.x = (int) (width * 0.75);
            rightDotPos.y = leftDotPos.y;
            dotRadius = (int) (width * 0.05);
            linePaint.setStrokeWidth(dotRadius / 2);
            waveStart.x = leftDotPos.x;
            waveStart.y = leftDotPos.y + (rightDotPos.x - leftDotPos.x) / 2;
            waveEnd.x = rightDotPos.x;
            waveEnd.y = waveStart.y;
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            running = true;
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // drawFrame checks this flag before rescheduling, so a later direct call, such as from
            // a touch, does not restart the cycle.
            running = false;
            handler.removeCallbacks(redrawTask);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // drawFrame is called directly instead of redrawTask, because updateBatteryLevel
                // would overwrite the touched control point. Moves between press and release are
                // ignored.
                waveControl.x = x;
                waveControl.y = y;
                drawFrame();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // redrawTask recomputes the control point from the battery, restoring the curve.
                handler.post(redrawTask);
            }

            super.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // Showing redraws at once and restarts the cycle; hiding cancels it until the next
                // show.
                handler.post(redrawTask);
            } else {
                handler.removeCallbacks(redrawTask);
            }
        }
    }

}
