/*
 * Holds cards that all share one value and rejects any other on add. It hands out the first n
 * cards either skipping wildcards (countNormal, firstNormal, takeNormal) or including them
 * (getCount, takeAny), and Combination reads these to build a play.
 */
package com.fenleza.ui.personal.hand;

import com.fenleza.entity.Card;

import java.util.ArrayList;
import java.util.List;

public class CardGroup {
    private List<Card> cards = new ArrayList<>();
    private int value;

    public CardGroup(int value) {
        this.value = value;
    }

    /**
     * Returns false and leaves the group unchanged when the card's value differs from the group's,
     * so every stored card has getValue() equal to value.
     */
    public boolean addCard(Card card) {
        if (card.getValue() != value) {
            return false;
        }
        cards.add(card);
        return true;
    }
    public int getValue() {
        return value;
    }

    public List<Card> getCards() {
        return cards;
    }
    public int getCount() {
        return cards.size();
    }
    public int countNormal() {
        int count = 0;
        for (Card card : cards) {
            if (!card.isWildcard()) {
                count++;
            }
        }
        return count;
    }
    public Card firstNormal() {
        for (Card card : cards) {
            if (!card.isWildcard()) {
                return card;
            }
        }
        return null;
    }
    /**
     * Collects non-wildcard cards in list order and stops once n are found; with too few it
     * returns all it found, e.g. cards [wild, 7, 7] with n 3 give [7, 7], which callers detect by
     * size.
     */
    public List<Card> takeNormal(int n) {
        List<Card> listNormal = new ArrayList<>();
        for (Card card : cards) {
            if (!card.isWildcard()) {
                listNormal.add(card);
            }
            if (listNormal.size() == n) {
                return listNormal;
            }

        }
        return listNormal;
    }
    public List<Card> takeAny(int n) {
        List<Card> listAny = new ArrayList<>();
        for (Card card : cards) {
            listAny.add(card);
            if (listAny.size() == n) {
                return listAny;
            }

        }
        return listAny;
    }
}
