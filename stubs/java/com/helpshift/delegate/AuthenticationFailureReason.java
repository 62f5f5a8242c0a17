// Stand-in for the Helpshift SDK (not served by Maven Central): why a user's authentication failed.
package com.helpshift.delegate;

public enum AuthenticationFailureReason
{
    AUTH_TOKEN_NOT_PROVIDED,
    INVALID_AUTH_TOKEN
}
