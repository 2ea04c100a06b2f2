/*
 * Shows the player's best coins, win rate and best streak and links them to Google Play Games
 * leaderboards. show fills in the stats and starts a silent sign-in; a success builds the
 * leaderboard client, submits any flagged records and switches the bars to signed-in. A failure or
 * sign-out clears the client and shows the sign-in bar. The record flags and stats are static
 * fields of PersonnalDoudizhuActivity, which this dialog reads and clears.
 */
package com.fenleza.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.hongkong.dou.R;
import com.fenleza.base.Globals;
import com.fenleza.common.util.ImageCache;
import com.fenleza.common.util.ScreenManager;
import com.fenleza.ui.personal.PersonnalDoudizhuActivity;

/**
 * Google登录排行版对话框
 */
public class GoogleSignInDialog extends Dialog implements View.OnClickListener {

    private LinearLayout toolbarLayout;
    private View confirmView;
    private TextView bestCoinText;
    private TextView winRateText;
    private TextView bestStreakText;
    private int lastBackground;
    private PersonnalDoudizhuActivity activity;
    private LeaderboardsClient leaderboardClient;
    private GoogleSignInClient signInClient;
    private View signInBar;
    private View signOutBar;
    /**
     * Set by the sign-in button; the next successful sign-in result opens the leaderboards once
     * and clears it.
     */
    private boolean pendingSignIn = false;
    /**
     * Copy of the last state passed to updateSignInState; the confirm click trusts it instead of
     * asking Google Sign-In again.
     */
    private boolean signedIn = false;
    /**
     * Keeps the progress toast to a single showing for this dialog instance.
     */
    private boolean firstToastPending = true;

    public GoogleSignInDialog(Context context) {
        super(context, R.style.dialog);
        // The context must be a PersonnalDoudizhuActivity, otherwise this cast throws
        // ClassCastException.
        this.activity = (PersonnalDoudizhuActivity) context;
    }

    public void initViews() {
        // 加载布局
        setContentView(R.layout.dialog_leaderboard);
        toolbarLayout = (LinearLayout) findViewById(R.id.setting_tip_layout);
        ScreenManager.getInstance().adapt(toolbarLayout);
        // 获取GoogleSignInClient对象
        signInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        signInBar = findViewById(R.id.sign_in_bar);
        signInBar.findViewById(R.id.sign_in_button).setOnClickListener(this);
        signOutBar = findViewById(R.id.sign_out_bar);
        signOutBar.findViewById(R.id.sign_out_button).setOnClickListener(this);
        // 退出按钮
        bindClick(findViewById(R.id.tv_quit));
        // 依次金币 胜率 连胜
        bestCoinText = ((TextView) findViewById(R.id.tv_best_coin));
        winRateText = ((TextView) findViewById(R.id.tv_shenglv));
        bestStreakText = ((TextView) findViewById(R.id.tv_best_continue_win));
        confirmView = findViewById(R.id.sure);

        bindClick(confirmView);
    }

    private void bindClick(View view) {

        // 注册点击
        view.setOnClickListener(this);
        // 设置触屏监听
        view.setOnTouchListener(Globals.buttonTouchListener);
    }

    public void refreshBackground() {
        if (PersonnalDoudizhuActivity.buttonBackgrounds[0] != lastBackground) {
            lastBackground = PersonnalDoudizhuActivity.buttonBackgrounds[0];

            confirmView.setBackgroundResource(PersonnalDoudizhuActivity.buttonBackgrounds[1]);
        }
    }
    @Override
    public void dismiss() {
        super.dismiss();
        // 回收背景内容
        ImageCache.recycle(toolbarLayout.getBackground());
    }
    @Override
    public void show() {
        // The stats are re-read on every show, and each show attempts a silent sign-in, which may
        // also submit records.
        super.show();
        bestCoinText.setText(activity.getString(R.string.zuigaojinbi) + PersonnalDoudizhuActivity.bestCoin);
        winRateText.setText(activity.getString(R.string.shenglv) + PersonnalDoudizhuActivity.localWinRate + "%");
        bestStreakText.setText(activity.getString(R.string.best_continue_win) + PersonnalDoudizhuActivity.bestContinueWin);
        signIn();
    }
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }
    /**
     * The leaderboard client is created first because submitScores and showLeaderboard both use
     * it.
     */
    private void onSignInResult(GoogleSignInAccount account) {
        leaderboardClient = Games.getLeaderboardsClient(activity, account);
        updateSignInState(true);
        submitScores();
        if (pendingSignIn) {
            pendingSignIn = false;
            showLeaderboard();
        }
    }
    private void submitScores() {
        if (!isSignedIn()) {
            return;
        }
        // Each record flag leads to one submission and is then cleared, so showing the dialog
        // again does not resubmit until the activity sets the flag again.
        if (PersonnalDoudizhuActivity.isBestCoinRecord) {
            leaderboardClient.submitScore(activity.getString(R.string.leaderboard_score),
                    PersonnalDoudizhuActivity.bestCoin);
            PersonnalDoudizhuActivity.isBestCoinRecord = false;
        }
        if (PersonnalDoudizhuActivity.isBestContinueWinRecord) {
            leaderboardClient.submitScore(activity.getString(R.string.leaderboard_best_streak),
                    PersonnalDoudizhuActivity.bestContinueWin);
            PersonnalDoudizhuActivity.isBestContinueWinRecord = false;
        }
        // Below 100 games the recent-wins score is held back and a toast shows progress, for
        // example "42/100". The toast appears once per dialog instance.
        if ((PersonnalDoudizhuActivity.localGameCount < 100) && firstToastPending) {

            Toast.makeText(activity, activity.getString(R.string.tip_shenglv) + " " + PersonnalDoudizhuActivity.localGameCount + "/100",
                    Toast.LENGTH_SHORT)
                    .show();
            firstToastPending = false;
        } else if (PersonnalDoudizhuActivity.localGameCount >= 100 && PersonnalDoudizhuActivity.isBestWinRateRecord) {

            leaderboardClient.submitScore(activity.getString(R.string.leaderboard_recent_100_wins),
                    PersonnalDoudizhuActivity.bestWinRate);
            PersonnalDoudizhuActivity.isBestWinRateRecord = false;
        }

    }
    private void onSignedOut() {
        leaderboardClient = null;
        updateSignInState(false);
    }
    /**
     * The confirm view is made INVISIBLE rather than GONE when signed out, so it keeps its place
     * in the layout.
     */
    private void updateSignInState(boolean signedIn) {
        this.signedIn = signedIn;
        if (signedIn) {
            confirmView.setVisibility(View.VISIBLE);
            signInBar.setVisibility(View.GONE);
            signOutBar.setVisibility(View.VISIBLE);
        } else {
            confirmView.setVisibility(View.INVISIBLE);
            signInBar.setVisibility(View.VISIBLE);
            signOutBar.setVisibility(View.GONE);
        }
    }

    public void signIn() {
        // The listener is registered with the activity, so the Tasks library drops it when that
        // activity stops.
        signInClient.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    onSignInResult(task.getResult());
                } else {
                    onSignedOut();
                }
            }
        });

    }

    private void startSignInIntent() {
        // The sign-in result goes to the activity's onActivityResult, not to this dialog.
        activity.startActivityForResult(signInClient.getSignInIntent(), 9001);
    }

    public void showLeaderboard() {

        // leaderboardClient is only set by onSignInResult; onClick guards this call with signedIn,
        // and onSignInResult calls it after setting the client.
        leaderboardClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {

            @Override
            public void onSuccess(Intent result) {

                activity.startActivityForResult(result, 5001);
            }

        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }


    private void signOut() {
        // Does nothing when Google Sign-In has no cached account; otherwise the UI flips to
        // signed-out once the sign-out task completes.
        if (!isSignedIn()) {
            return;
        }

        signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                onSignedOut();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quit:

                dismiss();
                break;
            case R.id.sure:
                // Signed out, the confirm view is invisible, and a tap only shows a toast
                // explaining why to sign in.
                if (signedIn) {
                    showLeaderboard();
                } else {
                    Toast.makeText(activity, R.string.sign_in_why, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.sign_in_button:

                pendingSignIn = true;
                startSignInIntent();
                break;
            case R.id.sign_out_button:

                signOut();
                break;
        }
    }
}
