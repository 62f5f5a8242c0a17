// Stand-in for Play Services Auth (not served by Maven Central): silent sign-in succeeds only for
// the account already signed in; sign-out forgets it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
    /** Action of the intent returned by getSignInIntent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient()
    {
    }

    public Task<GoogleSignInAccount> silentSignIn()
    {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        if (account == null)
        {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(account);
    }

    public Task<Void> signOut()
    {
        GoogleSignIn.setLastSignedInAccount(null);
        return Tasks.forResult(null);
    }

    /** The sign-in screen's result comes back through GoogleSignInApi.getSignInResultFromIntent. */
    public Intent getSignInIntent()
    {
        return new Intent(ACTION_SIGN_IN);
    }
}
