/*
 * Robolectric tests of the start screen. Each test launches the app through its launcher intent.
 * It then checks the six rows of the wallpaper list, the live-wallpaper intent that a tapped row
 * starts, or the about screen opened from the options menu. Started activities are not run; their
 * intents are read back from the launching activity's shadow in the order they were started.
 */
package com.eltetor.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.eltetor.wallpaper.R;
import com.eltetor.wallpaper.livewallpaper.ballgame.Ball;
import com.eltetor.wallpaper.livewallpaper.emoji.EmojiBattery;
import com.eltetor.wallpaper.livewallpaper.google.GoogleTime;
import com.eltetor.wallpaper.livewallpaper.ipod.IpodHeadPhone;
import com.eltetor.wallpaper.livewallpaper.phone.PhoneInfo;
import com.eltetor.wallpaper.livewallpaper.scratchcard.Scratch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The screen size is fixed because the first test counts the rows that are laid out, not only the
 * adapter's items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MainActivityTest {

    /**
     * Starts the app as Android's launcher does: the launch intent that the manifest declares.
     */
    private MainActivity launch() throws Exception {
        // If the manifest declares no launcher activity for the package, this intent is null and
        // the next line throws.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.eltetor.wallpaper");
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume so the list gets laid out; the
        // cast fails unless the launcher activity is a MainActivity.
        return (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.main_rv);
    }

    @Test
    public void launcherStartsListOfSixWallpapers() throws Exception {
        MainActivity activity = launch();
        assertTrue(activity.getSupportActionBar().isShowing());

        // Row i of this table is expected at list position i: its name text, description text and
        // thumbnail drawable resource.
        int[][] rows = {
                {R.string.emoji_battery, R.string.description_emoji, R.drawable.thumbnail_battery},
                {R.string.google_time, R.string.description_time, R.drawable.thumbnail_google},
                {R.string.geometry, R.string.description_geometry, R.drawable.thumbnail_phone},
                {R.string.ipod_headphone, R.string.description_ipod, R.drawable.thumbnail_ipod},
                {R.string.ball_game, R.string.description_ball, R.drawable.thumbnail_ball},
                {R.string.scratch_card, R.string.description_card, R.drawable.thumbnail_scratch}};
        RecyclerView list = list(activity);
        assertEquals(rows.length, list.getAdapter().getItemCount());
        // The child count covers only rows that are laid out, so this checks that all six fit on
        // the screen.
        assertEquals(rows.length, list.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(activity.getString(rows[i][0]),
                    ((TextView) row.findViewById(R.id.item_name)).getText().toString());
            assertEquals(activity.getString(rows[i][1]),
                    ((TextView) row.findViewById(R.id.item_description)).getText().toString());
            ImageView thumbnail = row.findViewById(R.id.item_thumbnail);
            // The shadow records which resource the thumbnail's drawable was built from.
            assertEquals(rows[i][2], shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tappingRowHandsItsServiceToChooser() throws Exception {
        MainActivity activity = launch();
        Class<?>[] services = {EmojiBattery.class, GoogleTime.class, PhoneInfo.class,
                IpodHeadPhone.class, Ball.class, Scratch.class};
        for (int i = 0; i < services.length; i++) {
            // Each click goes through the adapter's row listener. getNextStartedActivity then
            // takes that one intent off the queue, so each pass reads the intent from its own tap.
            list(activity).getChildAt(i).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
            assertEquals(new ComponentName(activity, services[i]),
                    started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        }
    }

    @Test
    public void aboutEntryOpensAboutScreen() throws Exception {
        MainActivity activity = launch();
        // The PopupMenu serves only as a ready, empty Menu for the activity to fill.
        Menu menu = new PopupMenu(activity, list(activity)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_about));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        // The about screen is built from the same intent that the menu item started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // The first child of the content frame is the layout root; its first two children are the
        // app-name and about-text views, in that order.
        ViewGroup content = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals(about.getString(R.string.about_text), ((TextView) content.getChildAt(1)).getText().toString());
    }
}
