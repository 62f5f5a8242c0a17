/*
 * Hosts the GL view that drives the native engine and relays Android events to it. onCreate either
 * redirects to the consent screen or builds the view. The GameRenderer then initialises the engine
 * on the GL thread at its first surface size and steps it every frame, asking the UI thread to
 * finish when the engine wants to quit. Lifecycle methods pause or resume the engine only after
 * that initialisation, and fan out to the static listener list, which every instance shares.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game screen. Its GL renderer initialises the engine and steps it once per frame; input,
 * focus and lifecycle events go to NativeGameLib and to the registered activity listeners.
 * Without saved user data consent it hands its intent to UserDataConsentActivity and finishes.
 */
public class MortarGameActivity extends Activity
{
    /**
     * Set in onCreate only once the consent check passes, so an instance that redirects to consent
     * never becomes it.
     */
    public static MortarGameActivity sActivity;

    /**
     * A plain list. A listener registered twice is called twice, and removal drops one copy.
     * Changing the list from inside a callback, while a loop below iterates it, throws
     * ConcurrentModificationException.
     */
    private static final List<MortarActivityEventListener> s_listeners = new ArrayList<>();

    FrameLayout mViewContainer;
    GLSurfaceView mGLView;
    GameRenderer mRenderer;
    AndroidGameControllerManager mControllerManager;

    public static void RegisterMortarActivityEventListener(MortarActivityEventListener listener)
    {
        s_listeners.add(listener);
    }

    public static void UnregisterMortarActivityEventListener(MortarActivityEventListener listener)
    {
        s_listeners.remove(listener);
    }

    /**
     * Runs on the GL thread: the first surface initialises the engine, then each frame steps it.
     */
    class GameRenderer implements GLSurfaceView.Renderer
    {
        /**
         * Volatile because the GL thread writes it and the UI thread reads it in onResume and
         * onPause.
         */
        private volatile boolean mGameInitialised = false;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            // onSurfaceChanged fires again on resize and when the surface is recreated after a
            // pause; the flag keeps engine setup to one run.
            if (mGameInitialised)
            {
                return;
            }
            NativeGameLib.InitFileManager(getApplicationInfo().sourceDir, getFilesDir().getAbsolutePath(),
                    getCacheDir().getAbsolutePath(), "", false);
            NativeGameLib.InitDeviceProperties();
            // Locale.toString gives, for example, fr_CA for Canadian French.
            NativeGameLib.SystemInit(width, height, Locale.getDefault().toString());
            NativeGameLib.GameInit();
            mGameInitialised = true;
            // Controller setup runs on the UI thread, and only after GameInit has returned.
            runOnUiThread(() -> mControllerManager.onPostGameInit());
        }

        @Override
        public void onDrawFrame(GL10 gl)
        {
            NativeGameLib.step();
            if (NativeGameLib.gameRequestedQuit())
            {
                runOnUiThread(MortarGameActivity.this::finish);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (UserDataConsentActivity.IsConsentRequired())
        {
            Intent consentIntent = new Intent(this, UserDataConsentActivity.class);
            // The original intent travels as an extra, so the consent screen can start it again
            // once accepted, with its extras kept.
            consentIntent.putExtra("com.taltatia.originalIntent", getIntent());
            startActivity(consentIntent);
            // Returning here leaves mGLView and mControllerManager null, which onResume, onPause
            // and onDestroy check for.
            finish();
            return;
        }

        sActivity = this;

        mGLView = new GLSurfaceView(this);
        // The GLES version must be set before setRenderer, which starts the GL thread.
        mGLView.setEGLContextClientVersion(NativeGameLib.GLESVersion());
        mRenderer = new GameRenderer();
        mGLView.setRenderer(mRenderer);
        mViewContainer = new FrameLayout(this);
        mViewContainer.addView(mGLView);
        setContentView(mViewContainer);

        mControllerManager = new AndroidGameControllerManager(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        for (MortarActivityEventListener listener : s_listeners)
            listener.OnMortarActivityStart(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Null only when onCreate redirected to the consent screen.
        if (mGLView == null)
        {
            return;
        }
        mGLView.onResume();
        // The engine hears of a resume only once the renderer has initialised it.
        if (mRenderer.mGameInitialised)
        {
            NativeGameLib.onResume(null, 0, 0, false);
        }
        mControllerManager.onResume();
        for (MortarActivityEventListener listener : s_listeners)
            listener.OnMortarActivityResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mGLView == null)
        {
            return;
        }
        // The engine is paused before the GL thread is, the reverse of the order in onResume.
        if (mRenderer.mGameInitialised)
        {
            NativeGameLib.onPause();
        }
        mGLView.onPause();
        mControllerManager.onPause();
        for (MortarActivityEventListener listener : s_listeners)
            listener.OnMortarActivityPause(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        for (MortarActivityEventListener listener : s_listeners)
            listener.OnMortarActivityStop(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mControllerManager != null)
        {
            mControllerManager.onDestroy();
        }
        for (MortarActivityEventListener listener : s_listeners)
            listener.OnMortarActivityDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Google Play sign-in sees each result before the listeners do.
        GooglePlaySignIn.OnActivityResult(this, requestCode, resultCode, data);
        for (MortarActivityEventListener listener : s_listeners)
            listener.OnMortarActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Back goes to the engine as a key press; the engine asks to quit when it wants to.
     */
    @Override
    public void onBackPressed()
    {
        for (MortarActivityEventListener listener : s_listeners)
            listener.OnBackPressed();
        // A down then up pair from device 0, sent as a key code. super.onBackPressed is not
        // called, so back alone never closes the activity.
        NativeGameLib.keyEvent(0, true, false, KeyEvent.KEYCODE_BACK);
        NativeGameLib.keyEvent(0, false, false, KeyEvent.KEYCODE_BACK);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            NativeGameLib.onFocusRetrieved();
        else
            NativeGameLib.onFocusLost();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        return MortarDialog.sDialogs.get(id);
    }

    /**
     * One call per pointer: action, time, pointer id, position in pixels and as a share of the
     * view's size.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Taking the max with 1 avoids a division by zero before layout. On a 1080-pixel-wide
        // view, x 540 gives 0.5.
        float width = Math.max(1, mViewContainer.getWidth());
        float height = Math.max(1, mViewContainer.getHeight());
        // Every pointer is sent with the event's single masked action, so on ACTION_POINTER_DOWN
        // the pointers already down are reported with that action too.
        for (int i = 0; i < event.getPointerCount(); i++)
        {
            NativeGameLib.touchEvent(event.getActionMasked(), event.getEventTime(), event.getPointerId(i),
                    event.getX(i), event.getY(i), event.getX(i) / width, event.getY(i) / height);
        }
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        // Only the X and Y axes are passed on; any other axis is dropped.
        NativeGameLib.motionEvent(event.getDeviceId(), event.getActionMasked(),
                event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
        return true;
    }

    /**
     * A key with a character is sent as that character, any other as its key code.
     */
    private static void SendKeyEvent(KeyEvent event, boolean isDown)
    {
        // getUnicodeChar is 0 for keys such as the arrows. Pressing a gives 97, which is sent with
        // the character flag set.
        int unicodeChar = event.getUnicodeChar();
        NativeGameLib.keyEvent(event.getDeviceId(), isDown, unicodeChar != 0,
                unicodeChar != 0 ? unicodeChar : event.getKeyCode());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back goes to the framework, which calls onBackPressed, so the engine gets one back
        // press, not two.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        SendKeyEvent(event, true);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return super.onKeyUp(keyCode, event);
        SendKeyEvent(event, false);
        return true;
    }
}
