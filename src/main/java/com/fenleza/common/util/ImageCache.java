package com.fenleza.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.fenleza.config.GameConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Drawables of the app's resources. Cached ones keep one ConstantState per id and hand out a new
 * Drawable each call, so views share the bitmap but never bounds or state.
 */
public class ImageCache {

    private static final SparseArray<Drawable.ConstantState> states = new SparseArray<>();
    private static Resources cachedResources;

    public static synchronized Drawable getDrawable(int resId, boolean cache) {
        if (resId == 0) {
            return null;
        }
        Resources res = GameConfig.activity.getApplicationContext().getResources();
        if (res != cachedResources) {
            states.clear();
            cachedResources = res;
        }
        Drawable.ConstantState state = cache ? states.get(resId) : null;
        if (state != null) {
            return state.newDrawable(res);
        }
        Drawable d = res.getDrawable(resId, null);
        if (cache && d.getConstantState() != null) {
            states.put(resId, d.getConstantState());
        }
        return d;
    }

    public static Drawable loadDrawable(int resId, boolean a, boolean b) {
        return getDrawable(resId, true);
    }

    /** Cached bitmaps may still be drawn by other views, so nothing is freed: a running animation stops. */
    public static void recycle(Drawable d) {
        if (d instanceof Animatable) {
            ((Animatable) d).stop();
        }
    }

    /** The frames name_1, name_2, ... (name lower-cased) of res/drawable, up to the first missing one. */
    public static Drawable[] loadFrames(String name) {
        Context context = GameConfig.activity.getApplicationContext();
        String prefix = name.toLowerCase(Locale.ROOT) + "_";
        List<Drawable> frames = new ArrayList<>();
        for (int i = 1; ; i++) {
            int id = context.getResources().getIdentifier(prefix + i, "drawable", context.getPackageName());
            if (id == 0) {
                break;
            }
            frames.add(getDrawable(id, true));
        }
        return frames.toArray(new Drawable[0]);
    }
}
