// Stand-in for Play Games Services (not served by Maven Central): the metadata fields a commit
// sets; a field left unset is null.
package com.google.android.gms.games.snapshot;

/**
 * Carries no cover image, unlike Play Games Services, whose change and builder also set and return
 * one.
 */
public class SnapshotMetadataChange
{
    private final String m_description;
    private final Long m_playedTimeMillis;
    private final Long m_progressValue;

    private SnapshotMetadataChange(Builder builder)
    {
        m_description = builder.m_description;
        m_playedTimeMillis = builder.m_playedTimeMillis;
        m_progressValue = builder.m_progressValue;
    }

    public String getDescription()
    {
        return m_description;
    }

    public Long getPlayedTimeMillis()
    {
        return m_playedTimeMillis;
    }

    public Long getProgressValue()
    {
        return m_progressValue;
    }

    public static final class Builder
    {
        private String m_description;
        private Long m_playedTimeMillis;
        private Long m_progressValue;

        public Builder setDescription(String description)
        {
            m_description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis)
        {
            m_playedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setProgressValue(long progressValue)
        {
            m_progressValue = progressValue;
            return this;
        }

        public SnapshotMetadataChange build()
        {
            return new SnapshotMetadataChange(this);
        }
    }
}
