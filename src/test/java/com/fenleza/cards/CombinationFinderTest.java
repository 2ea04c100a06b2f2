/*
 * Exercises CombinationFinder on fixed hands under both strategies, each set by the finder helper
 * before any search. findAll must list only legal plays made of the hand's own distinct cards,
 * including the expected ones. findBeating must return only answers that canBeat accepts. Plays
 * are compared as sorted value strings, so card order and suit do not matter. The cards to beat
 * come from the same pool as the hand, or from a second deck, so they never share a card with it.
 */
package com.fenleza.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenleza.DeckCards;
import com.fenleza.entity.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Card values: 3..13, 14 = A, 15 = 2, 16 and 17 the jokers. */
@RunWith(RobolectricTestRunner.class)
public class CombinationFinderTest {

    /** 555, straight 7-J, KK, bomb 2222, small joker. */
    private static final int[] HAND = {5, 5, 5, 7, 8, 9, 10, 11, 13, 13, 15, 15, 15, 15, 16};

    private final DeckCards pool = new DeckCards();


    private static CombinationFinder finder(List<Card> hand, boolean combo) {
        CombinationFinder f = new CombinationFinder(hand);
        if (combo) {
            f.useComboStrategy();
        } else {
            f.useSingleStrategy();
        }
        return f;
    }

    /**
     * Sorting makes the string independent of card order, e.g. a straight drawn 11 down to 7
     * prints as [7, 8, 9, 10, 11].
     */
    private static String values(List<Card> cards) {
        int[] v = CardRules.getValues(cards);
        Arrays.sort(v);
        return Arrays.toString(v);
    }

    /** A play of distinct cards of the hand. */
    private static void assertOwnCards(String what, List<Card> hand, List<Card> play) {
        // A set smaller than the list means the same card appears twice in the play.
        assertEquals(what + ": a card twice in " + values(play), play.size(), new HashSet<>(play).size());
        assertTrue(what + ": " + values(play) + " not from the hand", hand.containsAll(play));
    }

    private static List<String> valueSets(List<List<Card>> plays) {
        List<String> s = new ArrayList<>();
        for (List<Card> p : plays) {
            s.add(values(p));
        }
        return s;
    }

    @Test
    public void findAllListsTheHandsPlays() {
        List<Card> hand = pool.of(HAND);
        for (boolean combo : new boolean[]{false, true}) {
            String what = combo ? "combo" : "single";
            List<List<Card>> all = finder(hand, combo).findAll();
            for (List<Card> play : all) {
                assertOwnCards(what, hand, play);
                assertTrue(what + ": illegal " + values(play), CardRules.getType(play) != 0);
            }
            List<String> found = valueSets(all);
            // The expected plays from HAND are the straight, KK, the triple alone, the triple with
            // the 7 and with KK as kickers, the bomb of 2s, and the small joker.
            for (String expected : new String[]{"[7, 8, 9, 10, 11]", "[13, 13]", "[5, 5, 5]", "[5, 5, 5, 7]",
                    "[5, 5, 5, 13, 13]", "[15, 15, 15, 15]", "[16]"}) {
                assertTrue(what + " lists " + expected + " in " + found, found.contains(expected));
            }
        }
    }

    @Test
    public void findAllKeepsKickersAfterAShortPlaneAndListsTheJokerBomb() {
        // 333444555 finds only two single kickers; the shorter planes can still take the 6 and 7
        List<Card> planes = pool.of(3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 7);
        // Drawn without clearing, so these three cards differ from the eleven above; the 16 and 17
        // form the joker bomb.
        List<Card> jokers = pool.of(8, 16, 17);
        for (boolean combo : new boolean[]{false, true}) {
            String what = combo ? "combo" : "single";
            List<String> found = valueSets(finder(planes, combo).findAll());
            assertTrue(what + " lists 333444 6 7 in " + found, found.contains("[3, 3, 3, 4, 4, 4, 6, 7]"));
            found = valueSets(finder(jokers, combo).findAll());
            assertTrue(what + " lists the joker bomb in " + found, found.contains("[16, 17]"));
        }
    }

    @Test
    public void findBeatingGivesLegalAnswersThatBeat() {
        List<Card> hand = pool.of(HAND);
        // Each play to beat pairs with the expected answer at the same index; null, for the four
        // with two, accepts any non-empty answer list.
        int[][] lasts = {{14}, {10, 10}, {4, 4, 4, 3}, {3, 3, 3, 6, 6}, {6, 7, 8, 9, 10},
                {3, 3, 3, 3, 4, 6}, {3, 3, 3, 3}};
        String[] expected = {"[16]", "[13, 13]", "[5, 5, 5, 7]", "[5, 5, 5, 13, 13]", "[7, 8, 9, 10, 11]",
                null, "[15, 15, 15, 15]"};
        for (int i = 0; i < lasts.length; i++) {
            // Frees the previous play's cards but keeps the hand's cards marked as taken, so the
            // next play to beat never reuses a card of the hand.
            pool.taken.retainAll(hand);
            List<Card> last = pool.of(lasts[i]);
            int lastType = CardRules.getType(last);
            for (boolean combo : new boolean[]{false, true}) {
                String what = (combo ? "combo" : "single") + " vs " + values(last);
                List<List<Card>> answers = finder(hand, combo).findBeating(last);
                assertNotNull(what, answers);
                for (List<Card> play : answers) {
                    assertOwnCards(what, hand, play);
                    assertTrue(what + ": " + values(play) + " does not beat", CardRules.canBeat(lastType,
                            CardRules.getType(play), CardRules.getValues(last), CardRules.getValues(play),
                            last.size(), play.size()));
                }
                List<String> found = valueSets(answers);
                assertTrue(what + " answers " + expected[i] + " in " + found,
                        expected[i] == null ? !answers.isEmpty() : found.contains(expected[i]));
                // the combo strategy appends the bomb to every answer list
                assertTrue(what + " offers the bomb", !combo || found.contains("[15, 15, 15, 15]"));
            }
        }
    }

    @Test
    public void findBeatingOffersNothingWhenNothingBeats() {
        List<Card> hand = pool.of(HAND);
        // the plays to beat come from a second deck: the hand holds all four 2s and a joker
        Card[] other = DeckBuilder.createDeck(RuntimeEnvironment.getApplication());
        List<Card> twos = Arrays.asList(other[1], other[14]);
        // KK is the hand's best pair and falls below 22, and the single strategy adds no bomb, so
        // the list is empty.
        assertEquals("single strategy vs 22", 0, finder(hand, false).findBeating(twos).size());
        assertEquals("combo strategy vs 22: only the bomb", Arrays.asList("[15, 15, 15, 15]"),
                valueSets(finder(hand, true).findBeating(twos)));
        for (boolean combo : new boolean[]{false, true}) {
            // The joker bomb cannot be beaten, so both strategies return an empty list, without
            // even the combo strategy's bomb.
            assertEquals("vs joker bomb", 0, finder(hand, combo).findBeating(Arrays.asList(other[52], other[53])).size());
        }
    }
}
