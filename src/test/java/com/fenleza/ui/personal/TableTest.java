/*
 * Drives the game activity under Robolectric through its table features: bomb effects and the
 * multiplier, the card counter, end-of-round scores and the result dialog, saved statistics, the
 * settings dialog, the leaderboard dialog, the rewarded ad and the back-key confirmation. Each
 * test starts a round through GameHarness with a fixed deal, several of them taken from
 * SettlementTest. It then advances the main looper with idle and checks views, dialogs, the
 * shadowed sound pool and music player, and the activity's static statistics. Those statics are
 * shared by every activity a test starts, so a test sets them after the start.
 */
package com.fenleza.ui.personal;

import static com.fenleza.GameHarness.card;
import static com.fenleza.GameHarness.click;
import static com.fenleza.GameHarness.idle;
import static com.fenleza.GameHarness.shown;
import static com.fenleza.ui.personal.SettlementTest.PAIR2;
import static com.fenleza.ui.personal.SettlementTest.lose;
import static com.fenleza.ui.personal.SettlementTest.lossDeal;
import static com.fenleza.ui.personal.SettlementTest.play;
import static com.fenleza.ui.personal.SettlementTest.result;
import static com.fenleza.ui.personal.SettlementTest.springRound;
import static com.fenleza.ui.personal.SettlementTest.text;
import static com.fenleza.ui.personal.SettlementTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenleza.GameHarness;
import com.fenleza.common.util.SoundManager;
import com.fenleza.ui.view.dialog.BaseConfirmDialog;
import com.fenleza.ui.view.dialog.GoogleSignInDialog;
import com.fenleza.ui.view.dialog.SettingDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;
import com.hongkong.dou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The game screen's table: effects, card counter, result, statistics, settings, leaderboard, ad
 * and exit, one test each, through the activity's views and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TableTest {

    /**
     * GoogleSignIn's account and LeaderboardsClient's bestScores are statics that outlive a test,
     * so a sign-in or a submitted score would otherwise carry into the next test.
     */
    @Before
    public void resetStandIns() {
        ReflectionHelpers.setStaticField(GoogleSignIn.class, "account", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(LeaderboardsClient.class, "bestScores")).clear();
        // ShadowMediaPlayer needs media info for a data source before it can be prepared: here the
        // background music gets a 60000 ms duration and no preparation delay, so the music starts
        // playing at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.hongkong.dou/" + R.raw.bg_music),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static String textOf(PersonnalDoudizhuActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Joins the three seat labels in seat order 1, 2, 3, giving the "-3600 +1800 +1800" form that
     * the scoring test polls for.
     */
    private static String seatScores(PersonnalDoudizhuActivity a) {
        return textOf(a, R.id.play1_winners_or_losers_tv) + " " + textOf(a, R.id.play2_winners_or_losers_tv)
                + " " + textOf(a, R.id.play3_winners_or_losers_tv);
    }

    /**
     * Reads SoundManager's private soundPool and asks its shadow whether that raw resource was
     * played, which is how the tests check effect and voice sounds.
     */
    private static boolean played(int resId) {
        SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
        return shadowOf(pool).wasResourcePlayed(resId);
    }

    /**
     * SoundManager's music player; the tests read null as music switched off.
     */
    private static MediaPlayer music() {
        return ReflectionHelpers.getField(SoundManager.getInstance(), "music");
    }

    /**
     * Calls the activity's private savePreferences by reflection, so that the next start can read
     * back what a test set.
     */
    private static void save(PersonnalDoudizhuActivity a) {
        ReflectionHelpers.callInstanceMethod(a, "savePreferences");
    }

    private static void tap(Dialog d, int id) {
        // Runs the main looper after the click, so that work posted by the click handler happens
        // before the test asserts.
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A deal where nothing is played yet and seat 2 bids first. */
    private static PersonnalDoudizhuActivity quiet() {
        return GameHarness.start(new int[0], new int[0], new int[0], 2);
    }

    @Test
    public void bombsDoubleTheMultiplierWithTheirSoundAndFrames() {
        // Seat 2 holds no joker and four fives: it can only answer the local 2 with its bomb.
        PersonnalDoudizhuActivity a = GameHarness.startAsLandlord(new int[]{card(15, 0), 52, 53, card(3, 0),
                card(3, 1), card(4, 0), card(4, 1), card(6, 0), card(6, 1), card(7, 0), card(7, 1), card(8, 0),
                card(8, 1), card(9, 0), card(9, 1), card(10, 0), card(10, 1)},
                new int[]{card(5, 0), card(5, 1), card(5, 2), card(5, 3)}, new int[0]);
        // Winning the bid at 3 gives a starting multiplier of 3.
        assertEquals("3", textOf(a, R.id.beishunumber));
        play(a, card(15, 0));
        assertTrue(played(R.raw.m_1_15));
        // The 2 second idle gives seat 2 its turn: its only answer to the single 2 is the bomb of
        // fives, which doubles 3 to 6.
        idle(2100);
        assertEquals("6", textOf(a, R.id.beishunumber));
        assertTrue(played(R.raw.nan_bomb));
        ImageView bomb = a.findViewById(R.id.zhadan_iv);
        assertEquals(View.VISIBLE, bomb.getVisibility());
        assertTrue(((AnimationDrawable) bomb.getDrawable()).getNumberOfFrames() > 1);
        play(a, 52, 53);
        // The joker bomb beats the bomb and doubles again, 6 to 12.
        assertEquals("12", textOf(a, R.id.beishunumber));
        assertTrue(played(R.raw.nan_wangzha));
        assertTrue(((ImageView) a.findViewById(R.id.play_anim_layout_wangzha)).getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void cardCounterCountsPlaysAndKeepsItsShownState() {
        PersonnalDoudizhuActivity a = lossDeal();
        assertFalse(shown(a, R.id.layout_jipaiqi));
        click(a, R.id.btn_jipaiqi);
        assertTrue(shown(a, R.id.layout_jipaiqi));
        // The counter starts at 4 for the nines even though the local hand holds two of them, so
        // it only counts down cards that have been played.
        assertEquals("4", textOf(a, R.id.pork_9));
        play(a, card(9, 0));
        assertEquals("3", textOf(a, R.id.pork_9));
        // Seat 2's 10 takes the tens from 4 to 3 and leaves the jacks at 4.
        idle(2100);                               // seat 2 answers with a 10
        assertEquals("3", textOf(a, R.id.pork_10));
        assertEquals("4", textOf(a, R.id.pork_J));
        click(a, R.id.btn_jipaiqi);
        assertFalse(shown(a, R.id.layout_jipaiqi));
        // The panel is hidden and then shown again, so the value saved under isJipaiqiShow is
        // true.
        click(a, R.id.btn_jipaiqi);
        save(a);
        assertTrue(a.getSharedPreferences("dou", 0).getBoolean("isJipaiqiShow", false));
        // The next start restores the shown panel, and its counts are back to 4 for the new deal.
        PersonnalDoudizhuActivity next = quiet();
        assertTrue(shown(next, R.id.layout_jipaiqi));
        assertEquals("4", textOf(next, R.id.pork_9));
    }

    @Test
    public void emptiedHandScoresTheSeatsAndTheResultStartsTheNextRound() throws Exception {
        PersonnalDoudizhuActivity a = lossDeal();
        lose(a);
        idle(2100);                               // seat 2 empties its hand
        // The loop sleeps in real time, up to 200 times 50 ms, because the labels count up off the
        // main thread.
        String scores = "-3600 +1800 +1800";      // they count up on their own threads
        for (int i = 0; i < 200 && !scores.equals(seatScores(a)); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertEquals(scores, seatScores(a));
        // The landlord's -3600 takes the balance to 16400. A win gives 23600 in SettlementTest, so
        // a fresh balance of 20000 fits both results.
        assertEquals(16400, PersonnalDoudizhuActivity.beanCount);
        // One game played and none won gives a win rate of 0, which the dialog shows as "0%".
        assertEquals(0, PersonnalDoudizhuActivity.localWinRate);
        // The result dialog appears only 3 s after the settlement, hence the 3000 ms idle that
        // follows.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ResultDialog);
        idle(3000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ResultDialog && d.isShowing());
        assertEquals("-3600", text(d, R.id.dzed_zhidou_1));
        assertEquals("+1800", text(d, R.id.dzed_zhidou_2));
        assertEquals("+1800", text(d, R.id.dzed_zhidou_3));
        assertEquals("16400", text(d, R.id.dzed_now_zhidou));
        assertEquals("0%", text(d, R.id.dzed_now_zhishang));
        // the losing local landlord sees and hears its own loss
        assertEquals(R.drawable.game_end_dialog_lose_text,
                shadowOf(d.findViewById(R.id.dzed_lose_win).getBackground()).getCreatedFromResId());
        assertTrue(played(R.raw.lose) && !played(R.raw.win));
        // Tapping dzed_again deals the next round; the loop waits for the new 17-card hand, up to
        // 40 short real and looper steps.
        tap(d, R.id.dzed_again);
        for (int i = 0; i < 40 && GameHarness.hand(a).size() != 17; i++) {
            Thread.sleep(20);
            idle(250);
        }
        assertFalse(d.isShowing());
        assertEquals(17, GameHarness.hand(a).size());
        assertFalse(shown(a, R.id.play1_winners_or_losers_tv));
        // The balance label carries the 16400 into the new round.
        assertTrue(textOf(a, R.id.presonal_bean).endsWith(" 16400"));
    }

    @Test
    public void statisticsAreSavedAndReadBackAtTheNextStart() {
        PersonnalDoudizhuActivity a = quiet();
        // The statistics are set only after quiet(), because each start reloads them from
        // preferences.
        PersonnalDoudizhuActivity.beanCount = 12345;
        PersonnalDoudizhuActivity.bestCoin = 54321;
        PersonnalDoudizhuActivity.winRateHistory = "101";
        PersonnalDoudizhuActivity.localWinRate = 67;
        PersonnalDoudizhuActivity.localGameCount = 3;
        PersonnalDoudizhuActivity.continueWin = 1;
        PersonnalDoudizhuActivity.bestContinueWin = 2;
        a.gender = "1";
        a.isRedBackground = true;
        save(a);
        // Zeroing the statics before the next start proves that the asserted values come from the
        // saved preferences and not from statics left over.
        PersonnalDoudizhuActivity.beanCount = 0;
        PersonnalDoudizhuActivity.bestCoin = 0;
        PersonnalDoudizhuActivity.winRateHistory = "";
        PersonnalDoudizhuActivity.localWinRate = 0;
        PersonnalDoudizhuActivity.localGameCount = 0;
        PersonnalDoudizhuActivity.continueWin = 0;
        PersonnalDoudizhuActivity.bestContinueWin = 0;
        PersonnalDoudizhuActivity next = quiet();
        assertTrue(textOf(next, R.id.presonal_bean).endsWith(" 12345"));
        assertEquals(54321, PersonnalDoudizhuActivity.bestCoin);
        assertEquals("101", PersonnalDoudizhuActivity.winRateHistory);
        assertEquals(67, PersonnalDoudizhuActivity.localWinRate);
        assertEquals(3, PersonnalDoudizhuActivity.localGameCount);
        assertEquals(1, PersonnalDoudizhuActivity.continueWin);
        assertEquals(2, PersonnalDoudizhuActivity.bestContinueWin);
        assertEquals("1", next.gender);
        assertTrue(next.isRedBackground);
    }

    @Test
    public void settingsTakeEffectAndHoldForTheNextRoundAndStart() {
        // The spring deal is used so the round can be played out to its end after the settings
        // change.
        PersonnalDoudizhuActivity a = SettlementTest.landlord(SettlementTest.STRAIGHT, SettlementTest.PLANE, PAIR2);
        MediaPlayer music = music();
        assertTrue(music.isPlaying());
        click(a, R.id.game_set);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SettingDialog && d.isShowing());
        // Turning music off releases the player, which reaches State.END, and clears the field;
        // turning it on makes a new player that plays at once.
        tap(d, R.id.tb_music_off);
        assertNull(music());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        tap(d, R.id.tb_music_on);
        assertTrue(music().isPlaying());
        // Music is left off on purpose, so the later checks show that this setting holds through
        // the next round and the next start.
        tap(d, R.id.tb_music_off);
        assertNull(music());
        View table = a.findViewById(R.id.doudizhugame_relative);
        tap(d, R.id.tb_bg_red);
        // Drawables are compared by constant state because each getDrawable call returns a new
        // instance.
        assertEquals(a.getDrawable(R.drawable.gamebg2).getConstantState(), table.getBackground().getConstantState());
        tap(d, R.id.tb_bg_blue);
        assertEquals(a.getDrawable(R.drawable.gamebg).getConstantState(), table.getBackground().getConstantState());
        // The female voice is chosen here and shows up later, when the straight plays nv_shunzi
        // and not nan_shunzi.
        tap(d, R.id.tb_voice_female);
        // Feedback starts an ACTION_SENDTO intent with a mailto URI.
        tap(d, R.id.bt_feedback);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        tap(d, R.id.tv_quit);
        assertFalse(d.isShowing());
        play(a, SettlementTest.STRAIGHT);
        assertTrue(played(R.raw.nv_shunzi));
        assertFalse(played(R.raw.nan_shunzi));
        play(a, SettlementTest.PLANE);
        play(a, PAIR2);
        tap(result(), R.id.dzed_back);          // the next round
        assertNull(music());
        save(a);
        // The new start reads the saved setting, so no music player is created.
        quiet();
        assertNull(music());
    }

    @Test
    public void leaderboardShowsStatsSignsInSubmitsAndSignsOut() {
        PersonnalDoudizhuActivity a = quiet();
        // These values are set after the start, because the start reloads them; isBestCoinRecord
        // marks the best coin as not yet submitted.
        PersonnalDoudizhuActivity.bestCoin = 54321;
        PersonnalDoudizhuActivity.isBestCoinRecord = true;
        PersonnalDoudizhuActivity.bestContinueWin = 5;
        PersonnalDoudizhuActivity.localWinRate = 60;
        click(a, R.id.ib_leaderboard);
        GoogleSignInDialog d = (GoogleSignInDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(text(d, R.id.tv_best_coin).endsWith("54321"));
        assertTrue(text(d, R.id.tv_shenglv).endsWith("60%"));
        assertTrue(text(d, R.id.tv_best_continue_win).endsWith("5"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.sign_in_bar).getVisibility());
        // The sign-in button only starts the GOOGLE_SIGN_IN intent, so the test calls signIn
        // itself to finish the flow.
        tap(d, R.id.sign_in_button);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", shadowOf(a).getNextStartedActivity().getAction());
        d.signIn();                               // as onResume does on the return from sign-in
        idle(0);
        assertEquals(View.VISIBLE, d.findViewById(R.id.sign_out_bar).getVisibility());
        Intent boards = shadowOf(a).getNextStartedActivity();
        // Once signed in, the leaderboard intent carries the best coin 54321 under the
        // leaderboard_score string key, and the record flag is cleared because it has been sent.
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", boards.getAction());
        assertEquals(54321, boards.getLongExtra(a.getString(R.string.leaderboard_score), 0));
        assertFalse(PersonnalDoudizhuActivity.isBestCoinRecord);
        // Signing out shows the sign-in bar again and leaves no last signed-in account.
        tap(d, R.id.sign_out_button);
        assertEquals(View.VISIBLE, d.findViewById(R.id.sign_in_bar).getVisibility());
        assertNull(GoogleSignIn.getLastSignedInAccount(a));
    }

    @Test
    public void completedAdRewardsAndDoublesTheNextWin() {
        PersonnalDoudizhuActivity a = springRound();
        // The first three tryShowAd calls give no reward; only the fourth sets rewarded and shows
        // the tip_reward toast.
        for (int i = 0; i < 3; i++) {
            a.tryShowAd();
            idle(0);
            assertFalse(PersonnalDoudizhuActivity.rewarded);
        }
        a.tryShowAd();
        idle(0);
        assertTrue(PersonnalDoudizhuActivity.rewarded);
        assertEquals(a.getString(R.string.tip_reward), ShadowToast.getTextOfLatestToast());
        play(a, PAIR2);
        // A spring win is normally +7200; with the reward it doubles to +14400, and the flag is
        // then used up.
        assertEquals("+14400", text(result(), R.id.dzed_zhidou_1));
        assertFalse(PersonnalDoudizhuActivity.rewarded);
    }

    @Test
    public void backKeyAsksBeforeLeaving() {
        PersonnalDoudizhuActivity a = quiet();
        // onKeyDown returns true for back, so the key is consumed and a confirmation dialog is
        // shown instead of leaving.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof BaseConfirmDialog && d.isShowing());
        // Cancel closes the dialog and the activity stays open; a second back key shows the dialog
        // again, and OK finishes the activity.
        tap(d, R.id.common_cancel);
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        tap(d, R.id.common_ok);
        assertTrue(a.isFinishing());
    }
}
