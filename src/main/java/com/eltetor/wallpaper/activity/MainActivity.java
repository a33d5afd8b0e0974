/*
 * Lists the live wallpapers the app offers and hands the one the user taps to the system's
 * live-wallpaper chooser. onCreate sets the layout, then initList builds one WallpaperItem per
 * wallpaper from string and drawable resources and binds them to the RecyclerView through
 * WallpaperAdapter. A tap reads the item at that position from the same list. startWallpaper maps
 * the item's display name to a wallpaper service class, and launchLiveWallpaper opens the system
 * preview for that component. The options menu opens AboutActivity.
 */
package com.eltetor.wallpaper.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.eltetor.wallpaper.R;
import com.eltetor.wallpaper.adapter.WallpaperAdapter;
import com.eltetor.wallpaper.livewallpaper.ballgame.Ball;
import com.eltetor.wallpaper.livewallpaper.emoji.EmojiBattery;
import com.eltetor.wallpaper.livewallpaper.google.GoogleTime;
import com.eltetor.wallpaper.livewallpaper.ipod.IpodHeadPhone;
import com.eltetor.wallpaper.livewallpaper.phone.PhoneInfo;
import com.eltetor.wallpaper.livewallpaper.scratchcard.Scratch;
import com.eltetor.wallpaper.livewallpaper.stepcounter.StepCounter;
import com.eltetor.wallpaper.model.WallpaperItem;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    /**
     * Shared by reference with the adapter, so a click position indexes straight into this list.
     */
    private List<WallpaperItem> items;

    private void launchLiveWallpaper(ComponentName componentName) {
        // The system chooser previews the live wallpaper named by the component extra and lets the
        // user set it.
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
        startActivity(intent);
    }

    private void startWallpaper(WallpaperItem wallpaperItem) {

        // A name that matches no branch leaves this null, and that null is what gets passed to
        // launchLiveWallpaper.
        ComponentName componentName = null;

        // Items are matched by their localized display name, so each label here must come from the
        // same string resource used in initList; the geometry label opens PhoneInfo.
        if (wallpaperItem.getName().equals(getString(R.string.ball_game))) {
            componentName = new ComponentName(this, Ball.class);
        } else if (wallpaperItem.getName().equals(getString(R.string.emoji_battery))) {
            componentName = new ComponentName(this, EmojiBattery.class);
        } else if (wallpaperItem.getName().equals(getString(R.string.geometry))) {
            componentName = new ComponentName(this, PhoneInfo.class);
        } else if (wallpaperItem.getName().equals(getString(R.string.google_time))) {
            componentName = new ComponentName(this, GoogleTime.class);
        } else if (wallpaperItem.getName().equals(getString(R.string.ipod_headphone))) {
            componentName = new ComponentName(this, IpodHeadPhone.class);
        } else if (wallpaperItem.getName().equals(getString(R.string.step_counter))) {
            componentName = new ComponentName(this, StepCounter.class);
        } else if (wallpaperItem.getName().equals(getString(R.string.scratch_card))) {
            componentName = new ComponentName(this, Scratch.class);
        }

        launchLiveWallpaper(componentName);
    }

    private void initList() {
        // Insertion order is the order shown on screen and the position the click listener gets
        // back.
        items = new ArrayList<>();

        items.add(new WallpaperItem(getString(R.string.emoji_battery),
                getString(R.string.description_emoji), R.drawable.thumbnail_battery));
        items.add(new WallpaperItem(getString(R.string.google_time),
                getString(R.string.description_time), R.drawable.thumbnail_google));
        items.add(new WallpaperItem(getString(R.string.geometry),
                getString(R.string.description_geometry), R.drawable.thumbnail_phone));
        items.add(new WallpaperItem(getString(R.string.ipod_headphone),
                getString(R.string.description_ipod), R.drawable.thumbnail_ipod));
        items.add(new WallpaperItem(getString(R.string.ball_game),
                getString(R.string.description_ball), R.drawable.thumbnail_ball));
        items.add(new WallpaperItem(getString(R.string.scratch_card),
                getString(R.string.description_card), R.drawable.thumbnail_scratch));

        // Needs the layout that onCreate sets first, or this lookup finds no view.
        recyclerView = findViewById(R.id.main_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new WallpaperAdapter(items);
        adapter.setOnItemClickListener(new WallpaperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position is the adapter's, which lines up with items because the adapter was
                // given this same list.
                WallpaperItem wallpaperItem = items.get(position);
                startWallpaper(wallpaperItem);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initList, which looks up the RecyclerView in this layout.
        setContentView(R.layout.activity_main);

        initList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_about) {
            startActivity(new Intent(MainActivity.this, AboutActivity.class));
        }
        // Returns true for every item, so selections other than about are also reported as
        // handled.
        return true;
    }

}
