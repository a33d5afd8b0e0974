/*
 * Shows one of three randomly chosen background designs under a gray scratch-off layer that the
 * user erases by tapping. A variant is picked once per engine, and onSurfaceChanged creates a
 * full-size mask bitmap filled gray. Each ACTION_DOWN punches a transparent circle into the mask
 * and posts a redraw. Frames are drawn only on demand (once at construction, on becoming visible
 * and after a tap), with no self-repeating loop. drawFrame paints the background first and the
 * mask on top, so the design shows exactly where the mask's alpha has been cleared.
 */
package com.eltetor.wallpaper.livewallpaper.scratchcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.eltetor.wallpaper.R;

import java.util.Random;

public class Scratch extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ScratchCardEngine();
    }

    class ScratchCardEngine extends Engine {
        private Handler handler = new Handler();
        private Runnable frameTask = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };
        private Random random = new Random();
        /**
         * Fixed for the lifetime of this engine: 0 draws red and yellow bands with a logo, 1 draws
         * a yellow field with two characters, and 2 draws large DI and AO text.
         */
        private int variant = random.nextInt(3);
        private Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int viewWidth, viewHeight;
        private Bitmap scratchMask;
        private Canvas maskCanvas;
        private int brushRadius;
        private Point touchPoint;

        ScratchCardEngine() {
            // DST_IN keeps destination pixels scaled by the source alpha. With alpha 0, every mask
            // pixel under a drawn circle becomes fully transparent, which is how taps erase the
            // mask.
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            erasePaint.setStyle(Paint.Style.FILL);
            erasePaint.setAlpha(0);
            touchPoint = new Point();

            handler.post(frameTask);
        }

        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {

                    // Each branch repaints the whole background. The mask is then drawn over it
                    // last, so only its erased holes reveal the design.
                    if (variant == 0) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        topPaint.setColor(Color.RED);
                        topPaint.setStyle(Paint.Style.FILL);

                        Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        bottomPaint.setColor(Color.YELLOW);
                        bottomPaint.setStyle(Paint.Style.FILL);

                        // The split is at 40% of the height: on a 1920-tall surface the red band
                        // covers rows 0–767 and the yellow band rows 768–1919.
                        Rect topRect = new Rect(0, 0, viewWidth, (int) (0.4 * viewHeight));
                        Rect bottomRect = new Rect(0, (int) (0.4 * viewHeight), viewWidth, viewHeight);
                        Point logoPoint = new Point();
                        logoPoint.x = (int) (0.5 * viewWidth);
                        logoPoint.y = (int) (0.5 * viewHeight);

                        canvas.drawRect(topRect, topPaint);
                        canvas.drawRect(bottomRect, bottomPaint);
                        // The logo is decoded from resources on each frame of this variant. It is
                        // centred by offsetting half its size from the screen midpoint.
                        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.scratch_elephone);
                        canvas.drawBitmap(logo, logoPoint.x - logo.getWidth() / 2, logoPoint.y - logo.getHeight() / 2, null);

                    } else if (variant == 1) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        canvas.drawColor(Color.YELLOW);
                        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        // The text size is a tenth of the width, e.g. 108 px at 1080 wide. The
                        // positions given are baselines at fixed fractions of the surface.
                        textPaint.setTextSize((float) (viewWidth * 0.1));
                        textPaint.setColor(Color.BLACK);

                        canvas.drawText("黄", 0.2f * viewWidth, 0.2f * viewHeight, textPaint);
                        canvas.drawText("图", 0.8f * viewWidth, 0.4f * viewHeight, textPaint);

                    } else {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        canvas.drawColor(Color.YELLOW);
                        Typeface typeface = Typeface.createFromAsset(getAssets(), "monoton_regular.ttf");

                        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        textPaint.setTextSize((float) (viewWidth * 0.5));
                        textPaint.setColor(Color.BLACK);
                        textPaint.setTypeface(typeface);

                        // The measured widths centre each word horizontally. At 1080 wide the size
                        // is 540 px, and each word starts at 540 minus half its width.
                        int diWidth = (int) textPaint.measureText("DI");
                        int aoWidth = (int) textPaint.measureText("AO");

                        canvas.drawText("DI", viewWidth * 0.5f - diWidth / 2, viewHeight * 0.35f, textPaint);
                        canvas.drawText("AO", viewWidth * 0.5f - aoWidth / 2, viewHeight * 0.6f, textPaint);
                    }

                    // 绘制遮罩
                    canvas.drawBitmap(scratchMask, 0, 0, null);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this the engine receives no onTouchEvent calls, so the mask could never be
            // erased.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            viewWidth = width;
            viewHeight = height;

            // The radius is random between about 1% and 7% of the width. At 1080 wide, nextInt(64)
            // gives 0–63; adding 10.8 and truncating yields 10–73 px. nextInt needs a positive
            // bound, so this requires a width of at least 17.
            brushRadius = (int) (random.nextInt((int) (0.06 * width)) + 0.01 * width);

            // A new opaque gray mask replaces the old one on every size change, so earlier
            // scratches are lost whenever the surface is resized.
            scratchMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(scratchMask);
            maskCanvas.drawColor(Color.GRAY);

            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            handler.removeCallbacks(frameTask);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                touchPoint.x = (int) event.getX();
                touchPoint.y = (int) event.getY();

                // Only the press point erases and moves are ignored, so each tap removes one
                // circle of brushRadius.
                maskCanvas.drawCircle(touchPoint.x, touchPoint.y, brushRadius, erasePaint);

                // Posting a frame makes the new hole visible, since nothing else redraws after a
                // tap.
                handler.post(frameTask);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                handler.post(frameTask);
            } else {
                handler.removeCallbacks(frameTask);
            }
        }
    }
}
