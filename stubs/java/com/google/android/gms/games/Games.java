// Stand-in for Play Games Services (not served by Maven Central): hands out the in-memory games,
// leaderboards and snapshots clients for a signed-in account.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games
{
    private Games()
    {
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account)
    {
        return new GamesClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account)
    {
        return new LeaderboardsClient(account);
    }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account)
    {
        return new SnapshotsClient();
    }
}
