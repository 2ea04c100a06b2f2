package com.fenleza.ui.personal.hand;

/**
 * Rank of the play a computer seat last passed on; -1 when none.
 */
public class RankTracker {
    private int rank = -1;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
