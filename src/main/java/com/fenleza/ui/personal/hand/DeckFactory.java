/*
 * Builds the 54-card array whose indexes Dealer deals. Each Card gets a style per block, its index
 * as number and a comparison value. getHandMap separately maps a play kind to the matching lookup
 * table of a HandSource.
 */
package com.fenleza.ui.personal.hand;

import com.fenleza.config.GameConfig;
import com.fenleza.entity.Card;

import java.util.Map;

public class DeckFactory {

    public static Card[] createDeck() {
        // Indexes 0–51 form four blocks of 13 with styles 4, 3, 2 and 1, and indexes 52 and 53 get
        // style 5.
        Card[] cards = new Card[54];
        try {
            for (int i = 0; i < 13; i++) {
                Card card = new Card(GameConfig.context);
                card.setStyle(4);
                card.setNumber(i);
                // Within each block, offset 0 gets value 14, offset 1 gets 15, and offsets 2–12
                // get offset + 1, i.e. 3–13, so equal offsets across blocks share a value.
                if (i == 0) {
                    card.setValue(i + 14);
                } else if (i == 1) {
                    card.setValue(i + 14);
                } else {
                    card.setValue(i + 1);
                }
                cards[i] = card;
            }
            for (int i = 13; i < 26; i++) {
                Card card = new Card(GameConfig.context);
                card.setStyle(3);
                card.setNumber(i);
                if (i == 13) {
                    card.setValue(i - 13 + 14);
                } else if (i == 14) {
                    card.setValue(15);
                } else {
                    card.setValue(i - 13 + 1);
                }
                cards[i] = card;
            }
            for (int i = 26; i < 39; i++) {
                Card card = new Card(GameConfig.context);
                card.setStyle(2);
                card.setNumber(i);
                if (i == 26) {
                    card.setValue(i - 26 + 14);
                } else if (i == 27) {
                    card.setValue(15);
                } else {
                    card.setValue(i - 26 + 1);
                }
                cards[i] = card;
            }
            for (int i = 39; i < 52; i++) {
                Card card = new Card(GameConfig.context);
                card.setStyle(1);
                card.setNumber(i);
                if (i == 39) {
                    card.setValue(i - 39 + 14);
                } else if (i == 40) {
                    card.setValue(15);
                } else {
                    card.setValue(i - 39 + 1);
                }
                cards[i] = card;
            }
            // 王
            for (int i = 52; i < 54; i++) {
                Card card = new Card(GameConfig.context);
                card.setStyle(5);
                card.setNumber(i);
                // Index 52 gets value 16 and index 53 gets 17, above every suited card.
                card.setValue(i - 52 + 16);
                cards[i] = card;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cards;
    }


    /**
     * Returns the HandSource map for kind, or null for kinds not listed. Several kinds share a
     * map: 3–5 all use triples, and 6 and 13 use bombs.
     */
    public static Map<Integer, Combination> getHandMap(HandSource source, int cardNumber, int kind) {
        Map<Integer, Combination> map = null;

        switch (kind) {
            case 1:
                map = source.getSingles();
                break;
            case 2:
                map = source.getPairs();
                break;
            case 3:
            case 4:
            case 5:
                map = source.getTriples();
                break;
            case 6:
            case 13:
                map = source.getBombs();
                break;
            case 7:
            case 8:
                map = source.getFours();
                break;
            case 9:
                // Straights are looked up by total card count, while plane and pair-run tables use
                // group count: kind 10 with 9 cards reads planes at 3, kind 11 with 8 cards reads
                // 2, and kind 14 with 6 cards reads pairRuns at 3.
                map = source.getStraights().get(cardNumber);
                break;
            case 10:
                map = source.getPlanes().get(cardNumber / 3);
                break;
            case 11:
                map = source.getPlanes().get(cardNumber / 4);
                break;
            case 12:
                map = source.getPlanes().get(cardNumber / 5);
                break;
            case 14:
                map = source.getPairRuns().get(cardNumber / 2);
                break;
        }
        return map;
    }
}
