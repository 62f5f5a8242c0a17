/*
 * Robolectric tests of the consent gate. They check MortarGameActivity redirecting to
 * UserDataConsentActivity, and the accept button being enabled only by a set age and, in the EU
 * layout, by the ticked checkbox. They also check the bounce shown on an early tap, and what
 * accepting or backing out saves and starts. Button state is read from the resource its background
 * was inflated from.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest
{
    private static UserDataConsentActivity ShowConsent(Intent intent)
    {
        // setup runs create, start and resume, so the layout is live.
        return Robolectric.buildActivity(UserDataConsentActivity.class, intent).setup().get();
    }

    private static int Backing(UserDataConsentActivity consent)
    {
        // The grey rounded backing means disabled; the plain rounded one means enabled.
        return shadowOf(consent.findViewById(R.id.button_accept).getBackground()).getCreatedFromResId();
    }

    private static void SetAge(UserDataConsentActivity consent, int age)
    {
        ((SeekBar) consent.findViewById(R.id.age_select_bar)).setProgress(age);
    }

    /** Taps accept while disabled and tells whether the view grew in the bounce. */
    private static boolean Bounces(UserDataConsentActivity consent, int viewId)
    {
        // frames fire only as the clock passes each vsync, so the bounce can be seen midway
        ShadowChoreographer.setPaused(true);
        consent.findViewById(R.id.button_accept).performClick();
        // Ten 16 ms frames, 160 ms in all, catch the bounce partway.
        for (int frame = 0; frame < 10; frame++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // A scale above 1 means the view is still swollen mid-bounce.
        boolean grew = consent.findViewById(viewId).getScaleX() > 1.0f;
        // A further second lets the bounce end before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return grew;
    }

    @Test
    public void gameWithoutConsentShowsItAndAcceptingStartsTheOriginalIntent()
    {
        Intent game = new Intent(RuntimeEnvironment.getApplication(), MortarGameActivity.class).putExtra("origin", "test");
        // Only create runs: the gate finishes there and builds no view.
        MortarGameActivity gate = Robolectric.buildActivity(MortarGameActivity.class, game).create().get();
        assertTrue(gate.isFinishing());
        Intent consentIntent = shadowOf(gate).getNextStartedActivity();
        assertEquals(UserDataConsentActivity.class.getName(), consentIntent.getComponent().getClassName());

        UserDataConsentActivity consent = ShowConsent(consentIntent);
        // en-US is outside the EEA: the links text shows, the checkbox row doesn't
        assertEquals(View.VISIBLE, consent.findViewById(R.id.text_tos_and_pp).getVisibility());
        assertEquals(View.GONE, consent.findViewById(R.id.tos_and_pp_eu_layout).getVisibility());
        assertEquals(R.drawable.consent_dialog_button_backing_rounded_grey, Backing(consent));

        // Age 12 enables accept outside the EEA. Accepting at 12 marks the player
        // COPPA-restricted, while accepting at 13 in the EU test does not.
        SetAge(consent, 12);
        assertEquals(R.drawable.consent_dialog_button_backing_rounded, Backing(consent));
        consent.findViewById(R.id.button_accept).performClick();

        // Accepting saves consent, so the gate would now let the game through.
        assertFalse(UserDataConsentActivity.IsConsentRequired());
        assertTrue(UserDataConsentActivity.IsCoppaRestricted());
        Intent started = shadowOf(consent).getNextStartedActivity();
        assertEquals(MortarGameActivity.class.getName(), started.getComponent().getClassName());
        // The extra from the first intent survives the round trip through consent.
        assertEquals("test", started.getStringExtra("origin"));
        assertTrue(consent.isFinishing());
    }

    @Test
    public void euLayoutWantsAgeThenCheckboxAndBouncesTheFirstUnmet()
    {
        // The de-rDE qualifiers put the device in Germany, inside the EEA, which gives the
        // checkbox layout.
        RuntimeEnvironment.setQualifiers("de-rDE");
        UserDataConsentActivity consent = ShowConsent(new Intent());
        assertEquals(View.GONE, consent.findViewById(R.id.text_tos_and_pp).getVisibility());
        assertEquals(View.VISIBLE, consent.findViewById(R.id.tos_and_pp_eu_layout).getVisibility());

        // With no age set, the age thumb bounces first.
        assertTrue(Bounces(consent, R.id.age_picker_thumb));
        SetAge(consent, 13);
        assertEquals(R.drawable.consent_dialog_button_backing_rounded_grey, Backing(consent));
        // Once the age is set, the unticked checkbox bounces next, and nothing is saved yet.
        assertTrue(Bounces(consent, R.id.checkbox_read_and_accept));
        assertTrue(UserDataConsentActivity.IsConsentRequired());

        ((CheckBox) consent.findViewById(R.id.checkbox_read_and_accept)).setChecked(true);
        assertEquals(R.drawable.consent_dialog_button_backing_rounded, Backing(consent));
        consent.findViewById(R.id.button_accept).performClick();

        assertFalse(UserDataConsentActivity.IsCoppaRestricted());
        // no original intent given: the game screen is started directly
        assertEquals(MortarGameActivity.class.getName(),
                shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ageZeroShowsDashAndBackClosesWithoutSaving()
    {
        UserDataConsentActivity consent = ShowConsent(new Intent());
        TextView ageText = consent.findViewById(R.id.text_age_picker);
        SetAge(consent, 5);
        // Any age above 0 shows as its number.
        assertEquals("5", ageText.getText().toString());
        // Age 0 means unset and shows a dash.
        SetAge(consent, 0);
        assertEquals("-", ageText.getText().toString());

        // Back finishes the screen, leaves consent still required and starts nothing.
        consent.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(consent.isFinishing());
        assertTrue(UserDataConsentActivity.IsConsentRequired());
        assertNull(shadowOf(consent).getNextStartedActivity());
    }
}
