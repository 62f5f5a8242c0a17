// Stand-in for Play Games Services (not served by Maven Central): an open saved game, its name and
// a private copy of its contents.
package com.google.android.gms.games.snapshot;

public class Snapshot
{
    private final String m_name;
    private final SnapshotContents m_contents;

    public Snapshot(String name, byte[] data)
    {
        m_name = name;
        m_contents = new SnapshotContents(data);
    }

    /** The name the snapshot was opened with. */
    public String getUniqueName()
    {
        return m_name;
    }

    public SnapshotContents getSnapshotContents()
    {
        return m_contents;
    }
}
