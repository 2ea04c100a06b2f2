package com.fenleza.ui.personal.hand;

import java.util.ArrayList;
import java.util.List;

/**
 * One seat of a deal: its number (1..3), its dealt deck indexes and its bid.
 */
public class Seat {
    private int seatNo;
    private int bid;
    private final List<Integer> cards = new ArrayList<>();

    public int getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(int seatNo) {
        this.seatNo = seatNo;
    }

    public List<Integer> getCards() {
        return cards;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    /** No avatar is ever chosen; "0" is the default head. */
    public String getAvatar() {
        return "0";
    }
}
