/*
 * Classifies a play of Doudizhu cards and compares plays by their card values alone. getType and
 * getRank turn the cards into a value array; typeOf counts how often each value occurs and tries
 * the types in a fixed order, using run and planeTop to find consecutive groups. rankOf picks the
 * value a play is compared by, and canBeat weighs the type, rank and card count of a new play
 * against the previous one.
 */
package com.fenleza.cards;

import com.fenleza.entity.Card;

import java.util.List;

/**
 * Doudizhu rules on card values: 3..13, 14 = A, 15 = 2, 16 small joker, 17 big joker.
 * Types: 0 invalid, 1 single, 2 pair, 3 triple, 4 triple+1, 5 triple+pair, 6 bomb, 7 four+2,
 * 8 four+2 pairs, 9 straight, 10 plane, 11 plane+singles, 12 plane+pairs, 13 joker bomb, 14 pair run.
 */
public class CardRules {

    /**
     * A null list gives an empty array, which typeOf classifies as type 0.
     */
    public static int[] getValues(List<Card> cards) {
        int[] values = new int[cards == null ? 0 : cards.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = cards.get(i).getValue();
        }
        return values;
    }

    public static int getType(List<Card> cards) {
        return typeOf(getValues(cards));
    }

    /** The value a play is compared by (CombinationFinder's key); -1 for type 0. */
    public static int getRank(int type, List<Card> cards) {
        return rankOf(type, getValues(cards));
    }

    /**
     * Type 0 beats nothing and nothing beats a joker bomb; a joker bomb beats everything else, and
     * a bomb beats any non-bomb. Otherwise the type and card count must match and the rank must be
     * higher, so 4,4,4,5 (type 4, rank 4) beats 3,3,3,K (type 4, rank 3).
     */
    public static boolean canBeat(int lastType, int type, int[] lastValues, int[] values, int lastCount, int count) {
        if (type == 0 || lastType == 13) {
            return false;
        }
        if (type == 13 || (type == 6 && lastType != 6)) {
            return true;
        }
        return type == lastType && count == lastCount && rankOf(type, values) > rankOf(lastType, lastValues);
    }

    /** The ids ordered for display: by cards[id] value, highest first, ties by id. */
    public static int[] sortIndices(int[] ids, Card[] cards) {
        // Insertion sort on a copy. An id moves left past each id of lower value, or of equal
        // value and higher id, so equal values end in ascending id order.
        int[] sorted = ids == null ? new int[0] : ids.clone();
        for (int i = 1; i < sorted.length; i++) {
            for (int j = i; j > 0; j--) {
                int a = cards[sorted[j]].getValue(), b = cards[sorted[j - 1]].getValue();
                if (a < b || (a == b && sorted[j] > sorted[j - 1])) {
                    break;
                }
                int t = sorted[j];
                sorted[j] = sorted[j - 1];
                sorted[j - 1] = t;
            }
        }
        return sorted;
    }

    /**
     * Tally indexed by card value. Values outside 3..17 are not counted, which makes typeOf see
     * total != n and return 0.
     */
    private static int[] counts(int[] values) {
        int[] c = new int[18];
        for (int v : values) {
            if (v >= 3 && v <= 17) {
                c[v]++;
            }
        }
        return c;
    }

    private static int typeOf(int[] values) {
        int n = values.length;
        int[] c = counts(values);
        int distinct = 0, max = 0, total = 0;
        for (int v = 3; v < 18; v++) {
            distinct += c[v] > 0 ? 1 : 0;
            max = Math.max(max, c[v]);
            total += c[v];
        }
        if (n == 0 || total != n) {
            return 0;
        }
        // With one distinct value, four cards make a bomb and one to three cards give types 1 to 3
        // by their count.
        if (distinct == 1) {
            return n == 4 ? 6 : n <= 3 ? n : 0;
        }
        if (n == 2) {
            return c[16] == 1 && c[17] == 1 ? 13 : 0;
        }
        // Each run check starts at the lowest held value, and since total == n, every card must
        // lie inside the run; 3,4,5,6,7 gives top 7 and type 9.
        if (n >= 5 && run(c, 1, n) > 0) {
            return 9;
        }
        if (n >= 6 && n % 2 == 0 && run(c, 2, n / 2) > 0) {
            return 14;
        }
        if (n >= 6 && n % 3 == 0 && run(c, 3, n / 3) > 0) {
            return 10;
        }
        // A triple plus one other card is type 4; a triple plus two cards of one value is type 5.
        if (max == 3 && (n == 4 || (n == 5 && distinct == 2))) {
            return n;
        }
        if (max == 4 && n == 6) {
            return 7;
        }
        if (max == 4 && n == 8 && evenCounts(c)) {
            return 8;
        }
        if (n >= 8 && n % 4 == 0 && planeTop(c, n / 4, false) > 0) {
            return 11;
        }
        if (n >= 10 && n % 5 == 0 && planeTop(c, n / 5, true) > 0) {
            return 12;
        }
        return 0;
    }

    private static int rankOf(int type, int[] values) {
        int[] c = counts(values);
        int top = -1, best = 0;
        for (int v = 3; v < 18; v++) {
            // Runs end on the highest held value; other types take the highest value among those
            // held most often, so 5,5,5,9 ranks 5.
            if (c[v] > 0 && (type == 9 || type == 10 || type == 14 || c[v] >= best)) {
                top = v;
                best = c[v];
            }
        }
        switch (type) {
            case 0:
                return -1;
            case 11:
                return planeTop(c, values.length / 4, false);
            case 12:
                return planeTop(c, values.length / 5, true);
            case 13:
                return 17;
            default:
                // runs by their top value, the rest by the value held most often
                return top;
        }
    }

    /** Top of len consecutive values (top <= 14) each held exactly m times, else -1. */
    private static int run(int[] c, int m, int len) {
        int low = 3;
        while (low < 18 && c[low] == 0) {
            low++;
        }
        for (int v = low; v < low + len; v++) {
            if (v > 14 || c[v] != m) {
                return -1;
            }
        }
        return low + len - 1;
    }

    private static boolean evenCounts(int[] c) {
        for (int v = 3; v < 18; v++) {
            if (c[v] % 2 != 0) {
                return false;
            }
        }
        return true;
    }

    /** Highest top of k >= 2 consecutive triples (top <= 14) whose leftover cards fit the kickers. */
    private static int planeTop(int[] c, int k, boolean pairs) {
        for (int top = 14; k >= 2 && top - k + 1 >= 3; top--) {
            boolean ok = true;
            for (int v = top - k + 1; v <= top; v++) {
                ok &= c[v] >= 3;
            }
            for (int v = 3; ok && pairs && v < 18; v++) {
                // Only values inside the plane lose three cards. For 3,3,3,4,4,4,5,5,6,6 the
                // leftovers are 0,0,2,2, all even, so the play is type 12 with top 4.
                int left = c[v] - (v > top - k && v <= top ? 3 : 0);
                ok = left % 2 == 0;
            }
            if (ok) {
                return top;
            }
        }
        return -1;
    }
}
