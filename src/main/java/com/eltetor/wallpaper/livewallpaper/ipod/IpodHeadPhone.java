/*
 * Live wallpaper that draws a fixed figure of stacked shapes: a two-tone background, a rounded
 * gray body, an inner rectangle whose colour depends on the time of day and on music playback, and
 * a white ring with a gray centre. onSurfaceChanged turns the surface size into rectangles, a
 * centre point and radii as fractions of the width and height, and redraw only reads them. redraw
 * reposts itself every 5000 ms while running is true, and the surface and visibility callbacks
 * stop or restart that loop.
 */
package com.eltetor.wallpaper.livewallpaper.ipod;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.eltetor.wallpaper.R;
import com.eltetor.wallpaper.utils.TimeUtils;

public class IpodHeadPhone extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new IpodHeadPhoneEngine();
    }

    class IpodHeadPhoneEngine extends Engine {

    	private Handler handler;
    	private Runnable redrawTask;
    	private boolean running;

    	private RectF topRect;
    	private RectF bottomRect;
    	private RectF wheelRect;
    	private RectF buttonRect;

    	/**
    	 * Set to a fixed 20 pixels in onSurfaceChanged, so it does not scale with the surface.
    	 */
    	private int cornerRadius;

    	private Point centerPoint;
    	private Point wheelCenter;

        private int outerRadius;
        private int innerRadius;

    	private Paint topPaint;
    	private Paint bottomPaint;
    	private Paint whitePaint;
    	private Paint grayPaint;
    	private Paint wheelPaint;
    	private Paint accentPaint;

    	private AudioManager audioManager;

    	IpodHeadPhoneEngine() {
    		handler = new Handler();
    		redrawTask = new Runnable() {
				@Override
				public void run() {
					redraw();
				}
    		};

    		running = true;

    		// Queried on every frame to decide the inner rectangle's colour.
    		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

    		topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		topPaint.setStyle(Paint.Style.FILL);
    		topPaint.setColor(getColor(R.color.ipod_above));

            bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		bottomPaint.setStyle(Paint.Style.FILL);
    		bottomPaint.setColor(getColor(R.color.ipod_below));

            wheelPaint = new Paint();
            wheelPaint.setStyle(Paint.Style.FILL);
            wheelPaint.setColor(Color.GRAY);
            wheelPaint.setAntiAlias(true);
            accentPaint = new Paint();
            accentPaint.setStyle(Paint.Style.FILL);
            accentPaint.setAntiAlias(true);
            accentPaint.setColor(getColor(R.color.ipod_above));
            whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		whitePaint.setStyle(Paint.Style.FILL);
    		whitePaint.setColor(Color.WHITE);
            grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		grayPaint.setStyle(Paint.Style.FILL);
    		grayPaint.setColor(Color.GRAY);

    		handler.post(redrawTask);
    	}

    	/**
    	 * Draws one frame back to front, so each shape covers the ones drawn before it.
    	 */
    	private void redraw() {
    		SurfaceHolder holder = getSurfaceHolder();
    		Canvas canvas = null;
    		try {
    			canvas = holder.lockCanvas();

    			if (canvas != null) {
    				// bottomRect spans the whole surface and is painted first, and topRect covers
    				// its upper 40%.
    				canvas.drawRect(bottomRect, bottomPaint);
    				canvas.drawRect(topRect, topPaint);

    				canvas.drawRoundRect(wheelRect, cornerRadius, cornerRadius, wheelPaint);
    				canvas.drawRect(buttonRect, accentPaint);
    	            // The gray inner disc is drawn over the white one and leaves a white ring; for
    	            // a width of 1080 the radii are 91 and 43.
    	            canvas.drawCircle(wheelCenter.x, wheelCenter.y, outerRadius, whitePaint);
    	            canvas.drawCircle(wheelCenter.x, wheelCenter.y, innerRadius, grayPaint);

                    // Each later fill of buttonRect covers the earlier ones, so it ends white when
                    // TimeUtils.isDaytime() returns true or music is playing, and in the accent
                    // colour otherwise.
                    if (TimeUtils.isDaytime()) {
                        canvas.drawRect(buttonRect, whitePaint);
                    } else {
                        canvas.drawRect(buttonRect, accentPaint);
                    }

                    if (audioManager.isMusicActive()) {
                        canvas.drawRect(buttonRect, whitePaint);
                    }
                }
    		} finally {
    			if (canvas != null) {
    				holder.unlockCanvasAndPost(canvas);
    			}
    		}

    		handler.removeCallbacks(redrawTask);

    		if (running) {
    			// A 5-second interval is used because only the daytime and playback checks change
    			// what is drawn; removing the task first keeps a single post pending.
    			handler.postDelayed(redrawTask, 5000);
    		}
    	}


    	//------ OVERRIDDEN LIVEWALLPAPER METHODS ------

        @Override
    	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    		super.onSurfaceChanged(holder, format, width, height);

            // The top band ends at 40% of the height, which is row 768 for a height of 1920.
            double endTopLoc = 0.40;

            topRect = new RectF(0, 0, width, (int) (height * endTopLoc));
            bottomRect = new RectF(0, 0, width, height);

            Point topLeft = new Point();
            Point bottomRight = new Point();

            Point topLeftButton = new Point();
            Point bottomRightButton = new Point();

            // For a 1080x1920 surface the body is (378, 480)-(702, 1056) and buttonRect is (421,
            // 537)-(658, 729), which lies inside the body.
            topLeft.x = (int) (width * 0.35);
            topLeft.y = (int) (height * 0.25);
            bottomRight.x = (int) (width * 0.65);
            bottomRight.y = (int) (height * 0.55);

            topLeftButton.x = (int) (width * 0.39);
            topLeftButton.y = (int) (height * 0.28);
            bottomRightButton.x = (int) (width * 0.61);
            bottomRightButton.y = (int) (height * 0.38);

    		centerPoint = new Point();
            centerPoint.x = (int) (width * 0.5);
            centerPoint.y = (int) (height * 0.325);

            wheelRect = new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);

            cornerRadius = 20;

            buttonRect = new RectF(topLeftButton.x, topLeftButton.y, bottomRightButton.x, bottomRightButton.y);

            wheelCenter = new Point();
            wheelCenter.x = centerPoint.x;
            // Only centerPoint.x is reused; the ring sits lower, at 47.5% of the height, which is
            // 912 for a height of 1920.
            wheelCenter.y = (int) (height * 0.475);

            outerRadius = (int) (width * 0.085);
            innerRadius = (int) (width * 0.04);
    	}

    	@Override
    	public void onSurfaceCreated(SurfaceHolder holder) {
    		super.onSurfaceCreated(holder);
    		running = true;
    	}

    	@Override
    	public void onSurfaceDestroyed(SurfaceHolder holder) {
    		super.onSurfaceDestroyed(holder);

    		running = false;
    		// running false stops redraw from reposting, and the pending post is dropped as well.
    		handler.removeCallbacks(redrawTask);
    	}

    	@Override
    	public void onVisibilityChanged(boolean visible) {
    		super.onVisibilityChanged(visible);

    		if (visible) {
    			// Draws at once on becoming visible instead of waiting up to 5 seconds.
    			handler.post(redrawTask);
    		} else {
    			handler.removeCallbacks(redrawTask);
    		}
    	}
    }
}
