/*
 * Starts the game screen with TestGame and drives its renderer, input handlers and lifecycle by
 * hand, then reads the engine's calls back from EngineLog to check their order and arguments. The
 * renderer test traces start-up through to quitting. The input test checks how touches, keys,
 * motion, focus and back are translated. The lifecycle test checks that a registered
 * MortarActivityEventListener hears every step in order while the engine gets its pause and resume
 * calls.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest
{
    /** The first word of each engine line, e.g. "step" for "step()". */
    private static List<String> EngineCalls()
    {
        // Each line is expected to contain '('. A line without it would make indexOf return -1,
        // and substring would then throw.
        List<String> names = new ArrayList<>();
        for (String line : EngineLog.Lines())
            names.add(line.substring(0, line.indexOf('(')));
        return names;
    }

    @Test
    public void rendererInitialisesTheEngineThenStepsUntilItAsksToQuit()
    {
        MortarGameActivity game = TestGame.StartGame(null).get();
        assertEquals(game, MortarGameActivity.sActivity);
        // The GL view must sit inside the activity's container view.
        assertEquals(game.mViewContainer, game.mGLView.getParent());

        // The renderer callbacks are called by hand, with null for the GL objects.
        game.mRenderer.onSurfaceCreated(null, null);
        game.mRenderer.onSurfaceChanged(null, 640, 480);
        // A second size change with swapped sides follows. SystemInit must still be logged exactly
        // once, with the first size, 640 by 480.
        game.mRenderer.onSurfaceChanged(null, 480, 640);
        game.mRenderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> calls = EngineCalls();
        // The search starts at InitFileManager, so any lines logged earlier during activity
        // start-up are skipped. The six calls from there on must follow in exactly this order.
        int init = calls.indexOf("InitFileManager");
        assertEquals(Arrays.asList("InitFileManager", "InitDeviceProperties", "SystemInit", "GameInit", "step", "gameRequestedQuit"),
                calls.subList(init, init + 6));
        assertTrue(EngineLog.Calls("SystemInit(640, 480").size() == 1);
        // The engine asked about quitting, but no confirmation has come yet, so the activity must
        // still be running.
        assertTrue(!game.isFinishing());

        // Confirming the quit and then drawing one more frame finishes the activity. The looper is
        // drained before the check.
        NativeGameLib.confirmQuitRequest(true);
        game.mRenderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void touchKeyMotionFocusAndBackReachTheEngine()
    {
        MortarGameActivity game = TestGame.StartGame(null).get();
        int[] at = new int[2];
        game.mGLView.getLocationInWindow(at);
        // The centre of the GL view, in window coordinates.
        float x = at[0] + game.mGLView.getWidth() / 2f, y = at[1] + game.mGLView.getHeight() / 2f;

        // a touch in the middle of the game view, in window coordinates as the window hands it on
        game.onTouchEvent(MotionEvent.obtain(100, 200, MotionEvent.ACTION_DOWN, x, y, 0));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        game.onGenericMotionEvent(MotionEvent.obtain(100, 300, MotionEvent.ACTION_MOVE, 0.5f, -0.25f, 0));
        game.onWindowFocusChanged(false);
        game.onBackPressed();

        // The down event's line carries the action, then the event time 200. It ends in 0.5, 0.5,
        // so the window point at the view's centre reaches the engine as a fraction of the view's
        // size.
        assertEquals(1, EngineLog.Calls("touchEvent(" + MotionEvent.ACTION_DOWN + ", 200, 0, ").size());
        assertTrue(EngineLog.Calls("touchEvent(").get(0).endsWith(", 0.5, 0.5)"));
        // A key press is reported from the virtual keyboard device with the character 'a' rather
        // than the key code. The d-pad release reports false, false and its key code.
        assertEquals(1, EngineLog.Calls("keyEvent(" + KeyCharacterMap.VIRTUAL_KEYBOARD + ", true, true, " + (int) 'a' + ")").size());
        assertEquals(1, EngineLog.Calls("keyEvent(" + KeyCharacterMap.VIRTUAL_KEYBOARD + ", false, false, " + KeyEvent.KEYCODE_DPAD_LEFT + ")").size());
        assertEquals(1, EngineLog.Calls("motionEvent(0, " + MotionEvent.ACTION_MOVE + ", 0.5").size());
        assertEquals(1, EngineLog.Calls("onFocusLost()").size());
        // Back reaches the engine as a key event, and the activity keeps running.
        assertEquals(1, EngineLog.Calls("keyEvent(0, true, false, " + KeyEvent.KEYCODE_BACK + ")").size());
        assertTrue(!game.isFinishing());
    }

    @Test
    public void lifecycleReachesTheEngineAndEachListener()
    {
        List<String> events = new ArrayList<>();
        // The listener is registered statically before the screen starts, so it also hears the
        // first start and resume.
        MortarGameActivity.RegisterMortarActivityEventListener(new MortarActivityEventListener()
        {
            public void OnMortarActivityStart(Activity activity) { events.add("start"); }
            public void OnMortarActivityStop(Activity activity) { events.add("stop"); }
            public void OnMortarActivityResume(Activity activity) { events.add("resume"); }
            public void OnMortarActivityPause(Activity activity) { events.add("pause"); }
            public void OnMortarActivityDestroy(Activity activity) { events.add("destroy"); }
            public void OnMortarActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { events.add("result " + requestCode); }
            public void OnBackPressed() { events.add("back"); }
        });
        ActivityController<MortarGameActivity> controller = TestGame.StartGame(null);
        MortarGameActivity game = controller.get();
        game.mRenderer.onSurfaceChanged(null, 640, 480);

        // Across two pauses and two resumes, the engine must log onPause twice but onResume only
        // once, while the listener hears every step.
        controller.pause().resume();
        game.onActivityResult(7, Activity.RESULT_OK, null);
        game.onBackPressed();
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("start", "resume", "pause", "resume", "result 7",
                "back", "pause", "stop", "destroy"), events);
        assertEquals(2, EngineLog.Calls("onPause()").size());
        assertEquals(1, EngineLog.Calls("onResume(").size());
    }
}
