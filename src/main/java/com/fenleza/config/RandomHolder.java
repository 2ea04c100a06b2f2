package com.fenleza.config;

import com.hongkong.dou.R;

import java.util.Random;

/**
 * The game's random source, the player's rank title and the names of the computer seats.
 */
public class RandomHolder {

    public static Random random = new Random();

    public static int[] titlePrefixes = {R.string.ttl_pre_0, R.string.ttl_pre_1, R.string.ttl_pre_2,
            R.string.ttl_pre_3, R.string.ttl_pre_4, R.string.ttl_pre_5};
    public static int[] titleSuffixes = {R.string.ttl_suf_0, R.string.ttl_suf_1, R.string.ttl_suf_2,
            R.string.ttl_suf_3, R.string.ttl_suf_4, R.string.ttl_suf_5};

    // A rank is reached at each bean count; the last one reached gives the title.
    private static final long[] rankBeans = {0L, 10000L, 50000L, 200000L, 1000000L, 5000000L};
    private static final int[] rankTitles = {R.string.ttl_rank_0, R.string.ttl_rank_1, R.string.ttl_rank_2,
            R.string.ttl_rank_3, R.string.ttl_rank_4, R.string.ttl_rank_5};

    public static int getRankTitle(long beans) {
        int rank = 0;
        while (rank + 1 < rankBeans.length && beans >= rankBeans[rank + 1]) {
            rank++;
        }
        return rankTitles[rank];
    }

    /**
     * [0] and [1] index titlePrefixes, [2] and [3] index titleSuffixes. The two seats never get
     * the same prefix or the same suffix.
     */
    public static int[] randomTitleIndices() {
        int p = random.nextInt(titlePrefixes.length);
        int s = random.nextInt(titleSuffixes.length);
        return new int[]{p, (p + 1 + random.nextInt(titlePrefixes.length - 1)) % titlePrefixes.length,
                s, (s + 1 + random.nextInt(titleSuffixes.length - 1)) % titleSuffixes.length};
    }
}
