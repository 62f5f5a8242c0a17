// Stand-in for Play Games Services (not served by Maven Central): keeps the best (highest)
// submitted score of each leaderboard in memory and builds intents for the leaderboard screens.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LeaderboardsClient
{
    /** Action of the intent showing every leaderboard. */
    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    /** Action of the intent showing one leaderboard, named by EXTRA_LEADERBOARD_ID. */
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private static final Map<String, Long> s_bestScores = new ConcurrentHashMap<>();

    private final GoogleSignInAccount m_account;

    LeaderboardsClient(GoogleSignInAccount account)
    {
        m_account = account;
    }

    /** The tag is not kept. */
    public void submitScore(String leaderboardId, long score, String scoreTag)
    {
        s_bestScores.merge(leaderboardId, score, Math::max);
    }

    /** Time span and collection do not matter with a single player: the best score ranks 1. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection)
    {
        Long best = s_bestScores.get(leaderboardId);
        if (best == null)
        {
            return Tasks.forResult(new AnnotatedData<>(null));
        }
        String holder = m_account.getDisplayName() != null ? m_account.getDisplayName() : m_account.getEmail();
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScore(1, best, Long.toString(best), holder)));
    }

    public Task<Intent> getAllLeaderboardsIntent()
    {
        return Tasks.forResult(new Intent(ACTION_SHOW_ALL_LEADERBOARDS));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId)
    {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }
}
