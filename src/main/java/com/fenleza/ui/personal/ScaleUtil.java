package com.fenleza.ui.personal;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenleza.common.util.ScreenManager;
import com.fenleza.config.GameConfig;

/**
 * Sizes of the 800x480 base layout scaled to the screen that ScreenManager.init measured
 * (unscaled before that).
 */
public class ScaleUtil {

    public static int scaleWidth(int px) {
        return GameConfig.screenWidth > 0 ? Math.round(px * GameConfig.screenWidth / 800f) : px;
    }

    public static int scaleHeight(int px) {
        return GameConfig.screenHeight > 0 ? Math.round(px * GameConfig.screenHeight / 480f) : px;
    }

    /** Scales a view tree as ScreenManager.adapt does; the flag changes nothing. */
    public static void scaleLayout(View view, boolean unused) {
        ScreenManager.getInstance().adapt(view);
    }

    public static RelativeLayout.LayoutParams centeredParams(View view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }
}
