/*
 * Drives the leaderboard and snapshot managers of the game activity through Robolectric, and
 * checks each result as the engine call it logs, read back through EngineLog. Setup starts the
 * game and initialises sign-in before both managers. It then feeds the sign-in API an account, so
 * each test begins with a player. Results arrive on the main looper, so tests idle it before
 * asserting. An open reports its request id, a success flag and the bytes, and a commit reports
 * its id and success. The advertising-id test uses none of this state.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Leaderboards and cloud saves for a signed-in player unless a test signs out, and the advertising id. */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest
{
    /**
     * Set afresh before each test; the two managers are fetched as shared instances after their
     * Initialise calls.
     */
    private MortarGameActivity activity;
    private GooglePlayLeaderboardsManager leaderboards;
    private GooglePlaySnapshotManager snapshots;

    @Before
    public void startSignedIn()
    {
        activity = TestGame.StartGame(null).get();
        GooglePlaySignIn.Initialise(false, activity, activity.mViewContainer);
        GooglePlayLeaderboardsManager.Initialise();
        GooglePlaySnapshotManager.Initialise();
        leaderboards = GooglePlayLeaderboardsManager.GetInstance();
        snapshots = GooglePlaySnapshotManager.GetInstance();
        // The tests work with a zero fetch timeout; the only test that raises it puts it back to
        // zero before reopening.
        snapshots.SetFetchTimeout(0);
        // Hands the sign-in API a result holding an account, the same step SignInTest takes before
        // a silent sign-in succeeds; the managers and Handle then use that account.
        Auth.GoogleSignInApi.getSignInResultFromIntent(SignInTest.AccountResult());
    }

    private static void Idle()
    {
        // Runs every task already queued on the main looper, where the managers deliver their
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent Shown(String leaderboardId)
    {
        leaderboards.ShowLeaderboards(activity, leaderboardId);
        Idle();
        // ShowLeaderboards starts its activity for a result, and each call is checked for the same
        // request code.
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9003, shown.requestCode);
        return shown.intent;
    }

    /** The engine gets the snapshot in its open result; a test takes it from the same API. */
    private Snapshot Handle(String name)
    {
        // Opens with create false, so the slot must already exist; WriteSnapshot and
        // CommitSnapshot take the returned handle.
        return Games.getSnapshotsClient(activity, GoogleSignIn.getLastSignedInAccount(activity)).open(name, false, 0).getResult().getData();
    }

    private static String Opened(int id, String data)
    {
        // Success is true exactly when data is given: Opened(3, "[]") yields isSuccess=true,
        // data=[], and Opened(3, null) yields isSuccess=false, data=null.
        return "OnSnapshotOpened(" + id + ", {isConflict=false, isSuccess=" + (data != null) + ", data=" + data + "})";
    }

    private static List<String> OpenedLines()
    {
        // Cuts the snapshot field out of each logged open before comparing, which requires it to
        // be followed by a comma and a space.
        return EngineLog.Calls("OnSnapshotOpened(").stream().map(line -> line.replaceAll("snapshot=\\S+, ", "")).toList();
    }

    @Test
    public void submittedScoreLoadsWithItsTextAndRankAndItsBoardShows()
    {
        leaderboards.SubmitScore(activity, "board_a", 1234, "tag");
        int id = leaderboards.LoadCurrentPlayerLeaderboardScore(activity, "board_a", 2, 0);
        Idle();

        // A single submitted score loads as rank 1, with the display score being the raw number as
        // text and the signed-in account as holder.
        assertEquals(List.of("OnLoadedScore(" + id + ", {isSuccessful=true, holderName=player@example.com, displayScore=1234, "
                + "rank=1, rawScore=1234})"), EngineLog.Calls("OnLoadedScore("));
        assertEquals("board_a", Shown("board_a").getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        // An empty leaderboard id shows the list of all boards instead of one board.
        assertEquals(LeaderboardsClient.ACTION_SHOW_ALL_LEADERBOARDS, Shown("").getAction());
    }

    @Test
    public void withNoPlayerScoreLoadSnapshotOpenAndCommitReportFailureUnderTheirIds()
    {
        // Signing out leaves no account, so each of the three requests below fails.
        GooglePlaySignIn.GetInstance().SignOut(activity);

        int load = leaderboards.LoadCurrentPlayerLeaderboardScore(activity, "board_a", 2, 0);
        int open = snapshots.Open(activity, "slot_b", true, 0);
        int commit = snapshots.CommitSnapshot(activity, null, null);
        // Even failures are reported only once the main looper runs.
        assertTrue(EngineLog.Calls("OnLoadedScore(").isEmpty());
        Idle();

        // A failed load reports empty holder and display text, and zero rank and raw score.
        assertEquals(List.of("OnLoadedScore(" + load + ", {isSuccessful=false, holderName=, displayScore=, rank=0, rawScore=0})"),
                EngineLog.Calls("OnLoadedScore("));
        assertEquals(List.of(Opened(open, null)), OpenedLines());
        assertEquals(List.of("OnSnapshotCommitted(" + commit + ", {isSuccess=false})"), EngineLog.Calls("OnSnapshotCommitted("));
    }

    @Test
    public void openWithATimeoutThenWriteCommitAndOpenAgainGivesTheBytesBack()
    {
        snapshots.SetFetchTimeout(50);
        // Open with create true makes the slot; with a 50 ms fetch timeout, the test advances
        // looper time 200 ms, past it, before checking that the new slot opened with no bytes.
        int created = snapshots.Open(activity, "slot_a", true, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of(Opened(created, "[]")), OpenedLines());

        snapshots.SetFetchTimeout(0);
        Snapshot snapshot = Handle("slot_a");
        // The three bytes go into the handle and are saved by the commit that follows; the reopen
        // shows them.
        snapshots.WriteSnapshot(snapshot, new byte[] {1, 2, 3});
        // A MetadataChange with nothing set still lets the commit succeed.
        int commit = snapshots.CommitSnapshot(activity, snapshot, new GooglePlaySnapshotManager.MetadataChange());
        int reopened = snapshots.Open(activity, "slot_a", false, 0);
        Idle();

        assertEquals(List.of("OnSnapshotCommitted(" + commit + ", {isSuccess=true})"), EngineLog.Calls("OnSnapshotCommitted("));
        assertEquals(List.of(Opened(created, "[]"), Opened(reopened, "[1, 2, 3]")), OpenedLines());
    }

    @Test
    public void onlyTheMetadataFieldsThatWereSetAreApplied() throws Exception
    {
        snapshots.Open(activity, "slot_c", true, 0);
        GooglePlaySnapshotManager.MetadataChange all = new GooglePlaySnapshotManager.MetadataChange();
        // All three fields are set on the first commit, and only progress on the second.
        all.description.Set("castle");
        all.timePlayed.Set(60000L);
        all.progress.Set(5L);
        snapshots.CommitSnapshot(activity, Handle("slot_c"), all);
        GooglePlaySnapshotManager.MetadataChange progressOnly = new GooglePlaySnapshotManager.MetadataChange();
        progressOnly.progress.Set(7L);
        snapshots.CommitSnapshot(activity, Handle("slot_c"), progressOnly);
        Idle();

        // what the stand-in kept for the slot
        Field store = SnapshotsClient.class.getDeclaredField("s_snapshots");
        store.setAccessible(true);
        // The map is keyed by snapshot name, and its value's fields hold the metadata and the
        // bytes.
        Object stored = ((Map<?, ?>) store.get(null)).get("slot_c");
        StringBuilder kept = new StringBuilder();
        for (Field field : stored.getClass().getDeclaredFields())
        {
            field.setAccessible(true);
            // The data field is skipped so only metadata is compared; "castle 60000 7 " means
            // description and time played were kept from the first commit while progress was
            // replaced by 7.
            kept.append(field.getName().equals("data") ? "" : field.get(stored) + " ");
        }
        assertEquals("castle 60000 7 ", kept.toString());
    }

    @Test
    public void withoutPlayServicesTheZeroAdvertisingIdComesBackOnAndOffTheMainThread() throws Exception
    {
        String zeroId = "00000000-0000-0000-0000-000000000000";
        // The same value must come back on the main thread and on a worker thread.
        assertEquals(zeroId, GooglePlayServicesUtility.GetAdvertisingId());
        FutureTask<String> offMain = new FutureTask<>(GooglePlayServicesUtility::GetAdvertisingId);
        // The call runs on a new thread, and get waits at most 30 seconds for it.
        new Thread(offMain).start();
        assertEquals(zeroId, offMain.get(30, TimeUnit.SECONDS));
    }
}
