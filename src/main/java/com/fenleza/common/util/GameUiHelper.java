package com.fenleza.common.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.fenleza.ui.base.BaseActivity;
import com.fenleza.ui.view.dialog.BaseConfirmDialog;
import com.hongkong.dou.R;

/**
 * Small pieces of the game screen: avatars, the pass/bid sign animation and the exit dialog.
 */
public class GameUiHelper {

    private static ExitDialog exitDialog;

    /** The landlord or farmer picture; the seats have no avatars of their own. */
    public static void setAvatar(ImageView view, String avatar, boolean isLandlord) {
        view.setImageDrawable(ImageCache.getDrawable(isLandlord ? R.drawable.dizhu : R.drawable.nongmin, true));
    }

    /** Fades and grows the pass area in. */
    public static void showPassAnimation(View view, Activity activity) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.setDuration(300);
        view.startAnimation(set);
    }

    /** Asks whether to leave: OK leaves the activity, cancel goes on playing. */
    public static void showExitDialog(BaseActivity activity) {
        if (exitDialog == null || exitDialog.activity != activity) {
            exitDialog = new ExitDialog(activity);
            exitDialog.initViews();
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
            exitDialog.refreshBackground();
        }
    }

    /** A new round: the exit dialog is closed and built again when next asked for. */
    public static void reset() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        exitDialog = null;
    }

    private static class ExitDialog extends BaseConfirmDialog {

        private final BaseActivity activity;

        ExitDialog(BaseActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void onConfirm() {
            activity.exitActivity();
        }

        @Override
        public void onCancel() {
        }
    }
}
