/*
 * Draws a live wallpaper with three connectivity indicators over a background tinted by the time
 * of day. A right triangle turns green when Wi-Fi is connected, a downward triangle turns blue for
 * mobile data, and a circle turns yellow when location is enabled; each is gray otherwise. The
 * engine redraws continuously: each frame posts the next one on the same handler while the running
 * flag holds, and visibility changes start or stop that chain. All coordinates are fractions of
 * the surface size received in onSurfaceChanged, so shapes only land in useful places after it has
 * run.
 */
package com.eltetor.wallpaper.livewallpaper.phone;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.eltetor.wallpaper.utils.ConnectionStatus;
import com.eltetor.wallpaper.utils.DayPeriodUtils;
import com.eltetor.wallpaper.utils.LocationUtils;

public class PhoneInfo extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new PhoneInfoEngine();
    }

    /**
     * Owns the frame loop and the cached geometry. The three status flags are queried again on
     * every frame, so a change shows on the next redraw.
     */
    class PhoneInfoEngine extends Engine {
        private Handler handler = new Handler();
        private Runnable frameTask = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };
        /**
         * Cleared when the surface is destroyed and set when one is created. While it is true,
         * each frame queues the next one.
         */
        private boolean running = true;

        private Paint secondShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Path secondShapePath;
        private Paint firstShapePaint;
        private Paint circlePaint;
        private Path firstShapePath;
        private Point anchor;
        private Point circleCenter;
        private Paint whitePaint;
        private boolean wifiConnected, mobileConnected, locationEnabled;

        private int firstShapeTop, firstShapeRight, firstShapeLeft;
        private int secondShapeStartX, secondShapeEndX, secondShapeApexX;
        private int secondShapeBaseY;
        private int circleRadius;

        PhoneInfoEngine() {
            secondShapePaint.setStyle(Paint.Style.FILL);
            secondShapePaint.setColor(Color.GRAY);

            firstShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            firstShapePaint.setStyle(Paint.Style.FILL);
            firstShapePaint.setColor(Color.GRAY);

            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setColor(Color.GRAY);

            secondShapePath = new Path();
            firstShapePath = new Path();
            anchor = new Point();
            circleCenter = new Point();

            whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            whitePaint.setStyle(Paint.Style.FILL);
            whitePaint.setColor(Color.WHITE);

            // Starts the loop at once. Before a surface exists lockCanvas can return null, in
            // which case the frame draws nothing but still queues the next one while running is
            // true.
            handler.post(frameTask);
        }

        /**
         * Locks the canvas, paints the background, colours each shape from the current status,
         * draws both triangle paths and the circle, then posts the canvas. Posting happens in the
         * finally block so the canvas is released even if a status query throws.
         */
        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // 根据一天时间判断背景颜色
                    canvas.drawColor(DayPeriodUtils.getTimeOfDayColor(PhoneInfo.this.getApplicationContext()));

                    wifiConnected = ConnectionStatus.isWifiConnected(getApplicationContext());
                    if (wifiConnected) {
                        firstShapePaint.setColor(Color.GREEN);
                    } else {
                        firstShapePaint.setColor(Color.GRAY);
                    }

                    mobileConnected = ConnectionStatus.isMobileConnected(getApplicationContext());
                    if (mobileConnected) {
                        secondShapePaint.setColor(Color.BLUE);
                    } else {
                        secondShapePaint.setColor(Color.GRAY);
                    }

                    locationEnabled = LocationUtils.isLocationEnabled(PhoneInfo.this);
                    if (locationEnabled) {
                        circlePaint.setColor(Color.YELLOW);
                    } else {
                        circlePaint.setColor(Color.GRAY);
                    }

                    // Right triangle whose right angle sits at (firstShapeRight, anchor.y). At
                    // 1080x1920 its corners are (486,768), (594,768) and (594,672).
                    firstShapePath.reset();
                    firstShapePath.moveTo(firstShapeLeft, anchor.y);
                    firstShapePath.lineTo(firstShapeRight, anchor.y);
                    firstShapePath.lineTo(firstShapeRight, firstShapeTop);
                    firstShapePath.close();
                    canvas.drawPath(firstShapePath, firstShapePaint);

                    // Triangle pointing down: its lower vertex is at (0.25w, anchor.y) and its top
                    // edge runs from 0.3w to 0.2w at 0.35h. At 1080x1920 that gives (270,768),
                    // (324,672) and (216,672).
                    secondShapePath.reset();
                    secondShapePath.moveTo(secondShapeStartX, anchor.y);
                    secondShapePath.lineTo(secondShapeApexX, secondShapeBaseY);
                    secondShapePath.lineTo(secondShapeEndX, secondShapeBaseY);
                    secondShapePath.close();
                    canvas.drawPath(secondShapePath, secondShapePaint);

                    // 正圆
                    canvas.drawCircle(circleCenter.x, circleCenter.y, circleRadius, circlePaint);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // Dropping any pending frame before posting keeps at most one frameTask queued, so an
            // extra post from onVisibilityChanged does not start a second, parallel loop.
            handler.removeCallbacks(frameTask);
            if (running) {
                handler.post(frameTask);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Positions are recomputed on every resize or rotation. For a 1080x1920 surface the
            // anchor is (540,768).
            anchor.x = (int) (0.5 * width);
            anchor.y = (int) (0.4 * height);

            firstShapeLeft = (int) (0.45 * width);
            firstShapeRight = (int) (0.55 * width);
            firstShapeTop = (int) (0.35 * height);

            secondShapeStartX = (int) (0.25 * width);
            secondShapeEndX = (int) (0.2 * width);
            secondShapeApexX = (int) (0.3 * width);
            secondShapeBaseY = (int) (0.35 * height);

            // 正圆
            circleCenter.x = (int) (0.75 * width);
            circleCenter.y = (int) (0.375 * height);
            // The radius scales with width only, so the circle stays round: 0.04 × 1080 gives 43
            // px, centred at (810,720).
            circleRadius = (int) (0.04 * width);

            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Re-arms the loop flag cleared by onSurfaceDestroyed; the next visibility post then
            // restarts redrawing.
            running = true;
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // With the flag cleared, a frameTask posted later, for example by a visibility change,
            // draws once and does not queue another.
            running = false;
            handler.removeCallbacks(frameTask);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                handler.post(frameTask);
            } else {
                // Removing the pending frame halts the loop while hidden, because the loop only
                // continues through the post each frame makes at its end.
                handler.removeCallbacks(frameTask);
            }
        }
    }
}
