package com.fenleza.entity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenleza.ui.personal.ScaleUtil;

/**
 * A card view: the face image with an overlay on top (hidden by default). The static sizes are
 * scaled from the 800x480 base layout each time a card is made.
 */
public class Card extends RelativeLayout {

    public static int normalTopMargin;
    public static int cardWidth;
    public static int cardHeight;
    public static int smallWidth;
    public static int smallHeight;

    public RelativeLayout.LayoutParams params;
    public boolean selected;

    private ImageView pokeImage;
    private View innerLayout;
    private int bitmapResId;
    private int style;
    private int number;
    private int value;
    private boolean used;
    // Set once the current touch gesture has toggled this card.
    private boolean touched;

    public Card(Context context) {
        super(context);
        normalTopMargin = ScaleUtil.scaleHeight(20);
        cardWidth = ScaleUtil.scaleWidth(72);
        cardHeight = ScaleUtil.scaleHeight(98);
        smallWidth = ScaleUtil.scaleWidth(50);
        smallHeight = ScaleUtil.scaleHeight(68);
        params = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        pokeImage = new ImageView(context);
        pokeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(pokeImage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        innerLayout = new RelativeLayout(context);
        innerLayout.setVisibility(View.GONE);
        addView(innerLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getPokeImage() {
        return pokeImage;
    }

    public View getInnerLayout() {
        return innerLayout;
    }

    public int getBitmapResId() {
        return bitmapResId;
    }

    public void setBitmapResId(int resId) {
        bitmapResId = resId;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isUsed() {
        return used;
    }

    // No mode of this game has wildcards.
    public boolean isWildcard() {
        return false;
    }

    public void resetTouchState() {
        touched = false;
    }

    /** Marks the card as touched by the current gesture; false if it already was. */
    public boolean markTouched() {
        boolean first = !touched;
        touched = true;
        return first;
    }
}
