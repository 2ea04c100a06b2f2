package com.fenleza.ui.personal;

import static com.fenleza.GameHarness.card;
import static com.fenleza.GameHarness.click;
import static com.fenleza.GameHarness.hand;
import static com.fenleza.GameHarness.idle;
import static com.fenleza.GameHarness.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenleza.GameHarness;
import com.fenleza.cards.CardRules;
import com.fenleza.common.util.ImageCache;
import com.fenleza.entity.Card;
import com.fenleza.ui.view.WaitAnimationView;
import com.hongkong.dou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The game screen's play: start, bidding, playing, passing, hint, touch help, the
 * computer seats and trustee mode. Robolectric runs each view animation to its end at once by
 * moving the clock, so times are read from the clock (until) rather than counted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayTest {

    private static final String RULE = "出牌不符合规则";
    private static final String NO_PLAY = "没有牌能大过上家";
    // Landlord deal for the play, hint and touch tests: pairs of 3 4 5 7 9 K; seat 2 answers 3 3
    // with 6 6.
    private static final int[] PAIRS = {3, 3, 4, 4, 5, 5, 7, 7, 9, 9, 13, 13, 6, 8, 10, 11, 12, 14, 15, 16};
    private static final int[] PAIRS_2 = {4, 5, 6, 6, 8, 8, 10, 10, 11, 11, 12, 12, 13, 14, 14, 15, 15};

    private PersonnalDoudizhuActivity a;
    private final Set<Integer> dealt = new HashSet<>();

    /** Card numbers for these values, each value taking its next unused suit. */
    private int[] cards(int... values) {
        int[] out = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            int suit = 0;
            while (dealt.contains(card(values[i], suit))) {
                suit++;
            }
            out[i] = card(values[i], suit);
            dealt.add(out[i]);
        }
        return out;
    }

    /** Local landlord with these 20 values (the last 3 are the bottom cards); seat 3 gets the rest. */
    private void landlord(int[] mine, int[] seat2) {
        int[] own = cards(mine);
        int[] two = cards(seat2);
        List<Integer> rest = new ArrayList<>();
        for (int n = 0; n < 54; n++) {
            if (dealt.add(n)) {
                rest.add(n);
            }
        }
        a = GameHarness.startAsLandlord(Arrays.copyOf(own, 17), two, rest.stream().mapToInt(i -> i).toArray());
    }

    private void start(int firstBidder) {
        a = GameHarness.start(cards(3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 3, 9, 12), new int[0],
                new int[0], firstBidder);
    }

    private static long now() {
        return SystemClock.uptimeMillis();
    }

    /** Moves the clock in 10 ms steps until done holds; returns the clock just before it came true. */
    private static long until(BooleanSupplier done, long maxMs) {
        long end = now() + maxMs;
        long before = now();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", now() < end);
            before = now();
            idle(10);
        }
        return before;
    }

    private View view(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int childCount(int id) {
        return ((ViewGroup) view(id)).getChildCount();
    }

    /** Played cards shown in a pass area (the landlord marker and pass images left out). */
    private List<Card> shownCards(int id) {
        ViewGroup g = (ViewGroup) view(id);
        List<Card> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof Card && g.getChildAt(i).getLayoutParams().width == Card.smallWidth) {
                out.add((Card) g.getChildAt(i));
            }
        }
        return out;
    }

    private boolean passShown(int id) {
        ViewGroup g = (ViewGroup) view(id);
        return g.getChildCount() == 1 && !(g.getChildAt(0) instanceof Card);
    }

    private static List<Integer> valuesOf(List<Card> cards) {
        List<Integer> out = new ArrayList<>();
        for (Card c : cards) {
            out.add(c.getValue());
        }
        return out;
    }

    private List<Integer> raised() {
        List<Card> up = new ArrayList<>(hand(a));
        up.removeIf(c -> !c.selected);
        return valuesOf(up);
    }

    private int index(int value) {
        return valuesOf(hand(a)).indexOf(value);
    }

    private void touch(int action, int index, float y) {
        View layout = view(R.id.play_cards);
        float x = layout.getPaddingLeft() + hand(a).get(index).params.leftMargin + 4;
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        layout.dispatchTouchEvent(e);
        e.recycle();
        idle(0);
    }

    private void tap(int index) {
        touch(MotionEvent.ACTION_DOWN, index, 60);
        touch(MotionEvent.ACTION_UP, index, 60);
    }

    private void slide(int from, int to) {
        touch(MotionEvent.ACTION_DOWN, from, 60);
        touch(MotionEvent.ACTION_MOVE, to, 60);
        touch(MotionEvent.ACTION_UP, to, 60);
    }

    /** The text (the no-play toast: the hint) of the one toast shown since there were count. */
    private String toastSince(int count) {
        assertEquals(count + 1, ShadowToast.shownToastCount());
        TextView t = (TextView) ShadowToast.getLatestToast().getView();
        return t.getText().length() > 0 ? t.getText().toString() : t.getHint().toString();
    }

    private boolean bottomFaceDown() {
        Card c = (Card) ((ViewGroup) view(R.id.dizhucard)).getChildAt(0);
        return c.getPokeImage().getDrawable().getConstantState()
                == ImageCache.getDrawable(R.drawable.pukes, true).getConstantState();
    }

    /** The landlord leads the 3 3 (slid over); seat 2 answers 6 6 and seat 3 passes. */
    private void leadThreesAndWait() {
        slide(19, 18);
        click(a, R.id.chupai_button);
        until(() -> shown(a, R.id.play_choice), 5000);
        assertEquals(Arrays.asList(6, 6), valuesOf(shownCards(1002)));
        assertTrue(passShown(1003));
        assertTrue(shown(a, R.id.pass_button));
    }

    // The start: 17 cards sorted high to low, 3 face-down bottom cards, counts of 17, wait view
    // gone.
    @Test
    public void startDealsSortedHandAndHiddenBottom() {
        start(2);
        List<Card> cards = hand(a);
        assertEquals(17, cards.size());
        Set<Integer> numbers = new HashSet<>();
        for (int i = 0; i < 17; i++) {
            numbers.add(cards.get(i).getNumber());
            assertTrue(i == 0 || cards.get(i - 1).getValue() >= cards.get(i).getValue());
        }
        assertEquals(new HashSet<>(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0, 1, 52, 15, 21, 24)),
                numbers);
        assertEquals(3, childCount(R.id.dizhucard));
        assertTrue(bottomFaceDown());
        assertEquals("17", text(R.id.play1_surplus_count));
        assertEquals("17", text(1102));
        assertEquals("17", text(1103));
        ViewGroup root = (ViewGroup) view(R.id.doudizhu_layout);
        int overlays = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WaitAnimationView) {
                overlays++;
                assertEquals(View.GONE, root.getChildAt(i).getVisibility());
            }
        }
        assertEquals(1, overlays);
    }

    // Seat 2 passes and seat 3 bids 1, 2 s apart; the local 2 wins and takes the bottom cards.
    @Test
    public void computersBidEveryTwoSecondsAndLocalTwoWins() {
        start(2);
        long dealt = now();
        long seat2 = until(() -> childCount(1002) == 1, 3000);
        assertEquals(2000, seat2 - dealt, 50);
        assertFalse(shown(a, R.id.jiaofenRelative));
        long seat3 = until(() -> childCount(1003) == 1, 3000);
        assertEquals(2000, seat3 - seat2, 50);
        assertTrue(shown(a, R.id.jiaofenRelative));
        assertFalse(shown(a, R.id.fen1Button));
        assertTrue(shown(a, R.id.fen2Button) && shown(a, R.id.fen3Button));
        assertEquals("1", text(R.id.beishunumber));
        click(a, R.id.fen2Button);
        assertFalse(shown(a, R.id.jiaofenRelative));
        assertEquals(20, hand(a).size());
        assertEquals("20", text(R.id.play1_surplus_count));
        assertEquals("17", text(1103));
        assertEquals("2", text(R.id.beishunumber));
        assertEquals(3, childCount(R.id.dizhucard));
        assertFalse(bottomFaceDown());
        assertTrue(shown(a, R.id.chupai_button));
    }

    // A local 3 after seat 3's pass ends the bidding at once; seat 2 never bids.
    @Test
    public void localThreeEndsBiddingAtOnce() {
        start(3);
        until(() -> shown(a, R.id.jiaofenRelative), 3000);
        assertEquals(1, childCount(1003));
        assertTrue(shown(a, R.id.fen1Button));
        click(a, R.id.fen3Button);
        assertFalse(shown(a, R.id.jiaofenRelative));
        assertEquals(20, hand(a).size());
        assertEquals("3", text(R.id.beishunumber));
        idle(3000);
        assertEquals(0, childCount(1002));
        assertEquals("17", text(1102));
        assertEquals(20, hand(a).size());
    }

    // The local bid timer passes at 0 after 20 s; the computers then make seat 2 landlord.
    @Test
    public void bidTimerPassesAtZero() {
        start(1);
        long dealt = now();
        assertTrue(shown(a, R.id.jiaofenRelative));
        assertEquals("20", text(R.id.play1Time));
        long passed = until(() -> !shown(a, R.id.jiaofenRelative), 21000);
        assertEquals(20000, passed - dealt, 50);
        assertTrue(passShown(R.id.play1_pass_card));
        until(() -> "20".equals(text(1102)), 5000);
        assertEquals("17", text(R.id.play1_surplus_count));
        assertEquals("17", text(1103));
        assertEquals(17, hand(a).size());
        assertFalse(bottomFaceDown());
    }

    // Taps and slides raise cards; an invalid and a too-weak selection get the rule toast and
    // stay; the play button and the upward swipe play.
    @Test
    public void playingByButtonAndSwipe() {
        landlord(PAIRS, PAIRS_2);
        tap(18);
        assertEquals(Arrays.asList(3), raised());
        tap(18);
        assertTrue(raised().isEmpty());
        slide(19, 18);
        tap(index(4));
        assertEquals(Arrays.asList(4, 3, 3), raised());
        int toasts = ShadowToast.shownToastCount();
        click(a, R.id.chupai_button);
        assertEquals(RULE, toastSince(toasts));
        assertEquals(20, hand(a).size());
        assertEquals(Arrays.asList(4, 3, 3), raised());
        tap(index(4));
        click(a, R.id.chupai_button);
        assertEquals(18, hand(a).size());
        assertEquals("18", text(R.id.play1_surplus_count));
        assertEquals(2, shownCards(R.id.play1_pass_card).size());
        assertFalse(valuesOf(hand(a)).contains(3));
        until(() -> shown(a, R.id.play_choice), 5000);
        assertEquals(Arrays.asList(6, 6), valuesOf(shownCards(1002)));
        assertEquals("15", text(1102));
        slide(index(4), index(4) + 1);
        toasts = ShadowToast.shownToastCount();
        click(a, R.id.chupai_button);
        assertEquals(RULE, toastSince(toasts));
        assertEquals(Arrays.asList(4, 4), raised());
        assertEquals(18, hand(a).size());
        slide(index(4), index(4) + 1);
        slide(index(7), index(7) + 1);
        assertEquals(Arrays.asList(7, 7), raised());
        touch(MotionEvent.ACTION_DOWN, 0, 120);
        touch(MotionEvent.ACTION_UP, 0, 120 - Card.cardHeight);
        assertEquals(16, hand(a).size());
        assertEquals("16", text(R.id.play1_surplus_count));
        assertFalse(valuesOf(hand(a)).contains(7));
        assertEquals(2, shownCards(R.id.play1_pass_card).size());
        assertTrue(raised().isEmpty());
    }

    // After seat 2's big joker only the pass button shows, with the no-play toast, and the seat
    // passes by itself 6 s later; then the pass button passes and seat 2 leads again.
    @Test
    public void passingForcedAndByButton() {
        landlord(new int[]{3, 3, 4, 4, 5, 6, 6, 7, 7, 8, 9, 9, 10, 11, 12, 13, 14, 15, 15, 16},
                new int[]{3, 5, 5, 6, 6, 8, 8, 10, 11, 12, 12, 12, 13, 13, 14, 14, 17});
        tap(index(15));
        click(a, R.id.chupai_button);
        int toasts = ShadowToast.shownToastCount();
        long turn = until(() -> shown(a, R.id.play_choice), 5000);
        assertEquals(Arrays.asList(17), valuesOf(shownCards(1002)));
        assertTrue(passShown(1003));
        assertTrue(shown(a, R.id.pass_button));
        assertFalse(shown(a, R.id.chupai_button) || shown(a, R.id.tishi_button));
        assertEquals(NO_PLAY, toastSince(toasts));
        assertEquals("5", text(R.id.play1Time));
        long passed = until(() -> passShown(R.id.play1_pass_card), 7000);
        assertEquals(6000, passed - turn, 50);
        assertFalse(shown(a, R.id.play_choice));
        until(() -> shown(a, R.id.play_choice), 5000);
        assertEquals(Arrays.asList(3), valuesOf(shownCards(1002)));
        assertTrue(shown(a, R.id.pass_button) && shown(a, R.id.chupai_button));
        long clicked = now();
        click(a, R.id.pass_button);
        assertFalse(shown(a, R.id.play_choice));
        assertTrue(passShown(R.id.play1_pass_card));
        assertEquals(19, hand(a).size());
        long led = until(() -> !shownCards(1002).isEmpty(), 3000);
        assertEquals(2000, led - clicked, 50);
        assertEquals(Arrays.asList(5, 5), valuesOf(shownCards(1002)));
        assertEquals("13", text(1102));
    }

    // Leading (with one joker), hint presses raise each play once before cycling back;
    // following, each press raises one pair beating 6 6, cycling back; the hinted pair plays.
    @Test
    public void hintCyclesThroughBeatingPlays() {
        landlord(PAIRS, PAIRS_2);
        List<List<Integer>> leads = new ArrayList<>();
        do {
            click(a, R.id.tishi_button);
            leads.add(raised());
        } while (leads.indexOf(raised()) == leads.size() - 1 && leads.size() < 200);
        assertEquals(leads.get(0), raised());
        assertTrue(leads.contains(Arrays.asList(16)));
        for (int i = hand(a).size() - 1; i >= 0; i--) {
            if (hand(a).get(i).selected) {
                tap(i);
            }
        }
        leadThreesAndWait();
        List<List<Integer>> seen = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            click(a, R.id.tishi_button);
            seen.add(raised());
        }
        assertEquals(a.getString(R.string.bt_chongxuan), text(R.id.tishi_button));
        assertEquals(Arrays.asList(Arrays.asList(7, 7), Arrays.asList(9, 9), Arrays.asList(13, 13),
                Arrays.asList(7, 7)), seen);
        click(a, R.id.chupai_button);
        assertEquals(16, hand(a).size());
        assertFalse(valuesOf(hand(a)).contains(7));
    }

    // Following a pair, touching a 9 or a K raises its beating pair; a 6 (no beating pair
    // holds it) is raised alone.
    @Test
    public void touchRaisesBeatingCombination() {
        landlord(PAIRS, PAIRS_2);
        leadThreesAndWait();
        tap(index(9));
        assertEquals(Arrays.asList(9, 9), raised());
        tap(index(13));
        assertEquals(Arrays.asList(13, 13), raised());
        tap(index(6));
        assertEquals(Arrays.asList(13, 13, 6), raised());
        tap(index(6));
        click(a, R.id.chupai_button);
        assertEquals(16, hand(a).size());
        assertFalse(valuesOf(hand(a)).contains(13));
    }

    // The computer landlord (seat 3) leads 2 s after the bidding; with trustee on for the
    // local seat every computer play is a legal type and the round runs to the result dialog, whose
    // again button deals the next round.
    @Test
    public void computersPlayRoundToItsEnd() {
        start(2);
        until(() -> shown(a, R.id.jiaofenRelative), 5000);
        long bid = now();
        click(a, R.id.bujiaoButton);
        assertEquals("20", text(1103));
        long led = until(() -> !shownCards(1003).isEmpty(), 3000);
        assertEquals(2000, led - bid, 50);
        List<Card> lead = shownCards(1003);
        assertNotEquals(0, CardRules.getType(lead));
        assertEquals(String.valueOf(20 - lead.size()), text(1103));
        click(a, R.id.game_robot);
        until(() -> {
            boolean over = "0".equals(text(R.id.play1_surplus_count)) || "0".equals(text(1102))
                    || "0".equals(text(1103));
            for (int id : new int[]{1002, 1003}) {
                assertTrue(over || shownCards(id).isEmpty() || CardRules.getType(shownCards(id)) != 0);
            }
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof ResultDialog && d.isShowing();
        }, 600_000);
        assertTrue("0".equals(text(R.id.play1_surplus_count)) || "0".equals(text(1102))
                || "0".equals(text(1103)));
        // The score count-up threads end before the next round starts.
        GameHarness.sleep(2500);
        idle(0);
        // the next round's bid panel offers 1 again, though seat 3's 1 hid it in this round
        ShadowDialog.getLatestDialog().findViewById(R.id.dzed_again).performClick();
        until(() -> shown(a, R.id.jiaofenRelative), 10000);
        assertEquals(0, childCount(1002) + childCount(1003));
        assertTrue(shown(a, R.id.fen1Button) && shown(a, R.id.fen2Button));
    }

    // The robot button plays for the local seat, the trustee bar's button ends it, and a
    // local turn left alone for 21 s turns it on again.
    @Test
    public void trusteeByButtonAndByTimeout() {
        landlord(new int[]{3, 4, 4, 5, 6, 6, 7, 8, 9, 10, 10, 11, 12, 13, 13, 14, 15, 16, 17, 9},
                new int[]{3, 5, 5, 6, 7, 7, 8, 8, 9, 11, 11, 12, 12, 14, 14, 15, 15});
        assertFalse(shown(a, R.id.tuo_guan_layout));
        click(a, R.id.game_robot);
        assertTrue(shown(a, R.id.tuo_guan_layout));
        int left = hand(a).size();
        assertTrue(left < 20);
        assertEquals(String.valueOf(left), text(R.id.play1_surplus_count));
        assertEquals(20 - left, shownCards(R.id.play1_pass_card).size());
        click(a, R.id.btn_jipaiqi);               // the card counter counts the trustee's lead
        assertEquals("3", text(R.id.pork_3));
        click(a, R.id.tuo_guan_btn);
        assertFalse(shown(a, R.id.tuo_guan_layout));
        long turn = until(() -> shown(a, R.id.play_choice), 5000);
        assertTrue(shown(a, R.id.chupai_button));
        long on = until(() -> shown(a, R.id.tuo_guan_layout), 23000);
        assertEquals(21000, on - turn, 50);
        assertTrue(hand(a).size() < left);
    }
}
