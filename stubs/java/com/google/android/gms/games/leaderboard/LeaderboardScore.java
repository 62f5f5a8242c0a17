// Stand-in for Play Games Services (not served by Maven Central): one player's score on a
// leaderboard.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore
{
    private final long m_rank;
    private final long m_rawScore;
    private final String m_displayScore;
    private final String m_holderName;

    public LeaderboardScore(long rank, long rawScore, String displayScore, String holderName)
    {
        m_rank = rank;
        m_rawScore = rawScore;
        m_displayScore = displayScore;
        m_holderName = holderName;
    }

    public long getRank()
    {
        return m_rank;
    }

    public long getRawScore()
    {
        return m_rawScore;
    }

    public String getDisplayScore()
    {
        return m_displayScore;
    }

    public String getScoreHolderDisplayName()
    {
        return m_holderName;
    }
}
