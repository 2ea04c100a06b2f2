package com.fenleza.base;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback shared by the buttons: a pressed button is dimmed until the finger lifts.
 * It returns false so that the click listeners still run.
 */
public class Globals {

    public static View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
                default:
                    break;
            }
            return false;
        }
    };
}
