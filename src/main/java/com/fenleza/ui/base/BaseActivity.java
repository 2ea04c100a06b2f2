/*
 * Base activity that registers itself in GameConfig on create, start and resume, initializes the
 * shared ScreenManager on create, and records the display size on each resume. Subclasses inherit
 * the engine reference, which is cleared on destroy.
 */
package com.fenleza.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.fenleza.common.util.ScreenManager;
import com.fenleza.config.GameConfig;

public class BaseActivity extends Activity {

    protected ScreenManager engine = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again in onStart and onResume, so GameConfig.activity points at the activity that
        // most recently came to the front.
        GameConfig.activity = this;
        GameConfig.state = 1;
        this.engine = ScreenManager.getInstance();
        this.engine.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameConfig.activity = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        GameConfig.activity = this;

        DisplayMetrics dm = new DisplayMetrics();

        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Stores the larger side as width: a 1080 by 1920 display gives width 1920 and height
        // 1080, so the values are landscape whatever the current orientation.
        if (dm.widthPixels > dm.heightPixels) {
            GameConfig.screenWidth = dm.widthPixels;
            GameConfig.screenHeight = dm.heightPixels;
        } else {
            GameConfig.screenWidth = dm.heightPixels;
            GameConfig.screenHeight = dm.widthPixels;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.engine = null;
    }

    public void exitActivity() {
        this.finish();
    }
}
