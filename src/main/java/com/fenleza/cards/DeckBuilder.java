/*
 * Builds a 54-card array in a fixed order: four 13-card suit runs of club, diamond, heart and
 * spade, then two cards of a fifth style. Each card gets its array index as its number and as the
 * index of its image resource, plus a rank value where the first two positions of every suit run
 * rank above the rest.
 */
package com.fenleza.cards;

import android.content.Context;

import com.fenleza.entity.Card;
import com.fenleza.entity.CardImages;

public class DeckBuilder {

    /**
     * 黑桃
     */
    static final int STYLE_SPADE = 1;
    /**
     * 红桃
     */
    static final int STYLE_HEART = 2;
    /**
     * 菱花
     */
    static final int STYLE_DIAMOND = 3;
    /**
     * 草花
     */
    static final int STYLE_CLUB = 4;

    /**
     * 王牌
     */
    static final int STYLE_KING = 5;


    /**
     * 创建一副牌
     */
    public static Card[] createDeck(Context context) {
        int i = 0;
        // Slots are filled by index; if building a card throws, the catch below leaves that slot
        // and every later one null and still returns the array.
        Card[] deck = new Card[54];
        try {
            for (i = 0; i < 13; i++) {
                Card card = new Card(context);
                card.setStyle(STYLE_CLUB);
                card.setNumber(i);
                // Values inside a suit: position 0 gets 14, position 1 gets 15, and positions 2 to
                // 12 get 3 to 13, so each suit covers the values 3 to 15.
                if (i == 0) {
                    card.setValue(i + 14);
                } else if (i == 1) {
                    card.setValue(i + 14);
                } else {
                    card.setValue(i + 1);
                }
                // The image is looked up by deck index, so CardImages.resIds must hold at least 54
                // entries in this same order.
                card.setBitmapResId(CardImages.resIds[i]);
                deck[i] = card;
            }

            for (i = 13; i < 26; i++) {
                Card card = new Card(context);
                card.setStyle(STYLE_DIAMOND);
                card.setNumber(i);
                if (i == 13) {
                    // The offset i - 13 maps diamond indexes back to suit positions 0 to 12; for
                    // example index 20 is position 7 and gets value 8, while positions 0 and 1 get
                    // 14 and 15.
                    card.setValue(i - 13 + 14);
                } else if (i == 14) {
                    card.setValue(15);
                } else {
                    card.setValue(i - 13 + 1);
                }
                card.setBitmapResId(CardImages.resIds[i]);
                deck[i] = card;
            }

            for (i = 26; i < 39; i++) {
                Card card = new Card(context);
                card.setStyle(STYLE_HEART);
                card.setNumber(i);
                if (i == 26) {
                    // Same offset scheme from index 26: index 30 is position 4 and gets value 5.
                    card.setValue(i - 26 + 14);
                } else if (i == 27) {
                    card.setValue(15);
                } else {
                    card.setValue(i - 26 + 1);
                }
                card.setBitmapResId(CardImages.resIds[i]);
                deck[i] = card;
            }

            for (i = 39; i < 52; i++) {
                Card card = new Card(context);
                card.setStyle(STYLE_SPADE);
                card.setNumber(i);
                if (i == 39) {
                    card.setValue(i - 39 + 14);
                } else if (i == 40) {
                    card.setValue(15);
                } else {
                    card.setValue(i - 39 + 1);
                }
                card.setBitmapResId(CardImages.resIds[i]);
                deck[i] = card;
            }

            // 大小王
            for (i = 52; i < 54; i++) {
                Card card = new Card(context);
                card.setStyle(STYLE_KING);
                card.setNumber(i);
                // The two style 5 cards get values 16 and 17, above every suit card.
                card.setValue(i - 52 + 16);
                card.setBitmapResId(CardImages.resIds[i]);
                deck[i] = card;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deck;
    }
}
