// Stand-in for Play Services Auth (not served by Maven Central): turns a sign-in result intent into
// a GoogleSignInResult and, on success, makes its account the last signed-in one.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi
{
    /** Extra of a sign-in result intent holding the signed-in GoogleSignInAccount (a Parcelable). */
    public static final String EXTRA_SIGN_IN_ACCOUNT = "googleSignInAccount";

    /**
     * Null intent gives null. An intent naming an account under EXTRA_SIGN_IN_ACCOUNT succeeds;
     * any other intent fails with SIGN_IN_REQUIRED.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data)
    {
        if (data == null)
        {
            return null;
        }
        GoogleSignInAccount account = data.getParcelableExtra(EXTRA_SIGN_IN_ACCOUNT, GoogleSignInAccount.class);
        if (account == null)
        {
            return new GoogleSignInResult(null,
                    new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account in the sign-in result"));
        }
        GoogleSignIn.setLastSignedInAccount(account);
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }
}
