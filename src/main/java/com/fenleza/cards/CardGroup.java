/*
 * Collects cards that share one value and hands them out by count, either skipping wildcard cards
 * or taking any card. A group is built with its value, filled through tryAdd, and then read by
 * counting or taking helpers that walk the cards in insertion order.
 */
package com.fenleza.cards;

import com.fenleza.entity.Card;

import java.util.ArrayList;
import java.util.List;

public class CardGroup {

    private List<Card> cards = new ArrayList<Card>();

    private int value;

    public CardGroup(int value) {
        super();
        this.value = value;
    }

    /**
     * Rejects a card whose value differs from the group's, so every stored card has the same
     * value; the same card added twice is stored twice.
     */
    public boolean tryAdd(Card card) {
        if (card.getValue() != this.value) {
            return false;
        }
        cards.add(card);
        return true;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the live backing list, so changes made through it alter the group.
     */
    public List<Card> getCards() {
        return cards;
    }

    public int getCount() {
        return cards.size();
    }

    public int countNormal() {
        int count = 0;
        for (Card c : cards) {
            if (!c.isWildcard()) {
                count++;
            }
        }

        return count;
    }

    public Card firstNormal() {
        for (Card c : cards) {
            if (!c.isWildcard()) {
                return c;
            }
        }
        return null;
    }

    /**
     * 只用非癞子
     */
    public List<Card> takeNormal(int count) {
        // Returns the first non-wildcard cards up to count, in insertion order; if fewer exist the
        // list is shorter, so callers compare its size with what they asked for.
        List<Card> r = new ArrayList<Card>();
        for (Card c : cards) {
            if (!c.isWildcard()) {
                r.add(c);
            }
            if (r.size() == count) {
                return r;
            }
        }
        return r;
    }

    /**
     * 可以用癞子
     */
    public List<Card> takeAny(int count) {
        // Same walk without the wildcard filter: for count 2, a group holding one wildcard and one
        // normal card gives both cards.
        List<Card> r = new ArrayList<Card>();
        for (Card c : cards) {
            r.add(c);
            if (r.size() == count) {
                return r;
            }
        }
        return r;
    }
}
