package com.fenleza.common.anim;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AnimUtil {

    private static final long SLIDE_MS = 300L;
    // Views that slideToggle has slid in and not yet out.
    private static final Set<View> slidIn = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /**
     * A visible view that is not slid in slides up into place; a slid-in view slides down and
     * becomes GONE at once (the animation still draws it); any other view is left as it is.
     */
    public static void slideToggle(View view, Activity activity) {
        if (slidIn.remove(view)) {
            view.setVisibility(View.GONE);
            view.startAnimation(slide(0f, 1f));
        } else if (view.getVisibility() == View.VISIBLE) {
            slidIn.add(view);
            view.startAnimation(slide(1f, 0f));
        }
    }

    private static Animation slide(float fromY, float toY) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(SLIDE_MS);
        return anim;
    }

    /** Plays the frames once over durationMs on the view, then hides the view again. */
    public static void playFrames(final ImageView view, Drawable[] frames, long durationMs) {
        if (frames == null || frames.length == 0) {
            view.setVisibility(View.INVISIBLE);
            return;
        }
        final AnimationDrawable anim = new AnimationDrawable();
        anim.setOneShot(true);
        for (Drawable frame : frames) {
            anim.addFrame(frame, (int) Math.max(1, durationMs / frames.length));
        }
        view.setImageDrawable(anim);
        anim.start();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A later playFrames on the same view owns it now.
                if (view.getDrawable() == anim) {
                    view.setVisibility(View.INVISIBLE);
                    view.setImageDrawable(null);
                    release(anim);
                }
            }
        }, durationMs);
    }

    public static void release(AnimationDrawable anim) {
        if (anim != null) {
            anim.stop();
            anim.setCallback(null);
        }
    }
}
