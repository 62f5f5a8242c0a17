/*
 * Stand-in for the device: the app's start under Robolectric. It launches
 * MortarGameLauncherActivity (with -Dstart.uri as its data, when given), follows each activity
 * started, acts as the display by driving the game renderer's surface callbacks and a few frames,
 * and prints the log, the engine stand-in's "mortargame" lines included. With -Dstart.age it also
 * plays the user on the consent screen: it picks that age, ticks the EU box and taps accept.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.uri=...] [-Dstart.age=..]
 */
package com.taltatia.mortar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void run() throws Exception
    {
        ShadowLog.stream = System.out;
        Intent next = new Intent(Intent.ACTION_MAIN);
        String uri = System.getProperty("start.uri", "");
        if (!uri.isEmpty())
        {
            next.setData(Uri.parse(uri));
        }
        next.setClassName("com.taltatia.mortar", MortarGameLauncherActivity.class.getName());

        while (next != null)
        {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start: launching " + type.getSimpleName() + " with " + next.toUri(0));
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).create();
            if (!controller.get().isFinishing())
            {
                controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
            }
            next = Show(controller.get());
        }
    }

    /** Shows the activity as the device would and returns the next intent it started, if any. */
    private static Intent Show(Activity activity)
    {
        if (activity instanceof MortarGameActivity && !activity.isFinishing())
        {
            MortarGameActivity game = (MortarGameActivity) activity;
            System.out.println("start: game screen, intent data " + game.getIntent().getData());
            game.mRenderer.onSurfaceCreated(null, null);
            game.mRenderer.onSurfaceChanged(null, 1280, 720);
            for (int frame = 0; frame < 3; frame++)
            {
                game.mRenderer.onDrawFrame(null);
            }
        }
        else if (activity instanceof UserDataConsentActivity)
        {
            boolean isEu = activity.findViewById(R.id.tos_and_pp_eu_layout).getVisibility() == android.view.View.VISIBLE;
            System.out.println("start: consent screen, " + (isEu ? "EU layout with checkbox" : "non-EU layout with links text"));
            String age = System.getProperty("start.age", "");
            if (age.isEmpty())
            {
                return null;
            }
            ((SeekBar) activity.findViewById(R.id.age_select_bar)).setProgress(Integer.parseInt(age));
            ((CheckBox) activity.findViewById(R.id.checkbox_read_and_accept)).setChecked(true);
            activity.findViewById(R.id.button_accept).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
