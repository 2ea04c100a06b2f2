package com.fenleza.config;

import android.app.Activity;
import android.content.Context;

/**
 * Shared game state: the current activity (set by BaseActivity), its application context and the
 * screen size in landscape shape (width is the longer side).
 */
public class GameConfig {

    public static Activity activity;
    public static int state;
    public static int screenWidth;
    public static int screenHeight;
    public static Context context;
}
