/*
 * Deals card indexes 0–53 into the seats of a DealState. It shuffles a full deck and may first
 * hand up to three whole same-rank groups to randomly chosen seats. It then tops every seat up to
 * 17 cards and puts the leftovers into the bottom cards. Indexes i, i+13, i+26 and i+39 share one
 * value in DeckFactory's array.
 */
package com.fenleza.ui.personal.hand;

import com.fenleza.config.RandomHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Dealer {

    private static int handSize = 17;
    private static int rankLimit = 13;
    /**
     * Entry 0 holds the two jokers {52, 53}, entries 1 and 2 hold offsets 1 and 0, and entries
     * 3–13 hold offsets 12 down to 2, giving 14 groups for pickDistinctRanks to choose among.
     */
    private static List<Integer[]> sameRankGroups = new ArrayList<>();
    private static List<Integer> sameRankMembers = new ArrayList<>();
    private static List<Integer> jokerIndexes = new ArrayList<>();
    private static List<Integer> aceIndexes = new ArrayList<>();
    private static List<Integer> deuceIndexes = new ArrayList<>();

    static {
        sameRankGroups.add(new Integer[]{52, 53});
        jokerIndexes.add(53);
        jokerIndexes.add(52);
        aceIndexes.add(1);
        aceIndexes.add(14);
        aceIndexes.add(27);
        aceIndexes.add(40);
        deuceIndexes.add(0);
        deuceIndexes.add(13);
        deuceIndexes.add(26);
        deuceIndexes.add(39);
        for (int i = 1; i >= 0; i--) {
            int a = i + 13;
            int b = i + 26;
            int c = i + 39;
            sameRankGroups.add(new Integer[]{i, a, b, c});
            sameRankMembers.add(i);
            sameRankMembers.add(a);
            sameRankMembers.add(b);
            sameRankMembers.add(c);
        }
        for (int i = 12; i >= 2; i--) {
            int a = i + 13;
            int b = i + 26;
            int c = i + 39;
            sameRankGroups.add(new Integer[]{i, a, b, c});

        }
    }


    private static LinkedList<Integer> shuffledDeck() {
        LinkedList<Integer> deck = new LinkedList<>();
        for (int i = 0; i < 54; i++) {
            deck.add(i);
        }
        for (int i = 0; i < 54; i++) {
            Collections.swap(deck, i, RandomHolder.random.nextInt(54));
        }
        return deck;
    }

    private static LinkedList<Integer> pickDistinctRanks(int k) {
        if (k > 0) {
            LinkedList<Integer> sameRanks = new LinkedList<>();
            for (int i = 0; i < k; i++) {
                // nextInt(rankLimit + 1) yields 0–13, one value per entry of sameRankGroups;
                // redrawing on duplicates keeps the chosen groups distinct, so no card is dealt
                // twice.
                int rank = RandomHolder.random.nextInt(rankLimit + 1);
                while (sameRanks.contains(rank)) {
                    rank = RandomHolder.random.nextInt(rankLimit + 1);
                }
                sameRanks.add(rank);
            }
            return sameRanks;
        }
        return null;
    }

    public static DealState dealHands(DealState state) {
        try {
            List<Seat> seatList = state.getSeats();

            LinkedList<Integer> deck = shuffledDeck();
            int sameRankCount = RandomHolder.random.nextInt(4);
            LinkedList<Integer> sameRanks = pickDistinctRanks(sameRankCount);


            for (int i = 0; i < sameRankCount; i++) {

                int groupSeat = RandomHolder.random.nextInt(3);

                for (int j = 0; j < seatList.size(); j++) {
                    if (seatList.get(j).getSeatNo() == groupSeat) {
                        // A rank is consumed only when a seat numbered groupSeat exists; otherwise
                        // it stays queued for the next iteration.
                        Integer[] sameGroup = sameRankGroups.get(sameRanks.poll());
                        for (Integer num : sameGroup) {
                            seatList.get(j).getCards().add(num);
                            // num is an Integer, so List.remove(Object) removes that card value
                            // rather than the element at position num.
                            deck.remove(num);
                        }
                    }
                }

            }

            for (Seat seat : seatList) {
                List<Integer> seatcards = seat.getCards();
                int size = seatcards.size();
                // The bound uses the size taken before adding, so a seat already holding a
                // four-card group receives 13 more and reaches 17.
                for (int i = 0; i < handSize - size; i++) {

                    seatcards.add(deck.removeFirst());


                }
            }

            int seatCount = seatList.size();
            state.setFirstSeat(RandomHolder.random.nextInt(seatCount) + 1);
            // With three seats, 54 − 3 × 17 leaves 3 cards here.
            state.getBottomCards().addAll(deck);
            return state;
        } catch (Exception e) {
            e.printStackTrace();
            return state;
        }
    }
}
