/*
 * Shows four suit images that come to life one after another while something is loading, then all
 * reset together. The constructor inflates the layout, sets the four static images and builds a
 * Handler tied to the constructing thread's looper. startLoop schedules a CancelableTask that only
 * posts message codes to that Handler, so all image changes happen on the Handler's thread.
 * stopLoop cancels the task and puts back the static images. frameIndex is shared between the task
 * and successive loops.
 */
package com.fenleza.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hongkong.dou.R;
import com.fenleza.common.anim.AnimUtil;
import com.fenleza.common.task.CancelableTask;
import com.fenleza.common.task.TaskScheduler;
import com.fenleza.common.util.ImageCache;
import com.fenleza.common.util.ScreenManager;

/**
 * 等待动画
 */
@SuppressLint("ViewConstructor")
public class WaitAnimationView extends LinearLayout {
    private LayoutInflater inflater = null;
    private View rootView = null;
    /**
     * Task that is currently driving the cycle, or null when no loop runs; startLoop replaces it
     * and stopLoop cancels and clears it.
     */
    private CancelableTask frameTask = null;
    private int frameDuration = 800;
    /**
     * Each stays null until its frame message has swapped the view to the animation resource;
     * stopLoop uses null to skip images that never animated.
     */
    private AnimationDrawable anim1;
    private AnimationDrawable anim2;
    private AnimationDrawable anim3;
    private AnimationDrawable anim4;
    private ImageView suitView1;
    private ImageView suitView2;
    private ImageView suitView3;
    private ImageView suitView4;
    /**
     * Step of the five-step cycle, from 1 to 5; stopLoop does not reset it, so a restarted loop
     * continues from the step where the last one stopped.
     */
    private int frameIndex;
    private Handler animHandler;

    @SuppressLint("HandlerLeak")
    public WaitAnimationView(Activity activity) {
        super(activity);
        inflater = LayoutInflater.from(activity);
        rootView = inflater.inflate(R.layout.view_wait, null);
        // 禁止点击穿透
        rootView.setOnClickListener(null);
        ScreenManager.getInstance().adapt(rootView);
        suitView1 = (ImageView) rootView.findViewById(R.id.puke_huase_1);
        suitView2 = (ImageView) rootView.findViewById(R.id.puke_huase_2);
        suitView3 = (ImageView) rootView.findViewById(R.id.puke_huase_3);
        suitView4 = (ImageView) rootView.findViewById(R.id.puke_huase_4);

        // These four static drawables are the resting state; message 10005 and stopLoop restore
        // exactly the same ones.
        suitView1.setImageDrawable(ImageCache.loadDrawable(R.drawable.wait10, true, true));
        suitView2.setImageDrawable(ImageCache.loadDrawable(R.drawable.wait20, true, true));
        suitView3.setImageDrawable(ImageCache.loadDrawable(R.drawable.wait30, true, true));
        suitView4.setImageDrawable(ImageCache.loadDrawable(R.drawable.wait40, true, true));

        int[] location = new int[2];
        TranslateAnimation animation = new TranslateAnimation(location[0], location[0], location[1] - 20, location[1]
                + 20);
        animation.setDuration(frameDuration);
        animation.setRepeatCount(TranslateAnimation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);


        addView(rootView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        animHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Codes 10001 to 10004 each animate one image: the resource is swapped in, and
                    // stop() before start() makes the drawable begin again from its first frame
                    // even if it was left running.
                    case 10001:
                        suitView1.setImageResource(R.drawable.wait_anim1);
                        anim1 = (AnimationDrawable) suitView1.getDrawable();
                        anim1.stop();
                        anim1.start();
                        break;
                    case 10002:
                        suitView2.setImageResource(R.drawable.wait_anim2);
                        anim2 = (AnimationDrawable) suitView2.getDrawable();
                        anim2.stop();
                        anim2.start();
                        break;
                    case 10003:
                        suitView3.setImageResource(R.drawable.wait_anim3);
                        anim3 = (AnimationDrawable) suitView3.getDrawable();
                        anim3.stop();
                        anim3.start();
                        break;
                    case 10004:
                        suitView4.setImageResource(R.drawable.wait_anim4);
                        anim4 = (AnimationDrawable) suitView4.getDrawable();
                        anim4.stop();
                        anim4.start();
                        break;
                    // Last step of a cycle: all four images return to their static drawables
                    // before the next cycle starts with the first image again.
                    case 10005:
                        suitView1.setImageDrawable(ImageCache.loadDrawable(R.drawable.wait10, true, true));
                        suitView2.setImageDrawable(ImageCache.loadDrawable(R.drawable.wait20, true, true));
                        suitView3.setImageDrawable(ImageCache.loadDrawable(R.drawable.wait30, true, true));
                        suitView4.setImageDrawable(ImageCache.loadDrawable(R.drawable.wait40, true, true));
                        break;
                }
                super.handleMessage(msg);
            }

        };
        frameIndex = 1;
    }
    /**
     * Cancels any earlier task first so that only one task advances frameIndex and posts messages.
     */
    public void startLoop() {
        if (frameTask != null) {
            stopLoop();
        }

        frameTask = new CancelableTask() {

            @Override
            public void run() {
                // Step n posts code 10000 + n; for example frameIndex 3 posts 10003, which
                // animates the third image, and step 5 posts 10005, which resets all four.
                switch (frameIndex) {
                    case 1:
                        animHandler.sendEmptyMessage(10001);
                        break;
                    case 2:
                        animHandler.sendEmptyMessage(10002);
                        break;
                    case 3:
                        animHandler.sendEmptyMessage(10003);
                        break;
                    case 4:
                        animHandler.sendEmptyMessage(10004);
                        break;
                    case 5:
                        animHandler.sendEmptyMessage(10005);
                        break;
                }
                // After step 5 the index becomes 6 and is wrapped to 1, so the steps repeat 1, 2,
                // 3, 4, 5, 1.
                frameIndex++;

                if (frameIndex == 6) {
                    frameIndex = 1;
                }
            }
        };

        TaskScheduler.schedule(frameTask, 20, 1500);
    }

    /**
     * Messages already posted to animHandler are not removed, so one queued frame message can
     * still change an image after this returns.
     */
    public void stopLoop() {

        if (frameTask != null) {
            frameTask.setCancelled(true);
            frameTask = null;
        }
        // For each image that was animated: stop the drawable, show the static image again, and
        // only then hand the drawable to AnimUtil.release.
        if (anim1 != null) {
            anim1.stop();
            suitView1.setImageDrawable(ImageCache.loadDrawable(R.drawable.wait10, true, true));
            AnimUtil.release(anim1);
        }
        if (anim2 != null) {
            anim2.stop();
            suitView2.setImageDrawable(ImageCache.loadDrawable(R.drawable.wait20, true, true));
            AnimUtil.release(anim2);
        }
        if (anim3 != null) {
            anim3.stop();
            suitView3.setImageDrawable(ImageCache.loadDrawable(R.drawable.wait30, true, true));
            AnimUtil.release(anim3);
        }
        if (anim4 != null) {
            anim4.stop();
            suitView4.setImageDrawable(ImageCache.loadDrawable(R.drawable.wait40, true, true));
            AnimUtil.release(anim4);
        }
    }

}
