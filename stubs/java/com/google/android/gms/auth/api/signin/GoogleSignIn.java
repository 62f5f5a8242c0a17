// Stand-in for Play Services Auth (not served by Maven Central): keeps the last signed-in account
// in memory (none until a sign-in result names one) and checks its scopes, granted or added
// through requestExtraScopes (both are in getRequestedScopes).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public final class GoogleSignIn
{
    private static volatile GoogleSignInAccount s_lastAccount;

    private GoogleSignIn()
    {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        return s_lastAccount;
    }

    /** Set by a successful sign-in result, cleared by signOut. */
    static void setLastSignedInAccount(GoogleSignInAccount account)
    {
        s_lastAccount = account;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes)
    {
        return account != null && account.getRequestedScopes().containsAll(Arrays.asList(scopes));
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        return new GoogleSignInClient();
    }
}
