// Stand-in for the Helpshift SDK (not served by Maven Central): the kind of action a user tapped in a conversation.
package com.helpshift.conversation.activeconversation.model;

public enum ActionType
{
    CALL,
    LINK
}
