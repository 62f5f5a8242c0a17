// Stand-in for the Helpshift SDK (not served by Maven Central): asked for the metadata to attach to a conversation.
package com.helpshift.support;

public interface MetadataCallable
{
    Metadata call();
}
