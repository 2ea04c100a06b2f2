/*
 * Checks Dealer.dealHands over 40 fixed seeds. For each seed, a seeded Random goes into
 * RandomHolder and a DealState gets seats numbered 1 to 3. The deal must then give 17 cards to
 * each seat, 3 bottom cards and a first seat from 1 to 3.
 */
package com.fenleza.ui.personal.hand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenleza.config.RandomHolder;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class DealerTest {

    /**
     * RandomHolder.random is static, so an unseeded Random is put back to keep later tests off the
     * last seed.
     */
    @After
    public void restoreRandom() {
        RandomHolder.random = new Random();
    }

    @Test
    public void dealsSeventeenEachAndThreeToTheBottomWithNoCardTwice() {
        for (long seed = 1; seed <= 40; seed++) {
            RandomHolder.random = new Random(seed);
            DealState state = new DealState();
            List<Seat> seats = new ArrayList<>();
            for (int no = 1; no <= 3; no++) {
                Seat seat = new Seat();
                seat.setSeatNo(no);
                seats.add(seat);
            }
            state.setSeats(seats);
            Dealer.dealHands(state);
            Set<Integer> seen = new HashSet<>();
            for (Seat seat : seats) {
                assertEquals("seed " + seed + " seat " + seat.getSeatNo(), 17, seat.getCards().size());
                seen.addAll(seat.getCards());
            }
            assertEquals("seed " + seed + " bottom", 3, state.getBottomCards().size());
            seen.addAll(state.getBottomCards());
            // 17 times 3 plus 3 is 54 cards, so a set of 54 numbers, all in 0..53, means no card
            // was dealt twice.
            assertEquals("seed " + seed + ": 54 different cards", 54, seen.size());
            assertTrue("seed " + seed + ": deck numbers " + seen, seen.stream().allMatch(n -> n >= 0 && n < 54));
            assertTrue("seed " + seed + " first seat " + state.getFirstSeat(),
                    state.getFirstSeat() >= 1 && state.getFirstSeat() <= 3);
        }
    }
}
