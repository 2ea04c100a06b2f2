package com.fenleza.model;

import java.io.Serializable;

/**
 * One bid message: the seat to act next, the score, and the landlord seat once decided.
 */
public class BidInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer seat;
    private int score;
    private Integer masterSeat;

    public Integer getSeat() {
        return seat;
    }

    public void setSeat(Integer seat) {
        this.seat = seat;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public Integer getMasterSeat() {
        return masterSeat;
    }

    public void setMasterSeat(Integer masterSeat) {
        this.masterSeat = masterSeat;
    }
}
