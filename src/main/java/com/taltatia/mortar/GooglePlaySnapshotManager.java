/*
 * Connects Play Games saved-game snapshots to native code by using integer request ids. Open and
 * CommitSnapshot each take a fresh id, start an asynchronous operation, return the id at once, and
 * later pass a result object to a static native callback under the NativeGameLib lock. When no
 * account is signed in, a failure result is posted through Tasks.call instead. Opens can be capped
 * by a timeout set with SetFetchTimeout, and m_currentRequests records opens still waiting so that
 * each id is reported only once. WriteSnapshot fills an opened snapshot's contents and
 * CommitSnapshot commits and closes it with optional metadata.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class GooglePlaySnapshotManager
{
    private static String TAG = "GooglePlaySnapshotManager";

    /**
     * Tells an unset field apart from a set one: HasValue turns true on any Set call, even
     * Set(null), and never turns false again.
     */
    public static class Optional<T>
    {
        private T value;
        private boolean hasValue = false;

        public T Get()
        {
            return value;
        }

        public boolean HasValue()
        {
            return hasValue;
        }

        public void Set(T _value)
        {
            value = _value;
            hasValue = true;
        }
    }

    /**
     * Each field starts unset, and CommitSnapshot applies only the fields that were Set.
     */
    public static class MetadataChange
    {
        public Optional<String> description;
        public Optional<Long> timePlayed;
        public Optional<Long> progress;

        public MetadataChange()
        {
            description = new Optional<>();
            timePlayed = new Optional<>();
            progress = new Optional<>();
        }
    }

    /**
     * isSuccess is true for a conflict too, but then snapshot and data stay null. data also stays
     * null if reading the contents throws, even though isSuccess is true.
     */
    public static class SnapshotOpenResult
    {
        Snapshot snapshot;
        boolean isConflict = false;
        boolean isSuccess = false;

        byte[] data = null;
    }

    public static class SnapshotCommitResult
    {
        boolean isSuccess;
    }

    private static GooglePlaySnapshotManager m_instance;

    /**
     * Shared by Open and CommitSnapshot, so their ids never clash: the first call gets 0 and the
     * next gets 1. After Integer.MAX_VALUE, getAndAdd wraps to negative ids.
     */
    private AtomicInteger m_uniqueId = new AtomicInteger(0);

    // If not set or set to zero, no timeout. Just wait for callback.
    private volatile int m_fetchTimeout = 0;

    /**
     * Ids of opens not yet reported; every read and write happens while holding the NativeGameLib
     * lock.
     */
    private Set<Integer> m_currentRequests = new HashSet<Integer>();

    public static void Initialise()
    {
        if (m_instance == null)
        {
            synchronized (GooglePlaySnapshotManager.class)
            {
                if (m_instance == null)
                {
                    m_instance = new GooglePlaySnapshotManager();
                }
            }
        }
    }

    public static GooglePlaySnapshotManager GetInstance()
    {
        return m_instance;
    }

    /**
     * Needs GooglePlaySignIn.Initialise to have run, since its instance is used without a null
     * check.
     */
    private static GoogleSignInAccount GetSignInAccount(Context _context)
    {
        return GooglePlaySignIn.GetInstance().GetAccount(_context);
    }

    /**
     * Returns null when no account is cached; both Open and CommitSnapshot treat that as an
     * immediate failure.
     */
    private static SnapshotsClient getSnapshotsClient(Context _context)
    {
        GoogleSignInAccount account = GetSignInAccount(_context);
        if (account == null)
        {
            return null;
        }
        return Games.getSnapshotsClient(_context, account);
    }

    private GooglePlaySnapshotManager()
    {
    }

    public int Open(final Context _context, final String fileName, final boolean createIfMissing, final int conflictPolicy)
    {
        // The id is taken before the account check, so even a call that fails at once uses up a
        // number and reports under it.
        final int uniqueIdentifier = m_uniqueId.getAndAdd(1);

        SnapshotsClient snapshotsClient = getSnapshotsClient(_context);
        if (snapshotsClient == null)
        {
            // Reporting through a posted task lets the caller receive the id before the failure
            // callback can arrive.
            Tasks.call(() ->
            {
                SnapshotOpenResult result = new SnapshotOpenResult();
                result.isSuccess = false;

                synchronized (NativeGameLib.GetSyncObj())
                {
                    OnSnapshotOpened(uniqueIdentifier, result);
                }

                return null;
            });

            return uniqueIdentifier;
        }

        // Registered before the timeout and the open start, so whichever finishes first finds the
        // id present.
        synchronized (NativeGameLib.GetSyncObj())
        {
            m_currentRequests.add(uniqueIdentifier);
        }

        // The delay is in milliseconds. Whichever of timeout and completion takes the lock first
        // reports and removes the id. The other finds it gone, so OnSnapshotOpened fires once per
        // id, and a snapshot that opens after a timeout is discarded and closed unreported.
        if (m_fetchTimeout > 0)
        {
            Handler handler = new Handler(Looper.getMainLooper());
            // The delay runs on the main looper, then Tasks.call posts the check again. With a
            // timeout of 5000 the failure is reported about five seconds after Open if no reply
            // has come.
            handler.postDelayed(() ->
                    Tasks.call(() ->
                    {
                        synchronized (NativeGameLib.GetSyncObj())
                        {
                            // Still haven't had a reply from Task
                            if (m_currentRequests.contains(uniqueIdentifier))
                            {
                                Log.d(TAG, "Fetch timeout.");
                                SnapshotOpenResult result = new SnapshotOpenResult();
                                result.isSuccess = false;
                                OnSnapshotOpened(uniqueIdentifier, result);
                                m_currentRequests.remove(uniqueIdentifier);
                            }
                            return null;
                        }
                    }), m_fetchTimeout);
        }

        snapshotsClient.open(
                fileName,
                createIfMissing,
                conflictPolicy)
                .addOnCompleteListener(task ->
                {
                    SnapshotOpenResult result = new SnapshotOpenResult();

                    if (task.isSuccessful())
                    {
                        result.isSuccess = true;

                        SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict = task.getResult();
                        // A conflict is only logged; the conflicting snapshots are not resolved or
                        // kept here.
                        if (dataOrConflict.isConflict())
                        {
                            result.isConflict = true;
                            Log.e(TAG, "Snapshot has conflict.");
                        }
                        else
                        {
                            result.snapshot = dataOrConflict.getData();
                            try
                            {
                                result.data = result.snapshot.getSnapshotContents().readFully();
                            }
                            catch (IOException e)
                            {
                                Log.e(TAG, "Failed to read snapshot content.");
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        result.isSuccess = false;

                        String errorMessage = "Failed to open snapshot : " + fileName;
                        if (task.getException() != null)
                        {
                            errorMessage = errorMessage + ", exception: " + task.getException().getMessage();
                        }
                        Log.e(TAG, errorMessage);
                    }

                    synchronized (NativeGameLib.GetSyncObj())
                    {
                        if (m_currentRequests.contains(uniqueIdentifier))
                        {
                            OnSnapshotOpened(uniqueIdentifier, result);
                            m_currentRequests.remove(uniqueIdentifier);
                        }
                        else if (result.snapshot != null)
                        {
                            snapshotsClient.discardAndClose(result.snapshot);
                        }
                    }
                });

        return uniqueIdentifier;
    }

    /**
     * Writes only to the snapshot's local contents; nothing is saved until CommitSnapshot. A null
     * snapshot is silently ignored.
     */
    public void WriteSnapshot(Snapshot _snapshot, final byte[] _data)
    {
        if (_snapshot == null) return;

        _snapshot.getSnapshotContents().writeBytes(_data);
        Log.d(TAG, "Written snapshot data.");
    }

    /**
     * Unlike Open, there is no timeout and no tracking in m_currentRequests; the completion
     * listener reports the id once, whatever the outcome.
     */
    public int CommitSnapshot(Context _context, Snapshot _snapshot, final MetadataChange _metadataChange)
    {
        final int uniqueIdentifier = m_uniqueId.getAndAdd(1);

        SnapshotsClient snapshotsClient = getSnapshotsClient(_context);
        if (snapshotsClient == null)
        {
            Tasks.call(() ->
            {
                SnapshotCommitResult result = new SnapshotCommitResult();
                result.isSuccess = false;

                synchronized (NativeGameLib.GetSyncObj())
                {
                    OnSnapshotCommitted(uniqueIdentifier, result);
                }

                return null;
            });

            return uniqueIdentifier;
        }

        // Only fields marked set reach the builder; for example, setting just progress changes
        // only the progress value and leaves description and played time as they were.
        SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
        if (_metadataChange.description.HasValue())
            builder.setDescription(_metadataChange.description.Get());
        if (_metadataChange.timePlayed.HasValue())
            builder.setPlayedTimeMillis(_metadataChange.timePlayed.Get());
        if (_metadataChange.progress.HasValue())
            builder.setProgressValue(_metadataChange.progress.Get());

        snapshotsClient.commitAndClose(_snapshot, builder.build())
                .addOnCompleteListener(task ->
                {
                    SnapshotCommitResult result = new SnapshotCommitResult();
                    result.isSuccess = task.isSuccessful();

                    synchronized (NativeGameLib.GetSyncObj())
                    {
                        OnSnapshotCommitted(uniqueIdentifier, result);
                    }
                });

        return uniqueIdentifier;
    }

    /**
     * Value is in milliseconds and is read when Open runs, so it affects only later opens; zero or
     * a negative value disables the timeout.
     */
    public void SetFetchTimeout(int _fetchTimeout)
    {
        m_fetchTimeout = _fetchTimeout;
    }

    /**
     * Static native receivers for results, always called while holding the NativeGameLib lock.
     */
    @SuppressWarnings("unused")
    private static native void OnSnapshotOpened(int uniqueIdentifier, SnapshotOpenResult result);
    @SuppressWarnings("unused")
    private static native void OnSnapshotCommitted(int uniqueIdentifier, SnapshotCommitResult result);
}
