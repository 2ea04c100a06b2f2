/*
 * Base for two-button confirmation dialogs: subclasses supply onConfirm and onCancel, and this
 * class wires the buttons and the back key. initViews must run before refreshBackground or any
 * click, because it sets the button fields.
 */
package com.fenleza.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.hongkong.dou.R;
import com.fenleza.base.Globals;
import com.fenleza.common.util.ScreenManager;
import com.fenleza.ui.personal.PersonnalDoudizhuActivity;

/**
 * 基础确定对话框
 */
public abstract class BaseConfirmDialog extends Dialog implements View.OnClickListener {

    private LinearLayout contentLayout;
    private Button okButton;
    private Button cancelButton;
    /**
     * Starts at 0, so the first refreshBackground applies the backgrounds unless the shared first
     * entry is itself 0.
     */
    private int lastBackground;

    public BaseConfirmDialog(Context context) {
        super(context, R.style.dialog);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            dismiss();
        }
        return true;
    }
    public void initViews() {
        setContentView(R.layout.dialog_confirm);
        // 内容区域
        contentLayout = (LinearLayout) findViewById(R.id.mm_layout);
        ScreenManager.getInstance().adapt(contentLayout);
        // 按钮
        okButton = (Button) findViewById(R.id.common_ok);
        cancelButton = (Button) findViewById(R.id.common_cancel);
        // 绑定监听器
        bindClick(okButton);
        bindClick(cancelButton);
    }

    /**
     * Only re-applies when the shared first background changed; cancel takes entry 0 and OK takes
     * entry 1.
     */
    public void refreshBackground() {
        if (PersonnalDoudizhuActivity.buttonBackgrounds[0] != lastBackground) {
            lastBackground = PersonnalDoudizhuActivity.buttonBackgrounds[0];
            cancelButton.setBackgroundResource(PersonnalDoudizhuActivity.buttonBackgrounds[0]);
            okButton.setBackgroundResource(PersonnalDoudizhuActivity.buttonBackgrounds[1]);
        }
    }

    private void bindClick(View view) {
        // 注册点击
        view.setOnClickListener(this);
        // 设置触屏监听
        view.setOnTouchListener(Globals.buttonTouchListener);
    }
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // The dialog is dismissed before the callback runs; any exception from either
                // callback is printed here and not propagated.
                case R.id.common_ok:
                    dismiss();
                    onConfirm();
                    break;
                case R.id.common_cancel:
                    dismiss();
                    onCancel();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public abstract void onConfirm();
    public abstract void onCancel();
}
