/*
 * Tests how HandSource picks a computer seat's play. choosePlay takes the last play and returns
 * the cards to play: an empty list is a pass, and a null or empty last play is a lead. Each hand
 * and last play is drawn by value from a shared DeckCards. pool.taken is cut back to the hand's
 * cards before each new last play is drawn, and it is cleared before a new hand.
 */
package com.fenleza.ui.personal.hand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenleza.cards.CardRules;
import com.fenleza.DeckCards;
import com.fenleza.entity.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Card values: 3..13, 14 = A, 15 = 2, 16 and 17 the jokers. The hand is seat 2's (seat2(hand, landlord, lastPlaySeat)). */
@RunWith(RobolectricTestRunner.class)
public class HandSourceTest {

    private final DeckCards pool = new DeckCards();


    /**
     * Seat 2 is the landlord when landlord is 2, so every last play then comes from an opponent.
     * With landlord 3, a last play from seat 1 is the partner's and one from seat 3 is the
     * landlord's.
     */
    private static HandSource seat2(List<Card> hand, int landlord, int lastPlaySeat) {
        HandSource s = new HandSource(hand);
        s.setSeat(2);
        s.setLandlordSeat(landlord);
        s.setLastPlaySeat(lastPlaySeat);
        return s;
    }

    /**
     * The values are sorted before printing, so the tests can compare against fixed strings, and
     * "[]" means a pass.
     */
    private static String values(List<Card> cards) {
        int[] v = CardRules.getValues(cards);
        Arrays.sort(v);
        return Arrays.toString(v);
    }

    /** The seat's answer to last: its own distinct cards that beat last. */
    private static List<Card> assertAnswers(HandSource s, List<Card> hand, List<Card> last) {
        List<Card> play = s.choosePlay(last, 0);
        String what = values(play) + " vs " + values(last);
        assertTrue(what + ": an answer", !play.isEmpty());
        // containsAll alone would accept the same card twice, so the play is also checked for
        // duplicates through the size of a set.
        assertTrue(what + ": own distinct cards", hand.containsAll(play) && new HashSet<>(play).size() == play.size());
        assertTrue(what + ": beats", CardRules.canBeat(CardRules.getType(last), CardRules.getType(play),
                CardRules.getValues(last), CardRules.getValues(play), last.size(), play.size()));
        return play;
    }

    @Test
    public void answersBeatTheLastPlayWithOwnCards() {
        List<Card> hand = pool.of(3, 4, 4, 6, 6, 6, 7, 8, 9, 10, 11, 13, 14, 14, 15);
        // Every one of these can be beaten from the hand: 5 by a higher single, A by the 2 (15),
        // 33 by 44, 555 by 666, and 3..7 by 7..11.
        int[][] lasts = {{5}, {14}, {3, 3}, {5, 5, 5}, {3, 4, 5, 6, 7}};
        for (int[] last : lasts) {
            pool.taken.retainAll(hand);
            assertAnswers(seat2(hand, 2, 1), hand, pool.of(last));
        }
    }

    @Test
    public void passesWhenNothingBeats() {
        List<Card> hand = pool.of(3, 4, 4, 6, 6, 6, 7, 8, 9, 10, 11, 13, 14, 14, 15);
        // Nothing in the hand beats these: it has no joker, only one 2, only the 666 triple, and
        // no bomb. A seven-card straight above 3..9 would need a 5 or a Q, and the hand has
        // neither.
        int[][] lasts = {{17}, {15, 15}, {16, 17}, {7, 7, 7, 8, 8, 8}, {3, 4, 5, 6, 7, 8, 9}};
        for (int[] last : lasts) {
            pool.taken.retainAll(hand);
            List<Card> l = pool.of(last);
            assertEquals("pass vs " + values(l), "[]", values(seat2(hand, 2, 1).choosePlay(l, 0)));
        }
    }

    @Test
    public void leadsWhenNothingIsOnTheTable() {
        List<Card> one = pool.of(3, 3, 3, 4, 4);
        // 33344 is a triple with a pair, one play that empties the hand.
        assertEquals("the whole hand when it is one play", "[3, 3, 3, 4, 4]", values(seat2(one, 2, 1).choosePlay(null, 0)));
        // From 4 5 6 6 7 8 Q Q 2 the lead is the straight 4..8 rather than a pair or a single.
        List<Card> hand = pool.of(4, 5, 6, 6, 7, 8, 12, 12, 15);
        assertEquals("the longest play from the lowest card", "[4, 5, 6, 7, 8]",
                values(seat2(hand, 2, 1).choosePlay(null, 0)));
        HandSource partnerOnOne = seat2(hand, 3, 1);
        partnerOnOne.setPartnerCardCount(1);
        // An empty list is treated as a lead like null. With the partner on one card, the lead is
        // the lowest single.
        assertEquals("the partner on one card: lowest single", "[4]", values(partnerOnOne.choosePlay(new ArrayList<>(), 0)));
        pool.taken.clear();
        HandSource opponentOnOne = seat2(pool.of(4, 9, 12, 12, 15), 2, 1);
        opponentOnOne.setOpponentCardCount(1);
        // Against an opponent on one card, the lead is the highest single, the 2.
        assertEquals("an opponent on one card: highest single", "[15]", values(opponentOnOne.choosePlay(null, 0)));
    }

    @Test
    public void answersKickerPlaysWithTheRightKickers() {
        // The answer must keep the kicker form: a triple with a single or a pair, and a plane with
        // two singles or two pairs, drawn from 555 666 99 QQ K.
        List<Card> hand = pool.of(5, 5, 5, 6, 6, 6, 9, 9, 12, 12, 13);
        int[][] lasts = {{3, 3, 3, 4}, {3, 3, 3, 4, 4}, {3, 3, 3, 4, 4, 4, 7, 8}, {3, 3, 3, 4, 4, 4, 7, 7, 8, 8}};
        for (int[] last : lasts) {
            pool.taken.retainAll(hand);
            List<Card> l = pool.of(last);
            assertEquals("type of the answer to " + values(l), CardRules.getType(l),
                    CardRules.getType(assertAnswers(seat2(hand, 2, 1), hand, l)));
        }
        pool.taken.clear();
        // Four eights with singles 3 and 4 and pairs 10 and J answer four of a kind with two
        // singles, and four of a kind with two pairs.
        List<Card> quad = pool.of(8, 8, 8, 8, 3, 4, 10, 10, 11, 11);
        for (int[] last : new int[][]{{7, 7, 7, 7, 5, 6}, {7, 7, 7, 7, 5, 5, 6, 6}}) {
            pool.taken.retainAll(quad);
            List<Card> l = pool.of(last);
            assertEquals("type of the answer to " + values(l), CardRules.getType(l),
                    CardRules.getType(assertAnswers(seat2(quad, 2, 1), quad, l)));
        }
    }

    @Test
    public void bombsOnlyAgainstTheOtherSide() {
        List<Card> hand = pool.of(9, 9, 9, 9, 4, 12);
        List<Card> ace = pool.of(14);
        // The ace is bombed both by the landlord and by a farmer answering the landlord, with the
        // lone 4 and Q unable to beat it.
        assertEquals("landlord bombs a farmer", "[9, 9, 9, 9]", values(assertAnswers(seat2(hand, 2, 1), hand, ace)));
        assertEquals("farmer bombs the landlord", "[9, 9, 9, 9]", values(assertAnswers(seat2(hand, 3, 3), hand, ace)));
        pool.taken.clear();
        // With only the bomb left, which would empty the hand, the farmer still passes on the
        // partner's ace.
        List<Card> bombOnly = pool.of(9, 9, 9, 9);
        assertEquals("farmer never bombs the partner, not even to go out", "[]",
                values(seat2(bombOnly, 3, 1).choosePlay(ace, 0)));
    }

    @Test
    public void beatsThePartnerOnlyToEmptyTheHand() {
        List<Card> hand = pool.of(4, 12, 13);
        List<Card> five = pool.of(5);
        // The partner's 5 is left alone, but the same 5 from the landlord (last seat 3) is
        // answered.
        assertEquals("partner's 5 left alone", "[]", values(seat2(hand, 3, 1).choosePlay(five, 0)));
        assertAnswers(seat2(hand, 3, 3), hand, five);
        List<Card> last = pool.of(13);
        // When the hand holds a single K, beating the partner's 5 empties it, so the play is made.
        assertEquals("partner's 5 beaten with the last card", "[13]", values(assertAnswers(seat2(last, 3, 1), last, five)));
    }

    @Test
    public void recordPlayRemovesThePlayedCards() {
        List<Card> hand = pool.of(3, 7, 7, 12);
        HandSource s = seat2(hand, 2, 1);
        // Recording the 3 leaves 4 minus 1 cards, and the next lead is the pair of 7s.
        s.recordPlay(hand.subList(0, 1));
        assertEquals(3, s.getCardCount());
        assertEquals("lead without the played 3", "[7, 7]", values(s.choosePlay(null, 0)));
        // This second recorded play is the two 7s, leaving one card; the lead of 12 shows that
        // only the Q remains.
        s.recordPlay(hand.subList(1, 3));
        assertEquals(1, s.getCardCount());
        assertEquals("the last card", "[12]", values(s.choosePlay(null, 0)));
    }
}
