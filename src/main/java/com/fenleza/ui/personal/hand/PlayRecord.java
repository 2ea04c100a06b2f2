/*
 * Carries one seat's move, or its settlement result, between the game's parts as a plain bean:
 * every field is set and read through its own accessor. Only the role and the winner flag are
 * derived: setLandlord turns a boolean into role 0 or 1, and isWinner reads the sign of the score.
 * Because the two card lists are transient, a record that goes through Java serialization comes
 * back with both lists null while every other field survives.
 */
package com.fenleza.ui.personal.hand;

import com.fenleza.entity.Card;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A seat's move (cards, what is still to beat, cards left, next seat) or, at settlement, its
 * result. Card views are not serializable, so the card lists are transient (Bundles stay in-process).
 */
public class PlayRecord implements Serializable {
    /**
     * Transient, so Java serialization skips both lists and a deserialized record holds null here;
     * any reader on the far side of serialization must allow for that.
     */
    private transient List<Card> cards;
    private transient List<Card> lastCards;
    private int cardCount;
    private Integer nextSeat;
    private int seat;
    private int score;
    private int multiple;
    /**
     * Starts at 1, so a record that never reaches setLandlord reads as a farmer.
     */
    private int role = 1;
    private int bombFactor;
    private int springFactor;
    private int bid;
    /**
     * Null until setTitles; the getter hands out this same map, not a copy, so a change made
     * through it shows in the record.
     */
    private Map<Integer, String> titles;

    public List<Card> getCards() {
        return cards;
    }

    public void setCards(List<Card> cards) {
        this.cards = cards;
    }

    public List<Card> getLastCards() {
        return lastCards;
    }

    public void setLastCards(List<Card> lastCards) {
        this.lastCards = lastCards;
    }

    public int getCardCount() {
        return cardCount;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    public Integer getNextSeat() {
        return nextSeat;
    }

    public void setNextSeat(Integer nextSeat) {
        this.nextSeat = nextSeat;
    }

    public int getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    /** 0 for the landlord, 1 for a farmer. */
    public int getRole() {
        return role;
    }

    /**
     * The only way to set role: true stores 0 and false stores 1.
     */
    public void setLandlord(boolean landlord) {
        role = landlord ? 0 : 1;
    }

    public int getBombFactor() {
        return bombFactor;
    }

    public void setBombFactor(int bombFactor) {
        this.bombFactor = bombFactor;
    }

    public int getSpringFactor() {
        return springFactor;
    }

    public void setSpringFactor(int springFactor) {
        this.springFactor = springFactor;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public Map<Integer, String> getTitles() {
        return titles;
    }

    public void setTitles(Map<Integer, String> titles) {
        this.titles = titles;
    }

    /**
     * Only a strictly positive score counts as a win: 5 gives true, while 0 and -5 both give
     * false.
     */
    public boolean isWinner() {
        return score > 0;
    }
}
