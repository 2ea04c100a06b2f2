/*
 * Maps each of the 54 deck indexes to its card face drawable, in suit blocks of thirteen followed
 * by the two jokers.
 */
package com.fenleza.entity;

import com.hongkong.dou.R;

/**
 * Card faces by deck index (see DeckBuilder): 0-12 club, 13-25 diamond, 26-38 heart,
 * 39-51 spade, 52-53 jokers.
 */
public class CardImages {

    /**
     * Index n holds R.drawable.poker_n, so a deck index picks its face directly: index 13, the
     * first diamond, is poker_13, and index 53 is the second joker. An index outside 0..53 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] resIds = {
            R.drawable.poker_0, R.drawable.poker_1, R.drawable.poker_2, R.drawable.poker_3,
            R.drawable.poker_4, R.drawable.poker_5, R.drawable.poker_6, R.drawable.poker_7,
            R.drawable.poker_8, R.drawable.poker_9, R.drawable.poker_10, R.drawable.poker_11,
            R.drawable.poker_12, R.drawable.poker_13, R.drawable.poker_14, R.drawable.poker_15,
            R.drawable.poker_16, R.drawable.poker_17, R.drawable.poker_18, R.drawable.poker_19,
            R.drawable.poker_20, R.drawable.poker_21, R.drawable.poker_22, R.drawable.poker_23,
            R.drawable.poker_24, R.drawable.poker_25, R.drawable.poker_26, R.drawable.poker_27,
            R.drawable.poker_28, R.drawable.poker_29, R.drawable.poker_30, R.drawable.poker_31,
            R.drawable.poker_32, R.drawable.poker_33, R.drawable.poker_34, R.drawable.poker_35,
            R.drawable.poker_36, R.drawable.poker_37, R.drawable.poker_38, R.drawable.poker_39,
            R.drawable.poker_40, R.drawable.poker_41, R.drawable.poker_42, R.drawable.poker_43,
            R.drawable.poker_44, R.drawable.poker_45, R.drawable.poker_46, R.drawable.poker_47,
            R.drawable.poker_48, R.drawable.poker_49, R.drawable.poker_50, R.drawable.poker_51,
            R.drawable.poker_52, R.drawable.poker_53};
}
