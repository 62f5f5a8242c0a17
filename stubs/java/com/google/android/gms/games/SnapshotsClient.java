// Stand-in for Play Games Services (not served by Maven Central): saved games kept by name in
// memory; open hands out a copy, commitAndClose stores its bytes and the metadata change,
// discardAndClose drops it.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SnapshotsClient
{
    /** Status code of opening a missing snapshot without createIfMissing. */
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 26570;

    /** One device, one store: an open never meets a conflicting version. */
    public static class DataOrConflict<T>
    {
        private final T m_data;

        DataOrConflict(T data)
        {
            m_data = data;
        }

        public boolean isConflict()
        {
            return false;
        }

        public T getData()
        {
            return m_data;
        }
    }

    private static class Stored
    {
        byte[] data = new byte[0];
        String description;
        long playedTimeMillis;
        long progressValue;
    }

    private static final Map<String, Stored> s_snapshots = new ConcurrentHashMap<>();

    SnapshotsClient()
    {
    }

    /** The conflict policy has nothing to resolve here. */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfMissing, int conflictPolicy)
    {
        Stored stored = createIfMissing ? s_snapshots.computeIfAbsent(name, n -> new Stored()) : s_snapshots.get(name);
        if (stored == null)
        {
            return Tasks.forException(new ApiException(new Status(STATUS_SNAPSHOT_NOT_FOUND, "Snapshot not found: " + name)));
        }
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, stored.data)));
    }

    /** The stored version stays as it was. */
    public Task<Void> discardAndClose(Snapshot snapshot)
    {
        return Tasks.forResult(null);
    }

    /** Fields the change did not set keep their stored values. */
    public Task<Void> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change)
    {
        Stored stored = s_snapshots.computeIfAbsent(snapshot.getUniqueName(), n -> new Stored());
        try
        {
            stored.data = snapshot.getSnapshotContents().readFully();
        }
        catch (IOException e)
        {
            return Tasks.forException(e);
        }
        if (change.getDescription() != null)
        {
            stored.description = change.getDescription();
        }
        if (change.getPlayedTimeMillis() != null)
        {
            stored.playedTimeMillis = change.getPlayedTimeMillis();
        }
        if (change.getProgressValue() != null)
        {
            stored.progressValue = change.getProgressValue();
        }
        return Tasks.forResult(null);
    }
}
