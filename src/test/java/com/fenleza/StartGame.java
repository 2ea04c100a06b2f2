/*
 * Runs the single-player game screen under Robolectric and reports what it shows at the start of
 * bidding. The order of steps matters: the activity is created first, the views to inspect are
 * looked up, and only then does the rest of the lifecycle run. It then advances the main looper
 * until the local hand is dealt and the bid panel appears. Finally it prints the hand, the three
 * card counts and the visible buttons, and draws the decor view into a PNG.
 */
package com.fenleza;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenleza.entity.Card;
import com.fenleza.ui.personal.PersonnalDoudizhuActivity;
import com.hongkong.dou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the game with Robolectric as its host (not part of the test suite): opens the activity
 * on a landscape 800x480 screen, lets the deal and the bidding begin, prints what the screen
 * shows and saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    /**
     * Picked by number / 13, so numbers 0..12 take the first symbol, 13..25 the second, and so on.
     */
    private static final String SUITS = "♣♦♥♠";
    /**
     * Picked by number % 13; for example, number 27 gives 27 / 13 = 2, the third suit symbol, and
     * 27 % 13 = 1, rank "2".
     */
    private static final String[] RANKS =
            {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};

    @Test
    public void start() throws Exception {
        ActivityController<PersonnalDoudizhuActivity> controller =
                Robolectric.buildActivity(PersonnalDoudizhuActivity.class).create();
        PersonnalDoudizhuActivity activity = controller.get();
        // The deal gives the computer seats' count views new ids, so they are taken now.
        TextView[] counts = {
                activity.findViewById(R.id.play1_surplus_count),
                activity.findViewById(R.id.play2_surplus_count),
                activity.findViewById(R.id.play3_surplus_count)};
        // Looked up while only create() has run, like the count views, so the loop below can watch
        // them.
        ViewGroup hand = activity.findViewById(R.id.play_cards);
        View bidPanel = activity.findViewById(R.id.jiaofenRelative);
        controller.start().postCreate(null).resume().visible();

        // onResume deals on its own thread; computer bids come every 2 s on the main looper.
        for (int i = 0; i < 40 && !(hand.getChildCount() > 0 && bidPanel.isShown()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }

        StringBuilder cards = new StringBuilder();
        for (int i = 0; i < hand.getChildCount(); i++) {
            cards.append(' ').append(name((Card) hand.getChildAt(i)));
        }
        System.out.println("Local hand (" + hand.getChildCount() + " cards):" + cards);
        System.out.println("Card counts: seat 1 = " + counts[0].getText() + ", seat 2 = "
                + counts[1].getText() + ", seat 3 = " + counts[2].getText());
        View decor = activity.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        listButtons(decor, shown);
        System.out.println("Buttons shown:" + shown);

        Bitmap bitmap =
                Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x"
                + bitmap.getHeight() + ")");
    }

    /**
     * Numbers 52 and above are the jokers: 52 gets the first label and any higher number the
     * second.
     */
    private static String name(Card card) {
        int n = card.getNumber();
        if (n >= 52) {
            return n == 52 ? "小王" : "大王";
        }
        return SUITS.charAt(n / 13) + RANKS[n % 13];
    }

    /**
     * Walks the tree depth first. isShown is false whenever the view or any ancestor is hidden, so
     * a hidden view ends the walk for its whole subtree. A Button is printed by its text, while an
     * ImageButton has no text and is printed by its resource entry name.
     */
    private static void listButtons(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof Button) {
            out.append(" [").append(((Button) view).getText()).append(']');
        } else if (view instanceof ImageButton) {
            String id = view.getResources().getResourceEntryName(view.getId());
            out.append(" [").append(id).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                listButtons(group.getChildAt(i), out);
            }
        }
    }
}
