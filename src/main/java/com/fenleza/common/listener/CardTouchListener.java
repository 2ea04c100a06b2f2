package com.fenleza.common.listener;

import com.fenleza.entity.Card;

/**
 * Told about touches on the local hand (TouchRelativeLayout).
 */
public interface CardTouchListener {

    /**
     * A touch went down on card (type is the MotionEvent action). Returns true when the listener
     * has set the selection itself, so the layout leaves this gesture's selection alone.
     */
    boolean onCardTouched(Card card, int type);

    /** The hand was swiped up: play the raised cards. */
    void onPlayAction();
}
