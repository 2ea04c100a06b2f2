/*
 * Splits a hand into the plays it can make and answers a previous play. The constructor groups the
 * cards by value. useSingleStrategy or useComboStrategy then fills maps of singles, pairs,
 * triples, quads, bombs, pair runs, triple runs and straights, each keyed by the Hand's top value;
 * findBeating, findBestPlay and findAll read these maps, so one of the strategies must run first.
 * The cards' used flags are shared scratch state: builders and searches mark cards so that
 * takeKickers and later steps skip them, and unmarkAll resets every flag. findBeating picks the
 * map that matches the previous play's type and completes each stronger hand with kickers, while
 * findAll lists every play the hand can lead.
 */
package com.fenleza.cards;

import android.annotation.SuppressLint;

import com.fenleza.entity.Card;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class CombinationFinder {

    /**
     * One CardGroup per Card.getValue, built once in the constructor and never rebuilt by the
     * strategies.
     */
    Map<Integer, CardGroup> groups = new HashMap<Integer, CardGroup>();
    /**
     * Each map below holds at most one Hand per key, and the key is the Hand's top value, so a
     * second put for the same value replaces the first.
     */
    Map<Integer, Hand> singles = new HashMap<Integer, Hand>();
    Map<Integer, Hand> pairs = new HashMap<Integer, Hand>();
    Map<Integer, Hand> triples = new HashMap<Integer, Hand>();
    Map<Integer, Hand> quads = new HashMap<Integer, Hand>();
    Map<Integer, Hand> bombs = new HashMap<Integer, Hand>();

    /**
     * Triple runs by length in values (2 to 6), then by top value. The tripleRunN fields are the
     * inner maps registered in the constructor; the strategies clear them in place rather than
     * replacing them, so the registration stays valid.
     */
    Map<Integer, Map<Integer, Hand>> tripleRuns = new HashMap<Integer, Map<Integer, Hand>>();
    Map<Integer, Hand> tripleRun2 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> tripleRun3 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> tripleRun4 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> tripleRun5 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> tripleRun6 = new HashMap<Integer, Hand>();

    /**
     * Pair runs by length in values (3 to 10), then by top value; the inner maps are registered in
     * the constructor.
     */
    Map<Integer, Map<Integer, Hand>> pairRuns = new HashMap<Integer, Map<Integer, Hand>>();
    Map<Integer, Hand> pairRun3 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> pairRun4 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> pairRun5 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> pairRun6 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> pairRun7 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> pairRun8 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> pairRun9 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> pairRun10 = new HashMap<Integer, Hand>();

    /**
     * Straights by card count (5 to 12), then by top value; the inner maps are registered in the
     * constructor.
     */
    Map<Integer, Map<Integer, Hand>> straights = new HashMap<Integer, Map<Integer, Hand>>();
    Map<Integer, Hand> straight5 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> straight6 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> straight7 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> straight8 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> straight9 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> straight10 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> straight11 = new HashMap<Integer, Hand>();
    Map<Integer, Hand> straight12 = new HashMap<Integer, Hand>();

    /**
     * At its start, findBestPlay clears each allowed flag whose locked flag is set. singlesAllowed
     * sets the pair score there, and singlesLocked sets the single score and makes it replace a
     * chosen single with the highest one.
     */
    boolean pairsLocked = false;
    boolean pairsAllowed = false;
    boolean singlesLocked = false;
    boolean singlesAllowed = false;

    /**
     * When true, findBeating appends every bomb after the same-type plays. useComboStrategy sets
     * it, and nothing in this class clears it.
     */
    boolean includeBombs = false;

    /**
     * Compared with the previous play's size in findBeating, and tested for 2, 4 and above 10 in
     * findBestPlay.
     */
    int threshold = 0;

    /**
     * Only groups the cards; every hand map stays empty until a strategy method runs. The inner
     * run maps are registered first so the builders can look them up by length.
     */
    public CombinationFinder(List<Card> cards) {
        tripleRuns.put(2, tripleRun2);
        tripleRuns.put(3, tripleRun3);
        tripleRuns.put(4, tripleRun4);
        tripleRuns.put(5, tripleRun5);
        tripleRuns.put(6, tripleRun6);

        pairRuns.put(3, pairRun3);
        pairRuns.put(4, pairRun4);
        pairRuns.put(5, pairRun5);
        pairRuns.put(6, pairRun6);
        pairRuns.put(7, pairRun7);
        pairRuns.put(8, pairRun8);
        pairRuns.put(9, pairRun9);
        pairRuns.put(10, pairRun10);

        straights.put(5, straight5);
        straights.put(6, straight6);
        straights.put(7, straight7);
        straights.put(8, straight8);
        straights.put(9, straight9);
        straights.put(10, straight10);
        straights.put(11, straight11);
        straights.put(12, straight12);

        CardGroup group;
        // Walks from the last card to the first, so each group receives its cards in reverse list
        // order.
        for (int i = cards.size() - 1; i >= 0; i--) {
            int value = cards.get(i).getValue();

            if (getGroups().containsKey(value)) {
                group = getGroups().get(value);
            } else {
                group = new CardGroup(value);
                getGroups().put(value, group);
            }
            group.tryAdd(cards.get(i));
        }

        // With 17, findBeating answers plays of up to 17 cards, and findBestPlay gives bombs a
        // score of -30 because 17 is above 10.
        threshold = 17;
    }

    public void setIncludeBombs(Boolean value) {
        includeBombs = value;
    }

    public Map<Integer, CardGroup> getGroups() {
        return groups;
    }

    /**
     * Clears every map, then runs the builders in a fixed order with no unmarkAll between them.
     * Quads, pair runs, triple runs, straights and normal triples mark the cards they take before
     * the next builder runs, and the closing unmarkAll leaves all cards unmarked for the search
     * methods.
     */
    public void useSingleStrategy() {
        singles.clear();
        pairs.clear();
        triples.clear();
        quads.clear();
        bombs.clear();

        tripleRun2.clear();
        tripleRun3.clear();
        tripleRun4.clear();
        tripleRun5.clear();
        tripleRun6.clear();

        pairRun3.clear();
        pairRun4.clear();
        pairRun5.clear();
        pairRun6.clear();
        pairRun7.clear();
        pairRun8.clear();
        pairRun9.clear();
        pairRun10.clear();

        straight5.clear();
        straight6.clear();
        straight7.clear();
        straight8.clear();
        straight9.clear();
        straight10.clear();
        straight11.clear();
        straight12.clear();

        // Clears any marks left by an earlier search or strategy call.
        unmarkAll();

        addQuads();
        addPairRuns();
        addTripleRuns();
        addStraights();
        addNormalTriples();
        addNormalPairs();
        addNormalSingles();
        unmarkAll();
    }

    /**
     * Unlike useSingleStrategy, this calls unmarkAll after every builder, so each builder starts
     * with no marks. It also uses the looser builders, whose hands may overlap: a value held as a
     * pair, for example, is filed as a single as well. It turns includeBombs on for findBeating.
     */
    public void useComboStrategy() {
        setIncludeBombs(true);

        singles.clear();
        pairs.clear();
        triples.clear();
        quads.clear();
        bombs.clear();

        tripleRun2.clear();
        tripleRun3.clear();
        tripleRun4.clear();
        tripleRun5.clear();
        tripleRun6.clear();

        pairRun3.clear();
        pairRun4.clear();
        pairRun5.clear();
        pairRun6.clear();
        pairRun7.clear();
        pairRun8.clear();
        pairRun9.clear();
        pairRun10.clear();

        straight5.clear();
        straight6.clear();
        straight7.clear();
        straight8.clear();
        straight9.clear();
        straight10.clear();
        straight11.clear();
        straight12.clear();

        unmarkAll();

        addQuads();
        unmarkAll();
        addPairRuns();
        unmarkAll();
        addTripleRuns();
        unmarkAll();
        addStraightsAny();
        unmarkAll();
        addTriples();
        unmarkAll();
        addPairs();
        unmarkAll();
        addAnySingles();
        unmarkAll();
    }

    /**
     * Files a single for each value whose group has exactly one normal card, as countNormal
     * reports. When both 16 and 17 are present, the loop stops at 15, because addQuads files them
     * together as the bomb under 17. If either is missing, the limit becomes 18, so a lone 16 or
     * 17 can still be a single.
     */
    private void addNormalSingles() {
        int count = 16;
        if (!groups.containsKey(16) || !groups.containsKey(17)) {
            count = 18;
        }
        for (int i = 3; i < count; i++) {
            if (groups.containsKey(i) && groups.get(i).countNormal() == 1) {
                CardGroup g = groups.get(i);
                Hand s = new Hand(g.getValue(), 1);
                s.addGroup(g);
                singles.put(g.getValue(), s);

            }
        }
    }

    /**
     * Every group that is not a four-card group gives a single for values 3 to 17, even when it
     * also forms a pair or triple.
     */
    private void addAnySingles() {
        for (int i = 3; i < 18; i++) {
            if (groups.containsKey(i) && groups.get(i).getCount() != 4) {
                CardGroup g = groups.get(i);
                Hand s = new Hand(g.getValue(), 1);
                s.addGroup(g);
                singles.put(g.getValue(), s);
            }
        }
    }

    // alle Paare finden
    private void addNormalPairs() {
        // Only groups with exactly two normal cards become pairs, so a value with three normal
        // cards is left to the triples.
        for (CardGroup g : groups.values()) {
            if (g.countNormal() == 2) {
                Hand p = new Hand(g.getValue(), 2);
                p.addGroup(g);
                pairs.put(g.getValue(), p);
            }
        }
    }

    /**
     * Files a pair for each group with at least two normal cards, unless it has four.
     */
    private void addPairs() {
        for (CardGroup g : groups.values()) {
            // The inner loop does not use i, and the put is keyed by value, so each qualifying
            // group still ends with one entry.
            for (int i = 3; i < 16; i++) {
                if (g.countNormal() >= 2 && g.countNormal() != 4) {
                    Hand p = new Hand(g.getValue(), 2);
                    p.addGroup(g);
                    pairs.put(g.getValue(), p);
                }
            }
        }
    }

    /**
     * Straights for the single strategy. From each start value 3 to 10 whose first four values are
     * present, the straight grows one card at a time, and each length from 5 upward is filed.
     * Growth stops at the first length whose window holds too many values with three or more cards
     * or with two or more, whose top value is missing, or whose top is above 14.
     */
    private void addStraights() {
        int v;
        for (int i = 3; i <= 10; i++) {
            if (groups.containsKey(i) && groups.containsKey(i + 1) && groups.containsKey(i + 2) && groups.containsKey(i + 3)) {
                for (int count = 5; count <= 12; count++) {
                    // Tops above 14 never enter a straight, so from start 10 only the five-card
                    // straight 10 to 14 fits.
                    if (i + count - 1 > 14)
                        break;
                    // Counts the values in the window that hold three or more cards. The limit
                    // (count+1)/3 is 2 for lengths 5 to 7 and 3 for lengths 8 to 10. So
                    // 3,4,4,4,5,6,6,6,7 files no five-card straight from 3, because both 4 and 6
                    // hold three cards.
                    int third = 0;
                    for (v = i; v <= i + count - 1; v++) {
                        if (groups.containsKey(v) && groups.get(v).getCount() >= 3) {
                            third++;
                        }
                    }
                    if (third >= (count + 1) / 3)
                        break;

                    // Counts the values holding two or more cards, triples included. More than
                    // count/2 such values stops growth; for length 5 that means three or more.
                    int pair = 0;
                    for (v = i; v <= i + count - 1; v++) {
                        if (groups.containsKey(v) && groups.get(v).getCount() >= 2) {
                            pair++;
                        }
                    }
                    if (pair > count / 2)
                        break;

                    // Lower values were checked by the four-value test or as the top of an earlier
                    // length, so checking only the new top keeps the window unbroken.
                    if (!groups.containsKey(i + count - 1))
                        break;

                    // The 9 matches the case label findBeating uses to look straights up.
                    Hand h = new Hand(i + count - 1, 9);
                    for (v = i; v <= i + count - 1; v++) {
                        h.addGroup(groups.get(v));
                    }
                    // The straight's cards stay marked until the strategy's next unmarkAll.
                    markUsed(h.getAnyPlayCards(), true);
                    straights.get(count).put(i + count - 1, h);
                }
            }
        }
    }

    /**
     * Same walk as addStraights without the triple and pair limits, so a straight may use values
     * that also form pairs or triples.
     */
    private void addStraightsAny() {
        for (int i = 3; i <= 10; i++) {
            if (groups.containsKey(i) && groups.containsKey(i + 1) && groups.containsKey(i + 2) && groups.containsKey(i + 3)) {
                for (int count = 5; count <= 12; count++) {
                    if (i + count - 1 > 14)
                        break;
                    if (!groups.containsKey(i + count - 1))
                        break;

                    Hand h = new Hand(i + count - 1, 9);
                    for (int v = i; v <= i + count - 1; v++) {
                        h.addGroup(groups.get(v));
                    }
                    markUsed(h.getAnyPlayCards(), true);
                    straights.get(count).put(i + count - 1, h);
                }
            }
        }
    }

    /**
     * Files pair runs of 3 to 10 consecutive values, each holding at least two cards, keyed by
     * length and top value. For example, 5,5,6,6,7,7,8,8 files pairRun3[7] and pairRun4[8] from
     * start 5, and pairRun3[8] from start 6.
     */
    private void addPairRuns() {
        for (int i = 3; i < 14; i++) {
            if (!(groups.containsKey(i) && groups.get(i).getCount() >= 2))
                continue;
            if (!(groups.containsKey(i + 1) && groups.get(i + 1).getCount() >= 2))
                continue;

            for (int count = 3; count <= 10; count++) {
                if (i + count - 1 > 14)
                    break;
                // The first two values were checked above, and each later value is checked when it
                // becomes the top, so the run has no gaps.
                if (!groups.containsKey(i + count - 1))
                    break;
                if (groups.get(i + count - 1).getCount() < 2)
                    break;

                // 14 is the case label findBeating uses for pair runs.
                Hand h = new Hand(i + count - 1, 14);
                for (int v = i; v <= i + count - 1; v++) {
                    h.addGroup(groups.get(v));
                }
                markUsed(h.getAnyPlayCards(), true);
                pairRuns.get(count).put(i + count - 1, h);
            }
        }
    }

    // alle Tripel finden
    private void addNormalTriples() {
        // A triple here needs exactly three cards, all of them normal.
        for (CardGroup g : getGroups().values()) {
            if (g.getCount() == 3 && g.countNormal() == 3) {
                Hand p = new Hand(g.getValue(), 3);
                p.addGroup(g);
                triples.put(g.getValue(), p);
                // The marks stay until useSingleStrategy's final unmarkAll.
                for (Card c : g.getCards()) {
                    c.setUsed(true);
                }
            }
        }
    }

    /**
     * Unlike addNormalTriples, this tests only countNormal and marks nothing, so a group with
     * extra non-normal cards still qualifies when exactly three of its cards are normal.
     */
    private void addTriples() {
        for (CardGroup g : getGroups().values()) {
            if (g.countNormal() != 3)
                continue;
            Hand p = new Hand(g.getValue(), 3);
            p.addGroup(g);
            triples.put(g.getValue(), p);
        }
    }

    /**
     * Files each four-card group twice over the same group. As a bomb (code 6) it answers bomb
     * plays, and as a quad (code 15) it is used by findBeating cases 7 and 8, which add kickers.
     */
    private void addQuads() {
        for (CardGroup g : getGroups().values()) {
            if (g.getCount() == 4) {
                Hand b = new Hand(g.getValue(), 6);
                b.addGroup(g);
                bombs.put(g.getValue(), b);

                // Quads are keyed by the same value as the bomb, so each four-card value appears
                // in both maps.
                Hand q = new Hand(g.getValue(), 15);
                q.addGroup(g);
                quads.put(g.getValue(), q);

                for (Card c : g.getCards()) {
                    c.setUsed(true);
                }
            }
        }
        // Values 16 and 17 together form a bomb filed under 17, built from both groups whatever
        // their size. No quad entry is made for it.
        if (groups.containsKey(16) && groups.containsKey(17)) {
            Hand b = new Hand(17, 6);
            b.addGroup(groups.get(16));
            b.addGroup(groups.get(17));
            bombs.put(17, b);
        }
    }

    /**
     * Files runs of 2 to 6 consecutive values, each holding three or more cards, keyed by length
     * and top; for example, 8,8,8,9,9,9 gives tripleRun2[9]. Each run is marked, but marks are not
     * checked here, so overlapping runs are all filed.
     */
    private void addTripleRuns() {
        for (int i = 3; i < 14; i++) {
            if (!(groups.containsKey(i) && groups.get(i).getCount() >= 3))
                continue;
            // The counter is the run length in values, so a run of 2 from start 3 ends at 4.
            for (int count = 2; count <= 6; count++) {
                if (i + count - 1 > 14)
                    break;
                if (!groups.containsKey(i + count - 1))
                    break;
                if (groups.get(i + count - 1).getCount() < 3)
                    break;

                // 10 is findBeating's case for plain triple runs; cases 11 and 12 take their runs
                // from these maps and add kickers.
                Hand h = new Hand(i + count - 1, 10);
                for (int v = i; v <= i + count - 1; v++) {
                    h.addGroup(groups.get(v));
                }

                markUsed(h.getAnyPlayCards(), true);
                tripleRuns.get(count).put(i + count - 1, h);
            }
        }
    }

    /**
     * Clears the used flag on every card of every group, including cards that belong to no Hand.
     */
    private void unmarkAll() {
        Iterator<CardGroup> iterator = getGroups().values().iterator();
        while (iterator.hasNext()) {
            for (Card c : iterator.next().getCards()) {
                c.setUsed(false);
            }
        }
    }

    /**
     * Returns the plays that beat prevCards. When prevCards is null, it returns a one-element list
     * from findBestPlay. It returns null when no map matches the type or the play is longer than
     * threshold. Otherwise the list may be empty. Candidates are tried upward from the previous
     * rank in the one matching map.
     */
    public List<List<Card>> findBeating(List<Card> prevCards) {
        List<List<Card>> list = new ArrayList<List<Card>>();
        if (prevCards == null) {
            list.add(findBestPlay());
            return list;
        }

        unmarkAll();
        Map<Integer, Hand> batch = null;
        // rank is compared with map keys and with Hand.getRank, so it must use the same value
        // scale; a rank of 5 means values 6 to 17 are tried.
        int type = CardRules.getType(prevCards);
        boolean kickerIsSingle = true;
        int rank = CardRules.getRank(type, prevCards);
        // The default of 2 applies only to the quad cases: case 7 takes two single kickers and
        // case 8 two pair kickers.
        int kickerCount = 2;
        // the case labels are the card type codes of CardRules.getType
        if (threshold >= prevCards.size()) {
            // Reached only when prevCards has at most threshold cards. Any type code without a
            // case, like a longer play, leaves batch null.
            switch (type) {
                case 1:
                    batch = singles;
                    kickerCount = 0;
                    break;
                case 2:
                    batch = pairs;
                    kickerCount = 0;
                    break;
                case 3:
                    batch = triples;
                    kickerCount = 0;
                    break;
                case 4:
                    batch = triples;
                    kickerCount = 1;
                    break;
                case 5:
                    batch = triples;
                    kickerIsSingle = false;
                    kickerCount = 1;
                    break;
                case 6:
                case 13:
                    batch = bombs;
                    kickerCount = 0;
                    break;
                case 7:
                    batch = quads;
                    break;
                case 8:
                    batch = quads;
                    kickerIsSingle = false;
                    break;
                case 9:
                    // Chosen by the previous play's card count, so only straights of equal length
                    // are offered. A length outside 5 to 12 gives no map and a null result.
                    batch = straights.get(prevCards.size());
                    kickerCount = 0;
                    break;
                case 10:
                    // Three cards per value, so a 9-card play selects runs of 3.
                    batch = tripleRuns.get(prevCards.size() / 3);
                    kickerCount = 0;
                    break;
                case 11:
                    // Four cards per value, one triple plus one single: an 8-card play selects
                    // runs of 2 with 2 single kickers.
                    batch = tripleRuns.get(prevCards.size() / 4);
                    kickerCount = prevCards.size() / 4;
                    break;
                case 12:
                    // Five cards per value, one triple plus one pair: a 10-card play selects runs
                    // of 2 with 2 pair kickers.
                    batch = tripleRuns.get(prevCards.size() / 5);
                    kickerCount = prevCards.size() / 5;
                    kickerIsSingle = false;
                    break;
                case 14:
                    // Two cards per value, so an 8-card play selects pair runs of 4.
                    batch = pairRuns.get(prevCards.size() / 2);
                    kickerCount = 0;
                    break;
            }
        }

        // A missing map gives null rather than an empty list, so callers can tell an unknown type
        // from no answer.
        if (batch == null)
            return null;

        if (batch != null) {
            for (int value = rank + 1; value < 18; value++) {

                if (!batch.containsKey(value))
                    continue;

                List<Card> play = new ArrayList<Card>();

                List<Card> handCards = null;
                List<Card> kickers = null;

                Hand h = batch.get(value);
                // Skips a hand whose own rank does not beat the previous rank, even though its key
                // does.
                if (h.getRank() <= rank)
                    continue;
                handCards = h.getPlayCards();

                // kickers berechnen

                // abbrechen, wenn kein Kandidat existiert
                if (handCards.size() == 0)
                    continue;

                // temporär markieren
                markUsed(handCards, true);

                // The hand's cards were marked just above, so takeKickers cannot reuse them. A
                // null from takeKickers drops this candidate after its cards are unmarked.
                if (kickerCount > 0) {
                    kickers = takeKickers(kickerCount, kickerIsSingle);
                    if (kickers == null) {
                        markUsed(handCards, false);
                        continue;
                    }
                    markUsed(kickers, true);
                }

                // Both sets are unmarked before the next value, so each candidate searches for
                // kickers in the same unmarked hand; two candidates in the result may therefore
                // share kicker cards.
                if (handCards != null)
                    markUsed(handCards, false);
                if (kickers != null)
                    markUsed(kickers, false);

                if (handCards != null)
                    play.addAll(handCards);
                if (kickers != null)
                    play.addAll(kickers);

                list.add(play);
            }

            unmarkAll();

            // Bombs follow the same-type plays in ascending key order. They are skipped when the
            // batch is the bomb map itself, which would list them twice.
            if (batch != bombs && includeBombs) {
                for (int value = 3; value < 18; value++) {
                    if (!bombs.containsKey(value)) {
                        continue;
                    }
                    List<Card> bomb = bombs.get(value).getPlayCards();
                    if (bomb.size() > 0) {
                        list.add(bomb);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Finds the best combination to play.
     */
    private List<Card> findBestPlay() {
        // Scans candidates in a fixed order: triple runs, pair runs, straights, triples, pairs,
        // singles, bombs. The first playable candidate becomes best, and a later one replaces it
        // only when its score is strictly above bestValue. All scores are 0 or negative, so a best
        // held at 0 is never replaced; a first pair at -50, for example, does yield to a single at
        // 0.
        List<Card> best = null;
        List<Card> bestKickers = null;
        unmarkAll();
        int bestValue = 0;
        boolean first = true;

        if (pairsLocked) {
            pairsAllowed = false;
        }

        if (singlesLocked) {
            singlesAllowed = false;
        }

        // threshold 2 leads at once with the bomb under 16 or 17, where addQuads files the
        // two-group bomb.
        if (threshold == 2) {
            for (int i = 16; i < 18; i++) {
                if (bombs.containsKey(i)) {
                    best = bombs.get(i).getPlayCards();
                    break;
                }
            }
            if (best != null && best.size() != 0) {
                return best;
            }
        }

        // threshold 4 leads at once with the lowest bomb from 3 to 15.
        if (threshold == 4) {
            for (int i = 3; i < 16; i++) {
                if (bombs.containsKey(i)) {
                    best = bombs.get(i).getPlayCards();
                    break;
                }
            }
            if (best != null && best.size() != 0) {
                return best;
            }
        }

        // Tops start at 4, the lowest end of a two-value triple run (3 and 4).
        for (Map<Integer, Hand> map : tripleRuns.values()) {
            for (int i = 4; i < 15; i++) {
                if (map.containsKey(i)) {
                    List<Card> check = map.get(i).getPlayCards();
                    if (check.size() == 0)
                        continue;

                    markUsed(check, true);
                    for (int j = 1; j < 3; j++) {
                        // j=1 asks for pair kickers (singlesPreferred false) and j=2 for singles,
                        // one kicker per triple. A 6-card run asks for 2 kickers, and only the
                        // first success counts because first is then false.
                        List<Card> kickers = takeKickers(check.size() / 3, j % 2 == 1 ? false : true);
                        if (kickers == null)
                            continue;

                        markUsed(kickers, true);

                        if (first) {
                            best = check;
                            bestKickers = kickers;
                            first = false;
                        }
                        markUsed(kickers, false);
                    }
                    // If neither kicker kind could be supplied and nothing was chosen yet, the
                    // bare run is taken.
                    if (first) {
                        best = check;
                        bestKickers = null;
                        first = false;
                    }
                    markUsed(check, false);
                }
            }
        }

        for (Map<Integer, Hand> map : pairRuns.values()) {
            // 5 is the lowest top of a three-value pair run (3, 4, 5).
            for (int i = 5; i < 15; i++) {
                if (map.containsKey(i)) {
                    List<Card> check = map.get(i).getPlayCards();
                    if (check.size() == 0)
                        continue;

                    markUsed(check, true);
                    if (first) {
                        best = check;
                        bestKickers = null;
                        first = false;
                    }
                    markUsed(check, false);
                }
            }
        }

        // Longest straights first. 7 is the lowest top of a five-card straight (3 to 7).
        for (int i = 12; i >= 5; i--) {
            Map<Integer, Hand> map = straights.get(i);
            for (int r = 7; r < 15; r++) {
                if (map.containsKey(r)) {
                    List<Card> check = map.get(r).getPlayCards();
                    if (check.size() == 0)
                        continue;

                    markUsed(check, true);
                    if (first) {
                        best = check;
                        bestKickers = null;
                        first = false;
                    }
                    markUsed(check, false);
                }
            }
        }

        List<Card> kickers;

        for (int i = 3; i < 16; i++) {
            if (triples.containsKey(i)) {
                List<Card> check = triples.get(i).getPlayCards();
                if (check.size() == 0)
                    continue;
                markUsed(check, true);
                // One kicker per triple, pairs tried before singles, as for the runs above.
                for (int j = 1; j < 3; j++) {
                    kickers = takeKickers(1, j % 2 == 1 ? false : true);
                    if (kickers == null)
                        continue;

                    markUsed(kickers, true);
                    if (first) {
                        best = check;
                        bestKickers = kickers;
                        first = false;
                    }
                    markUsed(kickers, false);
                }
                if (first) {
                    best = check;
                    bestKickers = null;
                    first = false;
                }
                markUsed(check, false);
            }
        }

        for (int i = 3; i < 16; i++) {
            if (pairs.containsKey(i)) {
                List<Card> check = pairs.get(i).getPlayCards();
                if (check.size() == 0)
                    continue;

                markUsed(check, true);

                // Pairs score -50 while singlesAllowed is set and 0 otherwise, so a pair can only
                // lose its place to a later single scoring 0, or to a bomb at -30 when nothing
                // better follows.
                int coefficient = -50;
                if (!singlesAllowed)
                    coefficient = 0;

                if (first) {
                    best = check;
                    first = false;
                    bestValue = coefficient;
                }

                if (coefficient > bestValue) {
                    best = check;
                    bestKickers = null;
                    bestValue = coefficient;
                }
                markUsed(check, false);
            }
        }

        for (int i = 3; i < 18; i++) {
            if (singles.containsKey(i)) {
                List<Card> check = singles.get(i).getPlayCards();
                if (check.size() == 0)
                    continue;

                markUsed(check, true);
                int coefficient = 0;
                // Singles score -50 under singlesLocked, so a locked single chosen first can still
                // be replaced by a bomb at -30 or 0.
                if (singlesLocked) {
                    coefficient = -50;
                }
                if (first) {
                    best = check;
                    bestValue = coefficient;
                    first = false;
                }

                if (coefficient > bestValue) {
                    best = check;
                    bestKickers = null;
                    bestValue = coefficient;
                }
                markUsed(check, false);
            }
        }

        for (int i = 3; i < 18; i++) {
            if (bombs.containsKey(i)) {
                List<Card> check = bombs.get(i).getPlayCards();
                if (check.size() == 0)
                    continue;

                markUsed(check, true);
                int coefficient = 0;
                // threshold above 10, such as the constructor's 17, gives bombs -30, which ranks
                // them above a first candidate scored -50.
                if (threshold > 10) {
                    coefficient -= 30;
                }

                if (first) {
                    best = check;
                    bestValue = coefficient;
                    first = false;
                }

                if (coefficient > bestValue) {
                    best = check;
                    bestKickers = null;
                    bestValue = coefficient;
                }
                markUsed(check, false);
            }
        }

        // Kickers are appended to the chosen list itself, not to a copy.
        if (best != null && bestKickers != null) {
            best.addAll(bestKickers);
        }

        // a single card is answered with the highest single instead
        if (best != null && singlesLocked && CardRules.getType(best) == 1) {
            for (int i = 17; i > 2; i--) {
                if (singles.containsKey(i))
                    return singles.get(i).getPlayCards();
            }
        }

        // Stays null when no map held a playable hand; findBeating then returns a list whose only
        // element is that null.
        return best;
    }

    /**
     * Takes kickers
     *
     * @param count number of kickers to take
     * @return kickers
     */
    private List<Card> takeKickers(int count, boolean singlesPreferred) {
        // Returns count kickers, or null when the hand cannot supply that many. Chosen cards are
        // marked during the search so none is taken twice. In the singles branch the cards
        // recorded in alreadyMarked are unmarked before returning, and a null return unmarks
        // every card taken.
        List<Card> alreadyMarked = new ArrayList<Card>();
        List<Card> kickers = new ArrayList<Card>();
        List<Hand> search = new ArrayList<Hand>();
        List<Card> h;
        Hand hand;

        // With singles preferred, kickers come from three stages in turn: lone cards from singles,
        // then cards from single and pair groups, then any group not of four. Each stage continues
        // with the count left by the stage before.
        if (singlesPreferred) {
            // first look for singles
            for (int i = 3; i < 18; i++) {
                if (singles.containsKey(i)) {
                    search.add(singles.get(i));
                }
            }

            // add all allowed singles that are the kicker
            for (int i = 0; i < search.size(); i++) {
                hand = search.get(i);
                // Singles ranked above 14 are not taken in this first pass.
                if (hand.getRank() > 14)
                    continue;

                h = hand.getPlayCards();
                // Only the first play card is tested. A single already marked, such as one inside
                // the hand being completed, is skipped.
                if (h.size() == 0 || h.get(0).isUsed())
                    continue;

                kickers.add(h.get(0));
                h.get(0).setUsed(true);
                alreadyMarked.add(h.get(0));
                count--;

                if (count <= 0) {
                    markUsed(alreadyMarked, false);
                    return kickers;
                }
            }

            // Pairs are appended after the singles already in search, so the next loop revisits
            // the singles too, this time without the rank limit.
            for (int i = 3; i < 18; i++) {
                if (pairs.containsKey(i)) {
                    search.add(pairs.get(i));
                }
            }

            // nothing there, so go for pairs
            for (int i = 0; i < search.size(); i++) {
                hand = search.get(i);
                // hand.getCards() yields the Hand's groups. Up to two free non-wildcard cards are
                // taken from its first group, one per step.
                Card c = firstFree(hand.getCards().get(0));
                if (c == null)
                    continue;
                kickers.add(c);
                c.setUsed(true);
                alreadyMarked.add(c);
                count--;

                if (count == 0) {
                    markUsed(alreadyMarked, false);
                    return kickers;
                }

                c = firstFree(hand.getCards().get(0));
                if (c == null)
                    continue;
                kickers.add(c);
                c.setUsed(true);
                alreadyMarked.add(c);
                count--;

                if (count == 0) {
                    markUsed(alreadyMarked, false);
                    return kickers;
                }
            }

            // still not enough, so just take whatever is left and is allowed
            // because otherwise its a bomb.
            for (int i = 3; i < 18; i++) {
                // Fallback over every group except four-card ones, at most two cards each. Cards
                // taken here are marked but not added to alreadyMarked, so they stay marked after
                // a successful return.
                if (!groups.containsKey(i))
                    continue;

                CardGroup g = groups.get(i);
                if (g.getCount() == 4)
                    continue;

                Card c = firstFree(g);
                if (c == null)
                    continue;
                kickers.add(c);
                c.setUsed(true);
                count--;

                if (count == 0) {
                    markUsed(alreadyMarked, false);
                    return kickers;
                }

                c = firstFree(g);
                if (c == null)
                    continue;
                kickers.add(c);
                c.setUsed(true);
                count--;

                if (count == 0) {
                    markUsed(alreadyMarked, false);
                    return kickers;
                }
            }
        } else {
            // Pair-kicker branch. Each unmarked pair counts as one kicker and adds two cards,
            // which stay marked on return.
            for (int i = 3; i < 16; i++) {
                if (pairs.containsKey(i)) {
                    h = pairs.get(i).getPlayCards();
                    if (h.size() == 0 || h.get(0).isUsed())
                        continue;

                    kickers.addAll(h);
                    h.get(0).setUsed(true);
                    h.get(1).setUsed(true);
                    count--;

                    // For example, count 2 with free pairs at 4 and 9 returns 4,4,9,9.
                    if (count == 0)
                        return kickers;
                }
            }

            for (int i = 3; i < 16; i++) {
                if (groups.containsKey(i)) {
                    // Fallback pairs come from takeNormal(2) on any group from 3 to 15. A result
                    // other than two cards, or one holding a marked card, is skipped, and the
                    // cards taken here are not marked.
                    h = groups.get(i).takeNormal(2);
                    if (h.size() != 2 || h.get(0).isUsed() || h.get(1).isUsed())
                        continue;

                    kickers.addAll(h);
                    count--;

                    if (count == 0)
                        return kickers;
                }
            }
        }

        // Null tells the caller there were not enough kickers; the cards taken so far are freed.
        markUsed(kickers, false);
        return null;
    }

    /** The first card of g not marked used, or null. */
    private static Card firstFree(CardGroup g) {
        for (Card c : g.getCards()) {
            // Wildcards are skipped as well, so a group holding only wildcards or marked cards
            // yields null.
            if (!c.isWildcard() && !c.isUsed()) {
                return c;
            }
        }
        return null;
    }

    private void markUsed(List<Card> cards, boolean set) {
        for (Card c : cards) {
            c.setUsed(set);
        }
    }

    /**
     * Lists every play the hand can lead, walking values 3 to 17. Runs, straights and pair runs
     * are added at a value they contain, and the list.contains check keeps each from being listed
     * twice. Bombs come last, the joker bomb (filed under 17) included.
     */
    public List<List<Card>> findAll() {
        List<List<Card>> list = new ArrayList<List<Card>>();
        List<Card> h;
        List<Card> play;

        // For each value i, lists singles, then pairs, then triples with single kickers, with pair
        // kickers and bare, and then every triple run, straight and pair run that contains a card
        // of value i. unmarkAll between sections clears marks left by takeKickers and the run
        // loops.
        for (int i = 3; i < 18; i++) {
            if (singles.containsKey(i)) {
                Hand hand = singles.get(i);
                if (hand != null) {
                    h = hand.getPlayCards();
                    if (h.size() != 0) {
                        list.add(h);
                    }
                }
            }

            if (i >= 16) {
                // The bomb of 16 and 17 is listed here when both appear as singles.
                if (singles.containsKey(16) && singles.containsKey(17)) {

                    for (int j = 16; j < 18; j++) {
                        if (bombs.containsKey(j)) {
                            h = bombs.get(j).getPlayCards();
                            if (h != null && h.size() != 0 && !list.contains(h)) {
                                list.add(h);
                            }
                        }
                    }

                }
                // Skipped when an equal list, as List.equals compares element by element, is
                // already present.
                if (singles.containsKey(i)) {
                    Hand hand = singles.get(i);
                    if (hand != null) {
                        h = hand.getPlayCards();
                        if (h.size() != 0 && !list.contains(h)) {
                            list.add(h);
                        }
                    }
                }
            }

            if (pairs.containsKey(i)) {
                Hand hand = pairs.get(i);
                if (hand != null) {
                    h = hand.getPlayCards();
                    if (h.size() != 0) {
                        list.add(h);
                    }
                }
            }

            // Triples are read after the marks from earlier sections are cleared.
            unmarkAll();
            if (triples.containsKey(i)) {
                Hand hand = triples.get(i);
                if (hand != null) {
                    h = hand.getPlayCards();

                    if (h != null && h.size() != 0) {
                        // One play per other value j that has a single: the triple plus that
                        // single. Triple 5s with singles at 3 and 9 give two plays.
                        for (int j = 3; j < 18; j++) {
                            play = new ArrayList<Card>();
                            play.addAll(h);
                            if (j != i && singles.containsKey(j)) {
                                Hand kicker = singles.get(j);
                                if (kicker != null) {
                                    play.addAll(kicker.getPlayCards());
                                    list.add(play);
                                }
                            }
                        }
                    }
                }
            }

            unmarkAll();
            if (triples.containsKey(i)) {
                Hand hand = triples.get(i);
                if (hand != null) {
                    h = hand.getPlayCards();

                    if (h != null && h.size() != 0) {
                        for (int j = 3; j < 18; j++) {
                            // The same for pair kickers: one play per other value j that has a
                            // pair.
                            if (j != i && pairs.containsKey(j)) {
                                play = new ArrayList<Card>();
                                play.addAll(h);
                                Hand kicker = pairs.get(j);

                                if (kicker != null) {
                                    play.addAll(kicker.getPlayCards());
                                    list.add(play);
                                }
                            }
                        }
                    }
                }
            }
            unmarkAll();
            // The bare triple is listed after its kicked forms.
            if (triples.containsKey(i)) {
                Hand hand = triples.get(i);
                if (hand != null) {
                    h = hand.getPlayCards();

                    if (h != null && h.size() != 0) {
                        list.add(h);
                    }
                }
            }

            unmarkAll();

            for (int v = 6; v >= 2; v--) {
                Map<Integer, Hand> map = tripleRuns.get(v);
                // Tops start at 4, the lowest end of a two-value run. The run is marked so
                // takeKickers skips it, and one single-preferred kicker is asked for per triple.
                for (int k = 4; k < 15; k++) {
                    if (map.containsKey(k)) {
                        List<Card> check = map.get(k).getPlayCards();
                        if (check.size() == 0)
                            continue;

                        markUsed(check, true);
                        List<Card> kickers = takeKickers(check.size() / 3, true);
                        if (kickers != null) {
                            markUsed(kickers, true);
                            if (check != null && kickers != null)
                                check.addAll(kickers);
                            if (check != null && check.size() != 0) {
                                boolean found = false;
                                // The run is listed only while i is one of its card values,
                                // kickers included, and list.contains keeps later values from
                                // adding an equal list again.
                                for (int q = 0; q < check.size(); q++) {
                                    if (check.get(q).getValue() == i) {
                                        found = true;
                                    }
                                }
                                if (found && !list.contains(check))
                                    list.add(check);
                            }
                            markUsed(kickers, false);
                        }
                    }
                }
            }

            unmarkAll();

            for (int v = 6; v >= 2; v--) {
                Map<Integer, Hand> map = tripleRuns.get(v);
                for (int k = 4; k < 15; k++) {
                    if (map.containsKey(k)) {
                        List<Card> check = map.get(k).getPlayCards();

                        if (check.size() == 0)
                            continue;

                        markUsed(check, true);
                        // The same walk with pair kickers, one pair per triple.
                        List<Card> kickers = takeKickers(check.size() / 3, false);

                        if (kickers != null) {
                            markUsed(kickers, true);
                            if (check != null && kickers != null) {
                                check.addAll(kickers);
                            }
                            if (check != null && check.size() != 0) {
                                boolean found = false;
                                for (int q = 0; q < check.size(); q++) {
                                    if (check.get(q).getValue() == i) {
                                        found = true;
                                    }
                                }
                                if (found && !list.contains(check)) {
                                    list.add(check);
                                }
                            }
                            markUsed(kickers, false);
                        }
                    }
                }
            }
            unmarkAll();
            for (int v = 6; v >= 2; v--) {
                Map<Integer, Hand> map = tripleRuns.get(v);
                for (int k = 4; k < 15; k++) {
                    if (map.containsKey(k)) {
                        List<Card> check = map.get(k).getPlayCards();

                        if (check.size() == 0)
                            continue;

                        // Bare triple runs. The marks placed here last until the unmarkAll after
                        // this loop.
                        markUsed(check, true);

                        if (check != null && check.size() != 0) {
                            boolean found = false;
                            for (int q = 0; q < check.size(); q++) {
                                if (check.get(q).getValue() == i) {
                                    found = true;
                                }
                            }
                            if (found && !list.contains(check)) {
                                list.add(check);
                            }
                        }
                    }
                }
            }
            unmarkAll();

            // Longest straights first, with tops from 7, the lowest end of a five-card straight.
            for (int v = 12; v >= 5; v--) {
                Map<Integer, Hand> map = straights.get(v);
                for (int k = 7; k < 15; k++) {
                    if (!map.containsKey(k))
                        continue;
                    List<Card> check = map.get(k).getPlayCards();
                    if (check.size() == 0)
                        continue;
                    boolean found = false;

                    for (int q = 0; q < check.size(); q++) {
                        if (check.get(q).getValue() == i) {
                            found = true;
                        }
                    }
                    if (found && !list.contains(check))
                        list.add(check);
                }
            }
            unmarkAll();

            // Longest pair runs first, with tops from 5, the lowest end of a three-value pair run.
            for (int v = 10; v >= 3; v--) {
                Map<Integer, Hand> map = pairRuns.get(v);
                for (int k = 5; k < 15; k++) {
                    if (!map.containsKey(k))
                        continue;
                    List<Card> check = map.get(k).getPlayCards();
                    if (check.size() == 0)
                        continue;
                    boolean found = false;

                    for (int q = 0; q < check.size(); q++) {
                        if (check.get(q).getValue() == i) {
                            found = true;
                        }
                    }
                    if (found && !list.contains(check))
                        list.add(check);
                }
            }
        }
        // Bombs come after all values, in ascending key order, skipping any already listed at 16
        // or 17.
        for (int i = 3; i < 18; i++) {
            if (bombs.containsKey(i)) {
                h = bombs.get(i).getPlayCards();
                if (h != null && h.size() != 0 && !list.contains(h)) {
                    list.add(h);
                }
            }
        }
        return list;
    }
}
