/*
 * Checks that GooglePlaySignIn reports each step of automatic sign-in, manual sign-in and sign-out
 * both to its listener and as engine calls. Setup starts the game and installs a proxy listener
 * that records each call. assertReported idles the main looper and requires the listener record
 * and the filtered engine log to equal the same list exactly. It then clears both for the next
 * step.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    /**
     * Calls heard by the proxy listener, each kept as method name and first argument.
     */
    private final List<String> heard = new ArrayList<>();
    private MortarGameActivity activity;
    private GooglePlaySignIn signIn;

    /**
     * PlayServicesTest also uses this to sign a player in; the account gets the scopes passed in,
     * none by default.
     */
    static Intent AccountResult(Scope... scopes)
    {
        return new Intent().putExtra(GoogleSignInApi.EXTRA_SIGN_IN_ACCOUNT,
                GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google")).requestExtraScopes(scopes));
    }

    @Before
    public void startSignedOut()
    {
        activity = TestGame.StartGame(null).get();
        GooglePlaySignIn.Initialise(false, activity, activity.mViewContainer);
        signIn = GooglePlaySignIn.GetInstance();
        // each listener call is kept as the engine stand-in logs its native twin, e.g. OnSignOutCompleted(true)
        signIn.SetListener((GooglePlaySignIn.GooglePlaySignInListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GooglePlaySignIn.GooglePlaySignInListener.class},
                (proxy, method, args) ->
                {
                    // A call with no arguments is recorded with empty parentheses, e.g.
                    // OnSignInStarted().
                    heard.add(method.getName() + "(" + (args == null ? "" : args[0]) + ")");
                    return null;
                }));
    }

    /** The listener and the engine both got exactly these reports, in this order. */
    private void assertReported(String... expected)
    {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(expected), heard);
        // Only sign-in and sign-out lines are compared; other engine lines are ignored.
        assertEquals(List.of(expected), EngineLog.Lines().stream().filter(line -> line.matches("On(Manual)?SignIn.*|OnSignOut.*")).toList());
        heard.clear();
        ShadowLog.clear();
    }

    @Test
    public void manualSignInThroughTheActivityResultThenSignOut()
    {
        signIn.SignInManually(activity, activity.mViewContainer);
        // Starting is reported before any result arrives.
        assertReported("OnManualSignInStarted()");

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in activity was started for a result with the sign-in request code.
        assertEquals(GooglePlaySignIn.REQUEST_CODE_SIGNIN, started.requestCode);
        // Delivers the account result back to the activity, which passes it on to sign-in.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, AccountResult());
        assertReported("OnManualSignInSuccess()");

        signIn.SignOut(activity);
        assertReported("OnSignOutCompleted(true)");
    }

    @Test
    public void signInReportsStartedThenTheSilentOrCachedOutcome()
    {
        signIn.SignOut(activity);
        // Signing out first leaves no account for the next attempt.
        assertReported("OnSignOutCompleted(true)");
        signIn.SignIn(activity, activity.mViewContainer);
        // With no account, the attempt reports started and then failed.
        assertReported("OnSignInStarted()", "OnSignInFailed()");

        // signed in without the games scopes: the silent sign-in succeeds
        Auth.GoogleSignInApi.getSignInResultFromIntent(AccountResult());
        signIn.SignIn(activity, activity.mViewContainer);
        assertReported("OnSignInStarted()", "OnSignInSuccess()");

        // an account holding every requested scope is used as it is
        Auth.GoogleSignInApi.getSignInResultFromIntent(AccountResult(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopeArray()));
        signIn.SignIn(activity, activity.mViewContainer);
        assertReported("OnSignInStarted()", "OnSignInSuccess()");
    }

    @Test
    public void manualSignInResultWithoutAnAccountFails()
    {
        // A cancelled result whose intent carries no account fails.
        activity.onActivityResult(GooglePlaySignIn.REQUEST_CODE_SIGNIN, Activity.RESULT_CANCELED, new Intent());
        assertReported("OnManualSignInFailed()");

        // A null intent gives the same failure and does not throw.
        activity.onActivityResult(GooglePlaySignIn.REQUEST_CODE_SIGNIN, Activity.RESULT_CANCELED, null);
        assertReported("OnManualSignInFailed()");
    }
}
