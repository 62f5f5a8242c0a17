// Stand-in for the Helpshift SDK (not served by Maven Central): custom metadata and user tags attached to a conversation.
package com.helpshift.support;

import java.util.Map;

public final class Metadata
{
    public final Map<String, Object> metadata;
    public final String[] tags;

    public Metadata(Map<String, Object> metadata, String[] tags)
    {
        this.metadata = metadata;
        this.tags = tags;
    }
}
