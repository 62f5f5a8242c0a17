// Stand-in for Play Services Auth (not served by Maven Central): entry point to the sign-in API,
// whose stand-in reads sign-in results from intents in memory.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth
{
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth()
    {
    }
}
