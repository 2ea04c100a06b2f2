package com.fenleza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenleza.config.RandomHolder;
import com.fenleza.entity.Card;
import com.fenleza.ui.personal.PersonnalDoudizhuActivity;
import com.hongkong.dou.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Test support: starts the game with a chosen deal and moves the main looper's clock. Cards are
 * named by number as DeckBuilder makes them; card(value, suit) gives the number of a value
 * (3..15 = 3..2, 16 and 17 the jokers) in suit 0..3.
 */
public final class GameHarness {

    private GameHarness() {
    }

    public static int card(int value, int suit) {
        if (value >= 16) {
            return 36 + value;
        }
        return suit * 13 + (value == 14 ? 0 : value == 15 ? 1 : value - 1);
    }

    /**
     * Starts the activity with seat 1, 2 and 3 dealt the given card numbers (the rest of the deck
     * fills seats 2 and 3 up to 17 in order, and the last three are the bottom cards), with
     * firstSeat bidding first, and returns once the local hand is shown.
     */
    public static PersonnalDoudizhuActivity start(int[] seat1, int[] seat2, int[] seat3, int firstSeat) {
        ActivityController<PersonnalDoudizhuActivity> controller =
                Robolectric.buildActivity(PersonnalDoudizhuActivity.class).create();
        RandomHolder.random = new DealRandom(order(seat1, seat2, seat3), firstSeat);
        controller.start().postCreate(null).resume().visible();
        PersonnalDoudizhuActivity activity = controller.get();
        ViewGroup hand = activity.findViewById(R.id.play_cards);
        for (int i = 0; i < 100 && hand.getChildCount() == 0; i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Starts as above with seat 1 bidding first and bidding 3, so the local seat leads with 20 cards. */
    public static PersonnalDoudizhuActivity startAsLandlord(int[] seat1, int[] seat2, int[] seat3) {
        PersonnalDoudizhuActivity activity = start(seat1, seat2, seat3, 1);
        click(activity, R.id.fen3Button);
        return activity;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void click(PersonnalDoudizhuActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean shown(PersonnalDoudizhuActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static List<Card> hand(PersonnalDoudizhuActivity activity) {
        ViewGroup group = activity.findViewById(R.id.play_cards);
        List<Card> cards = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            cards.add((Card) group.getChildAt(i));
        }
        return cards;
    }

    /** Raises the hand's cards with these numbers, as a tap on each does. */
    public static void raise(PersonnalDoudizhuActivity activity, int... numbers) {
        for (Card c : hand(activity)) {
            for (int n : numbers) {
                if (c.getNumber() == n) {
                    c.selected = true;
                    c.params.topMargin = 0;
                    c.setLayoutParams(c.params);
                }
            }
        }
    }

    private static int[] order(int[] seat1, int[] seat2, int[] seat3) {
        Set<Integer> seen = new LinkedHashSet<>();
        List<Integer> rest = new ArrayList<>();
        for (int[] seat : new int[][]{seat1, seat2, seat3}) {
            for (int n : seat) {
                seen.add(n);
            }
        }
        for (int n = 0; n < 54; n++) {
            if (!seen.contains(n)) {
                rest.add(n);
            }
        }
        int[] order = new int[54];
        int k = 0;
        int r = 0;
        int[][] seats = {seat1, seat2, seat3};
        for (int s = 0; s < 3; s++) {
            for (int n : seats[s]) {
                order[k++] = n;
            }
            while (k < 17 * (s + 1)) {
                order[k++] = rest.get(r++);
            }
        }
        while (k < 54) {
            order[k++] = rest.get(r++);
        }
        return order;
    }

    /**
     * Answers Dealer's draws so the shuffled deck comes out in the given order, no same-rank group
     * is handed out whole and firstSeat bids first; later draws come from a seeded Random.
     */
    static class DealRandom extends Random {
        private final Deque<Integer> draws = new ArrayDeque<>();

        DealRandom(int[] order, int firstSeat) {
            super(7);
            List<Integer> deck = new ArrayList<>();
            for (int i = 0; i < 54; i++) {
                deck.add(i);
            }
            for (int i = 0; i < 54; i++) {
                int j = deck.indexOf(order[i]);
                draws.add(j);
                deck.set(j, deck.get(i));
                deck.set(i, order[i]);
            }
            draws.add(0);
            draws.add(firstSeat - 1);
        }

        @Override
        public synchronized int nextInt(int bound) {
            Integer next = draws.poll();
            return next != null ? next : super.nextInt(bound);
        }
    }
}
