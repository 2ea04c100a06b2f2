package com.fenleza.common.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.fenleza.ui.personal.ScaleUtil;

/**
 * Shakes the game background for a bomb (type 6) and, longer and harder, for the joker bomb
 * (type 13). Other types have no effect.
 */
public class CardTypeEffect {

    public static void show(int type, View parent) {
        if (parent == null || (type != 6 && type != 13)) {
            return;
        }
        int dx = ScaleUtil.scaleWidth(type == 13 ? 12 : 8);
        Animation shake = new TranslateAnimation(-dx, dx, 0, 0);
        shake.setDuration(50);
        shake.setRepeatMode(Animation.REVERSE);
        shake.setRepeatCount(type == 13 ? 11 : 7);
        parent.startAnimation(shake);
    }
}
