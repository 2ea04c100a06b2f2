package com.fenleza.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenleza.common.listener.CardTouchListener;
import com.fenleza.entity.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * The local hand: Card children laid out left to right (leftMargin = index * distance). A tap
 * raises or lowers the card under the finger, sliding toggles each card passed over once per
 * gesture, and an upward swipe asks the listener to play.
 */
public class TouchRelativeLayout extends RelativeLayout {

    private CardTouchListener listener;
    private int distance;
    private float startY;
    private int lastIndex = -1;
    // True when the listener chose the selection at ACTION_DOWN.
    private boolean listenerSelected;
    // Cards toggled by this gesture; a play gesture puts them back.
    private final List<Card> toggled = new ArrayList<>();

    public TouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CardTouchListener listener) {
        this.listener = listener;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /** Forgets the current gesture: touch flags, toggled cards and start point. */
    public void resetSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Card) {
                ((Card) getChildAt(i)).resetTouchState();
            }
        }
        toggled.clear();
        listenerSelected = false;
        lastIndex = -1;
        startY = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - getPaddingLeft();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                resetSelection();
                startY = event.getY();
                lastIndex = indexAt(x);
                if (lastIndex >= 0) {
                    Card card = (Card) getChildAt(lastIndex);
                    card.markTouched();
                    listenerSelected = listener != null && listener.onCardTouched(card, event.getActionMasked());
                    if (!listenerSelected) {
                        toggle(card);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = indexAt(x);
                if (listenerSelected || index < 0) {
                    break;
                }
                // Every card between the last one and this one was passed over.
                int from = lastIndex < 0 ? index : lastIndex;
                int step = index >= from ? 1 : -1;
                for (int i = from; ; i += step) {
                    View child = getChildAt(i);
                    if (child instanceof Card && ((Card) child).markTouched()) {
                        toggle((Card) child);
                    }
                    if (i == index) {
                        break;
                    }
                }
                lastIndex = index;
                break;
            }
            case MotionEvent.ACTION_UP:
                if (event.getY() - startY < -Card.cardHeight / 2f) {
                    // A play gesture plays the selection as it was before the swipe.
                    for (Card card : toggled) {
                        raise(card, !card.selected);
                    }
                    toggled.clear();
                    if (listener != null) {
                        listener.onPlayAction();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    // Index of the topmost card under x (the last one starting at or before x), or -1.
    private int indexAt(float x) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (!(child instanceof Card)) {
                continue;
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int width = child.getWidth() > 0 ? child.getWidth() : lp.width > 0 ? lp.width : distance;
            if (x >= lp.leftMargin && x < lp.leftMargin + width) {
                return i;
            }
        }
        return -1;
    }

    private void toggle(Card card) {
        toggled.add(card);
        raise(card, !card.selected);
    }

    private void raise(Card card, boolean selected) {
        card.selected = selected;
        card.params.topMargin = selected ? 0 : Card.normalTopMargin;
        card.setLayoutParams(card.params);
    }
}
