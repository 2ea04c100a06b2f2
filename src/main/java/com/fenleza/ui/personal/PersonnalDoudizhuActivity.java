package com.fenleza.ui.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hongkong.dou.R;
import com.fenleza.cards.CardRules;
import com.fenleza.cards.CombinationFinder;
import com.fenleza.cards.DeckBuilder;
import com.fenleza.common.anim.AnimUtil;
import com.fenleza.common.anim.CardTypeEffect;
import com.fenleza.common.listener.CardTouchListener;
import com.fenleza.common.task.CancelableTask;
import com.fenleza.common.task.TaskScheduler;
import com.fenleza.common.util.GameUiHelper;
import com.fenleza.common.util.ImageCache;
import com.fenleza.common.util.PreferenceHelper;
import com.fenleza.common.util.SoundManager;
import com.fenleza.base.Globals;
import com.fenleza.config.RandomHolder;
import com.fenleza.model.BidInfo;
import com.fenleza.entity.Card;
import com.fenleza.ui.base.BaseActivity;
import com.fenleza.ui.personal.hand.DealState;
import com.fenleza.ui.personal.hand.Dealer;
import com.fenleza.ui.personal.hand.HandSource;
import com.fenleza.ui.personal.hand.PlayRecord;
import com.fenleza.ui.personal.hand.RankTracker;
import com.fenleza.ui.personal.hand.Seat;
import com.fenleza.ui.view.TouchRelativeLayout;
import com.fenleza.ui.view.WaitAnimationView;
import com.fenleza.ui.view.dialog.GoogleSignInDialog;
import com.fenleza.ui.view.dialog.SettingDialog;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint({"HandlerLeak", "UseSparseArrays"})
public class PersonnalDoudizhuActivity extends BaseActivity implements View.OnClickListener,
        CardTouchListener {
    // ------------------- Ad fields -------------------
    private String adGameId = "YOUR_UNITY_GAME_ID";
    // Placement id that tryShowAd checks with UnityAds.isReady and then shows; adGameId above is
    // what initAds hands to UnityAds.initialize.
    private String adPlacement = "rewardedVideo";
    // Number of results still to skip ads for after a completed ad. The finish listener sets it to
    // adWatchCount, and tryShowAd halves it per result while it is above 0. Example with
    // adWatchCount 3: 3 becomes 1, then 0, so two results pass without an ad before the normal
    // sequence runs again.
    private int adMultiplierLeft;
    // Completed rewarded ads in this activity instance; it grows by one per completed ad and sets
    // how long adMultiplierLeft keeps ads away.
    private int adWatchCount;
    // Step counter for tryShowAd, incremented before each decision: after the increment, 0 and 1
    // show nothing, 2 shows only if the last round was lost, and 3 or more always shows. It starts
    // at -1 for players with fewer than 11 games and after a completed ad, which buys one more
    // ad-free result than starting at 0.
    private int adSequence;
    // Built by initAdListener when message 888 is handled, and passed to UnityAds.initialize in
    // initAds; reward handling lives in its finish callback.
    private IUnityAdsListener adListener;

    // Overlay during loading
    private WaitAnimationView gameOverlay;

    // Panels & buttons
    private RelativeLayout gameRootLayout;
    // Game background panel; updateBackground swaps its image, and CardTypeEffect.show draws play
    // effects into it.
    private RelativeLayout gameBackground;
    // Holds the play, hint and pass buttons. Its visibility is used as the sign that the local
    // player is on turn to play: startTrustee, message 6 and onPlayAction all test it.
    private LinearLayout choiceLayout;
    private Button playButton;
    private Button passButton;
    private Button hintButton;
    private Button bidOneButton;
    private Button bidTwoButton;
    private Button bidThreeButton;
    private Button noBidButton;
    // Bid button row. startTrustee tests its visibility to see whether a local bid is pending and
    // answers it with no bid.
    private LinearLayout bidLayout;
    private ImageButton robotButton;
    private ImageButton settingsButton;
    // Panel slid in and out by AnimUtil.slideToggle when trustee mode starts, stops, or a round is
    // reset.
    private RelativeLayout trusteeLayout;
    private TextView trusteeButton;

    // Table and hand
    private TouchRelativeLayout cardTouchLayout;
    // The local hand as Card views in display order. Entries are removed as they are played, and
    // each card's getNumber indexes the same view in cardViews.
    private List<Card> handCards = new ArrayList<>();
    // Raised cards collected afresh on each playSelectedCards call; it is also the list handed on
    // in the PlayRecord of a successful play.
    private List<Card> selectedCards = new ArrayList<>();
    // Separate copy of the raised cards that is given to CardRules.getType and getRank.
    private List<Card> selectedCopy = new ArrayList<>();
    // Card views of the play to beat, rebuilt from lastPlayIndices by fillLastPlayedCards before
    // each CombinationFinder search.
    private List<Card> lastPlayedCards = new ArrayList<>();
    // Deck indices of the play the local seat has to beat. null means the local seat leads: it is
    // cleared after each local play and by resetRoundViews, and set in showPlayedCards from a
    // computer play or from a pass record that carries last cards.
    private int[] lastPlayIndices = null;
    // Type code of the raised cards from CardRules.getType; 0 means the selection is not a valid
    // combination and is rejected.
    private int selectedType = 0;
    // Rank of the raised combination from CardRules.getRank, -1 before evaluation; playSoundEffect
    // uses it to pick a voice clip.
    private int selectedRank = -1;
    private int lastPlayType = 0;
    // Full deck from DeckBuilder.createDeck, indexed by card number. The same Card views move
    // between the hand, the pass areas and the result display, so their layout params are reset by
    // resetCardViews.
    private Card[] cardViews = null;
    // The local seat's 17 dealt deck indices, written by toIntArray before message 0 deals them;
    // dealBottomCards copies them into the first 17 slots of the 20-card landlord hand.
    private int[] initialCardIds = null;
    // Sorted deck indices written by both dealCards and indicesToCards. dealBottomCards reads it
    // to remove the old hand views when the local seat becomes landlord.
    private int[] dealtIndices;
    // Area for the three bottom cards: dealHiddenCards shows their backs, and dealBottomCards
    // replaces them with the faces once a landlord is known.
    private RelativeLayout dizhuCardLayout;
    // The local seat. It stays 1 in this class, while landlordSeat holds the landlord once bidding
    // ends.
    private int localSeat = 1;
    // Seat 3's hand as Card views. It gains the bottom cards when seat 3 is landlord and loses
    // each card seat 3 plays in sendPlayRecord.
    private List<Card> rightCards;
    // Seat 2's hand, kept the same way as rightCards.
    private List<Card> middleCards;
    // True until the first onResume, which starts a round with an immediate deal and sets up ads;
    // later resumes only stop trustee mode.
    private boolean firstResume = true;
    // Set when a rewarded ad completes so the onResume that follows the ad returns at once without
    // touching the round.
    private boolean skipNextResume = false;

    // Bid and game flow fields
    private int cardSpacing = 37;
    // Cached hint candidates for the current turn. null forces a rebuild; hideActionButtons clears
    // it so each new turn searches again, and repeated hint taps cycle through the cached list.
    private List<List<Card>> hintGroups = null;
    // Position in hintGroups of the shown hint, or -1 when none is shown; incrementHintIndex and
    // resetHintIndex also switch the hint button's label.
    private int hintIndex = -1;
    // Seat number of the landlord, 0 until message 2 is handled in a round.
    private int landlordSeat = 0;
    // Whether the local seat is currently asked to bid or play.
    private boolean isLocalTurn = true;
    // Score multiplier: set to the winning bid in applyMasterBid and doubled by onMultiplyBy for
    // card types 6 and 13. Example: bid 2, one type 6 play and one type 13 play give 8.
    private int multiplier = 1;
    // Deal state from Dealer.dealHands. getSeats index 0, 1 and 2 hold seats 1, 2 and 3, and it
    // also provides the first bidder and the bottom cards; resetRound sets it to null.
    private DealState bidSession = null;
    // Seat list reused each round: startNewRound clears it and adds seats 1 to 3 before handing it
    // to a new DealState.
    private List<Seat> seatList = new ArrayList<>();
    // The seat after the one whose bid turn is running; advanceBid sets it and GrabTask reads it
    // when it fires.
    private int nextBidSeat;
    // Count of advanceBid calls this round. Calls 1 to 3 run bid turns, and a fourth call resolves
    // the bidding.
    private int bidTurnCounter = 0;
    // Highest bid so far, 0 to 3. At 3 the bidding ends at once, and settleRound divides the
    // multiplier by it to get the bomb factor.
    private int highestBid = 0;
    // Computer seat that sendPlayRecord asks to answer: 2 or 3. Local plays and passes set it to
    // 2, dealBottomCards sets it to a computer landlord, and each PlayTask advances it one seat.
    private int nextMoveSeat;
    // Whether the local score of the last settled round was positive; tryShowAd shows an ad at
    // step 2 only after a loss.
    private boolean lastRoundWon = true;
    // True while no combination in hand beats the last play. At the end of the local timer,
    // message 6 then passes instead of starting trustee mode.
    private boolean mustPass = false;
    // Seat of the most recent non-empty play. settleRound treats it as the seat that emptied its
    // hand, and passTurn and sendPlayRecord use it to decide who must still beat the last cards.
    private int lastPlaySeat;
    // For seat 3, the rank of the play it last passed on, or -1 after it plays; sendPlayRecord
    // hands this rank to choosePlay.
    private RankTracker rightRankTracker = new RankTracker();
    // For seat 2, the same rank record as rightRankTracker.
    private RankTracker middleRankTracker = new RankTracker();
    // Seat 3's play chooser, built in dealBottomCards from rightCards. Its playedCards collects
    // cards the other seats have played.
    private HandSource rightHandSource;
    // Seat 2's play chooser, built the same way from middleCards.
    private HandSource middleHandSource;
    // The one scheduled computer play; sendPlayRecord cancels any earlier one before scheduling a
    // new PlayTask.
    private CancelableTask pendingPlayTask;
    // Set once the landlord's first play of the round is seen, by whichever path makes that play.
    private boolean firstPlayRecorded = false;
    // Landlord's hand size right after its first play, 20 minus the cards in that play.
    // settleRound gives the spring factor 2 when the farmers win and the landlord still holds
    // exactly this many. Example: a pair as the first play leaves 18.
    private int firstPlayCardCount = 0;
    // Makes ScaleUtil.scaleLayout run once per activity instance.
    private boolean layoutFitted;

    // Animation images
    private ImageView bombImage;
    // Frame-animated image for card type 13, hidden again by playAnimation when its rise animation
    // ends.
    private ImageView rocketImage;
    private ImageView straightImage;
    private ImageView pairImage;
    private ImageView planeImage;
    // True when the next local play is a lead. playSelectedCards sets it when lastPlayIndices is
    // null; dealHiddenCards, dealBottomCards and showPlayedCards clear it.
    private boolean firstPlayFlag = true;
    private Button jipaiqiButton;
    // Background music switch read from preferences; startMusic plays or stops music by it.
    public boolean bgMusicOn;
    private View jipaiqiLayout;

    // Dialogs
    private SettingDialog settingsDialog = null;
    // Created on first tap of the leaderboard button; onResume calls signIn on it if it is
    // showing.
    private GoogleSignInDialog leaderboardDialog = null;
    // This activity, used as the Context for views, animations and dialogs.
    private Activity activity = null;
    // Result dialog created on the first finished round and reused afterwards.
    private ResultDialog resultDialog;

    // Voice clips for single cards. Row 0 is used for any gender other than "1" and row 1 for "1";
    // the column is the card rank minus 3, so the 15 columns cover ranks 3 to 17.
    public static int[][] singleSoundIds = {
            {R.raw.m_1_3, R.raw.m_1_4, R.raw.m_1_5, R.raw.m_1_6, R.raw.m_1_7,
                    R.raw.m_1_8, R.raw.m_1_9, R.raw.m_1_10, R.raw.m_1_11,
                    R.raw.m_1_12, R.raw.m_1_13, R.raw.m_1_14, R.raw.m_1_15,
                    R.raw.m_1_16, R.raw.m_1_17},
            {R.raw.w_1_3, R.raw.w_1_4, R.raw.w_1_5, R.raw.w_1_6, R.raw.w_1_7,
                    R.raw.w_1_8, R.raw.w_1_9, R.raw.w_1_10, R.raw.w_1_11, R.raw.w_1_12,
                    R.raw.w_1_13, R.raw.w_1_14, R.raw.w_1_15, R.raw.w_1_16, R.raw.w_1_17}};
    // Voice clips for pairs in the same layout, 13 columns for ranks 3 to 15.
    public static int[][] pairSoundIds = {
            {R.raw.m_2_3, R.raw.m_2_4, R.raw.m_2_5, R.raw.m_2_6, R.raw.m_2_7,
                    R.raw.m_2_8, R.raw.m_2_9, R.raw.m_2_10, R.raw.m_2_11,
                    R.raw.m_2_12, R.raw.m_2_13, R.raw.m_2_14, R.raw.m_2_15},
            {R.raw.w_2_3, R.raw.w_2_4, R.raw.w_2_5, R.raw.w_2_6, R.raw.w_2_7,
                    R.raw.w_2_8, R.raw.w_2_9, R.raw.w_2_10, R.raw.w_2_11, R.raw.w_2_12,
                    R.raw.w_2_13, R.raw.w_2_14, R.raw.w_2_15}};
    // Static, so a swap in swapButtonColors lasts across rounds and instances in the same
    // process.
    public static int[] buttonBackgrounds = {
            R.drawable.bt_0, R.drawable.bt_1};

    // With a coin flip from RandomHolder, swaps the two shared backgrounds and repaints the
    // buttons. Bid 1, bid 2, pass and hint take entry 0; bid 3, no bid, play and trustee take
    // entry 1. Because the array is static, the swap persists into later rounds.
    public void swapButtonColors() {
        if (RandomHolder.random.nextBoolean()) {
            int temp = buttonBackgrounds[0];
            buttonBackgrounds[0] = buttonBackgrounds[1];
            buttonBackgrounds[1] = temp;
            bidOneButton.setBackgroundResource(buttonBackgrounds[0]);
            bidTwoButton.setBackgroundResource(buttonBackgrounds[0]);
            bidThreeButton.setBackgroundResource(buttonBackgrounds[1]);
            noBidButton.setBackgroundResource(buttonBackgrounds[1]);
            passButton.setBackgroundResource(buttonBackgrounds[0]);
            hintButton.setBackgroundResource(buttonBackgrounds[0]);
            playButton.setBackgroundResource(buttonBackgrounds[1]);
            trusteeButton.setBackgroundResource(buttonBackgrounds[1]);
        }
    }

    // Message handling
    private final int initAdsMsg = 888;
    // Message codes for messageHandler: 888 sets up ads, 899 auto plays, 900 restores the record
    // panel, 910 stops trustee mode. Plain codes 0 to 6, 20, 25, 26 and 1111 drive the game steps
    // in handleMessage.
    private final int autoPlayMsg = 899;
    private final int refreshPanelMsg = 900;
    private final int stopTrusteeMsg = 910;
    // Main-thread handler made in createMessageHandler. Scheduler tasks and helper threads post to
    // it so all view changes run on the main thread.
    private Handler messageHandler = null;

    // Persistent statistics
    public static long beanCount;
    // Win rate in percent over the last up to 100 rounds, computed by recordRoundResult. These
    // statics are loaded by loadPreferences and written only by savePreferences in onDestroy.
    public static long localWinRate;
    public static long localGameCount;
    public static boolean isBestCoinRecord;
    public static boolean isBestWinRateRecord;
    public static boolean isBestContinueWinRecord;
    public static long bestCoin;
    public static long bestWinRate;
    public static long bestContinueWin;
    public static String winRateHistory; // "1" win "0" lose
    // Reward from a completed ad: settleRound doubles the next positive score or halves the next
    // negative one, then clears the flag. It also turns the seat 1 title red in updateScoreViews.
    public static boolean rewarded;
    // Current winning streak; settleRound multiplies a winning score by continueWin + 1 before the
    // streak is updated.
    public static long continueWin;
    public String gender = "0"; // "1" female
    // String resource id of the local title from RandomHolder.getRankTitle, used directly with
    // setText and with getString in settleRound.
    public static int rankLevel;
    // Random title of seat 2, rebuilt by updateScoreViews and passed to results through
    // settleRound.
    public static String middleTitle;
    public static String rightTitle;
    // Choice of background read in bindViews from the isBgRed preference and saved back in
    // savePreferences.
    public boolean isRedBackground;

    // Trustee flags
    private boolean trusteeActive = false;
    // Flipped each time startTrustee runs.
    private boolean trusteePanelShown;

    // Pass layouts and avatars
    private RelativeLayout leftPassLayout;
    private RelativeLayout middlePassLayout;
    private RelativeLayout rightPassLayout;
    // Pass area of the seat whose play showPlayedCards is showing, found by seat + 1000.
    private RelativeLayout playedCardLayout;
    private TextView leftCardCount;
    private TextView middleCardCount;
    private TextView rightCardCount;
    // Local countdown view. Countdown tasks put "20" in it and message 5 or 6 counts it down once
    // a second.
    private TextView leftTimerView;
    private TextView rightTimerView;
    private TextView middleTimerView;
    private ImageView dizhuTipIcon;
    // Ids given to the middle avatar and cover by assignSeatIds, so findViewById(seat + 1300) and
    // seat + 1400 find them.
    private int middleAvatarId;
    private int rightAvatarId;
    private int middleCoverId;
    private int rightCoverId;
    private ImageView leftAvatar;
    private ImageView rightAvatar;
    private ImageView middleAvatar;
    private TextView leftScoreText;
    private TextView middleScoreText;
    private TextView rightScoreText;
    private TextView multiplierText;
    private TextView beanText;
    private TextView middleNameText;
    private TextView rightNameText;
    private TextView leftBeanText;
    private ImageView leftCover;
    private ImageView rightCover;
    private ImageView middleCover;
    // One small landlord marker view, moved into whichever pass area shows a landlord play and
    // placed just after the last card.
    private Card landlordTipCard;
    // Whether the local seat is landlord, set in applyMasterBid; updateDizhuTip only acts when it
    // is true.
    private boolean isLandlord;
    // Keys are the card-count view ids 1101 to 1103; false means that seat's low-card warning has
    // not played this round. Message 0 resets all three to false.
    private Map<Integer, Boolean> lowCountWarned = null;
    // The single running countdown task. startCountdown and startSeatCountdown cancel it before
    // starting another, so only one timer ticks at a time.
    private CancelableTask pendingTask = null;

    // Card counter UI
    private TextView twoCountText;
    private TextView aceCountText;
    private TextView kingCountText;
    private TextView queenCountText;
    private TextView jackCountText;
    private TextView tenCountText;
    private TextView nineCountText;
    private TextView eightCountText;
    private TextView smallJokerCountText;
    private TextView sevenCountText;
    private TextView sixCountText;
    private TextView fiveCountText;
    private TextView fourCountText;
    private TextView threeCountText;
    private TextView bigJokerCountText;
    // Unplayed cards per value for the card counter: values 3 to 15 start at 4 and 16 and 17 at 1,
    // for 54 cards, and updateRemainingCounts lowers them as cards are played.
    private HashMap<Integer, Integer> remainingCardCounts = new HashMap<>();
    // Whether the card counter panel is shown; saved in preferences and reapplied by message 900
    // after each deal.
    private boolean jipaiqiShown = false;

    // Animates the score change text of a seat
    private Handler scoreHandler = new Handler() {
        // Receives the steps of showScoreChange's count-up on the main thread.
        @Override
        public void handleMessage(Message msg) {
            // arg1 picks the seat's text (1 left, 2 middle, 3 right), msg.what carries the signed
            // change only for its sign, and arg2 is the magnitude shown. Example: what -1200, arg2
            // 300 shows "-300".
            switch (msg.arg1) {
                case 1:
                    if (msg.what > 0) {
                        leftScoreText.setText("+" + msg.arg2);
                    } else {
                        leftScoreText.setText("-" + msg.arg2);
                    }
                    break;
                case 2:
                    if (msg.what > 0) {
                        middleScoreText.setText("+" + msg.arg2);
                    } else {
                        middleScoreText.setText("-" + msg.arg2);
                    }
                    break;
                case 3:
                    if (msg.what > 0) {
                        rightScoreText.setText("+" + msg.arg2);
                    } else {
                        rightScoreText.setText("-" + msg.arg2);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Passed through ScaleUtil.scaleWidth and stored back each time showCardsInLayout runs.
    private int passSpacing = 0;

    // Scheduled by startBidding two seconds after a new deal; it posts message 0, which deals the
    // local hand and opens bidding.
    class BidStartTask extends CancelableTask {
        @Override
        public void run() {
            PersonnalDoudizhuActivity.this.postDealMessage();
        }
    }

    // Delivers a computer bid as message 1. The seat it carries is nextBidSeat when it runs,
    // which advanceBid has already set to the seat after the bidder.
    class GrabTask extends CancelableTask {
        /**
         * The computer's bid, fixed by advanceBid when it schedules the task: 0, or 1 when it
         * raises the highest bid.
         */
        private int bidValue;

        public GrabTask(int bidValue) {
            this.bidValue = bidValue;
        }

        @Override
        public void run() {
            Message msg = Message.obtain();
            BidInfo bidInfo = new BidInfo();
            // Read when the task runs, not when it is made; advanceBid has already moved
            // nextBidSeat to the seat after the bidder, and message 1 undoes this with prevSeat.
            bidInfo.setSeat(PersonnalDoudizhuActivity.this.nextBidSeat);
            bidInfo.setScore(this.bidValue);
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putSerializable("grab", bidInfo);
            msg.setData(bundle);
            PersonnalDoudizhuActivity.this.messageHandler.sendMessage(msg);
        }
    }

    // Delivers one computer play to the UI as message 3. It then moves nextMoveSeat on to the
    // following seat, which showPlayedCards relies on when it passes the record along.
    class PlayTask extends CancelableTask {
        /**
         * Computer play built by sendPlayRecord; its next seat tells showPlayedCards which seat
         * played and who moves next.
         */
        private PlayRecord record;

        public PlayTask(PlayRecord record) {
            this.record = record;
        }

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 3;
            Bundle bundle = new Bundle();
            bundle.putSerializable("play", this.record);
            // First landlord play by a computer seat records how many cards the landlord keeps,
            // for the spring check. Example: a computer landlord leads three cards, so
            // firstPlayCardCount becomes 17.
            if (!PersonnalDoudizhuActivity.this.firstPlayRecorded && this.record.getSeat() == PersonnalDoudizhuActivity.this.landlordSeat) {
                PersonnalDoudizhuActivity.this.firstPlayRecorded = true;
                PersonnalDoudizhuActivity.this.firstPlayCardCount = 20 - this.record.getCards().size();
            }

            msg.setData(bundle);
            PersonnalDoudizhuActivity.this.messageHandler.sendMessage(msg);
            // Advanced after the message is posted, so seat 2 moves to 3 and seat 3 to 1; at 1,
            // sendPlayRecord schedules nothing and the local seat answers.
            PersonnalDoudizhuActivity.this.nextMoveSeat = PersonnalDoudizhuActivity.this.nextBidder(PersonnalDoudizhuActivity.this.nextMoveSeat);
        }
    }

    // Countdown by position: index 0 is the left (local) timer, 1 the middle one and -1 the right
    // one. Each run posts message 5, which lowers the matching view by one.
    class TimerCountdownTask extends CancelableTask {
        private int index;

        public TimerCountdownTask(int index) {
            this.index = index;
            // The constructor runs on the caller's thread and shows the view at 20 before the
            // first tick arrives.
            if (index == 0) {
                PersonnalDoudizhuActivity.this.leftTimerView.setVisibility(View.VISIBLE);
                PersonnalDoudizhuActivity.this.leftTimerView.setText(String.valueOf(20));
            } else if (index == 1) {
                PersonnalDoudizhuActivity.this.middleTimerView.setVisibility(View.VISIBLE);
                PersonnalDoudizhuActivity.this.middleTimerView.setText(String.valueOf(20));
            } else if (index == -1) {
                PersonnalDoudizhuActivity.this.rightTimerView.setVisibility(View.VISIBLE);
                PersonnalDoudizhuActivity.this.rightTimerView.setText(String.valueOf(20));
            }
        }

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.arg1 = this.index;
            msg.what = 5;
            PersonnalDoudizhuActivity.this.messageHandler.sendMessage(msg);
        }
    }

    // Countdown by view id, used for play turns. Each run posts message 6 with the id, and that
    // handler acts when the count passes 0.
    class ViewCountdownTask extends CancelableTask {
        private int viewId = 0;

        public ViewCountdownTask(int viewId) {
            this.viewId = viewId;
            // The id must resolve in the current layout, so seat-based ids (seat + 1200) work only
            // after assignSeatIds has run.
            TextView tv = (TextView) PersonnalDoudizhuActivity.this.findViewById(viewId);
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(20));
        }

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 6;
            msg.arg1 = this.viewId;
            PersonnalDoudizhuActivity.this.messageHandler.sendMessage(msg);
        }
    }

    public PersonnalDoudizhuActivity() {
    }

    // Shows the card counter panel when it is hidden and hides it when it is shown; the choice is
    // saved through jipaiqiShown.
    private void toggleRecordPanel() {
        if (jipaiqiLayout.getVisibility() == View.VISIBLE) {
            setRecordPanelShown(false);
        } else {
            setRecordPanelShown(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doudizhu);
        initGame();
    }

    // Setup order matters: views are bound before swapButtonColors repaints them, preferences are
    // loaded before localGameCount picks the ad start and beanCount is shown, and the handler
    // exists before onResume posts to it.
    private void initGame() {
        activity = this;
        SoundManager.enabled = true;
        // Initial spacing of hand cards; dealCards recomputes it from the number of cards.
        cardSpacing = ScaleUtil.scaleWidth(37);
        lowCountWarned = new HashMap<>();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gameOverlay = new WaitAnimationView(this);
        gameRootLayout = (RelativeLayout) findViewById(R.id.doudizhu_layout);
        // Both -1 values are MATCH_PARENT, so the loading overlay covers the whole table.
        gameRootLayout.addView(gameOverlay, new RelativeLayout.LayoutParams(-1, -1));
        // Setting a click listener, even null, makes the view clickable, so the overlay takes taps
        // meant for the table while it shows.
        gameOverlay.setOnClickListener(null);
        gameOverlay.startLoop();
        createMessageHandler();
        bindViews();
        swapButtonColors();
        loadPreferences();
        // Players with fewer than 11 games start the ad sequence at -1, which gives them one extra
        // ad-free result.
        if (localGameCount < 11L) {
            adSequence = -1;
        } else {
            adSequence = 0;
        }
        beanText.setText(getString(R.string.jindou2) + " " + beanCount);
        bindButtonListeners();
        updateScoreViews();
    }

    /**
     * 记牌器: 减去已出的牌
     */
    public void updateRemainingCounts(int seatId, List<Card> cards) {
        // Only seats 1 to 3 count. Each card lowers the count for its value; values must be keys 3
        // to 17 set by resetRemainingCounts, since a missing key returns null and fails on
        // unboxing. The panel is redrawn only while shown, and setRecordPanelShown redraws it when
        // opened.
        if (cards != null && seatId <= 3 && seatId >= 1) {
            for (Card card : cards) {
                int value = card.getValue();
                remainingCardCounts.put(value, remainingCardCounts.get(value) - 1);
            }
            if (jipaiqiShown) {
                refreshRemainingCounts();
            }
        }
    }

    // 开始托管
    public void startTrustee() {
        // Trustee mode lets the code act for the local player: cards can no longer be tapped, the
        // trustee panel slides in, and a pending turn is answered at once.
        trusteeActive = true;
        for (int i = 0; i < cardTouchLayout.getChildCount(); i++) {
            cardTouchLayout.getChildAt(i).setClickable(false);
        }
        trusteeLayout.setVisibility(View.VISIBLE);
        AnimUtil.slideToggle(trusteeLayout, activity);
        trusteePanelShown = !trusteePanelShown;
        // A play turn already open is played automatically, and a pending bid is answered with no
        // bid.
        if (choiceLayout.getVisibility() == View.VISIBLE) {
            autoPlay();
        }
        if (bidLayout.getVisibility() == View.VISIBLE) {
            onBidChosen(0);
        }
    }

    // 结束托管
    public void stopTrustee() {
        // Leaves trustee mode and slides the panel away; the cards stay unclickable here.
        trusteeActive = false;
        AnimUtil.slideToggle(trusteeLayout, activity);
        for (int i = 0; i < cardTouchLayout.getChildCount(); i++) {
            cardTouchLayout.getChildAt(i).setClickable(false);
        }
    }

    // Lets the background threads of onResume and onPause stop trustee mode on the main thread
    // through message 910.
    public void sendStopTrusteeMessage() {
        messageHandler.sendEmptyMessage(stopTrusteeMsg);
    }

    // 叫分
    private void onBidChosen(int bidValue) {
        // Clears selection flags so no card stays marked during the bid.
        for (int i = 0; i < handCards.size(); i++) {
            handCards.get(i).selected = false;
        }

        bidLayout.setVisibility(View.GONE);
        // Hides and resets the local bid timer before the choice is shown.
        resetTimer(0);
        ImageView iv = new ImageView(activity);
        // Each bid plays a voice for the chosen gender; bids 0 to 2 also get an image for the left
        // pass area.
        if (bidValue == 0) {
            //不叫
            if ("1".equals(gender)) {
                SoundManager.getInstance().playSound(R.raw.nv_bujiao);
            } else {
                SoundManager.getInstance().playSound(R.raw.nan_bujiao);
            }
            iv.setBackgroundDrawable(ImageCache.getDrawable(R.drawable.call_bujiao, true));
        } else if (bidValue == 1) {
            //一分
            if ("1".equals(gender)) {
                SoundManager.getInstance().playSound(R.raw.nv_1fen);
            } else {
                SoundManager.getInstance().playSound(R.raw.nan_1fen);
            }
            iv.setBackgroundDrawable(ImageCache.getDrawable(R.drawable.callone, true));
        } else if (bidValue == 2) {
            //2分
            if ("1".equals(gender)) {
                SoundManager.getInstance().playSound(R.raw.nv_2fen);
            } else {
                SoundManager.getInstance().playSound(R.raw.nan_2fen);
            }
            iv.setBackgroundDrawable(ImageCache.getDrawable(R.drawable.calltwo, true));
        } else if (bidValue == 3) {
            //3 分
            if ("1".equals(gender)) {
                SoundManager.getInstance().playSound(R.raw.nv_3fen);
            } else {
                SoundManager.getInstance().playSound(R.raw.nan_3fen);
            }
            // A bid of 3 ends bidding at once: the local seat becomes landlord through message 2,
            // and the return skips the pass-area image and further bid turns.
            highestBid = 3;
            Message msg = Message.obtain();
            BidInfo bidInfo = new BidInfo();
            bidInfo.setScore(bidValue);
            bidInfo.setMasterSeat(localSeat);
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putSerializable("master", bidInfo);
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
            return;
        }
        // Always true at this point, since a bid of 3 has returned.
        if (bidValue != 3) {
            leftPassLayout.removeAllViews();
            leftPassLayout.addView(iv, ScaleUtil.centeredParams(iv));
            GameUiHelper.showPassAnimation(leftPassLayout, activity);
        }

        // A bid not above the highest bid is stored as 0. Example: highest bid 2, and a timeout
        // bid stays 0 and leaves the multiplier alone.
        if (bidValue > highestBid) {
            highestBid = bidValue;
        } else {
            bidValue = 0; // not higher
        }

        if (bidValue != 0) {
            multiplier = bidValue;
            multiplierText.setText(String.valueOf(multiplier));
        }

        // Seat list index 0 is the local seat 1.
        bidSession.getSeats().get(0).setBid(bidValue);
        // The middle timer starts because seat 2 bids next.
        if (bidValue < 3) {
            startCountdown(1);
        }

        // nextBidSeat is the seat after the local one, so the next bid turn belongs to seat 2.
        advanceBid(nextBidSeat);
    }

    // Ad setup goes through message 888 so it runs on the main thread after onResume's worker
    // thread has started the round.
    private void sendInitAdsMessage() {
        Message msg = Message.obtain();
        msg.what = initAdsMsg;
        messageHandler.sendMessage(msg);
    }

    // The work runs on a new thread. The first resume starts a round with an immediate deal and
    // then asks for ad setup; later resumes stop trustee mode if it is active.
    @Override
    public void onResume() {
        super.onResume();
        // Skips one resume after a completed ad so returning from the ad does not restart music or
        // change trustee mode.
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }

        new Thread() {
            @Override
            public void run() {
                startMusic(false);
                if (firstResume) {
                    firstResume = false;
                    startNewRound(true);
                    Thread.yield();
                    sendInitAdsMessage();
                } else if (trusteeActive) {
                    sendStopTrusteeMessage();
                }

                if (leaderboardDialog != null && leaderboardDialog.isShowing()) {
                    leaderboardDialog.signIn();
                }
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sound is switched off at once on the main thread; stopping trustee and halting sounds
        // and music happen on a worker thread.
        SoundManager.enabled = false;
        new Thread() {
            @Override
            public void run() {
                if (trusteeActive) {
                    sendStopTrusteeMessage();
                }
                SoundManager.getInstance().stopSounds();
                SoundManager.getInstance().pauseMusic();
            }
        }.start();
    }

    // Turns sound back on, then plays or stops background music according to bgMusicOn;
    // resetProgress is passed to playMusic.
    private void startMusic(boolean resetProgress) {
        SoundManager.enabled = true;
        if (!bgMusicOn) {
            SoundManager.getInstance().stopMusic();
        } else {
            SoundManager.getInstance().playMusic(resetProgress);
        }
    }

    // The first press of back opens the exit dialog and is consumed; repeats and other keys go to
    // the default handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            GameUiHelper.showExitDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Statistics and settings are written here only, before the process is ended.
        savePreferences();
        super.onDestroy();
        // Ends the whole process, so static statistics and state start over on the next launch.
        System.exit(0);
    }

    // Picks the lead for trustee mode: single candidates first, then combination candidates not
    // already present. Normally the first candidate is played; with 5 or fewer cards, a candidate
    // that uses the whole hand wins. Example: 4 cards left, the first candidate is one card, and a
    // 4-card candidate plays out the hand. The chosen list is reversed in place before it is
    // returned. The candidate list must not be empty, and autoPlay calls this only with a
    // non-empty hand.
    private List<Card> computeAutoPlayCards() {
        CombinationFinder singleFinder = new CombinationFinder(handCards);
        CombinationFinder comboFinder = new CombinationFinder(handCards);
        singleFinder.useSingleStrategy();
        List<List<Card>> singleCards = singleFinder.findAll();
        comboFinder.useComboStrategy();
        List<List<Card>> availableCards = mergeCombos(singleCards, comboFinder.findAll());
        // with few cards left, prefer a combination that empties the hand
        if (handCards.size() <= 5 && availableCards.get(0).size() < handCards.size()) {
            // Index 0 is skipped since it was found too small.
            for (int i = 1; i < availableCards.size(); i++) {
                if (availableCards.get(i).size() == handCards.size()) {
                    Collections.reverse(availableCards.get(i));
                    return availableCards.get(i);
                }
            }
        }
        // The first candidate is the default lead.
        Collections.reverse(availableCards.get(0));
        return availableCards.get(0);
    }

    /**
     * 提示按钮
     */
    public void showHint() {
        // All raised cards are lowered first so only the hint remains raised.
        for (int i = 0; i < handCards.size(); i++) {
            if (cardViews[handCards.get(i).getNumber()].selected) {
                cardViews[handCards.get(i).getNumber()].params.topMargin = Card.normalTopMargin;
                cardViews[handCards.get(i).getNumber()]
                        .setLayoutParams(cardViews[handCards.get(i).getNumber()].params);
                cardViews[handCards.get(i).getNumber()].selected = false;
            }
        }
        // No play to beat: hints come from every single and combination in the hand.
        if (lastPlayIndices == null) {
            // Built once per turn and cached, so repeated taps walk through the same list.
            if (hintGroups == null) {
                CombinationFinder singleFinder = new CombinationFinder(handCards);
                CombinationFinder comboFinder = new CombinationFinder(handCards);

                singleFinder.useSingleStrategy();
                hintGroups = singleFinder.findAll();
                comboFinder.useComboStrategy();
                List<List<Card>> combos = comboFinder.findAll();
                hintGroups = mergeCombos(hintGroups, combos);
            }
            // With no candidates, the rightmost card in the hand is raised.
            if (hintGroups.size() == 0) {
                cardViews[handCards.get(handCards.size() - 1).getNumber()].params.topMargin = 0;
                cardViews[handCards.get(handCards.size() - 1).getNumber()]
                        .setLayoutParams(cardViews[handCards.get(handCards.size() - 1).getNumber()].params);
                cardViews[handCards.get(handCards.size() - 1).getNumber()].selected = true;
            }

            // Moves to the next hint and wraps to 0 after the last. Example with 3 groups: taps
            // give 0, 1, 2, 0.
            incrementHintIndex();
            if (getHintIndex() > hintGroups.size() - 1) {
                resetHintIndex();
                incrementHintIndex();
            }
            List<Card> hintCards = hintGroups.get(getHintIndex());
            for (int i = 0; i < hintCards.size(); i++) {
                cardViews[hintCards.get(i).getNumber()].params.topMargin = 0;
                cardViews[hintCards.get(i).getNumber()]
                        .setLayoutParams(cardViews[hintCards.get(i).getNumber()].params);
                cardViews[hintCards.get(i).getNumber()].selected = true;
            }
        } else {
            // Following a play: hints are only combinations that beat lastPlayedCards.
            if (hintGroups == null) {
                // lastPlayedCards is rebuilt before each finder search, so both finders get it
                // freshly filled.
                fillLastPlayedCards(lastPlayIndices);
                CombinationFinder singleFinder = new CombinationFinder(handCards);
                CombinationFinder normalFinder = new CombinationFinder(handCards);
                singleFinder.useSingleStrategy();
                hintGroups = singleFinder.findBeating(lastPlayedCards);
                fillLastPlayedCards(lastPlayIndices);
                normalFinder.useComboStrategy();
                List<List<Card>> normalTypes = normalFinder.findBeating(lastPlayedCards);
                hintGroups = mergeCombos(hintGroups, normalTypes);
            }

            //没有可出的牌则过
            if (hintGroups.size() == 0) {
                passTurn();
                resetHintIndex();
                return;
            }
            // Same wrap-around walk through the beating candidates.
            incrementHintIndex();
            if (getHintIndex() > hintGroups.size() - 1) {
                resetHintIndex();
                incrementHintIndex();
            }
            List<Card> hintCards = hintGroups.get(getHintIndex());
            for (int i = 0; i < hintCards.size(); i++) {
                cardViews[hintCards.get(i).getNumber()].params.topMargin = 0;
                cardViews[hintCards.get(i).getNumber()]
                        .setLayoutParams(cardViews[hintCards.get(i).getNumber()].params);
                cardViews[hintCards.get(i).getNumber()].selected = true;
            }
        }

        // Repositions the landlord marker in case the rightmost card was raised or lowered.
        updateDizhuTip();
    }

    // true when no combination in hand beats the last play
    public boolean nothingBeatsLastPlay() {
        // With no play to beat it returns false. Both finders' results are merged only when
        // neither is null; otherwise the single-card result decides alone.
        if (lastPlayIndices != null && lastPlayIndices.length > 0) {
            fillLastPlayedCards(lastPlayIndices);
            CombinationFinder singleFinder = new CombinationFinder(handCards);
            CombinationFinder normalFinder = new CombinationFinder(handCards);
            singleFinder.useSingleStrategy();
            List<List<Card>> singleCards = singleFinder.findBeating(lastPlayedCards);
            fillLastPlayedCards(lastPlayIndices);
            normalFinder.useComboStrategy();
            List<List<Card>> normalCards = normalFinder.findBeating(lastPlayedCards);
            if (singleCards != null && normalCards != null) {
                singleCards = mergeCombos(singleCards, normalCards);
            }

            if (singleCards == null || singleCards.size() == 0) {
                return true;
            }
        }
        return false;
    }

    // Shown when the local seat can only pass: it starts the local timer, shows an empty toast,
    // and then sets the timer text to 5. Message 6 counts 4, 3, 2, 1, 0, and the next tick passes
    // the turn, about six ticks in all.
    private void showNoPlayToast() {
        startSeatCountdown(R.id.play1Time);
        View view = getLayoutInflater().inflate(R.layout.my_toast, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setMargin(0f, 0.1f);
        toast.setView(view);
        ((TextView) view.findViewById(R.id.toast_text)).setText("");
        // The toast sits at the bottom centre, raised by a tenth of the screen height through the
        // vertical margin.
        toast.show();
        ((TextView) findViewById(R.id.play1Time)).setText("5");
    }

    /**
     * 发牌
     */
    public void dealCards(int[] dealtCards) {
        // Clears the hand area and lays out the given deck indices sorted by
        // CardRules.sortIndices. Cards are appended to handCards, so callers clear it first.
        cardTouchLayout.removeAllViews();
        // The sorted order is kept in dealtIndices, which dealBottomCards uses to remove these
        // views later.
        dealtIndices = CardRules.sortIndices(dealtCards, cardViews);
        for (int i = 0; i < dealtIndices.length; i++) {
            Card myPoke = cardViews[dealtIndices[i]];
            myPoke.getPokeImage().setImageDrawable(
                    ImageCache.getDrawable(cardViews[dealtIndices[i]].getBitmapResId(), true));
            myPoke.setId(i + 100);
            // Spacing is 710 units spread over the gaps, capped at 50, then scaled. Example: 17
            // cards give 710/16 = 44, 20 cards give 37, and 2 cards are capped at 50.
            cardSpacing = dealtCards != null && dealtCards.length > 1 ? 710 / (dealtCards.length - 1) : cardSpacing;
            if (cardSpacing > 50) {
                cardSpacing = 50;
            }
            cardTouchLayout.setDistance(ScaleUtil.scaleWidth(cardSpacing));
            myPoke.params.leftMargin = ScaleUtil.scaleWidth(cardSpacing * i);
            myPoke.params.topMargin = Card.normalTopMargin;
            myPoke.getInnerLayout().setBackgroundDrawable(
                    ImageCache.getDrawable(R.drawable.poker_div, true));
            myPoke.getInnerLayout().setVisibility(View.GONE);
            // Dealt cards start unclickable; taps on the hand are handled through
            // TouchRelativeLayout and CardTouchListener.
            myPoke.setClickable(false);
            cardTouchLayout.addView(myPoke, myPoke.params);
            // Views are reused from cardViews, so each hand entry is the same object as
            // cardViews[getNumber()].
            handCards.add(myPoke);
        }
    }

    /**
     * 绑定所有button事件
     */
    private void bindButtonListeners() {
        // Every button shares onClick, which dispatches on the view id, and the common touch
        // listener from Globals.
        bindClickListener(settingsButton);
        bindClickListener(trusteeButton);
        bindClickListener(jipaiqiButton);
        bindClickListener(noBidButton);
        bindClickListener(bidOneButton);
        bindClickListener(bidTwoButton);
        bindClickListener(bidThreeButton);
        bindClickListener(hintButton);
        bindClickListener(passButton);
        bindClickListener(playButton);
        bindClickListener(robotButton);
        bindClickListener(findViewById(R.id.ib_leaderboard));
    }

    // Registers this activity as the click handler and adds the shared touch listener.
    private void bindClickListener(View view) {
        view.setOnClickListener(this);
        view.setOnTouchListener(Globals.buttonTouchListener);
    }

    /**
     * 绑定视图资源
     */
    private void bindViews() {
        // The number font for counts and score changes is loaded from the app assets.
        Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/NUM.ttf");

        // Creates the 54-card deck once per activity; every hand and play display reuses these
        // views.
        cardViews = DeckBuilder.createDeck(this);
        beanText = (TextView) findViewById(R.id.presonal_bean);

        playButton = (Button) findViewById(R.id.chupai_button);
        passButton = (Button) findViewById(R.id.pass_button);

        // 叫分按钮
        bidOneButton = (Button) findViewById(R.id.fen1Button);
        bidTwoButton = (Button) findViewById(R.id.fen2Button);
        bidThreeButton = (Button) findViewById(R.id.fen3Button);
        noBidButton = (Button) findViewById(R.id.bujiaoButton);

        hintButton = (Button) findViewById(R.id.tishi_button);
        leftCardCount = (TextView) findViewById(R.id.play1_surplus_count);
        middleCardCount = (TextView) findViewById(R.id.play2_surplus_count);
        rightCardCount = (TextView) findViewById(R.id.play3_surplus_count);

        leftCardCount.setTypeface(customFont);
        middleCardCount.setTypeface(customFont);
        rightCardCount.setTypeface(customFont);

        leftTimerView = (TextView) findViewById(R.id.play1Time);
        middleTimerView = (TextView) findViewById(R.id.play2Time);
        rightTimerView = (TextView) findViewById(R.id.play3Time);
        // 牌区域
        cardTouchLayout = (TouchRelativeLayout) findViewById(R.id.play_cards);
        cardTouchLayout.setListener(this);
        cardTouchLayout.setDistance(ScaleUtil.scaleWidth(cardSpacing));
        dizhuTipIcon = (ImageView) findViewById(R.id.iv_dizhu_tips);

        // pass layouts
        leftPassLayout = (RelativeLayout) findViewById(R.id.play1_pass_card);
        middlePassLayout = (RelativeLayout) findViewById(R.id.play2pass_card);
        rightPassLayout = (RelativeLayout) findViewById(R.id.play3_pass_card);

        bidLayout = (LinearLayout) findViewById(R.id.jiaofenRelative);
        dizhuCardLayout = (RelativeLayout) findViewById(R.id.dizhucard);
        choiceLayout = (LinearLayout) findViewById(R.id.play_choice);
        gameBackground = (RelativeLayout) findViewById(R.id.doudizhugame_relative);

        // avatars and covers
        leftAvatar = (ImageView) findViewById(R.id.playimageView1);
        leftCover = (ImageView) findViewById(R.id.zhezhao1);
        leftCover.setVisibility(View.GONE);

        middleAvatar = (ImageView) findViewById(R.id.playimageView2);
        middleCover = (ImageView) findViewById(R.id.zhezhao2);
        middleCover.setVisibility(View.GONE);

        rightAvatar = (ImageView) findViewById(R.id.playimageView3);
        rightCover = (ImageView) findViewById(R.id.zhezhao3);
        rightCover.setVisibility(View.GONE);

        multiplierText = (TextView) findViewById(R.id.beishunumber);
        leftBeanText = (TextView) findViewById(R.id.playTextView1);
        middleNameText = (TextView) findViewById(R.id.playTextView2);
        rightNameText = (TextView) findViewById(R.id.playTextView3);

        leftScoreText = (TextView) findViewById(R.id.play1_winners_or_losers_tv);
        middleScoreText = (TextView) findViewById(R.id.play2_winners_or_losers_tv);
        rightScoreText = (TextView) findViewById(R.id.play3_winners_or_losers_tv);
        leftScoreText.setVisibility(View.GONE);
        middleScoreText.setVisibility(View.GONE);
        rightScoreText.setVisibility(View.GONE);

        leftScoreText.setTypeface(customFont);
        middleScoreText.setTypeface(customFont);
        rightScoreText.setTypeface(customFont);

        bombImage = (ImageView) findViewById(R.id.zhadan_iv);
        straightImage = (ImageView) findViewById(R.id.play_anim_layout_shunzi);
        pairImage = (ImageView) findViewById(R.id.play_anim_layout_liandui);
        planeImage = (ImageView) findViewById(R.id.play_anim_layout_feiji);
        rocketImage = (ImageView) findViewById(R.id.play_anim_layout_wangzha);

        robotButton = (ImageButton) findViewById(R.id.game_robot);
        settingsButton = (ImageButton) findViewById(R.id.game_set);

        trusteeLayout = (RelativeLayout) findViewById(R.id.tuo_guan_layout);
        trusteeButton = (TextView) findViewById(R.id.tuo_guan_btn);
        // Background choice is read here, because updateBackground needs it before loadPreferences
        // runs.
        isRedBackground = PreferenceHelper.getInstance().getPreferences().getBoolean("isBgRed", false);
        updateBackground();

        multiplierText.setText("1");
        resetRoundViews();

        jipaiqiButton = (Button) findViewById(R.id.btn_jipaiqi);
        jipaiqiLayout = findViewById(R.id.layout_jipaiqi);

        bindRecordViews();
        resetRemainingCounts();
        // Scales the layout once for the screen; layoutFitted keeps a later call from scaling it
        // twice.
        if (!layoutFitted) {
            ScaleUtil.scaleLayout(gameRootLayout, false);
            layoutFitted = true;
        }

        // Landlord marker built once with a 30 by 30 scaled size and reused for every landlord
        // play.
        landlordTipCard = new Card(this);
        // 地主出牌时显示的标志
        RelativeLayout.LayoutParams dizhuParams = new RelativeLayout.LayoutParams(
                ScaleUtil.scaleWidth(30), ScaleUtil.scaleHeight(30));
        landlordTipCard.setLayoutParams(dizhuParams);
        landlordTipCard.getPokeImage().setImageDrawable(
                ImageCache.getDrawable(R.drawable.dizhu_tips, true));
    }

    // Applies red or default table art according to isRedBackground.
    public void updateBackground() {
        if (isRedBackground) {
            gameBackground.setBackgroundDrawable(ImageCache.getDrawable(R.drawable.gamebg2, false));
        } else {
            gameBackground.setBackgroundDrawable(ImageCache.getDrawable(R.drawable.gamebg, false));
        }
    }

    public void bindRecordViews() {
        bigJokerCountText = (TextView) findViewById(R.id.pork_kingb);
        smallJokerCountText = (TextView) findViewById(R.id.pork_kings);
        twoCountText = (TextView) findViewById(R.id.pork_2);
        aceCountText = (TextView) findViewById(R.id.pork_A);
        kingCountText = (TextView) findViewById(R.id.pork_K);
        queenCountText = (TextView) findViewById(R.id.pork_Q);
        jackCountText = (TextView) findViewById(R.id.pork_J);
        tenCountText = (TextView) findViewById(R.id.pork_10);
        nineCountText = (TextView) findViewById(R.id.pork_9);
        eightCountText = (TextView) findViewById(R.id.pork_8);
        sevenCountText = (TextView) findViewById(R.id.pork_7);
        sixCountText = (TextView) findViewById(R.id.pork_6);
        fiveCountText = (TextView) findViewById(R.id.pork_5);
        fourCountText = (TextView) findViewById(R.id.pork_4);
        threeCountText = (TextView) findViewById(R.id.pork_3);
    }

    // For the landlord, the marker follows the rightmost card of the hand, rising with it when
    // selected; with an empty hand it is hidden.
    public void updateDizhuTip() {
        if (isLandlord) {
            if (handCards.size() > 0) {
                setDizhuTipPosition(handCards.get(handCards.size() - 1).selected);
            } else {
                dizhuTipIcon.setVisibility(View.GONE);
            }
        }
    }

    // A selected card sits at top margin 0, so the marker does the same; otherwise it uses the
    // normal card margin.
    private void setDizhuTipPosition(boolean isSelected) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dizhuTipIcon
                .getLayoutParams();
        if (isSelected) {
            layoutParams.topMargin = 0;
        } else {
            layoutParams.topMargin = Card.normalTopMargin;
        }
        dizhuTipIcon.setLayoutParams(layoutParams);
    }

    // Resets per-round labels: farmer avatars, counts of 17, no play to beat, and bid 1 and 2
    // buttons back to bt_0 regardless of any colour swap.
    private void resetRoundViews() {
        leftAvatar.setImageDrawable(ImageCache.getDrawable(R.drawable.nongmin, true));
        middleAvatar.setImageDrawable(ImageCache.getDrawable(R.drawable.nongmin, true));
        rightAvatar.setImageDrawable(ImageCache.getDrawable(R.drawable.nongmin, true));

        leftCardCount.setText("17");
        middleCardCount.setText("17");
        rightCardCount.setText("17");

        lastPlayIndices = null;
        bidOneButton.setBackgroundResource(R.drawable.bt_0);
        bidTwoButton.setBackgroundResource(R.drawable.bt_0);
    }

    // Title colour shows a pending ad reward; the local title follows beanCount, and the two
    // computer titles are drawn at random each call.
    public void updateScoreViews() {
        if (rewarded) {
            leftBeanText.setTextColor(getResources().getColor(R.color.red));
        } else {
            leftBeanText.setTextColor(getResources().getColor(R.color.yellow));
        }
        rankLevel = RandomHolder.getRankTitle(beanCount);
        leftBeanText.setText(rankLevel);

        // Entries 0 and 1 choose the prefixes and 2 and 3 the suffixes of the computer titles.
        int[] levels = RandomHolder.randomTitleIndices();
        middleTitle = getString(RandomHolder.titlePrefixes[levels[0]])
                + getString(RandomHolder.titleSuffixes[levels[2]]);
        rightTitle = getString(RandomHolder.titlePrefixes[levels[1]])
                + getString(RandomHolder.titleSuffixes[levels[3]]);
        middleNameText.setText(middleTitle);
        rightNameText.setText(rightTitle);
    }

    // One handler drives the whole game; each case covers one step of deal, bid, play, result or
    // restart.
    private void createMessageHandler() {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 20 opens the exit dialog; 1111 and 25 reset the round, 26 restarts after
                    // showing the overlay.
                    case 20:
                        GameUiHelper.showExitDialog(PersonnalDoudizhuActivity.this);
                        break;
                    // Ad setup on the main thread: the listener must exist before initAds passes
                    // it to UnityAds.
                    case initAdsMsg:
                        initAdListener();
                        initAds();
                        break;
                    case stopTrusteeMsg:
                        stopTrustee();
                        break;
                    case 1111:
                        resetRound();
                        break;
                    // Message 0 deals the local hand and opens bidding. Seat ids are assigned
                    // first, because later steps find seat views by seat + offset.
                    case 0: {
                        cancelCountdown();
                        hideOverlay();
                        // Seat 1 is the local seat, so middle views get seat 2 ids and right views
                        // seat 3 ids.
                        assignSeatIds(1);
                        handCards.clear();
                        dealCards(initialCardIds);
                        Seat seatOne = bidSession.getSeats().get(0);
                        GameUiHelper.setAvatar(leftAvatar, seatOne.getAvatar().trim(), false);
                        leftTimerView.setText(String.valueOf(localSeat));
                        Seat seatTwo = bidSession.getSeats().get(1);
                        GameUiHelper.setAvatar(middleAvatar, seatTwo.getAvatar().trim(), false);
                        int next = nextSeat(localSeat);
                        middleTimerView.setText(String.valueOf(next));
                        int prev = prevSeat(localSeat);
                        Seat seatThree = bidSession.getSeats().get(2);
                        GameUiHelper.setAvatar(rightAvatar, seatThree.getAvatar().trim(), false);
                        rightTimerView.setText(String.valueOf(prev));
                        clearPassLayouts();
                        for (int i = 0; i < cardTouchLayout.getChildCount(); i++) {
                            cardTouchLayout.getChildAt(i).setClickable(false);
                        }
                        trusteeActive = false;
                        setCurrentTurn(bidSession.getFirstSeat());
                        // The warning flags start false for 1101 to 1103, so each seat gets one
                        // low-card warning per round.
                        if (lowCountWarned != null) {
                            lowCountWarned.clear();
                        }
                        lowCountWarned.put(1101, false);
                        lowCountWarned.put(1102, false);
                        lowCountWarned.put(1103, false);
                        // Shows the bottom cards face down, then the first bidder's turn runs.
                        dealHiddenCards();
                        advanceBid(bidSession.getFirstSeat());
                        break;
                    }
                    // A computer bid. Its seat is the one after the bidder, so seat 1 means seat 3
                    // just bid and its right timer is hidden, while seat 3 means seat 2 bid and
                    // the middle timer is hidden.
                    case 1: {
                        BidInfo bidInfo = (BidInfo) msg.getData().get("grab");
                        if (bidInfo.getSeat() == localSeat) {
                            isLocalTurn = true;
                            resetTimer(-1);
                        } else {
                            isLocalTurn = false;
                            resetTimer(1);
                        }
                        handleBidMessage(bidInfo);
                        break;
                    }
                    // Landlord decided: applyMasterBid hands out the bottom cards.
                    case 2:
                        applyMasterBid(msg);
                        break;
                    // A computer play or pass from PlayTask; the count belongs to prevSeat of the
                    // record's next seat, which is the seat that played.
                    case 3: {
                        hideActionButtons();
                        PlayRecord playRecord = (PlayRecord) msg.getData().get("play");
                        showPlayedCards(playRecord, false);
                        showRemainingCount(playRecord.getCardCount(),
                                prevSeat(playRecord.getNextSeat()));
                        break;
                    }
                    // Round over: the counter button is disabled and hidden until resetRound turns
                    // it back on, and results are shown.
                    case 4: {
                        hideActionButtons();
                        LinkedList<PlayRecord> results = (LinkedList<PlayRecord>) msg.getData().get("playResult");
                        jipaiqiButton.setClickable(false);
                        jipaiqiLayout.setVisibility(View.INVISIBLE);
                        showGameResult(results);
                        break;
                    }
                    // Bid countdown by position. For the local timer a count of 0 means no bid,
                    // and the early return skips the rest. The computer timers are not set to 0
                    // and stay at 1; a count of 6 plays a warning sound.
                    case 5: {
                        int index = msg.arg1;
                        int countdown = 0;
                        if (index == 0) {
                            if (leftTimerView != null) {
                                countdown = Integer.parseInt(leftTimerView.getText().toString()) - 1;
                                if (countdown == 0) {
                                    onBidChosen(0);
                                    return;
                                }
                                leftTimerView.setText(String.valueOf(countdown));
                            }
                        } else if (index == 1) {
                            if (middleTimerView != null) {
                                countdown = Integer.parseInt(middleTimerView.getText().toString()) - 1;
                                if (countdown != 0) {
                                    middleTimerView.setText(String.valueOf(countdown));
                                }
                            }
                        } else if (index == -1 && rightTimerView != null) {
                            countdown = Integer.parseInt(rightTimerView.getText().toString()) - 1;
                            if (countdown != 0) {
                                rightTimerView.setText(String.valueOf(countdown));
                            }
                        }
                        if (countdown == 6) {
                            SoundManager.getInstance().playSound(R.raw.warn);
                        }
                        break;
                    }
                    // Play countdown by view id. Counts down to 0; the left timer flashes at 5
                    // while the play buttons are up and a play is possible. The tick after 0
                    // cancels the countdown and resets the text to 20, and for the local timer it
                    // passes if mustPass is set or starts trustee mode otherwise.
                    case 6: {
                        TextView tv = (TextView) PersonnalDoudizhuActivity.this.findViewById(msg.arg1);
                        if (tv != null) {
                            int countdown = Integer.parseInt(tv.getText().toString()) - 1;
                            if (countdown != -1) {
                                tv.setText(String.valueOf(countdown));
                                if (choiceLayout.getVisibility() == View.VISIBLE
                                        && !mustPass && countdown == 5) {
                                    playAnimation(tv, R.anim.timer_flash, 11100);
                                }
                                break;
                            }
                            cancelCountdown();
                            tv.setText(String.valueOf(20));
                            if (msg.arg1 == R.id.play1Time) {
                                if (mustPass) {
                                    passTurn();
                                    break;
                                }
                                startTrustee();
                            }
                        }
                        break;
                    }
                    case 25:
                        resetRound();
                        break;
                    case 26:
                        scheduleRestart();
                        break;
                    case autoPlayMsg:
                        autoPlay();
                        break;
                    case refreshPanelMsg:
                        setRecordPanelShown(jipaiqiShown);
                        break;
                    default:
                        break;
                }
            }

            // Refreshes titles, shows the loading overlay and may swap colours, then posts 1111
            // from a new thread, so the reset is handled as a later message.
            private void scheduleRestart() {
                updateScoreViews();
                showOverlay();
                PersonnalDoudizhuActivity.this.swapButtonColors();
                // The thread only queues message 1111 for resetRound.
                new Thread() {
                    @Override
                    public void run() {
                        PersonnalDoudizhuActivity.this.messageHandler.sendEmptyMessage(1111);
                    }
                }.start();
            }

            // Clears all per-round state before startNewRound(false) deals again with a 2 second
            // pause. Bid, play and deal fields return to their start values, HandSources are
            // dropped, rank trackers are renewed, and all table views are emptied.
            private void resetRound() {
                dizhuTipIcon.setVisibility(View.GONE);
                GameUiHelper.reset();
                multiplierText.setText("1");
                dizhuCardLayout.removeAllViews();
                bidOneButton.setClickable(true);
                bidOneButton.setVisibility(View.VISIBLE);
                bidTwoButton.setVisibility(View.VISIBLE);
                resetRemainingCounts();
                jipaiqiButton.setClickable(true);
                trusteeActive = false;
                firstPlayFlag = true;
                hintIndex = -1;
                // bidSession, hands and HandSources are dropped so nothing from the old deal leaks
                // into the next one.
                bidSession = null;
                nextBidSeat = 0;
                rightCards = null;
                middleCards = null;
                rightHandSource = null;
                middleHandSource = null;
                rightRankTracker = new RankTracker();
                middleRankTracker = new RankTracker();
                firstPlayRecorded = false;
                firstPlayCardCount = 0;
                bidTurnCounter = 0;
                highestBid = 0;
                nextMoveSeat = 0;
                lastPlaySeat = 0;
                cardTouchLayout.removeAllViews();
                leftPassLayout.removeAllViews();
                middlePassLayout.removeAllViews();
                rightPassLayout.removeAllViews();
                leftScoreText.setVisibility(View.GONE);
                middleScoreText.setVisibility(View.GONE);
                rightScoreText.setVisibility(View.GONE);

                trusteeActive = false;
                // Slides the trustee panel as part of the reset.
                AnimUtil.slideToggle(trusteeLayout, activity);
                resetCardViews();
                handCards.clear();
                selectedCards.clear();
                lastPlayedCards.clear();
                selectedCopy.clear();
                resetRoundViews();
                SoundManager.enabled = true;
                beanText.setText(getString(R.string.jindou2) + " " + beanCount);
                startMusic(true);
                // quickDeal false schedules BidStartTask, so the next deal appears after two
                // seconds.
                startNewRound(false);
            }

            private void showOverlay() {
                if (gameOverlay != null) {
                    gameOverlay.setVisibility(View.VISIBLE);
                    gameOverlay.startLoop();
                }
            }

            private void hideOverlay() {
                if (gameOverlay != null) {
                    gameOverlay.setVisibility(View.GONE);
                    gameOverlay.stopLoop();
                }
            }

            // Handles message 2: hides the bid row, marks the landlord, sets the multiplier to the
            // bid and hands out the bottom cards.
            private void applyMasterBid(Message msg) {
                bidLayout.setVisibility(View.GONE);
                BidInfo bidInfo = (BidInfo) msg.getData().get("master");
                landlordSeat = bidInfo.getMasterSeat();
                showBidFlags(landlordSeat);
                isLandlord = localSeat == landlordSeat;
                if (isLandlord) {
                    dizhuTipIcon.setVisibility(View.VISIBLE);
                    updateDizhuTip();
                }
                // Shows the final bid's effect for the seat before nextBidSeat when bidding ended
                // by a bid of 3 or by the turn counter at 3.
                if (highestBid == 3 || bidTurnCounter == 3) {
                    playEffect(bidInfo.getScore(), prevSeat(nextBidSeat));
                }
                // Hides the landlord's own timer: left when local, right when the landlord is seat
                // 3 (the seat before the local one), middle otherwise.
                isLocalTurn = false;
                if (landlordSeat == localSeat) {
                    isLocalTurn = true;
                    resetTimer(0);
                } else if (nextSeat(landlordSeat) == localSeat) {
                    resetTimer(-1);
                } else {
                    resetTimer(1);
                }
                TextView remainingTextView;
                if (!isLocalTurn) {
                    // A computer landlord's count view is found by seat + 1100; either way the
                    // landlord's count becomes 20.
                    remainingTextView = (TextView) findViewById(landlordSeat + 1100);
                } else {
                    remainingTextView = leftCardCount;
                }
                remainingTextView.setText("20");
                // The winning bid becomes the starting multiplier, before bombs double it.
                multiplier = bidInfo.getScore();
                multiplierText.setText(String.valueOf(multiplier));
                // Hands the three bottom cards to the landlord, then starts a computer landlord's
                // turn timer.
                dealBottomCards(bidSession.getBottomCards(), bidInfo.getMasterSeat());
                highlightSeat();
            }
        };
    }

    // Opens a mail app with ACTION_SENDTO, using a URI and subject from string resources.
    public void sendFeedbackMail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(getString(R.string.mailaddress)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
        startActivity(intent);
    }

    // Restores full hand-card size on every deck view, since pass areas shrink them to 50 by 68
    // units, and clears selection flags.
    private void resetCardViews() {
        for (int i = 0; i < cardViews.length; i++) {
            cardViews[i].params.width = Card.cardWidth;
            cardViews[i].params.height = Card.cardHeight;
            cardViews[i].selected = false;
        }
    }

    // Closes the settings and leaderboard dialogs if open, before results are shown.
    private void dismissDialogs() {
        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }
        if (leaderboardDialog != null && leaderboardDialog.isShowing()) {
            leaderboardDialog.dismiss();
        }
    }

    /**
     * 显示地主牌(背面)
     */
    private void dealHiddenCards() {
        // Three card backs 13 scaled units apart; they are replaced once a landlord is known.
        dizhuCardLayout.removeAllViews();
        for (int i = 0; i < 3; i++) {
            Card myPoke = new Card(activity);
            myPoke.getPokeImage().setImageDrawable(ImageCache.getDrawable(R.drawable.pukes, true));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    Card.smallWidth, Card.smallHeight);
            params.leftMargin = ScaleUtil.scaleWidth(i * 13);
            dizhuCardLayout.addView(myPoke, params);
            firstPlayFlag = false;
        }
    }

    /**
     * 不要
     */
    private void passTurn() {
        // Local pass: raised cards drop back, the hint state resets, and seat 2 is asked to
        // answer.
        mustPass = false;
        for (int i = 0; i < handCards.size(); i++) {
            if (cardViews[handCards.get(i).getNumber()].selected) {
                cardViews[handCards.get(i).getNumber()].params.topMargin = Card.normalTopMargin;
                cardViews[handCards.get(i).getNumber()]
                        .setLayoutParams(cardViews[handCards.get(i).getNumber()].params);
                cardViews[handCards.get(i).getNumber()].selected = false;
            }
        }
        resetHintIndex();
        nextMoveSeat = 2;
        // If seat 3 made the last play and there are last cards, seat 2 still has to beat them, so
        // they go in the record. Otherwise, for example when seat 2 made the last play and both
        // other seats passed, an empty record lets seat 2 lead.
        if (nextBidder(lastPlaySeat) == 1 && lastPlayIndices != null && lastPlayIndices.length > 0) {
            PlayRecord pr = new PlayRecord();
            pr.setLastCards(cardsFromIndices(lastPlayIndices));
            pr.setCardCount(handCards.size());
            sendPlayRecord(pr);
        } else {
            PlayRecord pr = new PlayRecord();
            pr.setCardCount(handCards.size());
            sendPlayRecord(pr);
        }

        ImageView iv = new ImageView(activity);
        iv.setBackgroundDrawable(ImageCache.getDrawable(R.drawable.play_buchu, true));

        leftPassLayout.removeAllViews();
        leftPassLayout.addView(iv, ScaleUtil.centeredParams(iv));
        GameUiHelper.showPassAnimation(leftPassLayout, activity);
        resetTimer(0);
        // Starts the middle timer, found by 1 + 1 + 1200.
        startSeatCountdown(nextSeat(localSeat) + 1200);

        if ("1".equals(gender)) {
            SoundManager.getInstance().playSound(R.raw.nv_pass);
        } else {
            SoundManager.getInstance().playSound(R.raw.nan_pass);
        }
        // Covers the local avatar and uncovers and clears the next seat's area for its coming
        // play.
        leftCover.setVisibility(View.VISIBLE);
        ((ImageView) findViewById(nextSeat(localSeat) + 1400)).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(nextSeat(localSeat) + 1000)).removeAllViews();
        hideActionButtons();
        updateDizhuTip();
    }

    /**
     * 出牌按钮
     */
    private void playSelectedCards(boolean force) {
        // Plays the raised cards. force is true for plays from the touch gesture, which also
        // clears the touch selection. A lead accepts any valid type, and a follow must pass
        // CardRules.canBeat against lastPlayedCards. A successful play moves the cards, tells both
        // HandSources, sends the record on, updates the multiplier, sound, effects and counter.
        selectedRank = -1;
        selectedCards.clear();

        resetHintIndex();

        for (Card card : handCards) {
            if (card.selected) {
                selectedCards.add(card);
            }
        }
        // Stays true unless a follow fails canBeat, so only real plays reach the card counter.
        boolean played = true;
        // 如果是第一次出牌
        if (lastPlayIndices == null) {
            // A null lastPlayIndices means the local seat leads, so any valid combination is
            // allowed.
            firstPlayFlag = true;
        }
        // With nothing raised, the invalid-play toast is shown.
        if (selectedCards.size() != 0) {
            selectedCopy.clear();
            for (Card card : selectedCards) {
                selectedCopy.add(card);
            }

            // Type and rank come from a copy of the selection.
            selectedType = CardRules.getType(selectedCopy);
            selectedRank = CardRules.getRank(selectedType, selectedCopy);
            // Type 0 means no valid combination.
            if (selectedType == 0) {
                showInvalidToast(force);
                return;
            }
            // Follow: the new play must beat the last one in type, values and count.
            if (!firstPlayFlag) {
                lastPlayType = fillLastPlayedCards(lastPlayIndices);
                // Compares type, values and counts of the last play and the selection.
                if (CardRules.canBeat(lastPlayType, selectedType,
                        CardRules.getValues(lastPlayedCards),
                        CardRules.getValues(selectedCards), lastPlayIndices.length,
                        selectedCards.size())) {
                    moveCardsToPassArea(selectedCards, false);
                    resetHintIndex();
                    // Seat 2 answers next.
                    nextMoveSeat = 2;
                    if (selectedCards != null && selectedCards.size() > 0) {
                        lastPlaySeat = 1;
                        PlayRecord pr = new PlayRecord();
                        pr.setCards(selectedCards);
                        // Both computer seats learn which cards the local seat has played.
                        middleHandSource.playedCards.addAll(selectedCards);
                        rightHandSource.playedCards.addAll(selectedCards);
                        pr.setCardCount(handCards.size());
                        sendPlayRecord(pr);
                    }
                    hideActionButtons();
                    firstPlayFlag = true;
                    // Cleared so the local seat is not asked to beat its own play when the turn
                    // comes back.
                    lastPlayIndices = null;
                    // A bomb or joker bomb doubles the multiplier.
                    onMultiplyBy(selectedType);
                    playSoundEffect(selectedType, selectedRank, gender, localSeat == landlordSeat);
                    CardTypeEffect.show(selectedType, gameBackground);
                    // Covers are swapped only while cards remain; an empty hand ends the round.
                    if (cardTouchLayout.getChildCount() > 0) {
                        leftCover.setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(nextSeat(localSeat) + 1400)).setVisibility(View.GONE);
                        ((RelativeLayout) findViewById(nextSeat(localSeat) + 1000)).removeAllViews();
                    }
                } else {
                    // A play that does not beat the last one is rejected with the toast.
                    showInvalidToast(force);
                    played = false;
                }
            } else {
                // 第一次出牌
                onMultiplyBy(selectedType);
                // Lead: the cards are moved before the record is built, so handCards.size() gives
                // the remaining count.
                moveCardsToPassArea(selectedCards, false);
                resetHintIndex();
                lastPlaySeat = 1;
                nextMoveSeat = 2;
                PlayRecord pr = new PlayRecord();
                pr.setCards(selectedCards);
                middleHandSource.playedCards.addAll(selectedCards);
                rightHandSource.playedCards.addAll(selectedCards);
                pr.setCardCount(handCards.size());
                // First landlord lead records the count for the spring check. Example: leading a
                // pair from 20 leaves 18.
                if (!firstPlayRecorded && localSeat == landlordSeat) {
                    firstPlayRecorded = true;
                    firstPlayCardCount = 20 - pr.getCards().size();
                }
                sendPlayRecord(pr);
                hideActionButtons();
                firstPlayFlag = true;
                lastPlayIndices = null;
                playSoundEffect(selectedType, selectedRank, gender, localSeat == landlordSeat);
                CardTypeEffect.show(selectedType, gameBackground);
                if (cardTouchLayout.getChildCount() > 0) {
                    leftCover.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(nextSeat(localSeat) + 1400)).setVisibility(View.GONE);
                    ((RelativeLayout) findViewById(nextSeat(localSeat) + 1000)).removeAllViews();
                }
            }
            // The count shown comes from the hand area's children.
            leftCardCount.setText("" + cardTouchLayout.getChildCount());
            // Gesture plays reset the touch selection after the play.
            if (force) {
                cardTouchLayout.resetSelection();
            }
            // The counter is lowered only for plays that were made.
            if (played && selectedCards != null) {
                updateRemainingCounts(localSeat, selectedCards);
            }
            updateDizhuTip();
            return;
        }
        showInvalidToast(force);
    }

    // Shows the rule toast for a rejected play; a gesture play also resets the touch selection.
    private void showInvalidToast(boolean force) {
        if (force) {
            cardTouchLayout.resetSelection();
        }
        View view = getLayoutInflater().inflate(R.layout.my_toast_rule, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setMargin(0f, 0.1f);
        toast.setView(view);
        toast.show();
    }

    /**
     * 翻倍
     */
    public void onMultiplyBy(int cardType) {
        // Types 6 and 13 double the multiplier. Example: 2 becomes 4 on one bomb and 8 on a
        // second.
        if (cardType == 6 || cardType == 13) {
            multiplier *= 2;
            multiplierText.setText(String.valueOf(multiplier));
        }
    }

    // Sizes a dialog window to the screen width and the height below the visible frame's top.
    // Example: 1080 pixels high with the frame top at 63 gives 1017.
    public void fitWindowLayout(WindowManager.LayoutParams lp) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Subtracts the top inset so the window fits below the status bar.
        lp.height = dm.heightPixels - frame.top;
        lp.width = dm.widthPixels;
    }

    // Ends the round on screen: stops sound and countdowns, closes dialogs, shows every seat's
    // leftover cards with animated score changes, and after 3 seconds shows the result dialog and
    // may show an ad.
    public void showGameResult(LinkedList<PlayRecord> results) {
        SoundManager.getInstance().pauseMusic();
        SoundManager.getInstance().stopSounds();
        cancelCountdown();
        dismissDialogs();
        // Iterates over a copy of the results list.
        LinkedList<PlayRecord> records = new LinkedList<>(results);
        SoundManager.getInstance().playSound(R.raw.get_glod);
        for (PlayRecord record : records) {
            List<Card> cards = record.getCards();
            // Records are matched to views by seat: local, then the seat after it in the middle,
            // and everything else on the right.
            int nextSeat = nextSeat(localSeat);
            if (record.getSeat() == localSeat) {
                int[] indices = new int[cards.size()];
                for (int i = 0; i < cards.size(); i++) {
                    indices[i] = cards.get(i).getNumber();
                }
                dealCards(indices);
                showScoreChange(1, record.getScore());
                continue;
            }
            // The middle seat's leftover cards go to its pass area, with the landlord marker when
            // seat 2 is landlord.
            if (record.getSeat() == nextSeat) {
                if (cards.size() > 0) {
                    showCardsInLayout(cards, middlePassLayout, landlordSeat == 2);
                }
                showScoreChange(2, record.getScore());
                continue;
            }
            // Only the right seat remains; its cards go to its pass area.
            if (cards.size() > 0) {
                showCardsInLayout(cards, rightPassLayout, landlordSeat == 3);
            }
            showScoreChange(3, record.getScore());
        }

        // TaskScheduler runs the task off the main thread, so the dialog work is passed to
        // runOnUiThread.
        TaskScheduler.schedule(new CancelableTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogs();
                        if (resultDialog == null) {
                            resultDialog = new ResultDialog(activity, localSeat, messageHandler);
                            resultDialog.initViews();
                            fitWindowLayout(resultDialog.getWindow().getAttributes());
                        }
                        resultDialog.setPlayers(results);
                        resultDialog.show();
                        resultDialog.refresh();
                        tryShowAd();
                    }
                });
            }
        }, 3000L);
    }

    // Appends to combos each entry of moreCombos that combos does not already contain, and returns
    // combos. If combos is empty, moreCombos itself is returned. combos is changed in place.
    public List<List<Card>> mergeCombos(List<List<Card>> combos, List<List<Card>> moreCombos) {
        // Duplicates are judged with List.contains, which uses List.equals and compares elements
        // in order.
        if (combos.size() == 0) {
            combos = moreCombos;
        } else {
            for (int i = 0; i < moreCombos.size(); i++) {
                if (!combos.contains(moreCombos.get(i))) {
                    combos.add(moreCombos.get(i));
                }
            }
        }
        return combos;
    }

    // Only the finish callback acts. A completed ad sets the reward flag, skips the next onResume,
    // restarts the ad sequence at -1, raises adWatchCount, sets the number of results to skip, and
    // initializes ads again.
    private void initAdListener() {
        adListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsStart(String placementId) {
            }

            @Override
            public void onUnityAdsReady(String placementId) {
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                // Only a completed view gives the reward; skipped or failed views change nothing.
                if (result == UnityAds.FinishState.COMPLETED) {
                    Toast.makeText(PersonnalDoudizhuActivity.this, R.string.tip_reward, Toast.LENGTH_SHORT).show();
                    rewarded = true;
                    // Returning from the ad resumes the activity, which must not restart music or
                    // change trustee mode.
                    skipNextResume = true;
                    adSequence = -1;
                    adWatchCount++;
                    // More completed ads mean more results without ads, through tryShowAd's
                    // halving.
                    adMultiplierLeft = adWatchCount;
                    // Initializes again so the placement can be ready for the next show.
                    initAds();
                }
            }
        };
    }

    // Called after each result. While results are still being skipped it halves that count and
    // returns; otherwise it moves adSequence on and shows an ad at step 2 after a loss or at step
    // 3 and later. If the placement is not ready, it initializes ads instead.
    public void tryShowAd() {
        // Example: 1 becomes 0 and this result shows nothing.
        if (adMultiplierLeft > 0) {
            adMultiplierLeft >>= 1;
            return;
        }

        boolean show = false;
        // Example from a fresh start at 0: results at steps 1, 2 and 3 give nothing, an ad after a
        // loss, and an ad.
        adSequence++;
        switch (adSequence) {
            case 0:
            case 1:
                break;
            case 2:
                if (!lastRoundWon) {
                    show = true;
                }
                break;
            default:
                show = true;
                break;
        }

        if (show) {
            // UnityAds.isReady decides between showing now and initializing for later.
            if (UnityAds.isReady(adPlacement)) {
                UnityAds.show(this, adPlacement);
            } else {
                initAds();
            }
        }
    }

    // Starts Unity Ads with the game id, placement handling and the listener from initAdListener.
    public void initAds() {
        UnityAds.initialize(this, adGameId, adListener);
    }

    // Shows a seat's score change, red for zero or more and green for less, and counts it up on a
    // worker thread through scoreHandler. Seats outside 1 to 3 show nothing.
    private void showScoreChange(final int seatId, final int change) {
        TextView toUpdate;
        switch (seatId) {
            case 1:
                toUpdate = leftScoreText;
                break;
            case 2:
                toUpdate = middleScoreText;
                break;
            case 3:
                toUpdate = rightScoreText;
                break;
            default:
                toUpdate = null;
                break;
        }
        if (toUpdate != null) {
            toUpdate.setVisibility(View.VISIBLE);
            if (change >= 0) {
                toUpdate.setTextColor(activity.getResources().getColor(R.color.red));
            } else {
                toUpdate.setTextColor(activity.getResources().getColor(R.color.green));
            }
            // count up in at most 200 steps of 10 ms
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Large changes take 200 steps starting from the remainder; small ones
                        // count by 1. Example: 1250 gives per 6 and start 50, and 200 steps end at
                        // 50 + 1200 = 1250. Example: -150 counts 150 steps of 1 from 0.
                        int abs = Math.abs(change);
                        int count = 200;
                        int per;
                        int current;
                        if (abs >= 200) {
                            per = abs / 200;
                            current = abs % 200;
                        } else {
                            count = abs;
                            current = 0;
                            per = 1;
                        }
                        Message msg = Message.obtain();
                        msg.arg1 = seatId;
                        msg.arg2 = current;
                        // what carries the signed change so scoreHandler picks "+" or "-".
                        msg.what = change;
                        scoreHandler.sendMessage(msg);

                        // Each step sleeps 10 ms, so a count takes about 2 seconds at most.
                        for (int i = 1; i <= count; i++) {
                            sleep(10L);
                            current += per;
                            msg = Message.obtain();
                            msg.arg1 = seatId;
                            msg.arg2 = current;
                            msg.what = change;
                            scoreHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    // Shows a list of cards small in a pass area: sorted, first row of 9 at 20 units apart, then a
    // second row 54 units lower. The landlord marker follows the last card. Example: 12 cards give
    // 9 in the first row and 3 in the second at 0, 20 and 40, with the marker at 60 in the second
    // row.
    public void showCardsInLayout(List<Card> cards, RelativeLayout targetLayout,
                                  boolean showDizhuFlag) {
        try {
            int[] values = new int[cards.size()];
            for (int i = 0; i < cards.size(); i++) {
                values[i] = cards.get(i).getNumber();
            }
            targetLayout.removeAllViews();
            // Views come from cardViews, so they are moved from wherever they were shown.
            int[] sorted = CardRules.sortIndices(values, cardViews);
            // The stored spacing is scaled again on each call.
            passSpacing = ScaleUtil.scaleWidth(passSpacing);
            for (int i = 0; i < sorted.length; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        Card.smallWidth, Card.smallHeight);
                Card myPoke = cardViews[sorted[i]];
                myPoke.getPokeImage().setImageDrawable(
                        ImageCache.getDrawable(myPoke.getBitmapResId(), true));
                // second row after nine cards
                if (i < 9) {
                    // Index below 9 keeps the card in the first row.
                    params.topMargin = Card.normalTopMargin;
                    params.leftMargin = ScaleUtil.scaleWidth(i * 20);
                } else {
                    params.topMargin = ScaleUtil.scaleHeight(54);
                    params.leftMargin = ScaleUtil.scaleWidth((i - 9) * 20);
                }
                myPoke.setLayoutParams(params);

                // Adds the deck view itself; its new small layout params were set just above.
                targetLayout.addView(cardViews[sorted[i]]);
            }

            // Marker after the last card: in the first row for under 10 cards, otherwise in the
            // second row at (count - 9) * 20.
            if (showDizhuFlag) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) landlordTipCard
                        .getLayoutParams();
                if (sorted.length < 10) {
                    params.topMargin = Card.normalTopMargin;
                    params.leftMargin = ScaleUtil.scaleWidth(sorted.length * 20);
                } else {
                    params.topMargin = ScaleUtil.scaleHeight(54);
                    params.leftMargin = ScaleUtil.scaleWidth((sorted.length - 9) * 20);
                }
                landlordTipCard.setLayoutParams(params);
                targetLayout.addView(landlordTipCard);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示叫分特效
     */
    public void playEffect(int bid, int seatId) {
        // Getting the icon also plays the voice for bids 0 to 2. The local seat returns after
        // that, since onBidChosen shows its own image.
        ImageView bidTextView = new ImageView(this);
        bidTextView.setBackgroundDrawable(ImageCache.getDrawable(getBidIconRes(bid, seatId), true));
        // For the local seat only the voice from getBidIconRes is played.
        if (seatId == localSeat) {
            return;
        }
        // A bid of 3 plays its voice here, because getBidIconRes plays none for 3; both branches
        // then show the icon in the seat's pass area (seat + 1000).
        if (3 == bid) {
            if ("1".equals(gender)) {
                SoundManager.getInstance().playSound(R.raw.nv_3fen);
            } else {
                SoundManager.getInstance().playSound(R.raw.nan_3fen);
            }
            RelativeLayout rl = (RelativeLayout) findViewById(seatId + 1000);
            if (rl != null) {
                rl.removeAllViews();
                rl.addView(bidTextView, ScaleUtil.centeredParams(bidTextView));
                GameUiHelper.showPassAnimation(rl, activity);
            }
        } else {
            RelativeLayout rl = (RelativeLayout) findViewById(seatId + 1000);
            if (rl != null) {
                rl.removeAllViews();
                rl.addView(bidTextView, ScaleUtil.centeredParams(bidTextView));
                GameUiHelper.showPassAnimation(rl, activity);
            }
        }
    }

    // Empties all three pass areas.
    public void clearPassLayouts() {
        leftPassLayout.removeAllViews();
        rightPassLayout.removeAllViews();
        middlePassLayout.removeAllViews();
    }

    // Maps a bid to its icon and, as a side effect, plays the bid voice for 0, 1 and 2 in the
    // chosen gender; 3 plays nothing here, and any other bid returns 0.
    public int getBidIconRes(int bidValue, int seatId) {
        int resId;
        switch (bidValue) {
            case 0:
                resId = R.drawable.call_bujiao;
                if ("1".equals(gender)) {
                    SoundManager.getInstance().playSound(R.raw.nv_bujiao);
                } else {
                    SoundManager.getInstance().playSound(R.raw.nan_bujiao);
                }
                break;
            case 1:
                resId = R.drawable.callone;
                if ("1".equals(gender)) {
                    SoundManager.getInstance().playSound(R.raw.nv_1fen);
                } else {
                    SoundManager.getInstance().playSound(R.raw.nan_1fen);
                }
                break;
            case 2:
                resId = R.drawable.calltwo;
                if ("1".equals(gender)) {
                    SoundManager.getInstance().playSound(R.raw.nv_2fen);
                } else {
                    SoundManager.getInstance().playSound(R.raw.nan_2fen);
                }
                break;
            case 3:
                resId = R.drawable.callthree;
                break;
            default:
                resId = 0;
                break;
        }
        return resId;
    }

    /**
     * 通过indices填充lastPlayedCards,并返回出牌类型
     */
    public int fillLastPlayedCards(int[] indices) {
        // Sorts the deck indices, rebuilds lastPlayedCards from them and returns its CardRules
        // type, so callers get the cards and the type together.
        int[] sorted = CardRules.sortIndices(indices, cardViews);
        lastPlayedCards.clear();
        for (int i = 0; i < sorted.length; i++) {
            lastPlayedCards.add(cardViews[sorted[i]]);
        }
        return CardRules.getType(lastPlayedCards);
    }

    /**
     * 从手牌区移动到出牌区
     */
    public void moveCardsToPassArea(List<Card> selectedCards, boolean autoPlayed) {
        // Moves a local play into the left pass area: each card gets a new small view, the hand
        // view is removed, and the remaining hand is spread again.
        leftPassLayout.removeAllViews();

        for (int i = 0; i < selectedCards.size(); i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ScaleUtil.scaleWidth(50), ScaleUtil.scaleWidth(68));
            // New Card views are made for the pass area, so the deck views stay free for the hand.
            Card myPoke = new Card(this);
            myPoke.getPokeImage().setImageDrawable(
                    ImageCache.getDrawable(selectedCards.get(i).getBitmapResId(), true));
            params.leftMargin = ScaleUtil.scaleWidth(i * 20);
            leftPassLayout.addView(myPoke, params);

            // The hand card's drawable goes to ImageCache.recycle before the view is removed.
            ImageCache.recycle(selectedCards.get(i).getPokeImage().getDrawable());
            handCards.remove(selectedCards.get(i));
            cardTouchLayout.removeView(selectedCards.get(i));

            // Spreads the remaining cards over 710 units, capped at 50, with 50 for a single card.
            // Example: 16 cards give 47 and 10 cards are capped at 50.
            for (int j = 0; j < handCards.size(); j++) {
                if (handCards.size() > 1) {
                    cardSpacing = 710 / (handCards.size() - 1);
                    if (cardSpacing > 50) {
                        cardSpacing = 50;
                    }
                } else {
                    cardSpacing = 50;
                }

                cardTouchLayout.setDistance(ScaleUtil.scaleWidth(cardSpacing));

                handCards.get(j).params.leftMargin = ScaleUtil.scaleWidth(cardSpacing * j);
            }

            // Hides the local timer.
            resetTimer(0);

            // The next seat's timer starts once per card, and each start cancels the last, so one
            // timer remains; trustee plays start it themselves in autoPlay.
            if (!autoPlayed) {
                startSeatCountdown(nextSeat(localSeat) + 1200);
            }
        }

        // The landlord's play ends with the landlord marker.
        if (isLandlord) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) landlordTipCard
                    .getLayoutParams();
            params.leftMargin = ScaleUtil.scaleWidth(selectedCards.size() * 20);
            params.topMargin = ScaleUtil.scaleHeight(1);
            landlordTipCard.setLayoutParams(params);
            leftPassLayout.addView(landlordTipCard);
        }

        // An empty hand stops the countdown, since the round is over.
        if (cardTouchLayout.getChildCount() == 0) {
            cancelCountdown();
        }
    }

    /**
     * 托管,自动出牌
     */
    public void autoPlay() {
        // Plays for the local seat in trustee mode. Raised cards are lowered first; a lead uses
        // computeAutoPlayCards, and a follow raises the first beating candidate and sends it
        // through playSelectedCards, or passes when nothing beats.
        for (int i = 0; i < handCards.size(); i++) {
            if (cardViews[handCards.get(i).getNumber()].selected) {
                cardViews[handCards.get(i).getNumber()].params.topMargin = Card.normalTopMargin;
                cardViews[handCards.get(i).getNumber()]
                        .setLayoutParams(cardViews[handCards.get(i).getNumber()].params);
                cardViews[handCards.get(i).getNumber()].selected = false;
            }
        }
        // Lead: only with cards in hand.
        if (lastPlayIndices == null) {
            if (handCards.size() != 0) {
                resetTimer(0);
                // The lead is chosen from all singles and combinations.
                List<Card> curCards = computeAutoPlayCards();
                // The move happens before the record, so handCards.size() is the remaining count.
                moveCardsToPassArea(curCards, true);
                lastPlaySeat = 1;
                nextMoveSeat = 2;
                PlayRecord playRecord = new PlayRecord();
                playRecord.setCards(curCards);
                middleHandSource.playedCards.addAll(curCards);
                rightHandSource.playedCards.addAll(curCards);
                playRecord.setCardCount(handCards.size());
                // First landlord lead records the landlord's remaining cards for the spring check.
                if (!firstPlayRecorded && localSeat == landlordSeat) {
                    firstPlayRecorded = true;
                    firstPlayCardCount = 20 - playRecord.getCards().size();
                }
                sendPlayRecord(playRecord);
                int cardType = CardRules.getType(curCards);
                onMultiplyBy(cardType);
                updateRemainingCounts(localSeat, curCards);
                playSoundEffect(cardType, CardRules.getRank(cardType, curCards), gender, localSeat == landlordSeat);
                // Timer, hint and covers move on only while cards remain.
                if (cardTouchLayout.getChildCount() > 0) {
                    startSeatCountdown(nextSeat(localSeat) + 1200);
                    resetHintIndex();
                    leftCover.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(nextSeat(localSeat) + 1400)).setVisibility(View.GONE);
                    ((RelativeLayout) findViewById(nextSeat(localSeat) + 1000)).removeAllViews();
                }
                // Shows the remaining local count.
                leftCardCount.setText("" + cardTouchLayout.getChildCount());
            }
        } else {
            // a farmer does not beat his partner unless it ends the hand
            if (localSeat != landlordSeat && lastPlaySeat != landlordSeat
                    && lastPlayIndices.length != cardTouchLayout.getChildCount()) {
                // Example: the partner plays a pair and the local farmer holds 5 cards, so it
                // passes; with exactly 2 cards it looks for a beating pair.
                passTurn();
                return;
            }
            // Follow: beating candidates from both finders, each search with a freshly filled last
            // play.
            fillLastPlayedCards(lastPlayIndices);
            CombinationFinder singleFinder = new CombinationFinder(handCards);
            CombinationFinder normalFinder = new CombinationFinder(handCards);
            singleFinder.useSingleStrategy();
            List<List<Card>> singleCards = singleFinder.findBeating(lastPlayedCards);
            fillLastPlayedCards(lastPlayIndices);
            normalFinder.useComboStrategy();
            List<List<Card>> normalCards = normalFinder.findBeating(lastPlayedCards);
            // Merges only when both searches return a list.
            if (singleCards != null && normalCards != null) {
                singleCards = mergeCombos(singleCards, normalCards);
            }

            if (singleCards == null || singleCards.size() == 0) {
                passTurn();
                return;
            }
            // From the usual -1 this picks index 0, the first beating candidate.
            incrementHintIndex();
            if (getHintIndex() > singleCards.size() - 1) {
                resetHintIndex();
                incrementHintIndex();
            }

            // Raises the chosen candidate so playSelectedCards picks it up.
            List<Card> curCards = singleCards.get(getHintIndex());
            if (curCards == null) {
                passTurn();
                return;
            }
            for (int i = 0; i < curCards.size(); i++) {
                cardViews[curCards.get(i).getNumber()].params.topMargin = 0;
                cardViews[curCards.get(i).getNumber()].setLayoutParams(cardViews[curCards.get(i).getNumber()].params);
                cardViews[curCards.get(i).getNumber()].selected = true;
            }
            // The index is reset before the play so the next turn starts from the first candidate.
            resetHintIndex();
            // force false, so no touch-selection reset runs.
            playSelectedCards(false);
        }
        // Closes the buttons, since the turn has been taken.
        hideActionButtons();
    }

    // Updates a card-count view. When a computer seat is down to 3 or fewer cards, it shakes and
    // sounds a warning. The seat's lowCountWarned entry turns true when the shake ends, and then
    // the warning is not repeated that round.
    public void showRemainingCount(int count, final int seatId) {
        // Non-local seats update their own count view and may warn; the local count goes to the
        // left view.
        if (seatId != localSeat) {
            // The view id is seat + 1100, set by assignSeatIds. Example: seat 3 uses 1103.
            final int viewId = seatId + 1100;
            final TextView tv = (TextView) findViewById(viewId);
            tv.setText(String.valueOf(count));
            // The warning needs 3 or fewer cards and the seat's flag still false.
            if (count <= 3) {
                if (lowCountWarned != null && lowCountWarned.containsKey(viewId)
                        && !lowCountWarned.get(viewId)) {
                    SoundManager.getInstance().playSound(R.raw.audio_warn);
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.count_shake);
                    tv.startAnimation(shake);
                    shake.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tv.setTextColor(getResources().getColor(
                                    R.color.count_warn));
                            lowCountWarned.put(seatId + 1100, true);
                        }
                    });
                    // The count turns red at once and gets the warning colour when the shake ends.
                    tv.setTextColor(getResources().getColor(R.color.red));
                }
            }
        } else {
            leftCardCount.setText(String.valueOf(count));
        }
    }

    // Gives the middle and right views ids built from seat numbers, so seat + offset lookups work:
    // 1000 pass area, 1100 count, 1200 timer, 1300 avatar, 1400 cover. With seat 1, as message 0
    // passes, middle is seat 2 and right seat 3; seats 2 and 3 rotate the same ids.
    public void assignSeatIds(int seatId) {
        // Seat 1: middle views take seat 2 ids and right views seat 3 ids.
        if (seatId == 1) {
            middlePassLayout.setId(1002);
            rightPassLayout.setId(1003);
            middleCardCount.setId(1102);
            rightCardCount.setId(1103);
            middleTimerView.setId(1202);
            rightTimerView.setId(1203);
            middleAvatarId = 1302;
            rightAvatarId = 1303;
            middleCoverId = 1402;
            rightCoverId = 1403;
        } else if (seatId == 2) {
            middlePassLayout.setId(1003);
            rightPassLayout.setId(1001);
            middleCardCount.setId(1103);
            rightCardCount.setId(1101);
            middleTimerView.setId(1203);
            rightTimerView.setId(1201);
            middleAvatarId = 1303;
            rightAvatarId = 1301;
            middleCoverId = 1403;
            rightCoverId = 1401;
        } else if (seatId == 3) {
            middlePassLayout.setId(1001);
            rightPassLayout.setId(1002);
            middleCardCount.setId(1101);
            rightCardCount.setId(1102);
            middleTimerView.setId(1201);
            rightTimerView.setId(1202);
            middleAvatarId = 1301;
            rightAvatarId = 1302;
            middleCoverId = 1401;
            rightCoverId = 1402;
        }
        // Avatars and covers get their ids after the branch, from the fields it set.
        middleAvatar.setId(middleAvatarId);
        rightAvatar.setId(rightAvatarId);
        middleCover.setId(middleCoverId);
        rightCover.setId(rightCoverId);
    }

    // Keeps the highest bean count and flags a new record.
    public void updateBestCoin(long maxCoin) {
        if (maxCoin > bestCoin) {
            bestCoin = maxCoin;
            isBestCoinRecord = true;
        }
    }

    // A win adds one to the streak and may set a new best; a loss resets the streak to 0.
    public void updateContinueWin(boolean isContinuousWin) {
        if (isContinuousWin) {
            continueWin++;
            if (continueWin > bestContinueWin) {
                bestContinueWin = continueWin;
                isBestContinueWinRecord = true;
            }
        } else {
            continueWin = 0;
        }
    }

    // Counts the game and adds a 1 or 0 to the last-100 history. The win rate is the rounded
    // percent of 1s; a best rate counts only after 100 games. Example: "1101" gives 3 of 4, so 75.
    public void recordRoundResult(boolean win) {
        updateContinueWin(win);
        localGameCount++;
        if (win) {
            winRateHistory = winRateHistory + "1";
        } else {
            winRateHistory = winRateHistory + "0";
        }
        // keep only the last 100 rounds
        if (winRateHistory.length() > 100) {
            // Keeps the last 100 characters. Example: 101 entries drop the oldest.
            winRateHistory = winRateHistory.substring(winRateHistory.length() - 100);
        }
        int count = 0;
        for (int i = 0; i < winRateHistory.length(); i++) {
            if (winRateHistory.charAt(i) == '1') {
                count++;
            }
        }
        // Math.round on a float percent. Example: 2 of 3 gives 66.67, rounded to 67.
        localWinRate = Math.round(count * 100f / winRateHistory.length());
        if (localGameCount >= 100 && localWinRate > bestWinRate) {
            bestWinRate = localWinRate;
            isBestWinRateRecord = true;
        }
    }

    // Defaults apply on first launch: 20000 beans and best coin, win rate 100, and best-coin and
    // best-streak flags true.
    private void loadPreferences() {
        SharedPreferences sp = PreferenceHelper.getInstance().getPreferences();
        isBestCoinRecord = sp.getBoolean("isBestCoin", true);
        isBestWinRateRecord = sp.getBoolean("isBestShenglv", false);
        isBestContinueWinRecord = sp.getBoolean("isBestContinueWin", true);
        bestCoin = sp.getLong("bestCoin", 20000L);
        bestWinRate = sp.getLong("bestShenglv", 0L);
        continueWin = sp.getLong("continueWin", 0L);
        bestContinueWin = sp.getLong("bestContinueWin", 0L);
        beanCount = sp.getLong("gamebeancount", 20000L);
        localWinRate = sp.getLong("localShenglv", 100L);
        localGameCount = sp.getLong("localZongjushu", 0L);
        // The history starts empty; recordRoundResult always adds an entry before dividing by its
        // length.
        winRateHistory = sp.getString("shenglvData", "");
        gender = sp.getString("strGender", "0");
        bgMusicOn = sp.getBoolean("bgmusic", true);
        rewarded = sp.getBoolean("isRewarded", false);
        jipaiqiShown = sp.getBoolean("isJipaiqiShow", false);
    }

    // Writes every saved field in one editor and commits it synchronously.
    private void savePreferences() {
        PreferenceHelper.getInstance().edit()
                .putBoolean("isBestCoin", isBestCoinRecord)
                .putBoolean("isBestShenglv", isBestWinRateRecord)
                .putBoolean("isBestContinueWin", isBestContinueWinRecord)
                .putLong("bestCoin", bestCoin)
                .putLong("bestShenglv", bestWinRate)
                .putLong("continueWin", continueWin)
                .putLong("bestContinueWin", bestContinueWin)
                .putLong("gamebeancount", beanCount)
                .putLong("localShenglv", localWinRate)
                .putLong("localZongjushu", localGameCount)
                .putString("shenglvData", winRateHistory)
                .putString("strGender", gender)
                .putBoolean("isBgRed", isRedBackground)
                .putBoolean("bgmusic", bgMusicOn)
                .putBoolean("isRewarded", rewarded)
                .putBoolean("isJipaiqiShow", jipaiqiShown)
                .commit();
    }

    // Marks whose turn starts: the seat after the local one starts the middle timer, the other
    // computer seat the right timer, and the local seat starts none here.
    public void setCurrentTurn(int seatId) {
        if (seatId == localSeat) {
            isLocalTurn = true;
        } else {
            isLocalTurn = false;
            if (seatId == nextSeat(localSeat)) {
                startCountdown(1);
            } else {
                startCountdown(-1);
            }
        }
    }

    // Handles a computer bid. The highest bid and multiplier label update; if the local seat is
    // next it shows the bid row without the buttons at or below the previous bid, or bids 0 in
    // trustee mode; the next bid turn then runs through advanceBid.
    public void handleBidMessage(BidInfo bidInfo) {
        int bidderSeat = bidInfo.getSeat();
        // Only a higher bid raises highestBid.
        if (highestBid < bidInfo.getScore()) {
            highestBid = bidInfo.getScore();
        }
        // Only the label changes here; multiplier itself is set from the winning bid in
        // applyMasterBid.
        if (bidInfo.getScore() != 0) {
            multiplierText.setText(String.valueOf(highestBid));
        }
        // The local seat is next.
        if (bidderSeat == localSeat) {
            if (trusteeActive) {
                onBidChosen(0);
                return;
            }
            // prevSeat of the local seat is the seat that just bid.
            playEffect(bidInfo.getScore(), prevSeat(bidderSeat));
            bidLayout.setVisibility(View.VISIBLE);
            // A previous bid of 1 hides bid 1; a bid of 2 hides bids 1 and 2.
            if (bidInfo.getScore() == 1) {
                bidOneButton.setClickable(false);
                bidOneButton.setVisibility(View.GONE);
            } else if (bidInfo.getScore() == 2) {
                bidOneButton.setVisibility(View.GONE);
                bidTwoButton.setVisibility(View.GONE);
            }
            // After three bid turns the row is hidden.
            if (bidTurnCounter >= 3) {
                bidLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // Another computer is next: the right timer starts.
            startCountdown(-1);
        }

        // Shows the bid in the bidder's area and runs the next turn for nextBidSeat.
        playEffect(bidInfo.getScore(), prevSeat(bidderSeat));
        advanceBid(nextBidSeat);
    }

    // Sets avatars: the landlord's avatar call gets true and the other seats' false. Local seat
    // views are used directly, others found by seat + 1300; the landlord's cover (seat + 1400 or
    // left) is hidden.
    public void showBidFlags(int seatId) {
        if (seatId == localSeat) {
            GameUiHelper.setAvatar(leftAvatar, "0", true);
            int next = nextSeat(seatId);
            ImageView nextAvatar = (ImageView) findViewById(next + 1300);
            if (nextAvatar != null) {
                GameUiHelper.setAvatar(nextAvatar, "0", false);
            }
            ImageView afterNextAvatar = (ImageView) findViewById(nextSeat(next) + 1300);
            if (afterNextAvatar != null) {
                GameUiHelper.setAvatar(afterNextAvatar, "0", false);
            }
            leftCover.setVisibility(View.GONE);
        } else {
            // A computer landlord's avatar and cover are found by seat ids.
            ImageView avatar = (ImageView) findViewById(seatId + 1300);
            if (avatar != null) {
                GameUiHelper.setAvatar(avatar, "0", true);
            }
            int next = nextSeat(seatId);
            if (next == localSeat) {
                GameUiHelper.setAvatar(leftAvatar, "0", false);
            } else {
                ImageView nextAvatar = (ImageView) findViewById(next + 1300);
                if (nextAvatar != null) {
                    GameUiHelper.setAvatar(nextAvatar, "0", false);
                }
            }
            int afterNext = nextSeat(next);
            if (next == localSeat) {
                GameUiHelper.setAvatar(leftAvatar, "0", false);
            } else {
                ImageView afterNextAvatar = (ImageView) findViewById(afterNext + 1300);
                if (afterNextAvatar != null) {
                    GameUiHelper.setAvatar(afterNextAvatar, "0", false);
                }
            }
            // The landlord's cover is hidden.
            ImageView cover = (ImageView) findViewById(seatId + 1400);
            if (cover != null) {
                cover.setVisibility(View.GONE);
            }
        }
    }

    // Starts a computer landlord's turn timer; a local landlord's timer starts with the play
    // buttons.
    public void highlightSeat() {
        if (localSeat != landlordSeat) {
            startSeatCountdown(landlordSeat + 1200);
        }
    }

    // Replaces the running countdown with one for a position, 0, 1 or -1, ticking every 1000 ms.
    public void startCountdown(int index) {
        if (pendingTask != null) {
            pendingTask.setCancelled(true);
            pendingTask = null;
        }
        // The constructor shows the view at 20 before scheduling.
        pendingTask = new TimerCountdownTask(index);
        TaskScheduler.scheduleRepeating(pendingTask, 1000L);
    }

    // Replaces the running countdown with one for a view id, ticking every 1000 ms through message
    // 6.
    public void startSeatCountdown(int viewId) {
        if (pendingTask != null) {
            pendingTask.setCancelled(true);
            pendingTask = null;
        }
        pendingTask = new ViewCountdownTask(viewId);
        TaskScheduler.scheduleRepeating(pendingTask, 1000L);
    }

    // Stops the running countdown, then hides the named position's timer and resets it to 20.
    public void resetTimer(int index) {
        // cancelCountdown hides all three timers only if a countdown was running.
        cancelCountdown();
        if (index == 0) {
            leftTimerView.setVisibility(View.GONE);
            leftTimerView.setText(String.valueOf(20));
        } else if (index == 1) {
            middleTimerView.setVisibility(View.GONE);
            middleTimerView.setText(String.valueOf(20));
        } else if (index == -1) {
            rightTimerView.setVisibility(View.GONE);
            rightTimerView.setText(String.valueOf(20));
        }
    }

    // Same for a timer found by id; an unknown id only cancels the countdown.
    public void resetTimerView(int id) {
        cancelCountdown();
        TextView countdownTextView = (TextView) findViewById(id);
        if (countdownTextView != null) {
            countdownTextView.setVisibility(View.GONE);
            countdownTextView.setText(String.valueOf(20));
        }
    }

    /**
     * 地主确定后分发底牌
     */
    public void dealBottomCards(List<Integer> bottomCards, int seatId) {
        // Lowers any raised card before the hand changes.
        for (int i = 0; i < handCards.size(); i++) {
            if (cardViews[handCards.get(i).getNumber()].selected) {
                cardViews[handCards.get(i).getNumber()].params.topMargin = Card.normalTopMargin;
                cardViews[handCards.get(i).getNumber()]
                        .setLayoutParams(cardViews[handCards.get(i).getNumber()].params);
                cardViews[handCards.get(i).getNumber()].selected = false;
            }
        }
        // Local landlord: the 17 dealt indices and 3 bottom cards form a 20-card hand that is
        // dealt again, sorted, from scratch.
        if (seatId == localSeat) {
            // Slots 0 to 16 hold the dealt cards and 17 to 19 the bottom cards, which needs 17
            // dealt and 3 bottom cards.
            int[] newValues = new int[20];
            for (int i = 0; i < initialCardIds.length; i++) {
                newValues[i] = initialCardIds[i];
            }
            for (int i = 0; i < bottomCards.size(); i++) {
                newValues[i + 17] = bottomCards.get(i);
            }
            // Removes the old hand views before the redeal, using the sorted indices kept by
            // dealCards.
            for (int i = 0; i < dealtIndices.length; i++) {
                cardTouchLayout.removeView(cardViews[dealtIndices[i]]);
            }

            // handCards is cleared because dealCards appends.
            handCards.clear();
            dealCards(newValues);
            leftCardCount.setText("" + newValues.length);
            dizhuCardLayout.removeAllViews();
            // Bottom cards shown face up, 13 scaled units apart.
            for (int i = 0; i < 3; i++) {
                Card hiddenCard = new Card(this);
                hiddenCard.getPokeImage().setImageDrawable(
                        ImageCache.getDrawable(cardViews[bottomCards.get(i)].getBitmapResId(), true));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        Card.smallWidth, Card.smallHeight);
                params.leftMargin = ScaleUtil.scaleWidth(i * 13);
                dizhuCardLayout.addView(hiddenCard, params);
                firstPlayFlag = false;
            }
            leftPassLayout.removeAllViews();
            // The landlord leads, so the pass button stays hidden.
            showActionButtons(true);
            // In trustee mode the lead is made at once.
            if (trusteeActive) {
                autoPlay();
            } else {
                bidLayout.setVisibility(View.GONE);
            }
            // HandSources are built now that the computer hands are final.
            middleHandSource = new HandSource(middleCards);
            rightHandSource = new HandSource(rightCards);
            return;
        }

        ((TextView) findViewById(seatId + 1100)).setText("20");
        // Computer landlord: its count view was set to 20 above; the bottom cards show face up.
        dizhuCardLayout.removeAllViews();
        for (int i = 0; i < 3; i++) {
            Card hiddenCard = new Card(this);
            hiddenCard.getPokeImage().setImageDrawable(
                    ImageCache.getDrawable(cardViews[bottomCards.get(i)].getBitmapResId(), true));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    Card.smallWidth, Card.smallHeight);
            params.leftMargin = ScaleUtil.scaleWidth(i * 13);
            dizhuCardLayout.addView(hiddenCard, params);
        }

        // The bottom cards join the landlord's hand list before its HandSource is built.
        if (seatId == 2) {
            middleCards.addAll(indicesToCards(bottomCards));
        } else if (seatId == 3) {
            rightCards.addAll(indicesToCards(bottomCards));
        }
        // The landlord is asked to answer first.
        nextMoveSeat = seatId;
        middleHandSource = new HandSource(middleCards);
        rightHandSource = new HandSource(rightCards);
        // An empty record with a non-zero count lets the computer landlord lead.
        PlayRecord pr = new PlayRecord();
        pr.setCardCount(handCards.size());
        sendPlayRecord(pr);
    }

    // Shows a computer play or pass. The acting seat is the one before the record's next seat.
    // Example: a record for next seat 1 came from seat 3, so pass area 1003. Then it either
    // settles the round, opens the local turn, or passes the record on to the next computer seat.
    public void showPlayedCards(PlayRecord pr, boolean animate) {
        // Acting seat: the one before the next seat.
        int displaySeat = prevSeat(pr.getNextSeat());
        playedCardLayout = (RelativeLayout) findViewById(displaySeat + 1000);

        // Cards remain: the acting seat's timer stops, its cover shows, and its old pass display
        // is cleared.
        if (pr.getCardCount() > 0) {
            int seat = prevSeat(pr.getNextSeat());
            if (seat == localSeat) {
                resetTimerView(R.id.play1Time);
                leftCover.setVisibility(View.VISIBLE);
            } else {
                resetTimerView(seat + 1200);
                ((ImageView) findViewById(seat + 1400)).setVisibility(View.VISIBLE);
            }
            // Clears the area before new cards go in.
            if (playedCardLayout != null && playedCardLayout.getChildCount() != 0) {
                playedCardLayout.removeAllViews();
            }
        } else {
            // A card count of 0 ends the round, so the countdown stops.
            cancelCountdown();
        }
        // Cards in the record mean a play; none mean a pass.
        List<Card> playedCards = pr.getCards();
        // A play: deck views move into the area at 50 by 68 units, 20 apart, the landlord marker
        // follows a landlord play, and the counter, sound, effects and multiplier update.
        if (playedCards != null && playedCards.size() != 0) {
            firstPlayFlag = false;
            List<Card> currentPlayed = new ArrayList<>();
            for (int i = 0; i < playedCards.size(); i++) {
                Card myPoke = cardViews[playedCards.get(i).getNumber()];
                myPoke.getPokeImage().setImageDrawable(
                        ImageCache.getDrawable(cardViews[playedCards.get(i).getNumber()].getBitmapResId(), true));
                // The scaled step is multiplied, not the raw units.
                myPoke.params.leftMargin = ScaleUtil.scaleWidth(20) * i;
                myPoke.params.topMargin = 0;
                myPoke.params.height = ScaleUtil.scaleWidth(68);
                myPoke.params.width = ScaleUtil.scaleWidth(50);
                // A deck view may still be shown elsewhere, so it is detached first.
                if (myPoke.getParent() != null) {
                    ((RelativeLayout) myPoke.getParent()).removeView(myPoke);
                }
                playedCardLayout.addView(myPoke, myPoke.params);
                currentPlayed.add(myPoke);
            }
            // Landlord plays get the marker after the last card.
            if (displaySeat == landlordSeat) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) landlordTipCard
                        .getLayoutParams();
                params.leftMargin = ScaleUtil.scaleWidth(playedCards.size() * 20);
                params.topMargin = ScaleUtil.scaleHeight(1);
                landlordTipCard.setLayoutParams(params);
                playedCardLayout.addView(landlordTipCard);
            }
            // The counter is lowered by the record's seat.
            updateRemainingCounts(pr.getSeat(), currentPlayed);
            int cardType = CardRules.getType(currentPlayed);
            playSoundEffect(cardType, CardRules.getRank(cardType, currentPlayed), gender, pr.getSeat() == landlordSeat);
            CardTypeEffect.show(cardType, gameBackground);
            // If the local seat is next, its previous display is cleared.
            if (pr.getCardCount() > 0 && pr.getNextSeat() == localSeat) {
                leftPassLayout.removeAllViews();
            }
            // This play becomes the one the local seat must beat.
            int[] indices = new int[playedCards.size()];
            for (int i = 0; i < playedCards.size(); i++) {
                indices[i] = playedCards.get(i).getNumber();
            }
            lastPlayIndices = indices;
            // fillLastPlayedCards returns the play's type, so bombs and joker bombs double the
            // multiplier.
            onMultiplyBy(fillLastPlayedCards(lastPlayIndices));
        } else {
            // A pass: pass voice and pass image in the acting seat's area.
            if ("1".equals(gender)) {
                SoundManager.getInstance().playSound(R.raw.nv_pass);
            } else {
                SoundManager.getInstance().playSound(R.raw.nan_pass);
            }
            ImageView iv = new ImageView(activity);
            iv.setBackgroundDrawable(ImageCache.getDrawable(R.drawable.play_buchu, true));
            playedCardLayout.addView(iv, ScaleUtil.centeredParams(iv));
            GameUiHelper.showPassAnimation(playedCardLayout, activity);
        }
        // An empty hand settles the round.
        if (pr.getCardCount() == 0) {
            settleRound(pr);
            return;
        }
        // Local turn: the cover lifts and the previous display is cleared.
        if (pr.getNextSeat() == localSeat) {
            isLocalTurn = true;
            leftCover.setVisibility(View.GONE);
            leftPassLayout.removeAllViews();
            // A pass record with last cards makes those cards the play to beat. Example: seat 2
            // plays and seat 3 passes, so the local seat must beat seat 2's cards.
            List<Card> lastCards = pr.getLastCards();
            // Only a pass record can set the play to beat here; played cards already did it above.
            if ((playedCards == null || playedCards.size() == 0) && lastCards != null && lastCards.size() > 0) {
                int[] indices = new int[lastCards.size()];
                for (int i = 0; i < lastCards.size(); i++) {
                    indices[i] = lastCards.get(i).getNumber();
                }
                lastPlayIndices = indices;
            }
            // Trustee mode plays after 2 seconds through message 899.
            if (trusteeActive) {
                messageHandler.sendEmptyMessageDelayed(autoPlayMsg, 2000L);
            } else {
                // Lead, follow with choice, or pass only.
                if (lastPlayIndices == null) {
                    showActionButtons(true);
                } else {
                    // mustPass is true when nothing in the hand beats the last play. Then only
                    // the pass button is offered.
                    mustPass = nothingBeatsLastPlay();
                    // Nothing beats: only pass is offered, with a short timer.
                    if (mustPass) {
                        showForcedPass();
                    } else {
                        showActionButtons(false);
                    }
                }
                leftPassLayout.removeAllViews();
            }
        } else {
            // Next seat is a computer: its timer starts, its cover hides, its area clears, and the
            // record goes to sendPlayRecord for its answer.
            isLocalTurn = false;
            // Timer view id is the next seat + 1200.
            startSeatCountdown(pr.getNextSeat() + 1200);
            ((ImageView) findViewById(pr.getNextSeat() + 1400)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(pr.getNextSeat() + 1000)).removeAllViews();
            // nextMoveSeat was already advanced by PlayTask, so the next computer answers.
            sendPlayRecord(pr);
        }
    }

    /**
     * 播放声音
     */
    public void playSoundEffect(int cardType, int cardRank, String gender, boolean isLandlordPlay) {
        // Picks a voice clip, and for some types an animation, from the card type; unknown types
        // play a generic card sound. Female voice is used when gender is "1".
        switch (cardType) {
            case 1:
                // single
                if (cardRank > 0) {
                    // Singles and pairs use their rank: column rank - 3, and ranks out of range
                    // play nothing. Example: rank 14 uses column 11.
                    int index = cardRank - 3;
                    // Checks the column against the row length so a rank outside the table plays
                    // nothing.
                    if (index >= 0 && index < singleSoundIds[0].length) {
                        SoundManager.getInstance().playSound(singleSoundIds["1".equals(gender) ? 1 : 0][index]);
                    }
                }
                break;
            case 2:
                // pair
                if (cardRank > 0) {
                    int index = cardRank - 3;
                    if (index >= 0 && index < pairSoundIds[0].length) {
                        SoundManager.getInstance().playSound(pairSoundIds["1".equals(gender) ? 1 : 0][index]);
                    }
                }
                break;
            case 3:
                if ("1".equals(gender)) {
                    SoundManager.getInstance().playSound(R.raw.nv_3dai0);
                } else {
                    SoundManager.getInstance().playSound(R.raw.nan_3dai0);
                }
                break;
            case 4:
                if ("1".equals(gender)) {
                    SoundManager.getInstance().playSound(R.raw.nv_3dai1);
                } else {
                    SoundManager.getInstance().playSound(R.raw.nan_3dai1);
                }
                break;
            case 5:
                if ("1".equals(gender)) {
                    SoundManager.getInstance().playSound(R.raw.nv_3dai2);
                } else {
                    SoundManager.getInstance().playSound(R.raw.nan_3dai2);
                }
                break;
            case 6:
                // bomb
                bombImage.setVisibility(View.VISIBLE);
                // Plays the bomb frames over 1.5 seconds.
                AnimUtil.playFrames(bombImage, ImageCache.loadFrames("bomb"), 1500L);
                if ("1".equals(gender)) {
                    SoundManager.getInstance().playSounds(new Integer[]{R.raw.nv_bomb, R.raw.boombeffect});
                } else {
                    SoundManager.getInstance().playSounds(new Integer[]{R.raw.nan_bomb, R.raw.boombeffect});
                }
                break;
            case 7:
                if ("1".equals(gender)) {
                    SoundManager.getInstance().playSound(R.raw.nv_4dai2);
                } else {
                    SoundManager.getInstance().playSound(R.raw.nan_4dai2);
                }
                break;
            case 8:
                if ("1".equals(gender)) {
                    SoundManager.getInstance().playSound(R.raw.nv_4dai22);
                } else {
                    SoundManager.getInstance().playSound(R.raw.nan_4dai22);
                }
                break;
            case 9:
                //顺子
                if ("1".equals(gender)) {
                    SoundManager.getInstance().playSound(R.raw.nv_shunzi);
                } else {
                    SoundManager.getInstance().playSound(R.raw.nan_shunzi);
                }
                straightImage.setVisibility(View.VISIBLE);
                AnimUtil.playFrames(straightImage, ImageCache.loadFrames("shunz"), 1500L);
                playAnimation(straightImage, R.anim.slide_across, 11106);
                break;
            case 10:
            case 11:
            case 12:
                // plane
                if ("1".equals(gender)) {
                    SoundManager.getInstance().playSounds(new Integer[]{R.raw.nv_feiji, R.raw.planeeffect});
                } else {
                    SoundManager.getInstance().playSounds(new Integer[]{R.raw.nan_feiji, R.raw.planeeffect});
                }
                planeImage.setVisibility(View.VISIBLE);
                // The plane frames differ for a landlord play.
                if (isLandlordPlay) {
                    AnimUtil.playFrames(planeImage, ImageCache.loadFrames("feijid"), 2000L);
                } else {
                    AnimUtil.playFrames(planeImage, ImageCache.loadFrames("feijin"), 2000L);
                }
                playAnimation(planeImage, R.anim.plane_fly, 11102);
                break;
            case 13:
                // joker bomb
                rocketImage.setVisibility(View.VISIBLE);
                if ("1".equals(gender)) {
                    SoundManager.getInstance().playSounds(new Integer[]{R.raw.nv_wangzha, R.raw.boombeffect});
                } else {
                    SoundManager.getInstance().playSounds(new Integer[]{R.raw.nan_wangzha, R.raw.boombeffect});
                }
                AnimUtil.playFrames(rocketImage, ImageCache.loadFrames("wanBomb"), 2000L);
                playAnimation(rocketImage, R.anim.rocket_rise, 11103);
                break;
            case 14:
                // pair sequence
                if ("1".equals(gender)) {
                    SoundManager.getInstance().playSound(R.raw.nv_liandui);
                } else {
                    SoundManager.getInstance().playSound(R.raw.nan_liandui);
                }
                pairImage.setVisibility(View.VISIBLE);
                AnimUtil.playFrames(pairImage, ImageCache.loadFrames("double_lian"), 1500L);
                playAnimation(pairImage, R.anim.slide_across, 11106);
                break;
            // Any other type plays the plain card sound.
            default:
                // Types not matched above, including 0, fall here.
                SoundManager.getInstance().playSound(R.raw.outcard);
                break;
        }
    }

    // Cancels the running countdown and hides all three timers; with nothing running it does
    // nothing.
    public void cancelCountdown() {
        if (pendingTask != null) {
            pendingTask.setCancelled(true);
            pendingTask = null;
            leftTimerView.setVisibility(View.GONE);
            middleTimerView.setVisibility(View.GONE);
            rightTimerView.setVisibility(View.GONE);
        }
    }

    /**
     * 提示按钮次数增加
     */
    public void incrementHintIndex() {
        // The hint button's label switches once a hint is shown.
        hintIndex++;
        hintButton.setText(R.string.bt_chongxuan);
    }

    // -1 means no hint is shown; the button gets its first label back.
    public void resetHintIndex() {
        hintIndex = -1;
        hintButton.setText(R.string.bt_tishi);
    }

    public int getHintIndex() {
        return hintIndex;
    }

    /**
     * 触摸一张牌时,选出包含该牌且能压过上家的组合
     */
    @Override
    public boolean onCardTouched(Card touchedCard, int type) {
        // Tapping a card while following a multi-card play raises the first beating combination
        // that contains the tapped card's value. Example: last play a pair of 5s, tapping a 9
        // raises the first beating candidate holding a 9. It returns true only when it raised
        // cards.
        int cardCount = handCards.size();
        boolean contains = false;
        for (int i = 0; i < cardCount; i++) {
            if (handCards.get(i).selected && touchedCard.getValue() == handCards.get(i).getValue()) {
                contains = true;
                break;
            }
        }

        // No action when leading, when the last play was one card, or when a card of that value is
        // already raised.
        if (lastPlayIndices == null || 1 == lastPlayIndices.length || contains) {
            return false;
        }
        // Beating candidates from both finders, each with a freshly filled last play.
        fillLastPlayedCards(lastPlayIndices);

        CombinationFinder singleFinder = new CombinationFinder(handCards);
        CombinationFinder normalFinder = new CombinationFinder(handCards);
        singleFinder.useSingleStrategy();
        List<List<Card>> combos = singleFinder.findBeating(lastPlayedCards);
        fillLastPlayedCards(lastPlayIndices);
        normalFinder.useComboStrategy();
        List<List<Card>> normalCards = normalFinder.findBeating(lastPlayedCards);
        if (combos != null && normalCards != null) {
            combos = mergeCombos(combos, normalCards);
        }

        if (combos == null || combos.size() <= 0) {
            return false;
        }

        // Index of the first candidate with a card of the tapped value.
        int comboIndex = -1;
        search:
        for (int i = 0, size = combos.size(); i < size; i++) {
            int comboSize = combos.get(i).size();
            for (int j = 0; j < comboSize; j++) {
                if (combos.get(i).get(j).getValue() == touchedCard.getValue()) {
                    comboIndex = i;
                    break search;
                }
            }
        }

        // No candidate holds the value: nothing changes.
        if (comboIndex == -1) {
            return false;
        }

        // Lowers all raised cards, then raises the found candidate.
        for (int i = 0; i < handCards.size(); i++) {
            if (cardViews[handCards.get(i).getNumber()].selected) {
                cardViews[handCards.get(i).getNumber()].params.topMargin = Card.normalTopMargin;
                cardViews[handCards.get(i).getNumber()]
                        .setLayoutParams(cardViews[handCards.get(i).getNumber()].params);
                cardViews[handCards.get(i).getNumber()].selected = false;
            }
        }
        // The found combination is raised and marked selected.
        List<Card> currentHints = combos.get(comboIndex);
        for (int i = 0; i < currentHints.size(); i++) {
            cardViews[currentHints.get(i).getNumber()].params.topMargin = 0;
            cardViews[currentHints.get(i).getNumber()]
                    .setLayoutParams(cardViews[currentHints.get(i).getNumber()].params);
            cardViews[currentHints.get(i).getNumber()].selected = true;
        }
        // true tells the touch layout a combination was raised.
        return true;
    }

    // Hides the turn buttons and drops the cached hints, so the next turn searches again.
    private void hideActionButtons() {
        playButton.setVisibility(View.GONE);
        hintButton.setVisibility(View.GONE);
        passButton.setVisibility(View.GONE);
        if (choiceLayout != null) {
            choiceLayout.setVisibility(View.GONE);
        }
        // Nulling the cache makes showHint rebuild it on the next turn.
        hintGroups = null;
    }

    /**
     * 显示出牌按钮
     */
    private void showActionButtons(boolean isLeading) {
        // A lead hides the pass button. When following, it is shown with the first background.
        // The local play timer runs from 20; at its end message 6 turns trustee mode on.
        choiceLayout.setVisibility(View.VISIBLE);
        // Local turn timer, counted down by message 6.
        startSeatCountdown(R.id.play1Time);
        if (playButton.getVisibility() != View.VISIBLE) {
            playButton.setVisibility(View.VISIBLE);
        }
        if (hintButton.getVisibility() != View.VISIBLE) {
            hintButton.setVisibility(View.VISIBLE);
        }
        // Lead: no pass button.
        if (isLeading) {
            if (passButton.getVisibility() != View.GONE) {
                passButton.setVisibility(View.GONE);
            }
        } else {
            if (passButton.getVisibility() != View.VISIBLE) {
                passButton.setVisibility(View.VISIBLE);
            }
            // The pass button takes the first of the shared backgrounds.
            passButton.setBackgroundResource(buttonBackgrounds[0]);
        }
    }

    /**
     * 只显示不出按钮
     */
    private void showForcedPass() {
        // Only the pass button is shown, with the second background, and showNoPlayToast starts a
        // 5-count timer.
        choiceLayout.setVisibility(View.VISIBLE);
        if (passButton.getVisibility() != View.VISIBLE) {
            passButton.setVisibility(View.VISIBLE);
        }
        // The second shared background marks the forced pass.
        passButton.setBackgroundResource(buttonBackgrounds[1]);
        if (hintButton.getVisibility() != View.GONE) {
            hintButton.setVisibility(View.GONE);
        }
        if (playButton.getVisibility() != View.GONE) {
            playButton.setVisibility(View.GONE);
        }
        // The toast also starts and shortens the timer.
        showNoPlayToast();
    }

    // Runs a view animation; when it ends, code 11102 hides the plane image and 11103 the rocket
    // image. Other codes leave the view as it is.
    private void playAnimation(View v, int animId, final int reqCode) {
        Animation animation = AnimationUtils.loadAnimation(activity, animId);
        v.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // reqCode picks what to hide when the animation ends.
                switch (reqCode) {
                    case 11102:
                        planeImage.setVisibility(View.INVISIBLE);
                        break;
                    case 11103:
                        rocketImage.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // Play request from the touch layout's gesture.
    @Override
    public void onPlayAction() {
        // Plays only while the turn buttons show; otherwise it resets the touch selection.
        if (choiceLayout.getVisibility() == View.VISIBLE) {
            // force true: a failed play also resets the touch selection.
            playSelectedCards(true);
            int count = cardTouchLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                ((Card) cardTouchLayout.getChildAt(i)).resetTouchState();
            }
        } else {
            // Not the local turn: the touch selection is cleared.
            cardTouchLayout.resetSelection();
        }
    }

    // Deals a new round: a fresh DealState with seats 1 to 3 goes through Dealer.dealHands, the
    // two computer hands become Card lists, and bidding starts now (quickDeal) or after 2 seconds.
    // Message 900 then restores the record panel.
    private void startNewRound(boolean quickDeal) {
        DealState session = new DealState();
        // The seat list is reused, so it is cleared first.
        seatList.clear();
        Seat seat1 = new Seat();
        seat1.setSeatNo(1);
        Seat seat2 = new Seat();
        seat2.setSeatNo(2);
        Seat seat3 = new Seat();
        seat3.setSeatNo(3);
        seatList.add(seat1);
        seatList.add(seat2);
        seatList.add(seat3);
        session.setSeats(seatList);
        // The dealt state holds all three hands, the first bidder and the bottom cards.
        bidSession = Dealer.dealHands(session);
        // Seat list index 1 is seat 2 and index 2 is seat 3.
        middleCards = indicesToCards(bidSession.getSeats().get(1).getCards());
        rightCards = indicesToCards(bidSession.getSeats().get(2).getCards());
        // quickDeal posts message 0 at once; otherwise BidStartTask posts it after 2 seconds.
        if (quickDeal) {
            postDealImmediately();
        } else {
            startBidding();
        }
        // Message 900 reapplies the saved record panel choice.
        messageHandler.sendEmptyMessage(refreshPanelMsg);
    }

    private void startBidding() {
        // Stores the local dealt indices in initialCardIds; the return value is not needed.
        toIntArray(bidSession.getSeats().get(0).getCards());
        nextBidSeat = bidSession.getFirstSeat();
        // Message 0 comes 2 seconds later through BidStartTask.
        TaskScheduler.schedule(new BidStartTask(), 2000L);
    }

    // Same as startBidding but posts message 0 at once.
    private void postDealImmediately() {
        toIntArray(bidSession.getSeats().get(0).getCards());
        nextBidSeat = bidSession.getFirstSeat();
        postDealMessage();
    }

    // Runs one bidding turn. previousBidder is the seat acting now, and nextBidSeat becomes the
    // seat after it. Each call counts one turn, so the fourth call resolves the bidding after all
    // three seats have acted.
    private void advanceBid(int previousBidder) {
        // Counter 1 to 3: one seat's bid turn. Over 3: resolve.
        bidTurnCounter += 1;
        nextBidSeat = nextBidder(previousBidder);
        int bidValue = 0;
        // Fourth call: the highest bidder becomes landlord, or everyone is dealt again if nobody
        // bid.
        if (bidTurnCounter > 3) {
            if (highestBid > 0) {
                // assign to highest bidder
                for (int i = 0; i < 3; i++) {
                    // Each seat holding highestBid posts message 2 naming it landlord.
                    if (bidSession.getSeats().get(i).getBid() == highestBid) {
                        Message msg = Message.obtain();
                        BidInfo bidInfo = new BidInfo();
                        bidInfo.setScore(highestBid);
                        bidInfo.setMasterSeat(bidSession.getSeats().get(i).getSeatNo());
                        msg.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("master", bidInfo);
                        msg.setData(bundle);
                        messageHandler.sendMessage(msg);
                    }
                }
            } else {
                // nobody bid: deal again
                bidTurnCounter = 0;
                // Counters reset before startNewRound deals again.
                nextBidSeat = 0;
                startNewRound(false);
            }
        } else {
            // Local turn: trustee mode bids 0, otherwise the bid row and local timer show.
            if (previousBidder == 1) {
                // In trustee mode the turn is answered at once with no bid.
                if (trusteeActive) {
                    onBidChosen(0);
                } else {
                    isLocalTurn = true;
                    bidLayout.setVisibility(View.VISIBLE);
                    startCountdown(0);
                }
            } else if (previousBidder == 2) {
                isLocalTurn = false;
                // A computer bids 1 only on turn 2 or later and only if nobody has bid; otherwise
                // 0. Example: seat 2 first bidder bids 0 on turn 1; seat 3 then bids 1 on turn 2.
                int candidate = bidTurnCounter >= 2 ? 1 : 0;
                if (candidate > highestBid) {
                    highestBid = candidate;
                    bidValue = candidate;
                }
                bidSession.getSeats().get(1).setBid(bidValue);
            } else if (previousBidder == 3) {
                isLocalTurn = false;
                int candidate = bidTurnCounter >= 2 ? 1 : 0;
                if (candidate > highestBid) {
                    highestBid = candidate;
                    bidValue = candidate;
                }
                bidSession.getSeats().get(2).setBid(bidValue);
            }
            // Computer turn: its bid arrives 2 seconds later through GrabTask.
            if (!isLocalTurn) {
                if (highestBid != 3) {
                    // The task reads nextBidSeat when it runs.
                    TaskScheduler.schedule(new GrabTask(bidValue), 2000L);
                } else {
                    Message msg = Message.obtain();
                    BidInfo bidInfo = new BidInfo();
                    bidInfo.setScore(highestBid);
                    bidInfo.setMasterSeat(previousBidder);
                    msg.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("master", bidInfo);
                    msg.setData(bundle);
                    messageHandler.sendMessage(msg);
                }
            }
        }
    }

    // Builds the cards for deck indices in CardRules.sortIndices order, using the shared deck
    // views.
    public List<Card> cardsFromIndices(int[] cardIndices) {
        List<Card> cardList = new ArrayList<>();
        int[] indices = CardRules.sortIndices(cardIndices, cardViews);
        for (int i = 0; i < indices.length; i++) {
            cardList.add(cardViews[indices[i]]);
        }
        return cardList;
    }

    // Fills initialCardIds from the list and returns it.
    public int[] toIntArray(List<Integer> integerList) {
        initialCardIds = new int[integerList.size()];
        for (int i = 0; i < integerList.size(); i++) {
            initialCardIds[i] = integerList.get(i);
        }
        return initialCardIds;
    }

    // Converts deck indices to sorted deck views; it also overwrites dealtIndices.
    public List<Card> indicesToCards(List<Integer> indices) {
        List<Card> cards = new ArrayList<>();
        int[] tempArray = new int[indices.size()];
        for (int i = 0; i < indices.size(); i++) {
            tempArray[i] = indices.get(i);
        }
        // The sorted order is stored in dealtIndices as a side effect.
        dealtIndices = CardRules.sortIndices(tempArray, cardViews);
        for (int i = 0; i < dealtIndices.length; i++) {
            cards.add(cardViews[dealtIndices[i]]);
        }
        return cards;
    }

    // computer players answer the record of the previous seat
    public void sendPlayRecord(PlayRecord record) {
        // A count of 0 ends the round.
        if (record.getCardCount() == 0) {
            settleRound(record);
            return;
        }
        List<Card> lastCards;
        // The cards to answer are the record's own cards, else its last cards; null or empty means
        // the answering seat leads.
        if (record.getCards() != null && record.getCards().size() != 0) {
            lastCards = record.getCards();
        } else {
            lastCards = record.getLastCards();
        }
        // The computer's answer, filled below.
        PlayRecord newRecord = new PlayRecord();
        List<Card> followedCards;
        // nextMoveSeat names the computer seat that answers next: 2 is middle and 3 is right.
        // Any other value, including the local seat 1, skips the choice and schedules nothing.
        if (nextMoveSeat == 2) {
            // HandSource gets the seat context and card counts, then chooses a play.
            middleHandSource.setLandlordSeat(landlordSeat);
            middleHandSource.setSeat(2);
            middleHandSource.setLastPlaySeat(lastPlaySeat);
            // Partner and opponent counts are set for the cases below.
            if (lastPlaySeat == middleHandSource.getSeat()) {
                if (landlordSeat == 1) {
                    middleHandSource.setPartnerCardCount(handCards.size());
                } else {
                    middleHandSource.setPartnerCardCount(rightCards.size());
                }
            }
            // As landlord, the smaller count of the two farmers is passed.
            if (nextMoveSeat == landlordSeat) {
                if (handCards.size() < rightCards.size()) {
                    middleHandSource.setOpponentCardCount(handCards.size());
                } else {
                    middleHandSource.setOpponentCardCount(rightCards.size());
                }
            }
            // Neither the answering seat nor the last player is landlord.
            if (nextMoveSeat != landlordSeat && lastPlaySeat != landlordSeat) {
                if (landlordSeat != 1) {
                    middleHandSource.setOpponentCardCount(handCards.size());
                } else {
                    middleHandSource.setOpponentCardCount(rightCards.size());
                }
            }
            // Follow with the tracked rank, or lead with null and -1.
            if (lastCards != null && lastCards.size() != 0) {
                followedCards = middleHandSource.choosePlay(lastCards, middleRankTracker.getRank());
            } else {
                followedCards = middleHandSource.choosePlay(null, -1);
            }

            // The chosen cards are reordered from value 17 down to 3. Example: 5, 9, 5 becomes 9,
            // 5, 5.
            List<Card> orderedCards = new ArrayList<>();
            if (followedCards != null && followedCards.size() != 0) {
                // Goes through values 17 down to 3.
                for (int i = 17; i > 2; i--) {
                    for (int j = 0; j < followedCards.size(); j++) {
                        if (followedCards.get(j).getValue() == i) {
                            orderedCards.add(followedCards.get(j));
                        }
                    }
                }
                // After a play the rank tracker resets and the play is recorded.
                middleRankTracker.setRank(-1);
                middleHandSource.recordPlay(orderedCards);
                followedCards = orderedCards;
            } else {
                // A pass stores the rank of the play passed on.
                middleRankTracker.setRank(CardRules.getRank(CardRules.getType(lastCards), lastCards));
                // A pass record carries the last cards only when this seat follows the last
                // player, so the seat after it must still beat them.
                if (nextBidder(lastPlaySeat) == 2) {
                    newRecord.setLastCards(lastCards);
                }
            }
            // The next seat follows this one.
            newRecord.setNextSeat(nextBidder(nextMoveSeat));
            newRecord.setSeat(nextMoveSeat);
            // A play moves lastPlaySeat, leaves this hand, and is told to the other computer.
            if (followedCards != null && followedCards.size() > 0) {
                lastPlaySeat = nextMoveSeat;
                middleCards.removeAll(followedCards);
                rightHandSource.playedCards.addAll(followedCards);
            }
            // null or empty cards make a pass record.
            newRecord.setCards(followedCards);
            // The remaining count from HandSource; 0 settles the round.
            newRecord.setCardCount(middleHandSource.getCardCount());
        } else if (nextMoveSeat == 3) {
            rightHandSource.setLandlordSeat(landlordSeat);
            rightHandSource.setSeat(3);
            rightHandSource.setLastPlaySeat(lastPlaySeat);
            if (lastPlaySeat == rightHandSource.getSeat()) {
                if (landlordSeat == 1) {
                    rightHandSource.setPartnerCardCount(handCards.size());
                } else {
                    rightHandSource.setPartnerCardCount(rightCards.size());
                }
            }
            if (nextMoveSeat == landlordSeat) {
                if (handCards.size() < middleCards.size()) {
                    rightHandSource.setOpponentCardCount(handCards.size());
                } else {
                    rightHandSource.setOpponentCardCount(middleCards.size());
                }
            }
            if (nextMoveSeat != landlordSeat && lastPlaySeat != landlordSeat) {
                if (landlordSeat != 1) {
                    rightHandSource.setOpponentCardCount(handCards.size());
                } else {
                    rightHandSource.setOpponentCardCount(rightCards.size());
                }
            }
            if (lastCards != null && lastCards.size() != 0) {
                followedCards = rightHandSource.choosePlay(lastCards, rightRankTracker.getRank());
            } else {
                followedCards = rightHandSource.choosePlay(null, -1);
            }
            List<Card> orderedCards = new ArrayList<>();
            if (followedCards != null && followedCards.size() != 0) {
                for (int i = 17; i > 2; i--) {
                    for (int j = 0; j < followedCards.size(); j++) {
                        if (followedCards.get(j).getValue() == i) {
                            orderedCards.add(followedCards.get(j));
                        }
                    }
                }
                rightRankTracker.setRank(-1);
                rightHandSource.recordPlay(orderedCards);
                followedCards = orderedCards;
            } else {
                rightRankTracker.setRank(CardRules.getRank(CardRules.getType(lastCards), lastCards));
                if (nextBidder(lastPlaySeat) == 3) {
                    newRecord.setLastCards(lastCards);
                }
            }
            newRecord.setNextSeat(nextBidder(nextMoveSeat));
            newRecord.setSeat(nextMoveSeat);
            if (followedCards != null && followedCards.size() > 0) {
                lastPlaySeat = nextMoveSeat;
                rightCards.removeAll(followedCards);
                middleHandSource.playedCards.addAll(followedCards);
            }
            newRecord.setCards(followedCards);
            newRecord.setCardCount(rightHandSource.getCardCount());
        } else {
            followedCards = null;
        }
        // Computer answers: any earlier play task is cancelled, and this one is delivered 2
        // seconds later.
        if (nextMoveSeat != 1) {
            // Only one computer play may be pending.
            CancelableTask previous = pendingPlayTask;
            if (previous != null) {
                previous.setCancelled(true);
                pendingPlayTask = null;
            }
            // A play makes this seat the last player.
            if (followedCards != null && followedCards.size() != 0) {
                lastPlaySeat = nextMoveSeat;
            }
            // Message 3 reaches showPlayedCards when the task runs.
            pendingPlayTask = new PlayTask(newRecord);
            TaskScheduler.schedule(pendingPlayTask, 2000L);
        }
    }

    // Posts message 0, which deals the local hand and starts bidding.
    private void postDealMessage() {
        Message msg = Message.obtain();
        msg.what = 0;
        messageHandler.sendMessage(msg);
    }

    // Settles a finished hand and posts message 4 with one record per seat. It does nothing unless
    // the record's card count is 0. landlordSeat is the landlord, and lastPlaySeat is the seat
    // whose play emptied its hand.
    private void settleRound(PlayRecord record) {
        // Titles per seat for the results.
        Map<Integer, String> ranks = new HashMap<>();
        ranks.put(1, getString(rankLevel));
        ranks.put(2, middleTitle);
        ranks.put(3, rightTitle);

        // Round over: scores, spring factor and results for all seats.
        if (record.getCardCount() == 0) {
            int bonus;
            // Bomb factor: multiplier over the winning bid. Example: bid 2 and one bomb give 4 / 2
            // = 2; with no bid it is 0.
            if (highestBid != 0) {
                bonus = multiplier / highestBid;
            } else {
                bonus = 0;
            }

            // The seat that emptied its hand is the last player.
            boolean landlordWon = landlordSeat == lastPlaySeat;
            // spring doubles the score
            int spring;
            // Landlord win: spring 2 when both farmers still hold 17 cards.
            if (landlordWon) {
                if (landlordSeat == 1) {
                    if (middleHandSource.getCardCount() == 17 && rightHandSource.getCardCount() == 17) {
                        spring = 2;
                    } else {
                        spring = 1;
                    }
                } else if (landlordSeat == 2) {
                    if (handCards.size() == 17 && rightHandSource.getCardCount() == 17) {
                        spring = 2;
                    } else {
                        spring = 1;
                    }
                } else if (landlordSeat == 3 && handCards.size() == 17 && middleHandSource.getCardCount() == 17) {
                    spring = 2;
                } else {
                    spring = 1;
                }
            } else if (landlordSeat == 1 && handCards.size() == firstPlayCardCount) {
                spring = 2;
            } else if (landlordSeat == 2 && middleHandSource.getCardCount() == firstPlayCardCount) {
                spring = 2;
            } else if (landlordSeat == 3 && rightHandSource.getCardCount() == firstPlayCardCount) {
                spring = 2;
            } else {
                spring = 1;
            }

            // Local record: its own leftover cards and multiplier times spring.
            PlayRecord r1 = new PlayRecord();
            r1.setCards(handCards);
            r1.setSeat(localSeat);
            r1.setMultiple(multiplier * spring);
            r1.setSpringFactor(spring);

            // Base 600 times multiplier times spring, doubled for the landlord. Example:
            // multiplier 2, spring 1: landlord +2400, farmer -1200.
            int scoreDiff;
            if (landlordWon) {
                if (landlordSeat != localSeat) {
                    scoreDiff = -multiplier * 600 * spring;
                    r1.setScore(scoreDiff);
                } else {
                    scoreDiff = multiplier * 600 * 2 * spring;
                    r1.setScore(scoreDiff);
                }
            } else if (landlordSeat != localSeat) {
                scoreDiff = multiplier * 600 * spring;
                r1.setScore(scoreDiff);
            } else {
                scoreDiff = -multiplier * 600 * 2 * spring;
                r1.setScore(scoreDiff);
            }
            // Local score bonuses: a positive score is multiplied by the streak plus one and
            // doubled by an ad reward; a negative score is halved by the reward. The reward is
            // used up either way.
            int localScore = r1.getScore();
            if (localScore > 0) {
                // Example: +1200 with a streak of 2 gives 3600, and a reward makes it 7200.
                if (continueWin > 0L) {
                    localScore = (int) (localScore * (continueWin + 1L));
                }
                if (rewarded) {
                    localScore *= 2;
                    rewarded = false;
                }
            } else if (rewarded) {
                localScore /= 2;
                rewarded = false;
            }
            r1.setScore(localScore);
            // Bean total and best coin follow the adjusted local score.
            beanCount += r1.getScore();
            updateBestCoin(beanCount);

            // Win or loss from the final local score drives the streak, history and ad choice.
            lastRoundWon = r1.getScore() > 0;
            recordRoundResult(lastRoundWon);
            // Bomb factor stored for the result display.
            r1.setBombFactor(bonus);

            if (landlordSeat != localSeat) {
                r1.setLandlord(false);
            } else {
                r1.setLandlord(true);
            }
            r1.setCardCount(handCards.size());
            r1.setTitles(ranks);
            r1.setBid(highestBid);

            // Computer scores come from scoreDiff before the local bonuses.
            PlayRecord r2 = new PlayRecord();
            r2.setCards(middleCards);
            r2.setSeat(2);
            if (landlordWon) {
                if (landlordSeat != 2) {
                    r2.setScore(-multiplier * 600 * spring);
                } else {
                    // Seat 2 landlord win: base plus the local farmer's loss. Example: multiplier
                    // 2, spring 1: 1200 + 1200 = 2400.
                    r2.setScore(multiplier * 600 * spring - scoreDiff);
                }
            } else if (landlordSeat != 2) {
                if (landlordSeat != localSeat) {
                    r2.setScore(multiplier * 600 * spring);
                } else {
                    // Local landlord lost: half the local loss. Example: -2400 gives +1200.
                    r2.setScore(-scoreDiff / 2);
                }
            } else {
                // Seat 2 landlord lost: double loss.
                r2.setScore(-multiplier * 600 * 2 * spring);
            }
            r2.setBombFactor(bonus);
            r2.setSpringFactor(spring);

            if (landlordSeat != 2) {
                r2.setLandlord(false);
            } else {
                r2.setLandlord(true);
            }
            // Leftover counts come from HandSource.
            r2.setCardCount(middleHandSource.getCardCount());
            r2.setTitles(ranks);
            r2.setBid(highestBid);

            PlayRecord r3 = new PlayRecord();
            r3.setCards(rightCards);
            r3.setSeat(3);
            if (landlordWon) {
                if (landlordSeat != 3) {
                    r3.setScore(-multiplier * 600 * spring);
                } else {
                    r3.setScore(multiplier * 600 * spring - scoreDiff);
                }
            } else if (landlordSeat != 3) {
                if (landlordSeat != localSeat) {
                    r3.setScore(multiplier * 600 * spring);
                } else {
                    r3.setScore(-scoreDiff / 2);
                }
            } else {
                r3.setScore(-multiplier * 600 * 2 * spring);
            }
            r3.setBombFactor(bonus);
            r3.setSpringFactor(spring);

            if (landlordSeat != 3) {
                r3.setLandlord(false);
            } else {
                r3.setLandlord(true);
            }
            r3.setCardCount(rightHandSource.getCardCount());
            r3.setTitles(ranks);
            r3.setBid(highestBid);

            // Order is local, seat 2, seat 3.
            LinkedList<PlayRecord> results = new LinkedList<>();
            results.add(r1);
            results.add(r2);
            results.add(r3);

            // Message 4 carries the results to showGameResult.
            Message msg = Message.obtain();
            msg.what = 4;
            Bundle bundle = new Bundle();
            bundle.putSerializable("playResult", results);
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        }
    }

    // Shows or hides the record panel, saves the choice, and sets the button image.
    public void setRecordPanelShown(boolean shown) {
        // Stored so it is saved and reapplied after each deal.
        jipaiqiShown = shown;
        if (shown) {
            refreshRemainingCounts();
            jipaiqiLayout.setVisibility(View.VISIBLE);
            jipaiqiButton.setBackgroundResource(R.drawable.button_card_record_down);
        } else {
            jipaiqiLayout.setVisibility(View.INVISIBLE);
            jipaiqiButton.setBackgroundResource(R.drawable.button_card_record_normal);
        }
    }

    // Full deck counts: 13 values at 4 plus two at 1.
    public void resetRemainingCounts() {
        for (int i = 3; i < 16; i++) {
            remainingCardCounts.put(i, 4);
        }
        // Values 16 and 17 have one card each.
        remainingCardCounts.put(16, 1);
        remainingCardCounts.put(17, 1);
    }

    // Writes the remaining count of every value into its view.
    public void refreshRemainingCounts() {
        threeCountText.setText(String.valueOf(remainingCardCounts.get(3)));
        fourCountText.setText(String.valueOf(remainingCardCounts.get(4)));
        fiveCountText.setText(String.valueOf(remainingCardCounts.get(5)));
        sixCountText.setText(String.valueOf(remainingCardCounts.get(6)));
        sevenCountText.setText(String.valueOf(remainingCardCounts.get(7)));
        eightCountText.setText(String.valueOf(remainingCardCounts.get(8)));
        nineCountText.setText(String.valueOf(remainingCardCounts.get(9)));
        tenCountText.setText(String.valueOf(remainingCardCounts.get(10)));
        jackCountText.setText(String.valueOf(remainingCardCounts.get(11)));
        queenCountText.setText(String.valueOf(remainingCardCounts.get(12)));
        kingCountText.setText(String.valueOf(remainingCardCounts.get(13)));
        aceCountText.setText(String.valueOf(remainingCardCounts.get(14)));
        twoCountText.setText(String.valueOf(remainingCardCounts.get(15)));
        smallJokerCountText.setText(String.valueOf(remainingCardCounts.get(16)));
        bigJokerCountText.setText(String.valueOf(remainingCardCounts.get(17)));
    }

    // Button taps by view id.
    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id.
        switch (v.getId()) {
            case R.id.btn_jipaiqi:
                toggleRecordPanel();
                break;
            case R.id.bujiaoButton:
                onBidChosen(0);
                break;
            case R.id.chupai_button:
                playSelectedCards(false);
                break;
            case R.id.fen1Button:
                onBidChosen(1);
                break;
            case R.id.fen2Button:
                onBidChosen(2);
                break;
            case R.id.fen3Button:
                onBidChosen(3);
                break;
            // The robot button switches trustee mode on or off.
            case R.id.game_robot:
                if (trusteeActive) {
                    stopTrustee();
                    break;
                }
                startTrustee();
                break;
            case R.id.game_set:
                // Dialogs are created once and sized to the window each time they show.
                if (settingsDialog == null) {
                    settingsDialog = new SettingDialog(this);
                    settingsDialog.initViews();
                }
                fitWindowLayout(settingsDialog.getWindow().getAttributes());
                settingsDialog.show();
                settingsDialog.loadSettings();
                break;
            case R.id.ib_leaderboard:
                if (leaderboardDialog == null) {
                    leaderboardDialog = new GoogleSignInDialog(this);
                    leaderboardDialog.initViews();
                }
                fitWindowLayout(leaderboardDialog.getWindow().getAttributes());
                leaderboardDialog.show();
                leaderboardDialog.refreshBackground();
                break;
            // Pass and hint buttons.
            case R.id.pass_button:
                passTurn();
                break;
            case R.id.tishi_button:
                showHint();
                break;
            case R.id.tuo_guan_btn:
                stopTrustee();
                break;
            default:
                break;
        }
    }

    // Next seat in turn order: 1, 2, 3, then 1.
    private int nextBidder(int seatId) {
        int result = seatId + 1;
        return result > 3 ? 1 : result;
    }

    // Previous seat: 1 goes to 3, others go down by one.
    public int prevSeat(int seatId) {
        return seatId == 1 ? 3 : seatId - 1;
    }

    // Next seat, same as nextBidder.
    public int nextSeat(int seatId) {
        return seatId != 3 ? seatId + 1 : 1;
    }
}
