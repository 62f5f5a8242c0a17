// Stand-in for Play Services Auth (not served by Maven Central): the outcome of a sign-in, an
// account and a status.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result
{
    private final GoogleSignInAccount m_account;
    private final Status m_status;

    public GoogleSignInResult(GoogleSignInAccount account, Status status)
    {
        m_account = account;
        m_status = status;
    }

    @Override
    public Status getStatus()
    {
        return m_status;
    }

    public boolean isSuccess()
    {
        return m_status.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount()
    {
        return m_account;
    }
}
