// Stand-in for Play Games Services (not served by Maven Central): the bytes of an open saved game,
// copied in and out so the stored version changes only on commit.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents
{
    private byte[] m_data;

    SnapshotContents(byte[] data)
    {
        m_data = data.clone();
    }

    public byte[] readFully() throws IOException
    {
        return m_data.clone();
    }

    public boolean writeBytes(byte[] data)
    {
        m_data = data.clone();
        return true;
    }
}
