// Stand-in for Google Play Games' LeaderboardsClient (not the library): keeps each
// leaderboard's best submitted score in memory for the whole process. The leaderboards intent
// carries those scores as long extras keyed by leaderboard id.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Long> bestScores = new HashMap<>();

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (bestScores) {
            Long best = bestScores.get(leaderboardId);
            if (best == null || score > best) {
                bestScores.put(leaderboardId, score);
            }
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        synchronized (bestScores) {
            for (Map.Entry<String, Long> e : bestScores.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue().longValue());
            }
        }
        return Tasks.forResult(intent);
    }
}
