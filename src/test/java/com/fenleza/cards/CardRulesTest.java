/*
 * Checks CardRules on real Card objects drawn from a DeckCards pool. It covers getType's type
 * codes and rejects, getRank's key value, canBeat's rules for bombs, same type and size, and how
 * sortIndices orders deck numbers. Each helper clears pool.taken before drawing, so every check
 * gets fresh cards. canBeat gets both types, both value arrays and both sizes, all computed here
 * by CardRules itself.
 */
package com.fenleza.cards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenleza.DeckCards;
import com.fenleza.entity.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Card values: 3..13, 14 = A, 15 = 2, 16 and 17 the jokers. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

    private final DeckCards pool = new DeckCards();

    /** Real cards of the given values, none handed out twice since the last clear. */

    private int type(int... values) {
        pool.taken.clear();
        return CardRules.getType(pool.of(values));
    }

    private void assertBeats(boolean expected, int[] last, int[] play) {
        pool.taken.clear();
        // Both plays are drawn after a single clear, so last {3,3,3,3} and play {4,4,4,4} use
        // eight different cards.
        List<Card> l = pool.of(last), p = pool.of(play);
        assertEquals(Arrays.toString(play) + " beats " + Arrays.toString(last), expected,
                CardRules.canBeat(CardRules.getType(l), CardRules.getType(p), CardRules.getValues(l),
                        CardRules.getValues(p), l.size(), p.size()));
    }

    @Test
    public void getTypeNamesEachTypeCode() {
        // The position gives the expected code: {9} is 1, the bomb {9,9,9,9} is 6, the straight is
        // 9, {16,17} is 13 and three consecutive pairs are 14.
        int[][] sets = {{9}, {9, 9}, {9, 9, 9}, {9, 9, 9, 3}, {9, 9, 9, 3, 3}, {9, 9, 9, 9},
                {9, 9, 9, 9, 3, 5}, {9, 9, 9, 9, 3, 3, 5, 5}, {10, 11, 12, 13, 14}, {5, 5, 5, 6, 6, 6},
                {5, 5, 5, 6, 6, 6, 3, 9}, {5, 5, 5, 6, 6, 6, 3, 3, 9, 9}, {16, 17}, {3, 3, 4, 4, 5, 5}};
        for (int i = 0; i < sets.length; i++) {
            assertEquals("type of " + Arrays.toString(sets[i]), i + 1, type(sets[i]));
        }
    }

    @Test
    public void getTypeRejectsInvalidSets() {
        // Each set breaks one rule. Examples: only two consecutive pairs, a gap in a straight, a
        // straight or plane reaching the 2 (15), a wrap from A over 2 to 3, a four with one
        // kicker, and singles where a plane needs two pairs.
        int[][] sets = {{}, {3, 4}, {5, 5, 6}, {3, 3, 4, 4}, {3, 4, 5, 6, 8}, {11, 12, 13, 14, 15},
                {14, 15, 3, 4, 5}, {9, 9, 9, 9, 3}, {9, 9, 9, 16, 17}, {14, 14, 14, 15, 15, 15},
                {5, 5, 5, 6, 6, 6, 7}, {5, 5, 5, 7, 7, 7, 3, 4}, {5, 5, 5, 6, 6, 6, 3, 4, 9, 9}};
        for (int[] set : sets) {
            assertEquals("invalid " + Arrays.toString(set), 0, type(set));
        }
    }

    @Test
    public void getRankGivesTheKeyValue() {
        int[][] sets = {{10, 11, 12, 13, 14}, {5, 5, 5, 13}, {5, 5, 5, 14, 14}, {3, 3, 3, 3, 15, 16},
                {5, 5, 5, 6, 6, 6, 13, 14}, {5, 5, 5, 6, 6, 6, 3, 3, 14, 14}, {3, 3, 4, 4, 5, 5}, {16, 17}, {3, 4}};
        // The key is the straight's top card 14, the triple for a triple with kickers (5), the
        // four for a four with two (3), the higher triple of a plane (6), the top pair (5), the
        // big joker 17, and -1 for the type-0 {3,4}.
        int[] keys = {14, 5, 5, 3, 6, 6, 5, 17, -1};
        for (int i = 0; i < sets.length; i++) {
            pool.taken.clear();
            List<Card> c = pool.of(sets[i]);
            assertEquals("rank of " + Arrays.toString(sets[i]), keys[i], CardRules.getRank(CardRules.getType(c), c));
        }
    }

    @Test
    public void canBeatBombs() {
        // joker bomb over everything, nothing over it
        assertBeats(true, new int[]{15, 15, 15, 15}, new int[]{16, 17});
        assertBeats(false, new int[]{16, 17}, new int[]{15, 15, 15, 15});
        // bomb against bomb by value
        assertBeats(true, new int[]{3, 3, 3, 3}, new int[]{4, 4, 4, 4});
        assertBeats(false, new int[]{4, 4, 4, 4}, new int[]{3, 3, 3, 3});
        // any bomb over any other type, no other type over a bomb
        assertBeats(true, new int[]{15, 15}, new int[]{3, 3, 3, 3});
        assertBeats(true, new int[]{14, 14, 14, 14, 5, 6}, new int[]{3, 3, 3, 3});
        // A four with two singles (type 7) is not a bomb, so it cannot beat 3333 despite its
        // higher value.
        assertBeats(false, new int[]{3, 3, 3, 3}, new int[]{14, 14, 14, 14, 5, 6});
    }

    @Test
    public void canBeatSameTypeByKeyOnly() {
        assertBeats(true, new int[]{14}, new int[]{15});
        assertBeats(true, new int[]{16}, new int[]{17});
        assertBeats(false, new int[]{5}, new int[]{5});
        assertBeats(false, new int[]{4, 4}, new int[]{3, 3});
        // the triple decides, not the kicker
        assertBeats(true, new int[]{3, 3, 3, 13}, new int[]{4, 4, 4, 5});
        assertBeats(false, new int[]{4, 4, 4, 5}, new int[]{3, 3, 3, 14});
        assertBeats(true, new int[]{3, 4, 5, 6, 7}, new int[]{4, 5, 6, 7, 8});
        assertBeats(true, new int[]{3, 3, 3, 4, 4, 4, 13, 14}, new int[]{5, 5, 5, 6, 6, 6, 3, 4});
    }

    @Test
    public void canBeatNeedsTheSameTypeAndCount() {
        // Each case differs in type or size, so a higher key alone never beats; {5,6} is not even
        // a legal type.
        assertBeats(false, new int[]{3}, new int[]{5, 5});
        assertBeats(false, new int[]{3, 3, 3, 4}, new int[]{5, 5, 5, 6, 6});
        assertBeats(false, new int[]{3, 4, 5, 6, 7}, new int[]{4, 5, 6, 7, 8, 9});
        assertBeats(false, new int[]{3, 3, 4, 4, 5, 5}, new int[]{6, 6, 7, 7, 8, 8, 9, 9});
        assertBeats(false, new int[]{3}, new int[]{5, 6});
    }

    @Test
    public void sortIndicesOrdersByValueDownThenId() {
        // deck numbers: 0 = A, 1 = 2, 2 = 3, 10 = J (clubs), 15 = 3 (diamonds), 52/53 jokers
        Card[] d = DeckBuilder.createDeck(RuntimeEnvironment.getApplication());
        // Highest value first: 53 (17), 52 (16), 1 (a 2, 15), 0 (A, 14), 10 (J, 11). The two 3s
        // tie and stay in ascending deck number, 2 before 15.
        assertArrayEquals(new int[]{53, 52, 1, 0, 10, 2, 15},
                CardRules.sortIndices(new int[]{15, 52, 0, 2, 53, 10, 1}, d));
    }
}
