package com.fenleza.ui.personal.hand;

import java.util.ArrayList;
import java.util.List;

/**
 * A deal: the seats, the seat that bids first and the three bottom cards (deck indexes).
 */
public class DealState {
    private List<Seat> seats = new ArrayList<>();
    private int firstSeat;
    private final List<Integer> bottomCards = new ArrayList<>();

    public List<Seat> getSeats() {
        return seats;
    }

    public void setSeats(List<Seat> seats) {
        this.seats = seats;
    }

    public int getFirstSeat() {
        return firstSeat;
    }

    public void setFirstSeat(int firstSeat) {
        this.firstSeat = firstSeat;
    }

    public List<Integer> getBottomCards() {
        return bottomCards;
    }
}
