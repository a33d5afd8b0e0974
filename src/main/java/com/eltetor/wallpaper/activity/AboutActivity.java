/*
 * Shows the about screen by inflating its layout when the activity is created; initContent adds
 * nothing further to it.
 */
package com.eltetor.wallpaper.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.eltetor.wallpaper.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initContent();
    }

    private void initContent() {
    }

}
