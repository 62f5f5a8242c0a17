/*
 * Wraps Google Play Games sign-in for an Android game and reports each step twice: first to an
 * optional Java listener, then to a matching native method called while holding the lock from
 * NativeGameLib.GetSyncObj. Initialise builds one shared instance that holds the sign-in options,
 * and GetInstance returns null until it has run. SignIn tries the cached account and then a silent
 * sign-in. SignInManually launches the interactive sign-in activity. The host activity must pass
 * its results to the static OnActivityResult so that the manual outcome reaches the listener and
 * native code. Once an account is known, its games client is given a view for achievement-style
 * popups.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.buongiorno.wrapper.StartActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Tasks;

public class GooglePlaySignIn
{
    private static final String TAG = "GooglePlaySignIn";

    /**
     * Request codes for activity results. Only REQUEST_CODE_SIGNIN is launched and routed in this
     * class; the other two are not referenced here.
     */
    public static final int REQUEST_CODE_SIGNIN = 9001;
    public static final int REQUEST_CODE_ACHIEVEMENTS = 9002;
    public static final int REQUEST_CODE_LEADERBOARD = 9003;

    /**
     * Each started, success or failure event reaches the listener just before the native method of
     * the same name. Start events are posted with Tasks.call, so they arrive later on the main
     * thread, not during the SignIn call itself.
     */
    public interface GooglePlaySignInListener
    {
        void OnSignInStarted();
        void OnSignInSuccess();
        void OnSignInFailed();

        void OnManualSignInStarted();
        void OnManualSignInSuccess();
        void OnManualSignInFailed();

        void OnSignOutCompleted(boolean _isSuccess);
    }

    /**
     * hasPermission can only be true when isSignedIn is true, because both come from the same
     * non-null account check.
     */
    public static class IsSignedInResult
    {
        public boolean isSignedIn;
        public boolean hasPermission;
    }

    /**
     * Volatile so the double-checked locking in Initialise publishes a fully built instance to
     * other threads.
     */
    private volatile static GooglePlaySignIn m_instance;
    private final GoogleSignInOptions m_signInOptions;
    private GooglePlaySignInListener m_listener = null;

    // View for notification popups
    private View m_view;

    /**
     * Returns the last account cached by the sign-in library, or null if none;
     * GooglePlaySnapshotManager builds its snapshots client from this.
     */
    public GoogleSignInAccount GetAccount(Context _context)
    {
        return GoogleSignIn.getLastSignedInAccount(_context);
    }

    /**
     * Builds the options before calling IsSignedIn, since IsSignedIn reads m_signInOptions. If a
     * cached account already holds every requested scope, the popup view is attached right away,
     * without waiting for a SignIn call.
     */
    private GooglePlaySignIn(boolean _googleDrive, Activity _activity, View _popUpView)
    {
        GoogleSignInOptions.Builder builder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        // Adding the scope makes every later hasPermissions check require it too. An account
        // signed in earlier without it then counts as lacking permission and goes through silent
        // sign-in.
        if(_googleDrive)
        {
            Scope scope = new Scope("http://127.0.0.1/auth/drive.appdata");
            builder.requestScopes(scope);
        }
        m_signInOptions = builder.build();

        IsSignedInResult isSignedIn = IsSignedIn(_activity);
        if (isSignedIn.isSignedIn && isSignedIn.hasPermission)
        {
            // Ensure pop-ups appear when already signed in
            Games.getGamesClient(_activity, GetAccount(_activity)).setViewForPopups(_popUpView);
        }
    }

    /**
     * The first call decides the options and popup view; later calls with other arguments are
     * ignored.
     */
    public static void Initialise(boolean _googleDrive, Activity _activity, View _popUpView)
    {
        if (m_instance == null)
        {
            synchronized (GooglePlaySignIn.class)
            {
                if (m_instance == null)
                {
                    m_instance = new GooglePlaySignIn(_googleDrive, _activity, _popUpView);
                }
            }
        }
    }

    public static GooglePlaySignIn GetInstance()
    {
        return m_instance;
    }

    public void SetListener(GooglePlaySignInListener _listener)
    {
        m_listener = _listener;
    }

    /**
     * A signed-in account that is missing any scope from m_signInOptions gives isSignedIn true and
     * hasPermission false.
     */
    public IsSignedInResult IsSignedIn(Activity _activity)
    {
        IsSignedInResult result = new IsSignedInResult();
        GoogleSignInAccount signInAccount =
                GoogleSignIn.getLastSignedInAccount(_activity);

        result.isSignedIn = (signInAccount != null);
        result.hasPermission = signInAccount != null &&
                GoogleSignIn.hasPermissions(
                        signInAccount, m_signInOptions.getScopeArray());
        return result;
    }

    /**
     * Takes the fast path when the cached account already has all scopes. Otherwise it falls back
     * to a silent sign-in and never shows UI; a failure here is the point where a caller would
     * turn to SignInManually.
     */
    public void SignIn(Activity _activity, View _view)
    {
        // Posted to the main thread before either outcome is posted or completes there, so the
        // started event comes first.
        Tasks.call(() ->
        {
            if (m_listener != null)
            {
                m_listener.OnSignInStarted();
            }

            synchronized (NativeGameLib.GetSyncObj())
            {
                OnSignInStarted();
            }

            return null;
        });

        final GoogleSignInAccount alreadySigned =
                GoogleSignIn.getLastSignedInAccount(_activity);
        if (alreadySigned != null && GoogleSignIn.hasPermissions(alreadySigned, m_signInOptions.getScopeArray()))
        {
            Log.d(TAG, "Already signed");

            Tasks.call(() ->
            {
                Games.getGamesClient(_activity, alreadySigned).setViewForPopups(_view);
                if (m_listener != null)
                {
                    m_listener.OnSignInSuccess();
                }

                synchronized (NativeGameLib.GetSyncObj())
                {
                    OnSignInSuccess();
                }
                return null;
            });
        }
        else
        {
            GoogleSignInClient signInClient = GoogleSignIn.getClient(_activity, m_signInOptions);
            // The listener is bound to the activity, so the library drops it if the activity stops
            // before silent sign-in completes, and then no outcome is reported.
            signInClient.silentSignIn().addOnCompleteListener(_activity, task ->
            {
                if (task.isSuccessful())
                {
                    Log.d(TAG, "Successfully signed in silently");

                    // Reads the cached account again instead of the task result; if that is null,
                    // popups are skipped but success is still reported.
                    GoogleSignInAccount signInAccount =
                            GoogleSignIn.getLastSignedInAccount(_activity);
                    if (signInAccount != null)
                    {
                        Games.getGamesClient(_activity, signInAccount).setViewForPopups(_view);
                    }

                    if (m_listener != null)
                    {
                        m_listener.OnSignInSuccess();
                    }

                    synchronized (NativeGameLib.GetSyncObj())
                    {
                        OnSignInSuccess();
                    }
                }
                else
                {
                    if (m_listener != null)
                    {
                        m_listener.OnSignInFailed();
                    }

                    synchronized (NativeGameLib.GetSyncObj())
                    {
                        OnSignInFailed();
                    }
                }
            });
        }
    }

    /**
     * Stores the view for the later OnActivityResult call, which has no view argument of its own.
     */
    public void SignInManually(Activity _activity, View _view)
    {
        m_view = _view;

        Tasks.call(() ->
        {
            if (m_listener != null)
            {
                m_listener.OnManualSignInStarted();
            }

            synchronized (NativeGameLib.GetSyncObj())
            {
                OnManualSignInStarted();
            }

            return null;
        });

        GoogleSignInClient signInClient = GoogleSignIn.getClient(_activity, m_signInOptions);
        StartActivity.startActivityForResult(
                _activity,
                signInClient.getSignInIntent(),
                REQUEST_CODE_SIGNIN);
    }

    /**
     * Any other request code is ignored. Initialise must have run, because the returned instance
     * is used directly.
     */
    public static void OnActivityResult(Activity _activity, int _requestCode, int _resultCode, Intent _data)
    {
        switch(_requestCode)
        {
            case REQUEST_CODE_SIGNIN:
                GetInstance().OnActivityResult(_activity, _resultCode, _data);
                break;

            default:
                break;
        }
    }

    private void OnActivityResult(Activity _activity, int _resultCode, Intent _data)
    {
        GoogleSignInResult signInResult =
                Auth.GoogleSignInApi.getSignInResultFromIntent(_data);

        // A null result, as for a null intent, and a result that is not successful both take the
        // failure branch, which logs the status when there is one.
        if (signInResult != null && signInResult.isSuccess())
        {
            GoogleSignInAccount signInAccount = signInResult.getSignInAccount();
            if ( signInAccount != null)
            {
                // Setup pop-ups
                Games.getGamesClient(_activity, signInAccount).setViewForPopups(m_view);
            }

            Log.d(TAG, "Signed in manually.");

            if (m_listener != null)
            {
                m_listener.OnManualSignInSuccess();
            }

            synchronized (NativeGameLib.GetSyncObj())
            {
                OnManualSignInSuccess();
            }
        }
        else
        {
            LogManualSignInFailure(signInResult);

            if (m_listener != null)
            {
                m_listener.OnManualSignInFailed();
            }

            synchronized (NativeGameLib.GetSyncObj())
            {
                OnManualSignInFailed();
            }
        }
    }

    /**
     * The completion listener is not bound to an activity, so the outcome is reported even if the
     * activity has stopped by then.
     */
    public void SignOut(Activity _activity)
    {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(_activity, m_signInOptions);

        signInClient.signOut().addOnCompleteListener(task ->
        {
            boolean isSuccess = task.isSuccessful();

            if (m_listener != null)
            {
                m_listener.OnSignOutCompleted(isSuccess);
            }

            synchronized (NativeGameLib.GetSyncObj())
            {
                OnSignOutCompleted(isSuccess);
            }
        });
    }

    private void LogManualSignInFailure(GoogleSignInResult _result)
    {
        if (_result == null)
        {
            Log.d(TAG, "Failed to sign in, result is null");
        }
        else
        {
            String statusMessage = _result.getStatus().getStatusMessage();
            // Substitutes a placeholder so the log line never ends in a bare null or a blank
            // message.
            if (statusMessage == null || statusMessage.isEmpty())
            {
                statusMessage = "<empty>";
            }

            Log.d(
                    TAG,
                    "Failed to sign in, " +
                    "code = " + _result.getStatus().getStatusCode() +
                    ", message: " + statusMessage);
        }
    }

    /**
     * Native counterparts of the listener methods; each Java call site invokes them under the
     * NativeGameLib lock.
     */
    @SuppressWarnings("unused")
    private native void OnSignInStarted();
    @SuppressWarnings("unused")
    private native void OnSignInFailed();
    @SuppressWarnings("unused")
    private native void OnSignInSuccess();

    @SuppressWarnings("unused")
    private native void OnManualSignInStarted();
    @SuppressWarnings("unused")
    private native void OnManualSignInFailed();
    @SuppressWarnings("unused")
    private native void OnManualSignInSuccess();

    @SuppressWarnings("unused")
    private native void OnSignOutCompleted(boolean _isSuccess);
}
