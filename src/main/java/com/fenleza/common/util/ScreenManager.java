package com.fenleza.common.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenleza.config.GameConfig;
import com.fenleza.ui.personal.ScaleUtil;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Fits layouts made for an 800x480 px screen to the real one: init() measures the screen, and
 * adapt() scales sizes, margins, paddings and text sizes of a view tree, each view only once.
 */
public class ScreenManager {

    private static ScreenManager instance;
    private final Set<View> adapted = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public static synchronized ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /** Runs in BaseActivity.onCreate; the longer side is the width. */
    public void init() {
        Activity activity = GameConfig.activity;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        GameConfig.screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
        GameConfig.screenHeight = Math.min(dm.widthPixels, dm.heightPixels);
        GameConfig.context = activity.getApplicationContext();
    }

    public void adapt(View view) {
        // A view already scaled (e.g. the wait overlay inside the game layout) keeps its sizes.
        if (view == null || !adapted.add(view)) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) {
                lp.width = ScaleUtil.scaleWidth(lp.width);
            }
            if (lp.height > 0) {
                lp.height = ScaleUtil.scaleHeight(lp.height);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
                mp.setMargins(ScaleUtil.scaleWidth(mp.leftMargin), ScaleUtil.scaleHeight(mp.topMargin),
                        ScaleUtil.scaleWidth(mp.rightMargin), ScaleUtil.scaleHeight(mp.bottomMargin));
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(ScaleUtil.scaleWidth(view.getPaddingLeft()), ScaleUtil.scaleHeight(view.getPaddingTop()),
                ScaleUtil.scaleWidth(view.getPaddingRight()), ScaleUtil.scaleHeight(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * ScaleUtil.scaleHeight(1000) / 1000f);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                adapt(group.getChildAt(i));
            }
        }
    }
}
