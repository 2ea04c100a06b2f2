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
    private transient List<Card> cards;
    private transient List<Card> lastCards;
    private int cardCount;
    private Integer nextSeat;
    private int seat;
    private int score;
    private int multiple;
    private int role = 1;
    private int bombCount;
    private int springCount;
    private int bidScore;
    private Map<Integer, String> nicknames;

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

    public void setLandlord(boolean landlord) {
        role = landlord ? 0 : 1;
    }

    public int getBombCount() {
        return bombCount;
    }

    public void setBaseScore(int bombCount) {
        this.bombCount = bombCount;
    }

    public int getSpringCount() {
        return springCount;
    }

    public void setSpringFactor(int springCount) {
        this.springCount = springCount;
    }

    public int getBidScore() {
        return bidScore;
    }

    public void setBid(int bidScore) {
        this.bidScore = bidScore;
    }

    public Map<Integer, String> getNicknames() {
        return nicknames;
    }

    public void setTitles(Map<Integer, String> nicknames) {
        this.nicknames = nicknames;
    }

    public boolean isWinner() {
        return score > 0;
    }
}
