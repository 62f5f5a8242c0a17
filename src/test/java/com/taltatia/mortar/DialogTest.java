/*
 * Drives MortarDialog's static create, show and remove calls against a running game screen. It
 * checks what Robolectric's dialog shadows record, including the button index that each click
 * reports to the engine.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest
{
    /**
     * Creates and shows a dialog under the given id with fixed texts, drains the main looper so
     * the show takes effect, and returns the newest dialog the shadow has seen.
     */
    private static AlertDialog Show(int id)
    {
        MortarDialog.createDialog(id, "Quit?", "Leave the run", "Stay", "Leave");
        MortarDialog.showDialog(id);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void engineDialogShowsAndEachButtonReportsItsIndex()
    {
        MortarGameActivity game = TestGame.StartGame(null).get();

        AlertDialog dialog = Show(3);
        assertTrue(dialog.isShowing());
        assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
        assertEquals("Leave the run", shadowOf(dialog).getMessage().toString());
        assertEquals("Stay", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The third text, "Stay", becomes the positive button. A negative click must report index
        // 1, and the positive click below reports 0.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, EngineLog.Calls("ButtonWasPressedNative(3, 1)").size());

        dialog = Show(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, EngineLog.Calls("ButtonWasPressedNative(4, 0)").size());

        Show(5);
        // Removal is checked on the activity's shadow, where the dialog is expected to be
        // registered by id.
        MortarDialog.removeDialog(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getDialogById(5));
    }
}
