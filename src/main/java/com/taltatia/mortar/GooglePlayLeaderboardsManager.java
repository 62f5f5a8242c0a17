/*
 * Bridges Google Play Games leaderboards to native code. Each public method first gets a
 * LeaderboardsClient for the signed-in account. Submitting and showing silently do nothing when no
 * player is signed in, but a score load still has to answer. A score load returns a request id at
 * once, and native code later receives that same id with a LoadScoreResult through OnLoadedScore,
 * called while holding the NativeGameLib sync object. Initialise must run before GetInstance
 * returns a usable instance.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;

import com.buongiorno.wrapper.StartActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class GooglePlayLeaderboardsManager
{
    /**
     * Plain data holder handed to native code. Its defaults describe a failed load (false, empty
     * strings, zero rank and score), so only the fields written on success carry data.
     */
    public static class LoadScoreResult
    {
        public boolean  isSuccessful = false;
        public String   holderName   = "";
        public String   displayScore = "";
        public long     rank         = 0;
        public long     rawScore     = 0;
    }

    // Singleton instance
    private static GooglePlayLeaderboardsManager m_instance;
    /**
     * Source of request ids: getAndAdd keeps ids distinct across threads, starting at 0 and rising
     * by one per load.
     */
    private AtomicInteger m_uniqueId = new AtomicInteger( 0 );

    // Singleton initialisation
    public static void Initialise()
    {
        // The outer test skips the lock once the instance exists; the inner test stops two racing
        // callers from both constructing one.
        if( m_instance == null )
        {
            synchronized( GooglePlayLeaderboardsManager.class )
            {
                if( m_instance == null )
                {
                    m_instance = new GooglePlayLeaderboardsManager();
                }
            }
        }
    }

    public static GooglePlayLeaderboardsManager GetInstance()
    {
        // Null until Initialise has run.
        return m_instance;
    }

    private GooglePlayLeaderboardsManager()
    {
    }

    // Returns null when no player is signed in
    private static LeaderboardsClient GetClient( final Activity activity )
    {
        GoogleSignInAccount account = GooglePlaySignIn.GetInstance().GetAccount( activity );
        if( account == null )
        {
            return null;
        }

        return Games.getLeaderboardsClient( activity, account );
    }

    public void SubmitScore( final Activity activity, final String leaderboardId, long score, String scoreTag )
    {
        LeaderboardsClient client = GetClient( activity );
        if( client == null )
        {
            return;
        }

        // The returned task is not listened to, so the caller gets no success or failure signal
        // for the submit.
        client.submitScore( leaderboardId, score, scoreTag );
    }

    public int LoadCurrentPlayerLeaderboardScore( final  Activity activity,
                                                  final String leaderboardId,
                                                  int timeSpan,
                                                  int leaderboardCollection )
    {
        // The id is taken before the sign-in check, so a failed load also uses an id and the
        // caller can always match the callback: the first call returns 0, the next 1.
        final int fRequestId = m_uniqueId.getAndAdd( 1 );

        LeaderboardsClient client = GetClient( activity );
        if( client == null )
        {
            // Report the failure asynchronously, like a completed load would
            Callable<LoadScoreResult> task = () ->
            {
                LoadScoreResult result =  new LoadScoreResult();
                result.isSuccessful = false;

                synchronized( NativeGameLib.GetSyncObj() )
                {
                    OnLoadedScore( fRequestId, result );
                }
                return null;
            };
            // Tasks.call runs the callable on the main thread, so native code sees the failure
            // after this method has returned the id, the same order as a real load.
            Tasks.call( task);
        }
        else
        {
            Task<AnnotatedData<LeaderboardScore>> loadTask = client.loadCurrentPlayerLeaderboardScore( leaderboardId, timeSpan, leaderboardCollection );

            loadTask.addOnCompleteListener( ( task ) ->
            {
                LoadScoreResult result = new LoadScoreResult();

                // Success needs a successful task, non-null data and a non-null score; if any of
                // these is missing, the default failure result is sent.
                if( task.isSuccessful() )
                {
                    AnnotatedData<LeaderboardScore> scoreData = task.getResult();
                    if( scoreData != null )
                    {
                        LeaderboardScore score = scoreData.get();
                        if( score != null )
                        {
                            result.isSuccessful = true;
                            result.rank         = score.getRank();
                            result.displayScore = score.getDisplayScore();
                            result.rawScore     = score.getRawScore();
                            result.holderName   = score.getScoreHolderDisplayName();
                        }
                    }
                }

                // Holding the shared sync object while calling native code keeps this callback
                // from overlapping other native callbacks that take the same lock.
                synchronized( NativeGameLib.GetSyncObj() )
                {
                    OnLoadedScore( fRequestId, result );
                }
                return;
            });
        }

        return fRequestId;
    }

    public void ShowLeaderboards( final  Activity activity, final String leaderboardId )
    {
        LeaderboardsClient client = GetClient( activity );
        if( client == null )
        {
            return;
        }

        // An empty id opens the list of all leaderboards; any other id opens that one board.
        Task<Intent> intentTask = leaderboardId.isEmpty() ? client.getAllLeaderboardsIntent() : client.getLeaderboardIntent( leaderboardId );

        intentTask.addOnSuccessListener( intent ->
        {
            // Only a successful intent task launches anything, so a failure shows nothing. The
            // request code comes from GooglePlaySignIn so the activity result can be told apart.
            StartActivity.startActivityForResult( activity, intent, GooglePlaySignIn.REQUEST_CODE_LEADERBOARD );
        } );
    }

    /**
     * Returns the result of LoadCurrentPlayerLeaderboardScore to native code.
     */
    private static native void OnLoadedScore( int reqId, LoadScoreResult loadResult );

}
