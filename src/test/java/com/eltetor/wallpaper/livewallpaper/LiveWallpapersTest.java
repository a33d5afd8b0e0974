/*
 * Each test fakes the system state a wallpaper reads, such as battery level, networks, location
 * providers, music playback, sensors or the local clock, through Robolectric shadows. It then
 * calls start, which checks the service's registration and brings its engine up on a recorded
 * surface. Frames come from running main-looper tasks, from touches or from sensor events. Every
 * canvas the engine locks is appended to frames, and lastFrame reads the newest one. Changing
 * state between frames shows whether the engine reads it again on each frame, and the clock is
 * reset after every test.
 */
package com.eltetor.wallpaper.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;
import com.eltetor.wallpaper.LocalClock;
import com.eltetor.wallpaper.R;
import com.eltetor.wallpaper.livewallpaper.ballgame.Ball;
import com.eltetor.wallpaper.livewallpaper.emoji.EmojiBattery;
import com.eltetor.wallpaper.livewallpaper.google.GoogleTime;
import com.eltetor.wallpaper.livewallpaper.ipod.IpodHeadPhone;
import com.eltetor.wallpaper.livewallpaper.phone.PhoneInfo;
import com.eltetor.wallpaper.livewallpaper.scratchcard.Scratch;
import com.eltetor.wallpaper.livewallpaper.stepcounter.StepCounter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCanvas.CirclePaintHistoryEvent;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Starts each wallpaper from its service as the host does, and reads what its engine drew from
 * Robolectric's record of each canvas.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpapersTest {

    /**
     * Every engine gets this surface size, and the expected positions follow from it, such as 540
     * for half the width.
     */
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds every canvas the engine locked, in order; JUnit makes a new instance per test, so each
     * test starts with an empty list.
     */
    private final List<Canvas> frames = new ArrayList<>();

    /**
     * Without this, tests that move the clock would leave the default zone changed for the tests
     * that follow.
     */
    @After
    public void resetClock() {
        LocalClock.reset();
    }

    /**
     * The system attaches a real surface; here the holder's surface hands out canvases whose
     * drawing Robolectric records.
     */
    private WallpaperService.Engine start(Class<? extends WallpaperService> type) throws Exception {
        // The live-wallpaper chooser finds the service through its registration.
        ServiceInfo registered = null;
        // If the type is not declared as a wallpaper service, registered stays null and the
        // permission check below fails.
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA)) {
            if (info.serviceInfo.name.equals(type.getName())) {
                registered = info.serviceInfo;
            }
        }
        // These two checks fail if the manifest entry lacks the binding permission or points its
        // meta-data at a different resource.
        assertEquals(Manifest.permission.BIND_WALLPAPER, registered.permission);
        assertEquals(R.xml.wallpaper, registered.metaData.getInt(WallpaperService.SERVICE_META_DATA));

        // setupService creates the service, and the engine comes from it just as a host would ask
        // for one.
        WallpaperService.Engine engine = Robolectric.setupService(type).onCreateEngine();
        BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
        // Each lockCanvas hands out a new bitmap-backed canvas and records it. Posting does
        // nothing, so every frame stays readable afterwards.
        holder.mSurface = new Surface() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
                frames.add(canvas);
                return canvas;
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
        // The holder reports this frame size to the engine.
        holder.setSurfaceFrameSize(WIDTH, HEIGHT);
        // No host attaches this engine, so the flag that lets it draw is set by reflection.
        field(WallpaperService.Engine.class, "mDrawingAllowed").set(engine, true);

        // These calls follow the host's order: created, given its size, then made visible, which
        // is when some engines draw or queue their first frame.
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, WIDTH, HEIGHT);
        engine.onVisibilityChanged(true);
        return engine;
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, so callers must pass the
     * class that declares the field.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Fails with an index error if the engine has not locked a canvas yet.
     */
    private ShadowCanvas lastFrame() {
        return shadowOf(frames.get(frames.size() - 1));
    }

    /**
     * Runs the next task on the main looper; some engines queue their next frame at once.
     */
    private ShadowCanvas nextFrame() {
        // Only one task runs, so an engine that reposts itself draws exactly one more frame here.
        shadowOf(Looper.getMainLooper()).runOneTask();
        return lastFrame();
    }

    /**
     * A down event at time zero, with no meta state.
     */
    private static MotionEvent down(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    /**
     * Gives the bounds of the given path drawn in the frame; the emoji test uses path 0, the
     * mouth.
     */
    private static RectF bounds(ShadowCanvas frame, int path) {
        RectF bounds = new RectF();
        frame.getDrawnPath(path).computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void emojiMouthFollowsBatteryAndFinger() throws Exception {
        // Capacity is set before start so that the first frame already sees a full battery.
        BatteryManager battery = context.getSystemService(BatteryManager.class);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 100);
        WallpaperService.Engine engine = start(EmojiBattery.class);

        ShadowCanvas frame = nextFrame();
        assertTrue(frame.getDrawnRect(0).paint.getShader() instanceof LinearGradient);
        assertEquals(2, frame.getCirclePaintHistoryCount());
        // 270 and 810 are a quarter and three quarters of the 1080 width, and 576 is 0.3 of the
        // 1920 height.
        assertEquals(270, frame.getDrawnCircle(0).centerX, 0);
        assertEquals(810, frame.getDrawnCircle(1).centerX, 0);
        assertEquals(576, frame.getDrawnCircle(1).centerY, 0);
        // The mouth's ends sit at y 846; a full battery bends it down.
        assertTrue(bounds(frame, 0).bottom > 946);

        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 5);
        // At 5 percent the curve must rise more than 100 px above its ends, 746 being 846 - 100.
        assertTrue(bounds(nextFrame(), 0).top < 746);

        // A touch redraws at once, so lastFrame is read without running the looper. The mouth
        // bends down again even though capacity is still 5.
        engine.onTouchEvent(down(540, 1800));
        assertTrue(bounds(lastFrame(), 0).bottom > 946);
    }

    /**
     * Formats the time in the default zone the way the wallpaper is expected to show it, for
     * example 09:05.
     */
    private static String clock() {
        Calendar now = Calendar.getInstance();
        return String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    @Test
    public void googleTimeShowsClockOverStripesAndTapRecolours() throws Exception {
        WallpaperService.Engine engine = start(GoogleTime.class);
        // Reading the time both before and after the frame lets the test pass when the minute
        // turns while it draws.
        String before = clock();
        ShadowCanvas frame = nextFrame();
        String after = clock();

        int[] firstColours = {R.color.red500, R.color.deeppurple500, R.color.lightblue500,
                R.color.green500, R.color.yellow500, R.color.deeporange500};
        assertEquals(6, frame.getRectPaintHistoryCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(context.getColor(firstColours[i]), frame.getDrawnRect(i).paint.getColor());
        }
        // The sixth stripe ends at the bottom of the surface.
        assertEquals(HEIGHT, frame.getDrawnRect(5).bottom, 0);

        assertEquals(5, frame.getTextHistoryCount());
        // The five text events are not drawn in reading order: event 0 goes in third place, where
        // the colon of HH:mm sits.
        String shown = frame.getDrawnTextEvent(1).text + frame.getDrawnTextEvent(2).text
                + frame.getDrawnTextEvent(0).text + frame.getDrawnTextEvent(3).text
                + frame.getDrawnTextEvent(4).text;
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        // The shadow typeface keeps the font asset's file name as its family name.
        assertEquals("font_product_sans.ttf", shadowOf(frame.getDrawnTextEvent(0).paint.getTypeface())
                .getFontDescription().getFamilyName());

        // A tap in the centre is expected to give the stripes new colours on the next frame.
        engine.onTouchEvent(down(540, 960));
        frame = nextFrame();
        List<Integer> palette = new ArrayList<>();
        // This is the whole set of colours a stripe may take after a tap.
        for (int colour : new int[] {R.color.red500, R.color.pink500, R.color.purple500,
                R.color.deeppurple500, R.color.indigo500, R.color.blue500, R.color.lightblue500,
                R.color.cyan500, R.color.teal500, R.color.green500, R.color.lightgreen500,
                R.color.lime500, R.color.yellow500, R.color.amber500, R.color.orange500,
                R.color.deeporange500, R.color.brown500, R.color.gray500, R.color.bluegray500}) {
            palette.add(context.getColor(colour));
        }
        boolean recoloured = false;
        for (int i = 0; i < 6; i++) {
            int colour = frame.getDrawnRect(i).paint.getColor();
            assertTrue(palette.contains(colour));
            // A stripe may keep its colour by chance, so the test requires only that at least one
            // of the six changes.
            recoloured |= colour != context.getColor(firstColours[i]);
        }
        assertTrue(recoloured);
    }

    private void setNetwork(int type, boolean connected) {
        // The shadow is built from both the state and the detailed state, kept in step so that
        // either one reads the same.
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detail = connected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // newInstance takes the detailed state, type, subtype, availability and state, in that
        // order.
        shadowOf(context.getSystemService(ConnectivityManager.class))
                .setNetworkInfo(type, ShadowNetworkInfo.newInstance(detail, type, 0, true, state));
    }

    private void setLocation(boolean enabled) {
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        // The network provider is always off, so GPS alone decides whether location reads as
        // enabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    @Test
    public void phoneInfoShapesFollowWifiMobileAndLocation() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        setLocation(true);
        // Network and location state are set before start so that the first frame draws them.
        start(PhoneInfo.class);

        ShadowCanvas frame = nextFrame();
        // Path 0 is Wi-Fi, green when connected; path 1 is mobile, blue when connected; the circle
        // is location, yellow when on. Anything off is drawn gray.
        assertEquals(Color.GREEN, frame.getDrawnPathPaint(0).getColor());
        assertEquals(Color.GRAY, frame.getDrawnPathPaint(1).getColor());
        assertEquals(Color.YELLOW, frame.getDrawnCircle(0).paint.getColor());

        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        setLocation(false);
        // The new state shows in the very next frame, so the engine reads it each time it draws.
        frame = nextFrame();
        assertEquals(Color.GRAY, frame.getDrawnPathPaint(0).getColor());
        assertEquals(Color.BLUE, frame.getDrawnPathPaint(1).getColor());
        assertEquals(Color.GRAY, frame.getDrawnCircle(0).paint.getColor());
    }

    /**
     * Returns the last rect drawn in the frame, which the iPod test treats as the button.
     */
    private static ShadowCanvas.RectPaintHistoryEvent lastRect(ShadowCanvas frame) {
        return frame.getDrawnRect(frame.getRectPaintHistoryCount() - 1);
    }

    /**
     * Legacy graphics keep no record of rects given as a RectF; this records them as the others.
     */
    @Implements(Canvas.class)
    public static class RectFRecordingCanvas extends ShadowLegacyCanvas {
        /**
         * Forwards to the four-float overload, which the legacy shadow records, so the rect
         * history also holds draws made with a RectF.
         */
        @Implementation
        protected void drawRect(RectF rect, Paint paint) {
            drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
        }
    }

    @Test
    @Config(shadows = RectFRecordingCanvas.class)
    public void ipodButtonTurnsWhiteWhileMusicPlays() throws Exception {
        // Hour 2 sets the local time to 02:30, which this test treats as night.
        LocalClock.setHour(2);
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        start(IpodHeadPhone.class);

        ShadowCanvas frame = nextFrame();
        // One rounded rect per frame; the first two circles drawn have radius 91 and 43.
        assertEquals(1, frame.getRoundRectPaintHistoryCount());
        assertEquals(91, frame.getDrawnCircle(0).radius, 0);
        assertEquals(43, frame.getDrawnCircle(1).radius, 0);
        // At night with no music the button keeps the accent colour.
        assertEquals(context.getColor(R.color.ipod_above), lastRect(frame).paint.getColor());

        // Playback is turned on between frames, and the next frame must switch the button to
        // white.
        shadowOf(audioManager).setIsMusicActive(true);
        frame = nextFrame();
        assertEquals(Color.WHITE, lastRect(frame).paint.getColor());
        // These bounds, 237 by 192 px, are recorded through the RectF shadow above.
        assertEquals(new RectF(421, 537, 658, 729), lastRect(frame).rect);
    }

    private static void sense(SensorManager sensorManager, Sensor sensor, float... values) {
        // The event carries timestamp 1 and the given values to every listener registered for that
        // sensor.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(1).build());
    }

    private ShadowCanvas tilt(SensorManager sensorManager, Sensor sensor, float x, float y) {
        sense(sensorManager, sensor, x, y, 0);
        // idle runs every queued task, so all frames the event caused are drawn before the newest
        // one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return lastFrame();
    }

    @Test
    public void ballFollowsTiltAndCatchShrinksBothBalls() throws Exception {
        SensorManager sensorManager = context.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        WallpaperService.Engine engine = start(Ball.class);
        // Drains the frames queued by start, so the first tilt starts from an empty queue.
        shadowOf(Looper.getMainLooper()).idle();

        // Down to the bottom edge, well away from the target.
        ShadowCanvas frame = tilt(sensorManager, accelerometer, 0, HEIGHT);
        // In every frame, circle 0 is the target and circle 1 is the player.
        CirclePaintHistoryEvent target = frame.getDrawnCircle(0);
        CirclePaintHistoryEvent player = frame.getDrawnCircle(1);
        // A reading far beyond the screen stops the ball at the bottom edge, with its centre one
        // radius above it.
        assertEquals(HEIGHT - player.radius, player.centerY, 0);

        // A reading of -x moves the ball right by x, and +y moves it down by y.
        frame = tilt(sensorManager, accelerometer, player.centerX - target.centerX,
                target.centerY - player.centerY);
        // Example: with the player at x 800 and the target at x 300, the reading is 500, and the
        // ball moves 500 left onto the target.
        assertEquals(target.centerY, frame.getDrawnCircle(1).centerY, 0);
        // The player cannot pass the left edge, so a target nearer to it than one radius is met at
        // x equal to the radius.
        assertEquals(Math.max(target.centerX, player.radius), frame.getDrawnCircle(1).centerX, 0);

        // A still reading draws the frame after the catch. Both radii are 0.8 of their old size,
        // cut to whole pixels (44 becomes 35), and the target has moved.
        frame = tilt(sensorManager, accelerometer, 0, 0);
        CirclePaintHistoryEvent movedTarget = frame.getDrawnCircle(0);
        assertEquals((int) (target.radius * 0.8), movedTarget.radius, 0);
        assertEquals((int) (player.radius * 0.8), frame.getDrawnCircle(1).radius, 0);
        assertFalse(target.centerX == movedTarget.centerX && target.centerY == movedTarget.centerY);

        // Hidden, it stops listening to the sensor; shown again, it listens once more.
        engine.onVisibilityChanged(false);
        // The engine itself is the listener, so it is cast in order to check its registration.
        assertFalse(shadowOf(sensorManager).hasListener((SensorEventListener) engine, accelerometer));
        engine.onVisibilityChanged(true);
        assertTrue(shadowOf(sensorManager).hasListener((SensorEventListener) engine, accelerometer));
    }

    @Test
    public void scratchCardsDrawUnderMaskAndTapClearsCircle() throws Exception {
        // Each variant gets a fresh engine; the variant is set after start but before the first
        // frame runs.
        for (int variant = 0; variant < 3; variant++) {
            WallpaperService.Engine engine = start(Scratch.class);
            field(engine.getClass(), "variant").set(engine, variant);
            ShadowCanvas frame = nextFrame();
            // The gray mask is drawn over the card last.
            assertTrue(frame.getDescription().endsWith("draw color " + Color.GRAY));
            if (variant == 0) {
                assertEquals(Color.RED, frame.getDrawnRect(0).paint.getColor());
                assertEquals(Color.YELLOW, frame.getDrawnRect(1).paint.getColor());
                assertTrue(frame.getDescription().contains("scratch_elephone"));
            } else if (variant == 1) {
                assertEquals("黄", frame.getDrawnTextEvent(0).text);
                assertEquals("图", frame.getDrawnTextEvent(1).text);
            } else {
                TextHistoryEvent text = frame.getDrawnTextEvent(1);
                assertEquals("AO", text.text);
                assertEquals("monoton_regular.ttf",
                        shadowOf(text.paint.getTypeface()).getFontDescription().getFamilyName());
            }

            // A tap draws on the mask canvas, not on the surface, so the mask's own shadow is
            // read.
            engine.onTouchEvent(down(300, 400));
            Canvas maskCanvas = (Canvas) field(engine.getClass(), "maskCanvas").get(engine);
            CirclePaintHistoryEvent scratch = shadowOf(maskCanvas).getDrawnCircle(0);
            assertEquals(300, scratch.centerX, 0);
            assertEquals(400, scratch.centerY, 0);
            // The scratch is a fully transparent circle centred on the tap point.
            assertEquals(0, scratch.paint.getAlpha());
        }
    }

    /**
     * Legacy graphics measure text without its size; this measures it at half the size a letter.
     */
    @Implements(Paint.class)
    public static class SizedTextPaint extends ShadowPaint {
        @Implementation
        protected float measureText(String text) {
            // Each letter counts as half the text size, which gives the centring code a width the
            // test can check.
            return text.length() * getTextSize() / 2;
        }
    }

    @Test
    @Config(shadows = SizedTextPaint.class)
    public void stepCountCentredAboveFootFromFirstFrame() throws Exception {
        SensorManager sensorManager = context.getSystemService(SensorManager.class);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensorManager).addSensor(stepCounter);
        start(StepCounter.class);
        // The reading arrives after start but before the first frame runs, so that frame already
        // shows it.
        sense(sensorManager, stepCounter, 1234);

        ShadowCanvas frame = nextFrame();
        TextHistoryEvent count = frame.getDrawnTextEvent(0);
        assertEquals("1234", count.text);
        // 75 px text, 4 letters at 37.5 px each: 150 px wide, centred on 540.
        assertEquals(465, count.x, 0);
        // 672 is 0.35 of the 1920 height.
        assertEquals(672, count.y, 0);
        // The foot drawable's position appears only in the canvas description.
        assertTrue(frame.getDescription().contains("drawable/foot at (460,880)"));
    }
}
