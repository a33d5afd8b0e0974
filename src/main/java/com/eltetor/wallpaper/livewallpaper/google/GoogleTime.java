/*
 * Live wallpaper that fills the surface with six horizontal colour stripes and draws the current
 * 24-hour time over them as white HH:MM digits. onSurfaceChanged turns the surface size into
 * layout fields (the centre, one x position per digit, the text size), and redraw reads those
 * fields on every frame. redraw reposts itself with no delay while running is true, so frames
 * follow one another on the Handler's thread, and the visibility and surface callbacks cancel or
 * restart that loop. A touch-down sets touched and draws at once, and that frame gives each stripe
 * a random colour from the 19-entry palette.
 */
package com.eltetor.wallpaper.livewallpaper.google;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.eltetor.wallpaper.R;

import java.util.Calendar;
import java.util.Random;

public class GoogleTime extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new GoogleTimeEngine();
    }

    class GoogleTimeEngine extends Engine {

    	/**
    	 * Posting redrawTask through this handler schedules the next frame, and removing it
    	 * cancels any pending one.
    	 */
    	private Handler handler;
    	private Runnable redrawTask;

    	/**
    	 * Checked at the end of redraw to decide whether to repost; set true on surface creation
    	 * and false on destruction.
    	 */
    	private boolean running;
    	/**
    	 * Set by a touch-down and cleared either by the frame that recolours the stripes or by
    	 * touch-up.
    	 */
    	private boolean touched;

    	private int strokeWidth;
    	private int surfaceWidth;
    	private int surfaceHeight;

    	//Used for positioning the time text around center, relative to surfaceWidth
    	private int hourTensX;
    	private int hourOnesX;
    	private int minuteTensX;
    	private int minuteOnesX;
    	private int textSize;

    	/**
    	 * The colours a stripe can take, filled in the constructor; pickRandomColor picks from it
    	 * uniformly.
    	 */
    	private int[] palette;

    	private Point center;

    	private String hourTens;
    	private String hourOnes;
    	private String separator;
    	private String minuteTens;
    	private String minuteOnes;

    	private Paint hourTensPaint;
    	private Paint hourOnesPaint;
    	private Paint separatorPaint;
    	private Paint minuteTensPaint;
    	private Paint minuteOnesPaint;

    	private Paint stripePaint1;
    	private Paint stripePaint2;
    	private Paint stripePaint3;
    	private Paint stripePaint4;
    	private Paint stripePaint5;
    	private Paint stripePaint6;

    	GoogleTimeEngine() {
    		handler = new Handler();
    		redrawTask = new Runnable() {
				@Override
				public void run() {
					redraw();
				}
    		};

    		running = true;
    		// The size must match the 19 assignments below, because pickRandomColor indexes up to
    		// palette.length and any unfilled int entry stays 0.
    		palette = new int[19];
    		palette[0] = getColor(R.color.red500);
    		palette[1] = getColor(R.color.pink500);
    		palette[2] = getColor(R.color.purple500);
    		palette[3] = getColor(R.color.deeppurple500);
    		palette[4] = getColor(R.color.indigo500);
    		palette[5] = getColor(R.color.blue500);
    		palette[6] = getColor(R.color.lightblue500);
    		palette[7] = getColor(R.color.cyan500);
    		palette[8] = getColor(R.color.teal500);
    		palette[9] = getColor(R.color.green500);
    		palette[10] = getColor(R.color.lightgreen500);
    		palette[11] = getColor(R.color.lime500);
    		palette[12] = getColor(R.color.yellow500);
    		palette[13] = getColor(R.color.amber500);
    		palette[14] = getColor(R.color.orange500);
    		palette[15] = getColor(R.color.deeporange500);
    		palette[16] = getColor(R.color.brown500);
    		palette[17] = getColor(R.color.gray500);
    		palette[18] = getColor(R.color.bluegray500);

    		Typeface typeface = Typeface.createFromAsset(getAssets(), "font_product_sans.ttf");

    		hourTensPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		hourTensPaint.setColor(getColor(R.color.white));
    		hourTensPaint.setTypeface(typeface);

    		hourOnesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		hourOnesPaint.setColor(getColor(R.color.white));
    		hourOnesPaint.setTypeface(typeface);

    		separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		separatorPaint.setColor(getColor(R.color.white));
    		separatorPaint.setTypeface(typeface);

    		minuteTensPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		minuteTensPaint.setColor(getColor(R.color.white));
    		minuteTensPaint.setTypeface(typeface);

    		minuteOnesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		minuteOnesPaint.setColor(getColor(R.color.white));
    		minuteOnesPaint.setTypeface(typeface);

    		stripePaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    		// Before any touch, the stripes use every third palette entry: 0, 3, 6, 9, 12 and 15.
    		stripePaint1.setColor(palette[0]);

    		stripePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    		stripePaint2.setColor(palette[3]);

    		stripePaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
    		stripePaint3.setColor(palette[6]);

    		stripePaint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
    		stripePaint4.setColor(palette[9]);

    		stripePaint5 = new Paint(Paint.ANTI_ALIAS_FLAG);
    		stripePaint5.setColor(palette[12]);

    		stripePaint6 = new Paint(Paint.ANTI_ALIAS_FLAG);
    		stripePaint6.setColor(palette[15]);

    		center = new Point();

    		// Queues the first frame; lockCanvas returns null until a surface exists, and in that
    		// case redraw draws nothing but still reposts.
    		handler.post(redrawTask);
    	}

    	/**
    	 * Draws one frame and schedules the next; the finally block unlocks the canvas whenever it
    	 * was obtained, even if drawing throws.
    	 */
    	private void redraw() {
    		SurfaceHolder holder = getSurfaceHolder();
    		Canvas canvas = null;
    		try {
    			canvas = holder.lockCanvas();
    			if (canvas != null) {
    				// Clears every pixel to transparent so the previous frame's digits do not
    				// persist.
    				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

    				drawStripes(canvas);

    				// Text size and stroke width are set in onSurfaceChanged and reapplied on
    				// every frame, so a resize takes effect on the next draw; both are 0 until
    				// onSurfaceChanged first runs.
    				hourTensPaint.setStrokeWidth(strokeWidth);
    				hourTensPaint.setTextSize(textSize);
    				hourOnesPaint.setStrokeWidth(strokeWidth);
    				hourOnesPaint.setTextSize(textSize);
    				separatorPaint.setStrokeWidth(strokeWidth);
    				separatorPaint.setTextSize(textSize);
    				minuteTensPaint.setStrokeWidth(strokeWidth);
    				minuteTensPaint.setTextSize(textSize);
    				minuteOnesPaint.setStrokeWidth(strokeWidth);
    				minuteOnesPaint.setTextSize(textSize);

    				Calendar calendar = Calendar.getInstance();
    				// HOUR_OF_DAY runs from 0 to 23, so the clock is 24-hour and each string is
    				// one or two characters long.
    				String hourStr = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
    				String minuteStr = String.valueOf(calendar.get(Calendar.MINUTE));

    				// Pads to two digits: hour 7 gives "0" and "7", and hour 14 gives "1" and "4".
    				if (hourStr.length() == 1) {
    					hourTens = "0";
    					hourOnes = hourStr;
    				} else if (hourStr.length() == 2) {
    					hourTens = hourStr.substring(0, 1);
    					hourOnes = hourStr.substring(1, 2);
    				}

    				if (minuteStr.length() == 1) {
    					minuteTens = "0";
    					minuteOnes = minuteStr;
    				} else if (minuteStr.length() == 2) {
    					minuteTens = minuteStr.substring(0, 1);
    					minuteOnes = minuteStr.substring(1, 2);
    				}

    				separator = ":";

    				// Each glyph is centred on its own x by subtracting half its measured width,
    				// with center.y as the text baseline; a glyph 90 wide at hourTensX 291 starts
    				// at 246.
    				float hourTensWidth = hourTensPaint.measureText(hourTens);
    				float hourOnesWidth = hourOnesPaint.measureText(hourOnes);
    				float separatorWidth = separatorPaint.measureText(separator);
    				float minuteTensWidth = minuteTensPaint.measureText(minuteTens);
    				float minuteOnesWidth = minuteOnesPaint.measureText(minuteOnes);

    				//Draw the times relative to the canvas center
    				canvas.drawText(separator, center.x - (separatorWidth / 2), center.y, separatorPaint);
    				canvas.drawText(hourTens, hourTensX - (hourTensWidth / 2), center.y, hourTensPaint);
    				canvas.drawText(hourOnes, hourOnesX - (hourOnesWidth / 2), center.y, hourOnesPaint);
    				canvas.drawText(minuteTens, minuteTensX - (minuteTensWidth / 2), center.y, minuteTensPaint);
    				canvas.drawText(minuteOnes, minuteOnesX - (minuteOnesWidth / 2), center.y, minuteOnesPaint);

    				// The colours are picked after this frame's stripes are drawn, so they appear
    				// on the next frame; each stripe picks on its own, so neighbouring stripes may
    				// share a colour.
    				if (touched) {
    					stripePaint1.setColor(pickRandomColor());
        				stripePaint2.setColor(pickRandomColor());
        				stripePaint3.setColor(pickRandomColor());
        				stripePaint4.setColor(pickRandomColor());
        				stripePaint5.setColor(pickRandomColor());
        				stripePaint6.setColor(pickRandomColor());

        				handler.post(redrawTask);
    					touched = false;
    				}
    			}
    		} finally {
    			if (canvas != null) {
    				holder.unlockCanvasAndPost(canvas);
    			}
    		}

    		// Removing before reposting leaves at most one redrawTask queued, even when redraw was
    		// entered directly from onTouchEvent while a post was already pending.
    		handler.removeCallbacks(redrawTask);

    		if (running) {
    			handler.post(redrawTask);
    		}
    	}

    	/**
         * Draws the 6 rectangular stripes extending horizontally across the screen
         */
    	private void drawStripes(Canvas canvas) {
    		// Bands are integer tenths of the height: the first stripe spans 3 bands and each of
    		// the others spans 1.5. For height 1920 the band is 192, giving edges 576, 864, 1152,
    		// 1440, 1728 and 1920; for height 1925 the band is still 192, so the bottom 5 rows
    		// stay cleared.
    		int bandHeight = surfaceHeight/10;
    		int stripe1 = bandHeight * 3;
    		int stripe2 = (int) (bandHeight * 4.5);
    		int stripe3 = bandHeight * 6;
    		int stripe4 = (int) (bandHeight * 7.5);
    		int stripe5 = bandHeight * 9;
    		int stripe6 = bandHeight * 10;

    		Rect rect1 = new Rect(0, 0, surfaceWidth, stripe1);
    		canvas.drawRect(rect1, stripePaint1);

    		Rect rect2 = new Rect(0, stripe1, surfaceWidth, stripe2);
    		canvas.drawRect(rect2, stripePaint2);

    		Rect rect3 = new Rect(0, stripe2, surfaceWidth, stripe3);
    		canvas.drawRect(rect3, stripePaint3);

    		Rect rect4 = new Rect(0, stripe3, surfaceWidth, stripe4);
    		canvas.drawRect(rect4, stripePaint4);

    		Rect rect5 = new Rect(0, stripe4, surfaceWidth, stripe5);
    		canvas.drawRect(rect5, stripePaint5);

    		Rect rect6 = new Rect(0, stripe5, surfaceWidth, stripe6);
    		canvas.drawRect(rect6, stripePaint6);
    	}

    	/**
         * @return A random color from the 19 Google material colors
         */
        private int pickRandomColor() {
            Random random = new Random();

            //Produce a random index between 0 and 18
            int index = random.nextInt(palette.length);

            //Return the color at this palette index
            return palette[index];
        }


    	//------ OVERRIDDEN LIVEWALLPAPER METHODS ------

    	@Override
    	public void onCreate(SurfaceHolder surfaceHolder) {
    		super.onCreate(surfaceHolder);

    		// Without this call the engine gets no onTouchEvent calls, so the stripes would never
    		// be recoloured.
    		setTouchEventsEnabled(true);
    	}

    	@Override
    	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    		surfaceWidth = width;
    		surfaceHeight = height;

    		// For a 1080x1920 surface this gives centre (540, 768) and digit x positions 291, 432,
    		// 648 and 788, set symmetrically around the centre.
    		center.x = (int) (surfaceWidth * 0.5);
    		center.y = (int) (surfaceHeight * 0.4);

    		hourOnesX = (int) (surfaceWidth * 0.4);
    		minuteTensX = (int) (surfaceWidth * 0.6);
    		hourTensX = (int) (surfaceWidth * 0.27);
    		minuteOnesX = (int) (surfaceWidth * 0.73);

    		// Text scales with the width: a width of 1080 gives textSize 162 and strokeWidth 129.
    		textSize = (int) (surfaceWidth * 0.15);
    		strokeWidth = (int) (textSize * 0.8);

    		super.onSurfaceChanged(holder, format, width, height);
    	}

    	@Override
    	public void onSurfaceCreated(SurfaceHolder holder) {
    		super.onSurfaceCreated(holder);
    		// Re-arms the loop after onSurfaceDestroyed cleared the flag; the next frame then
    		// comes from a visibility post or a touch.
    		running = true;
    	}

    	@Override
    	public void onSurfaceDestroyed(SurfaceHolder holder) {
    		super.onSurfaceDestroyed(holder);

    		running = false;
    		// Stops the loop: running false keeps redraw from reposting, and any frame already
    		// pending is dropped.
    		handler.removeCallbacks(redrawTask);
    	}

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            // Only down and up are handled, so moves leave touched as it is.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	touched = true;
            	redraw();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
            	touched = false;
            }
        }

    	@Override
    	public void onVisibilityChanged(boolean visible) {
    		super.onVisibilityChanged(visible);

    		if (visible) {
    			// Restarts the loop when the wallpaper is shown; hiding only removes the pending
    			// post and leaves running true.
    			handler.post(redrawTask);
    		} else {
    			handler.removeCallbacks(redrawTask);
    		}
    	}
    }
}
