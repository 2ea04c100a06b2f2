/*
 * Shows the end-of-round result for three players and reports the user's choice back to the screen
 * that opened it. The caller builds it with its own seat and a handler, calls initViews to bind
 * the layout, passes the records with setPlayers, then calls refresh to fill the views; refresh
 * also reads several static fields of PersonnalDoudizhuActivity for the player's own totals and
 * button art. A button press posts a message to an internal handler, which clears
 * SoundManager.playing, dismisses the dialog and sends 25 or 26 to the caller's handler. Every key
 * press is consumed, so the buttons are the only way out.
 */
package com.fenleza.ui.personal;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hongkong.dou.R;
import com.fenleza.common.util.GameUiHelper;
import com.fenleza.common.util.ImageCache;
import com.fenleza.common.util.ScreenManager;
import com.fenleza.common.util.SoundManager;
import com.fenleza.base.Globals;
import com.fenleza.ui.personal.hand.PlayRecord;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ResultDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private RelativeLayout topLayout;
    private ImageView head1;
    private ImageView head2;
    private TextView nickname1;
    private TextView nickname2;
    private TextView beans1;
    private TextView beans2;
    private TextView power1;
    private TextView power2;
    private TextView totalMultiplierText;
    private TextView roundText;
    private TextView currentBeansText;
    private TextView currentRankText;
    private ListView multiplierList;
    private Button againButton;
    private Button backButton;

    /**
     * Clicks reach this handler as messages, so dismissing and replying run after onClick has
     * returned.
     */
    private Handler clickHandler;
    private Handler resultHandler;
    /**
     * The caller's own seat; refresh puts the record with this seat in the first slot.
     */
    private int seat;
    /**
     * Last resource applied to the back button; it starts at 0, so the first refresh applies the
     * backgrounds unless buttonBackgrounds[0] is 0.
     */
    private int lastBackgroundRes;
    /** 总倍数 */
    private String totalMultiplier = null;
    private ImageView head3 = null;
    private TextView nickname3 = null;
    private TextView beans3 = null;
    private TextView power3 = null;
    /** 所有玩家得分 */
    private LinkedList<PlayRecord> players = null;
    /**
     * Rows for the multiplier list, rebuilt by bindSelfResult and read directly by RewardAdapter.
     */
    private List<RewardItem> rewards = new ArrayList<RewardItem>();
    /** 输赢btn及背景 */
    private View loseWinView;
    private View loseWinTopView;
    private TextView continueWinText;

    public ResultDialog(Context context, int seat, Handler resultHandler) {
        super(context, R.style.dialog);
        this.context = context;
        this.seat = seat;
        this.resultHandler = resultHandler;
    }

    public void setPlayers(LinkedList<PlayRecord> players) {
        this.players = players;
    }

    /**
     * Must run before refresh, since until then every view field is null.
     */
    public void initViews() {
        this.clickHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 1211 comes from the back button and answers 25; 1213 comes from the again
                    // button and answers 26, dismissing first. Both end with the dialog dismissed
                    // and SoundManager.playing false.
                    case 1211:
                        ResultDialog.this.clearPlayingFlag();
                        ResultDialog.this.resultHandler.sendEmptyMessage(25);
                        ResultDialog.this.dismiss();
                        break;
                    case 1213:
                        ResultDialog.this.dismiss();
                        ResultDialog.this.clearPlayingFlag();
                        ResultDialog.this.resultHandler.sendEmptyMessage(26);
                }
            }
        };

        setContentView(R.layout.dialog_result);
        this.topLayout = ((RelativeLayout) findViewById(R.id.dzed_top_layout));
        ScreenManager.getInstance().adapt(this.topLayout);
        this.head1 = ((ImageView) findViewById(R.id.dzed_head_1));
        this.head2 = ((ImageView) findViewById(R.id.dzed_head_2));
        this.head3 = ((ImageView) findViewById(R.id.dzed_head_3));
        this.nickname1 = ((TextView) findViewById(R.id.dzed_nickname_1));
        this.nickname2 = ((TextView) findViewById(R.id.dzed_nickname_2));
        this.nickname3 = ((TextView) findViewById(R.id.dzed_nickname_3));
        this.beans1 = ((TextView) findViewById(R.id.dzed_zhidou_1));
        this.beans2 = ((TextView) findViewById(R.id.dzed_zhidou_2));
        this.beans3 = ((TextView) findViewById(R.id.dzed_zhidou_3));
        this.power1 = ((TextView) findViewById(R.id.dzed_zhili_1));
        this.power2 = ((TextView) findViewById(R.id.dzed_zhili_2));
        this.power3 = ((TextView) findViewById(R.id.dzed_zhili_3));
        this.totalMultiplierText = ((TextView) findViewById(R.id.dzed_zongbeishu));
        this.roundText = ((TextView) findViewById(R.id.dzed_dishu));
        this.currentBeansText = ((TextView) findViewById(R.id.dzed_now_zhidou));
        this.currentRankText = ((TextView) findViewById(R.id.dzed_now_zhishang));

        this.multiplierList = ((ListView) findViewById(R.id.beishu_list));
        this.againButton = ((Button) findViewById(R.id.dzed_again));
        this.backButton = ((Button) findViewById(R.id.dzed_back));
        setupButton(this.againButton);
        setupButton(this.backButton);

        this.loseWinView = findViewById(R.id.dzed_lose_win);
        this.loseWinTopView = findViewById(R.id.dzed_lose_win_top_iv);
        this.continueWinText = ((TextView) findViewById(R.id.continue_win));
    }

    private void setupButton(View btn) {
        btn.setOnClickListener(this);
        btn.setOnTouchListener(Globals.buttonTouchListener);
    }

    /**
     * Needs setPlayers to have been called first, because it iterates players directly.
     */
    public void refresh() {
        boolean isDZWin = false;

        // isDZWin becomes true if any record has role 0 and the winner flag.
        for (PlayRecord p : players) {
            if (p.getRole() == 0 && p.isWinner()) {
                isDZWin = true;
            }
        }

        // Slot choice: the own seat goes to slot 1 even when it is seat 2; otherwise seat 2 goes
        // to the right slot and every other seat to the left slot. Two records aimed at the same
        // slot overwrite each other's views.
        for (PlayRecord p : players) {
            if (p.getSeat() == this.seat) {
                bindSelfResult(isDZWin, false, false, p);

            } else if (p.getSeat() == 2) {
                bindRightResult(isDZWin, false, false, p);
            } else {
                bindLeftResult(isDZWin, false, false, p);
            }
        }

        // Backgrounds are reapplied only when entry 0 differs from the cached value, so the again
        // button's background follows only changes seen on entry 0.
        if (PersonnalDoudizhuActivity.buttonBackgrounds[0] != this.lastBackgroundRes) {
            this.lastBackgroundRes = PersonnalDoudizhuActivity.buttonBackgrounds[0];

            this.backButton.setBackgroundResource(PersonnalDoudizhuActivity.buttonBackgrounds[0]);
            this.againButton.setBackgroundResource(PersonnalDoudizhuActivity.buttonBackgrounds[1]);
        }
    }

    /**
     * Negative scores show green, zero and positive ones red; the text comes from formatScore.
     */
    private void setScoreText(TextView view, int score) {
        if (score < 0) {
            view.setTextColor(this.context.getResources().getColor(R.color.green));
        } else {
            view.setTextColor(this.context.getResources().getColor(R.color.red));
        }
        view.setText(formatScore(score));
    }

    private void bindSelfResult(boolean isDZWin, boolean isBK, boolean isLandlord, PlayRecord player) {

        setScoreText(this.beans1, player.getScore());

        if (PersonnalDoudizhuActivity.rewarded) {
            this.nickname1.setTextColor(this.context.getResources().getColor(R.color.red));
        } else {
            this.nickname1.setTextColor(this.context.getResources().getColor(R.color.name_normal));
        }

        this.nickname1.setText(PersonnalDoudizhuActivity.rankLevel);

        // Both flags are set before the win or lose sound below plays; forceSound is reset at the
        // end of this method, while playing stays true until a button clears it.
        SoundManager.forceSound = true;
        SoundManager.playing = true;

        this.currentBeansText.setText(PersonnalDoudizhuActivity.beanCount + "");
        this.currentRankText.setText(PersonnalDoudizhuActivity.localWinRate + "%");

        // Cleared first so repeated refresh calls do not pile up rows; three rows follow, filled
        // from getBombFactor, getSpringFactor and getBid.
        this.rewards.clear();

        this.rewards.add(new RewardItem(R.drawable.game_end_zhadan, this.context.getString(R.string.zhadan), player.getBombFactor()));

        this.rewards.add(new RewardItem(R.drawable.game_end_spring, this.context.getString(R.string.chuntian), player.getSpringFactor()));

        this.rewards.add(new RewardItem(R.drawable.game_end_jiaofen, this.context.getString(R.string.jiaofen), player.getBid()));

        this.totalMultiplier = String.valueOf(player.getMultiple());

        this.totalMultiplierText.setText(this.totalMultiplier);
        this.roundText.setText("600");
        // A new adapter on each refresh makes the list read the rebuilt rows.
        this.multiplierList.setAdapter(new RewardAdapter());

        this.power1.setText("0");

        if (player.isWinner()) {
            // The head image, banner and sound reflect this player's own winner flag.
            GameUiHelper.setAvatar(this.head1, "0", true);
            this.loseWinView.setBackgroundDrawable(ImageCache.getDrawable(R.drawable.game_end_dialog_win_text, true));
            this.loseWinTopView.setBackgroundDrawable(ImageCache.getDrawable(R.drawable.iq_grade_dialog_win_bg, true));
            SoundManager.getInstance().play(false, R.raw.win);
        } else {
            GameUiHelper.setAvatar(this.head1, "0", false);
            this.loseWinView.setBackgroundDrawable(ImageCache.getDrawable(R.drawable.game_end_dialog_lose_text, true));
            this.loseWinTopView.setBackgroundDrawable(ImageCache.getDrawable(R.drawable.iq_grade_dialog_lose_bg, true));
            SoundManager.getInstance().play(false, R.raw.lose);
        }
        // Streak text: 3 or more shows the count followed by the continue_win string, so 4 gives
        // "4" plus that text; exactly 2 shows the string alone; 1 or less hides the view.
        if (PersonnalDoudizhuActivity.continueWin > 1) {
            if (PersonnalDoudizhuActivity.continueWin > 2) {
                this.continueWinText.setText(PersonnalDoudizhuActivity.continueWin + this.context.getString(R.string.continue_win));
            } else {
                this.continueWinText.setText(R.string.continue_win);
            }
            this.continueWinText.setVisibility(View.VISIBLE);
        } else {
            this.continueWinText.setVisibility(View.GONE);
        }

        SoundManager.forceSound = false;
    }

    private void bindLeftResult(boolean isDZWin, boolean isHZWin, boolean isHZCT, PlayRecord player) {
        setScoreText(this.beans3, player.getScore());
        // The nickname is looked up by the player's own seat, so the titles map must hold
        // that seat.
        this.nickname3.setText(player.getTitles().get(player.getSeat()));

        this.power3.setText("0");

        if (player.isWinner()) {
            GameUiHelper.setAvatar(this.head3, "0", true);
        } else {
            GameUiHelper.setAvatar(this.head3, "0", false);
        }
    }

    /**
     * Adds a plus sign only to positive numbers: 12 gives "+12", -12 gives "-12" and 0 gives "0".
     */
    public String formatScore(int v) {
        if (v > 0) {
            return "+" + v;
        }
        return v + "";
    }

    private void bindRightResult(boolean isDZWin, boolean isHZWin, boolean isHZCT, PlayRecord player) {
        setScoreText(this.beans2, player.getScore());
        // As in the left slot, the title is fetched by the record's own seat.
        this.nickname2.setText(player.getTitles().get(player.getSeat()));
        this.power2.setText("0");

        if (player.isWinner()) {
            GameUiHelper.setAvatar(this.head2, "0", true);
        } else {
            GameUiHelper.setAvatar(this.head2, "0", false);
        }
    }

    private void clearPlayingFlag() {
        SoundManager.playing = false;
    }

    /**
     * Other view ids fall through without posting a message.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dzed_again:
                this.clickHandler.sendEmptyMessage(1213);
                break;
            case R.id.dzed_back:
                this.clickHandler.sendEmptyMessage(1211);
        }
    }

    /**
     * Returning true consumes every key, including back, so keys cannot close the dialog.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Adapter over the rewards list; it keeps no copy, so it shows whatever rewards contains when
     * rows are drawn.
     */
    class RewardAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        public RewardAdapter() {
            this.inflater = LayoutInflater.from(ResultDialog.this.context);
        }

        public int getCount() {
            return ResultDialog.this.rewards.size();
        }

        public Object getItem(int position) {
            return ResultDialog.this.rewards.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ResultDialog.RewardAdapter.ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, so the findViewById lookups
            // happen once per inflated row.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.item_result, null);

                holder = new ResultDialog.RewardAdapter.ViewHolder();
                holder.iconView = ((ImageView) convertView.findViewById(R.id.gedlli_icon_iv));

                holder.nameView = ((TextView) convertView.findViewById(R.id.gedlli_name_tv));
                holder.countView = ((TextView) convertView.findViewById(R.id.gedlli_num_tv));
                convertView.setTag(holder);
            } else {
                holder = (ResultDialog.RewardAdapter.ViewHolder) convertView.getTag();
            }

            holder.iconView.setBackgroundResource(ResultDialog.this.rewards.get(position).getIcon());
            holder.nameView.setText(ResultDialog.this.rewards.get(position).getName());

            // The count is turned into text first; an int passed to setText would be read as a
            // string resource id.
            holder.countView.setText(ResultDialog.this.rewards.get(position).getCount() + "");

            return convertView;
        }

        public class ViewHolder {
            private ImageView iconView;
            private TextView nameView;
            private TextView countView;

            public ViewHolder() {
            }
        }
    }

    /**
     * One multiplier row: an icon resource id, a label and a count shown as text.
     */
    class RewardItem {
        private String name;
        private int icon;
        private int count;

        public RewardItem(int icon, String name, int count) {
            this.count = count;
            this.name = name;
            this.icon = icon;
        }

        public final int getCount() {
            return this.count;
        }

        public final int getIcon() {
            return this.icon;
        }

        public final String getName() {
            return this.name;
        }
    }

}
