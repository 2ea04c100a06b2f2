package com.fenleza.ui.personal;

import static com.fenleza.GameHarness.card;
import static com.fenleza.GameHarness.click;
import static com.fenleza.GameHarness.idle;
import static com.fenleza.GameHarness.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.fenleza.GameHarness;
import com.hongkong.dou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * settleRound through whole rounds with chosen deals: the local seat bids 3 and makes plays the
 * computers can't beat (it holds a card of every value 3..A, so no computer has a bomb), or loses
 * to seat 2's plane. The statistics statics are reloaded from the (fresh) preferences at each
 * start, so a test sets them after the start. TableTest uses these deals too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettlementTest {

    /** 3..A: clubs, with J Q K of spades (numbers 49..51, the bottom cards when no joker is held). */
    static final int[] STRAIGHT = IntStream.rangeClosed(3, 14).map(v -> card(v, v > 10 && v < 14 ? 3 : 0)).toArray();
    static final int[] PAIR3 = {card(3, 1), card(3, 2)};
    static final int[] PLANE = {card(12, 0), card(12, 1), card(12, 2), card(13, 0), card(13, 1), card(13, 2)};
    static final int[] PAIR2 = {card(15, 0), card(15, 1)};
    static final int[] AAA2 = {card(14, 1), card(14, 2), card(14, 3), card(15, 2)};
    static final int[] BOMB2 = {card(15, 0), card(15, 1), card(15, 2), card(15, 3)};
    static final int[] JOKERS = {52, 53};

    /**
     * Starts with seat 1 bidding 3 on these 20 cards: its three highest numbers come as the bottom
     * cards, and jokers it lacks go one to each computer (so no computer holds a joker bomb).
     */
    static PersonnalDoudizhuActivity landlord(int[]... parts) {
        int[] s = Arrays.stream(parts).flatMapToInt(Arrays::stream).sorted().toArray();
        boolean jokers = s[19] == 53;
        PersonnalDoudizhuActivity a = GameHarness.startAsLandlord(Arrays.copyOf(s, 17),
                jokers ? new int[0] : new int[]{52}, jokers ? new int[0] : new int[]{53});
        assertEquals(20, GameHarness.hand(a).size());
        return a;
    }

    /** Spring deal (straight, plane QQQKKK, pair of 2s; nobody can answer), played up to the 2s. */
    static PersonnalDoudizhuActivity springRound() {
        PersonnalDoudizhuActivity a = landlord(STRAIGHT, PLANE, PAIR2);
        play(a, STRAIGHT);
        play(a, PLANE);
        return a;
    }

    /**
     * Seat 2 holds a plane 333..777 with a 10 and a K: it answers the landlord's 9 with the 10 and
     * the Q with the K, then leads its plane and wins while the local landlord holds 18.
     */
    static PersonnalDoudizhuActivity lossDeal() {
        int[] seat1 = {card(3, 3), card(4, 3), card(5, 3), card(6, 3), card(7, 3), card(8, 0), card(8, 1),
                card(9, 0), card(9, 1), card(11, 0), card(11, 1), card(12, 0), card(12, 1), card(14, 0),
                card(14, 1), card(15, 0), card(15, 1)};
        int[] seat2 = IntStream.concat(IntStream.rangeClosed(3, 7).flatMap(v -> IntStream.of(card(v, 0), card(v, 1), card(v, 2))),
                IntStream.of(card(10, 0), card(13, 0))).toArray();
        return GameHarness.startAsLandlord(seat1, seat2, new int[0]);
    }

    static void lose(PersonnalDoudizhuActivity a) {
        play(a, card(9, 0));
        play(a, card(12, 0));
        turn(a);
        click(a, R.id.pass_button);
    }

    /** Moves the clock until the local seat's play buttons show. */
    static void turn(PersonnalDoudizhuActivity a) {
        for (int i = 0; i < 60 && !shown(a, R.id.play_choice); i++) {
            idle(250);
        }
        assertTrue("local turn", shown(a, R.id.play_choice));
    }

    static void play(PersonnalDoudizhuActivity a, int... cards) {
        turn(a);
        GameHarness.raise(a, cards);
        click(a, R.id.chupai_button);
    }

    /** The result dialog, 3 s after the settlement. */
    static Dialog result() {
        for (int i = 0; i < 60 && !(ShadowDialog.getLatestDialog() instanceof ResultDialog
                && ShadowDialog.getLatestDialog().isShowing()); i++) {
            idle(250);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("result dialog", d instanceof ResultDialog && d.isShowing());
        return d;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Local, seat 2 and seat 3 scores and the local total multiplier of the result dialog. */
    static void assertResult(String multiple, String... scores) {
        Dialog d = result();
        assertArrayEquals(scores, new String[]{text(d, R.id.dzed_zhidou_1), text(d, R.id.dzed_zhidou_2),
                text(d, R.id.dzed_zhidou_3)});
        assertEquals(multiple, text(d, R.id.dzed_zongbeishu));
    }

    @Test
    public void landlordWinTakesTwoUnitsAndEachFarmerPaysOne() {
        PersonnalDoudizhuActivity a = landlord(STRAIGHT, PAIR3, AAA2, PAIR2);
        play(a, PAIR3);                           // a farmer answers with a pair: no spring
        play(a, PAIR2);
        play(a, STRAIGHT);
        play(a, AAA2);
        assertResult("3", "+3600", "-1800", "-1800");
        assertEquals(23600, PersonnalDoudizhuActivity.beanCount);
        assertEquals(1, PersonnalDoudizhuActivity.continueWin);
    }

    @Test
    public void landlordLossPaysTwoUnitsAndEachFarmerGetsOne() {
        lose(lossDeal());
        assertResult("3", "-3600", "+1800", "+1800");
        assertEquals(16400, PersonnalDoudizhuActivity.beanCount);
        assertEquals("0", PersonnalDoudizhuActivity.winRateHistory);
    }

    @Test
    public void springDoublesTheUnitWhenBothFarmersKeepSeventeen() {
        PersonnalDoudizhuActivity a = springRound();
        play(a, PAIR2);
        assertResult("6", "+7200", "-3600", "-3600");
    }

    @Test
    public void bombAndJokerBombEachDoubleTheMultiplier() {
        PersonnalDoudizhuActivity a = landlord(STRAIGHT, PAIR3, BOMB2, JOKERS);
        play(a, PAIR3);
        play(a, BOMB2);                           // answers the farmer's pair
        play(a, STRAIGHT);
        play(a, JOKERS);                          // leads the joker bomb
        assertResult("12", "+14400", "-7200", "-7200");
    }

    @Test
    public void streakMultipliesOnlyTheLocalWin() {
        PersonnalDoudizhuActivity a = springRound();
        PersonnalDoudizhuActivity.continueWin = 2;
        play(a, PAIR2);
        assertResult("6", "+21600", "-3600", "-3600");
        assertEquals(3, PersonnalDoudizhuActivity.continueWin);
    }

    @Test
    public void rewardHalvesALossOnceAndIsUsedUp() {
        PersonnalDoudizhuActivity a = lossDeal();
        PersonnalDoudizhuActivity.rewarded = true;
        lose(a);
        assertResult("3", "-1800", "+1800", "+1800");
        assertFalse(PersonnalDoudizhuActivity.rewarded);
    }
}
