/*
 * A lazily created singleton whose calls read and write the application-wide "dou" preferences.
 */
package com.fenleza.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenleza.config.GameConfig;

/**
 * The game's saved settings and statistics: the "dou" preferences of the application.
 */
public class PreferenceHelper {

    private static PreferenceHelper instance;

    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    /**
     * Looked up on each call through GameConfig.activity, so that field must be set before first
     * use.
     */
    public SharedPreferences getPreferences() {
        return GameConfig.activity.getApplicationContext().getSharedPreferences("dou", Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor edit() {
        return getPreferences().edit();
    }
}
