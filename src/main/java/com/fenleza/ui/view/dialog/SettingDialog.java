/*
 * Settings dialog with three pairs of toggles for background colour, voice gender and music. Each
 * pair acts like a radio group backed by one boolean. loadSettings copies the saved values into
 * the booleans and toggles; taps update them through one shared listener; dismiss writes music and
 * voice back. Background and music changes take effect at once, while the voice choice reaches the
 * activity only on dismiss. initViews must run before loadSettings.
 */
package com.fenleza.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.hongkong.dou.R;
import com.fenleza.base.Globals;
import com.fenleza.common.util.ImageCache;
import com.fenleza.common.util.SoundManager;
import com.fenleza.common.util.PreferenceHelper;
import com.fenleza.common.util.ScreenManager;
import com.fenleza.ui.personal.PersonnalDoudizhuActivity;

/**
 * 设置对话框
 */
public class SettingDialog extends Dialog implements View.OnClickListener {

    private LinearLayout toolbarLayout;
    private ToggleButton bgRedToggle;
    private ToggleButton bgBlueToggle;
    private ToggleButton voiceMaleToggle;
    private ToggleButton voiceFemaleToggle;
    private ToggleButton musicOnToggle;
    private ToggleButton musicOffToggle;
    private Button feedbackButton;
    private int lastBackground;
    /**
     * True means on, red and male; the off, blue and female toggles always show the opposite.
     */
    private boolean musicOn;
    private boolean redBackground;
    private boolean voiceMale;
    private PersonnalDoudizhuActivity activity;

    public SettingDialog(Context context) {
        super(context, R.style.dialog);
        activity = (PersonnalDoudizhuActivity) context;
    }

    /**
     * The new state comes from which button fired, not from isChecked: tapping the already checked
     * "music on" unchecks it, but musicOn stays true and the sync re-checks it, so a pair never
     * ends with both buttons off.
     */
    private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.tb_music_on:
                    musicOn = true;
                    syncMusicToggles();
                    // Music starts or stops at the moment of the tap, before anything is saved.
                    SoundManager.getInstance().playMusic(false);
                    break;
                case R.id.tb_music_off:
                    musicOn = false;
                    syncMusicToggles();
                    SoundManager.getInstance().stopMusic();
                    break;
                case R.id.tb_bg_blue:
                    redBackground = false;
                    syncBackgroundToggles();
                    break;
                case R.id.tb_bg_red:
                    redBackground = true;
                    syncBackgroundToggles();
                    break;
                case R.id.tb_voice_male:
                    voiceMale = true;
                    syncVoiceToggles();
                    break;
                case R.id.tb_voice_female:
                    voiceMale = false;
                    syncVoiceToggles();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * setChecked fires the change listener, so the listeners are removed first; otherwise each
     * programmatic change would re-enter toggleListener.
     */
    private void syncMusicToggles() {
        // 停止监听
        musicOnToggle.setOnCheckedChangeListener(null);
        musicOffToggle.setOnCheckedChangeListener(null);
        // 设置内容
        musicOnToggle.setChecked(musicOn);
        musicOffToggle.setChecked(!musicOn);
        // 开始监听
        musicOffToggle.setOnCheckedChangeListener(toggleListener);
        musicOnToggle.setOnCheckedChangeListener(toggleListener);
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        // 加载布局
        setContentView(R.layout.setting_tip);
        toolbarLayout = (LinearLayout) findViewById(R.id.setting_tip_layout);
        ScreenManager.getInstance().adapt(toolbarLayout);

        // 各个控件
        bgRedToggle = (ToggleButton) findViewById(R.id.tb_bg_red);
        bgBlueToggle = (ToggleButton) findViewById(R.id.tb_bg_blue);
        voiceMaleToggle = (ToggleButton) findViewById(R.id.tb_voice_male);
        voiceFemaleToggle = (ToggleButton) findViewById(R.id.tb_voice_female);
        musicOnToggle = (ToggleButton) findViewById(R.id.tb_music_on);
        musicOffToggle = (ToggleButton) findViewById(R.id.tb_music_off);

        // 设置触屏监听
        bgRedToggle.setOnTouchListener(Globals.buttonTouchListener);
        bgBlueToggle.setOnTouchListener(Globals.buttonTouchListener);
        voiceMaleToggle.setOnTouchListener(Globals.buttonTouchListener);
        voiceFemaleToggle.setOnTouchListener(Globals.buttonTouchListener);
        musicOnToggle.setOnTouchListener(Globals.buttonTouchListener);
        musicOffToggle.setOnTouchListener(Globals.buttonTouchListener);
        // 反馈按钮
        feedbackButton = (Button) findViewById(R.id.bt_feedback);
        bindClick(feedbackButton);

        // 退出按钮
        bindClick(findViewById(R.id.tv_quit));
    }

    private void bindClick(View view) {
        // 注册点击
        view.setOnClickListener(this);
        // 设置触屏监听
        view.setOnTouchListener(Globals.buttonTouchListener);
    }

    public void loadSettings() {
        // 读取音乐
        musicOn = PreferenceHelper.getInstance().getPreferences().getBoolean("bgmusic", true);
        // 读取背景设置
        redBackground = activity.isRedBackground;
        // 读取语音设置
        voiceMale = "0".equals(activity.gender);
        // 同步数值
        syncBackgroundToggles();
        syncMusicToggles();
        syncVoiceToggles();
        // 处理内容
        if (PersonnalDoudizhuActivity.buttonBackgrounds[0] != lastBackground) {
            lastBackground = PersonnalDoudizhuActivity.buttonBackgrounds[0];
            // 反馈
            feedbackButton.setBackgroundResource(PersonnalDoudizhuActivity.buttonBackgrounds[1]);
        }
    }
    // 同步语音
    private void syncVoiceToggles() {
        // 停止监听
        voiceMaleToggle.setOnCheckedChangeListener(null);
        voiceFemaleToggle.setOnCheckedChangeListener(null);
        // 设置内容
        voiceMaleToggle.setChecked(voiceMale);
        voiceFemaleToggle.setChecked(!voiceMale);
        // 开始监听
        voiceFemaleToggle.setOnCheckedChangeListener(toggleListener);
        voiceMaleToggle.setOnCheckedChangeListener(toggleListener);
    }
    // 同步背景
    private void syncBackgroundToggles() {
        // 停止监听
        bgRedToggle.setOnCheckedChangeListener(null);
        bgBlueToggle.setOnCheckedChangeListener(null);
        // 设置内容
        bgRedToggle.setChecked(redBackground);
        bgBlueToggle.setChecked(!redBackground);
        // 开始监听
        bgBlueToggle.setOnCheckedChangeListener(toggleListener);
        bgRedToggle.setOnCheckedChangeListener(toggleListener);
        // 处理背景
        if (activity.isRedBackground != redBackground) {
            activity.isRedBackground = redBackground;
            activity.updateBackground();
        }
    }
    @Override
    public void dismiss() {
        // 设置音乐     性别
        PreferenceHelper.getInstance().edit().putBoolean("bgmusic", musicOn).commit();
        activity.bgMusicOn = musicOn;
        if (voiceMale) {
            activity.gender = "0";
        } else {
            activity.gender = "1";
        }
        super.dismiss();
        // 回收内容
        ImageCache.recycle(toolbarLayout.getBackground());
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_feedback:
                activity.sendFeedbackMail();
                break;
            case R.id.tv_quit:
                // Quitting goes through dismiss, so closing the dialog this way also saves the
                // settings.
                dismiss();
                break;
        }
    }
}
