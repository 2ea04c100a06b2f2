package com.fenleza.ui.personal.hand;

import com.fenleza.cards.CardRules;
import com.fenleza.entity.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A computer seat. Files its cards by value into combinations (maps keyed by rank, read through
 * DeckFactory.getHandMap) and chooses what to lead or how to answer. Groups of four and the joker
 * pair are kept as bombs: they never feed singles, pairs, triples or runs.
 */
public class HandSource {

    /** Cards the other seats played (appended by the activity). */
    public List<Card> playedCards = new ArrayList<>();

    private final List<Card> cards;
    private final TreeMap<Integer, CardGroup> groups = new TreeMap<>();
    private final TreeMap<Integer, Combination> singles = new TreeMap<>();
    private final Map<Integer, Combination> pairs = new TreeMap<>();
    private final Map<Integer, Combination> triples = new TreeMap<>();
    private final Map<Integer, Combination> bombs = new TreeMap<>();
    private final Map<Integer, Combination> fours = new TreeMap<>();
    private final Map<Integer, Map<Integer, Combination>> straights = new TreeMap<>();
    private final Map<Integer, Map<Integer, Combination>> planes = new TreeMap<>();
    private final Map<Integer, Map<Integer, Combination>> pairRuns = new TreeMap<>();
    private Integer seat;
    private Integer landlordSeat;
    private int lastPlaySeat;
    private int partnerCardCount = 20;
    private int opponentCardCount = 20;

    public HandSource(List<Card> cards) {
        this.cards = new ArrayList<>(cards);
        rebuild();
    }

    public Integer getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public void setLandlordSeat(Integer landlordSeat) {
        this.landlordSeat = landlordSeat;
    }

    public void setLastPlaySeat(int lastPlaySeat) {
        this.lastPlaySeat = lastPlaySeat;
    }

    public void setPartnerCardCount(int count) {
        partnerCardCount = count;
    }

    public void setOpponentCardCount(int count) {
        opponentCardCount = count;
    }

    public int getCardCount() {
        return cards.size();
    }

    public Map<Integer, Combination> getSingles() {
        return singles;
    }

    public Map<Integer, Combination> getPairs() {
        return pairs;
    }

    public Map<Integer, Combination> getTriples() {
        return triples;
    }

    /** Bombs (kind 6), the joker bomb under 17. */
    public Map<Integer, Combination> getBombs() {
        return bombs;
    }

    /** Fours (kind 15) that take kickers. */
    public Map<Integer, Combination> getFours() {
        return fours;
    }

    /** Straights by length, then top value. */
    public Map<Integer, Map<Integer, Combination>> getStraights() {
        return straights;
    }

    /** Planes by triple count, then top value. */
    public Map<Integer, Map<Integer, Combination>> getPlanes() {
        return planes;
    }

    /** Pair runs by pair count, then top value. */
    public Map<Integer, Map<Integer, Combination>> getPairRuns() {
        return pairRuns;
    }

    public void recordPlay(List<Card> played) {
        cards.removeAll(played);
        rebuild();
    }

    /**
     * The cards to play, or an empty list to pass. rank (the seat's last passed rank) is not used.
     */
    public List<Card> choosePlay(List<Card> lastCards, int rank) {
        List<Card> play = lastCards == null || lastCards.isEmpty() ? lead() : follow(lastCards);
        if (play == null || play.isEmpty() || !cards.containsAll(play) || CardRules.getType(play) == 0) {
            return new ArrayList<>();
        }
        return play;
    }

    private List<Card> follow(List<Card> last) {
        int type = CardRules.getType(last);
        int n = last.size();
        // Only the landlord and a farmer are on opposite sides; a farmer's partner is the other farmer.
        boolean otherSide = landlordSeat == null
                || landlordSeat.equals(seat) != (landlordSeat == lastPlaySeat);
        int kickers = type == 4 || type == 5 ? 1 : type == 7 || type == 8 ? 2 : type == 11 ? n / 4 : type == 12 ? n / 5 : 0;
        List<List<Card>> answers = new ArrayList<>();
        Map<Integer, Combination> map = DeckFactory.getHandMap(this, n, type);
        if (map != null) {
            for (Combination c : map.values()) {
                List<Card> play = new ArrayList<>(c.getPlayableCards());
                if (!play.isEmpty() && (kickers == 0 || addKickers(play, kickers, type == 5 || type == 8 || type == 12))) {
                    answers.add(play);
                }
            }
        }
        if (type != 6 && type != 13) {
            for (Combination c : bombs.values()) {
                answers.add(c.getPlayableCards());
            }
        }
        int[] lastValues = CardRules.getValues(last);
        for (List<Card> play : answers) {
            int t = CardRules.getType(play);
            boolean bomb = t == 6 || t == 13;
            // no bombs against the own side, and a partner's play is beaten only to empty the hand
            if (!otherSide && (bomb || play.size() < cards.size())) {
                continue;
            }
            if (CardRules.canBeat(type, t, lastValues, CardRules.getValues(play), n, play.size())) {
                return play;
            }
        }
        return null;
    }

    /** Leads the whole hand when it is one play, else the largest simple play holding its lowest free value. */
    private List<Card> lead() {
        if (CardRules.getType(cards) != 0) {
            return new ArrayList<>(cards);
        }
        CardGroup low = null;
        for (CardGroup g : groups.values()) {
            if (!isBomb(g)) {
                low = g;
                break;
            }
        }
        if (low == null) {
            return bombs.isEmpty() ? null : bombs.values().iterator().next().getPlayableCards();
        }
        int v = low.getValue();
        if (partnerCardCount == 1 && landlordSeat != null && !landlordSeat.equals(seat)) {
            // the partner is down to one card: lead the lowest single for it
            return singles.get(v).getPlayableCards();
        }
        List<List<Card>> tries = new ArrayList<>();
        withKickers(tries, longest(planes, v));
        tries.add(longest(pairRuns, v));
        if (low.getCount() == 1) {
            tries.add(longest(straights, v));
        }
        withKickers(tries, triples.containsKey(v) ? triples.get(v).getPlayableCards() : null);
        tries.add(pairs.containsKey(v) ? pairs.get(v).getPlayableCards() : null);
        tries.add(singles.get(v).getPlayableCards());
        for (List<Card> play : tries) {
            if (play != null && !play.isEmpty() && CardRules.getType(play) != 0) {
                if (play.size() == 1 && opponentCardCount == 1) {
                    // an opponent is down to one card: lead the highest single instead
                    return singles.lastEntry().getValue().getPlayableCards();
                }
                return play;
            }
        }
        return null;
    }

    /** The longest run starting at value low, or null. */
    private List<Card> longest(Map<Integer, Map<Integer, Combination>> runs, int low) {
        List<Card> best = null;
        for (Map.Entry<Integer, Map<Integer, Combination>> e : runs.entrySet()) {
            Combination c = e.getValue().get(low + e.getKey() - 1);
            if (c != null) {
                best = c.getPlayableCards();
            }
        }
        return best;
    }

    /** Adds the triples with one single each, with one pair each, and bare. */
    private void withKickers(List<List<Card>> tries, List<Card> main) {
        if (main == null || main.isEmpty()) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            List<Card> play = new ArrayList<>(main);
            if (addKickers(play, main.size() / 3, i == 1)) {
                tries.add(play);
            }
        }
        tries.add(main);
    }

    /**
     * Appends count single or pair kickers of values not in play, lowest first, bombs last; singles
     * come one per value before a value gives a second card. False when the hand has too few.
     */
    private boolean addKickers(List<Card> play, int count, boolean pairKickers) {
        Set<Integer> used = new HashSet<>();
        for (Card c : play) {
            used.add(c.getValue());
        }
        int per = pairKickers ? 2 : 1;
        List<CardGroup> pool = new ArrayList<>();
        for (CardGroup g : groups.values()) {
            if (!used.contains(g.getValue()) && g.getCount() >= per) {
                pool.add(g);
            }
        }
        Collections.sort(pool, (a, b) -> isBomb(a) != isBomb(b) ? (isBomb(a) ? 1 : -1) : a.getValue() - b.getValue());
        List<Card> extra = new ArrayList<>();
        for (int round = 0; round < (pairKickers ? 1 : 4); round++) {
            for (CardGroup g : pool) {
                if (extra.size() < count * per && g.getCount() >= (round + 1) * per) {
                    extra.addAll(g.getCards().subList(round * per, (round + 1) * per));
                }
            }
        }
        if (extra.size() < count * per) {
            return false;
        }
        play.addAll(extra);
        return true;
    }

    private boolean isBomb(CardGroup g) {
        return g.getCount() == 4 || (g.getValue() >= 16 && groups.containsKey(16) && groups.containsKey(17));
    }

    private void rebuild() {
        groups.clear();
        singles.clear();
        pairs.clear();
        triples.clear();
        bombs.clear();
        fours.clear();
        straights.clear();
        planes.clear();
        pairRuns.clear();
        for (Card c : cards) {
            if (!groups.containsKey(c.getValue())) {
                groups.put(c.getValue(), new CardGroup(c.getValue()));
            }
            groups.get(c.getValue()).addCard(c);
        }
        for (CardGroup g : groups.values()) {
            int v = g.getValue();
            if (g.getCount() == 4) {
                file(bombs, v, 6, g);
                file(fours, v, 15, g);
            } else if (!isBomb(g)) {
                file(singles, v, 1, g);
                if (g.getCount() >= 2) {
                    file(pairs, v, 2, g);
                }
                if (g.getCount() == 3) {
                    file(triples, v, 3, g);
                }
            }
        }
        if (groups.containsKey(16) && groups.containsKey(17)) {
            Combination jokers = file(bombs, 17, 6, groups.get(16));
            jokers.addGroup(groups.get(17));
        }
        addRuns(straights, 1, 5, 9);
        addRuns(pairRuns, 2, 3, 14);
        addRuns(planes, 3, 2, 10);
    }

    private Combination file(Map<Integer, Combination> map, int rank, int kind, CardGroup g) {
        Combination c = new Combination(rank, kind);
        c.addGroup(g);
        map.put(rank, c);
        return c;
    }

    /** Files every run of non-bomb values up to 14, each held at least need times, min values or longer. */
    private void addRuns(Map<Integer, Map<Integer, Combination>> target, int need, int min, int kind) {
        for (int start = 3; start <= 14; start++) {
            for (int top = start; top <= 14 && groups.containsKey(top)
                    && groups.get(top).getCount() >= need && groups.get(top).getCount() < 4; top++) {
                int len = top - start + 1;
                if (len >= min) {
                    Combination c = new Combination(top, kind);
                    for (int v = start; v <= top; v++) {
                        c.addGroup(groups.get(v));
                    }
                    if (!target.containsKey(len)) {
                        target.put(len, new TreeMap<>());
                    }
                    target.get(len).put(top, c);
                }
            }
        }
    }
}
