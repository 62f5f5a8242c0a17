/*
 * Shows a full-screen age and data-consent prompt and, once it is accepted, stores a consent
 * version and a COPPA flag in private preferences before forwarding to the game. onCreate asks the
 * consent SDK whether the user is in the EEA. An EEA location, an unknown location or a failed
 * lookup makes ShowConsentDialog build the EU variant with a read-and-accept checkbox. The seek
 * bar and checkbox listeners recompute CanContinueToGame and set m_AcceptButtonEnabled, which the
 * accept button's touch and click handlers read. IsConsentRequired and IsCoppaRestricted read the
 * same preferences through the application context, so other code can query them while this
 * activity is not running.
 */
package com.taltatia.mortar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.applog.tracker.Tracker;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.Locale;
import java.util.Objects;

public class UserDataConsentActivity extends AppCompatActivity  {

    static private final String s_LOG_TAG = "UserDataConsentActivity";

    /**
     * A stored version below this value means the prompt must be shown again, and SaveConsentGiven
     * writes exactly this value. A fresh install reads the default 0 and a save made with version
     * 1 reads 1, and both are below 2.
     */
    private static final int s_REQUIRED_VERSION = 2;
    private static final String s_PREF_TAG = "com.taltatia.mortar.UserDataConsent";
    private static final String s_COPPA_KEY = "isCoppaRestricted";
    private static final String s_SAVE_KEY = "version";

    /**
     * Starts false, so the button counts as disabled until a listener finds the age, and in the EU
     * the checkbox, satisfied. Only EnableAcceptButton and DisableAcceptButton change it, and the
     * touch and click handlers read it.
     */
    private boolean m_AcceptButtonEnabled = false;

    private static SharedPreferences GetPreferences(Context a_Context)
    {
        return a_Context.getSharedPreferences(s_PREF_TAG, Context.MODE_PRIVATE);
    }

    /**
     * Uses the application context rather than an activity, so it can be called before this screen
     * exists.
     */
    public static boolean IsConsentRequired()
    {
        Context context = MortarApplication.getContext();
        SharedPreferences prefs = GetPreferences(context);
        return (prefs.getInt(s_SAVE_KEY, 0) < s_REQUIRED_VERSION);
    }

    /**
     * Both keys go into one editor and are committed synchronously, so the values are on disk
     * before StartMainGameActivity launches the game.
     */
    private static void SaveConsentGiven(boolean a_CoppaRestricted)
    {
        Context context = MortarApplication.getContext();
        SharedPreferences prefs = GetPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(s_SAVE_KEY, s_REQUIRED_VERSION);
        editor.putBoolean(s_COPPA_KEY,a_CoppaRestricted);
        editor.commit();
    }

    /**
     * Defaults to true when nothing was saved, so a user who never finished the prompt is treated
     * as restricted.
     */
    public static boolean IsCoppaRestricted()
    {
        Context context = MortarApplication.getContext();
        SharedPreferences prefs = GetPreferences(context);
        return prefs.getBoolean(s_COPPA_KEY, true);
    }

    private static int GetAgeChosen(View a_View)
    {
        SeekBar seekBar = a_View.findViewById(R.id.age_select_bar);
        return seekBar.getProgress();
    }

    private static boolean IsReadCheckboxChecked(View a_View)
    {
        CheckBox checkbox = a_View.findViewById(R.id.checkbox_read_and_accept);
        return checkbox.isChecked();
    }

    /**
     * Age 0 is the seek bar's unset position and always blocks. The checkbox matters only in the
     * EU: age 20 with the box unchecked passes when a_IsEu is false and fails when it is true.
     */
    private static boolean CanContinueToGame(View a_View, boolean a_IsEu)
    {
        if (GetAgeChosen(a_View) == 0)
        {
            return false;
        }
        else if (a_IsEu && !IsReadCheckboxChecked(a_View))
        {
            return false;
        }
        return true;
    }

    /**
     * Scales the layout that contains the button rather than the button itself, so the button and
     * its text views shrink together on press.
     */
    private static void SetButtonScale(View a_View, float a_Scale)
    {
        View layout = a_View.findViewById(R.id.button_accept_layout);
        layout.setScaleX(a_Scale);
        layout.setScaleY(a_Scale);
    }

    private static void SetAcceptButtonDrawable(View a_View, int a_Drawable)
    {
        Button button = a_View.findViewById(R.id.button_accept);
        button.setBackgroundResource(a_Drawable);
    }

    private void EnableAcceptButton(View a_View)
    {
        SetAcceptButtonDrawable(a_View, R.drawable.consent_dialog_button_backing_rounded);
        m_AcceptButtonEnabled = true;
    }

    private void DisableAcceptButton(View a_View)
    {
        SetAcceptButtonDrawable(a_View, R.drawable.consent_dialog_button_backing_rounded_grey);
        m_AcceptButtonEnabled = false;
    }

    /**
     * Grows the view to 1.2x over 200 ms with deceleration, then returns it to 1.0x over 200 ms
     * with acceleration. It is used to point at the control that still blocks acceptance.
     */
    private void PlayBounceAnimation(View a_View, int a_ViewId)
    {
        View target = a_View.findViewById(a_ViewId);
        ObjectAnimator xAnimOut = ObjectAnimator.ofFloat(target, "scaleX", 1.2f);
        ObjectAnimator yAnimOut = ObjectAnimator.ofFloat(target, "scaleY", 1.2f);
        xAnimOut.setDuration(200);
        yAnimOut.setDuration(200);
        xAnimOut.setInterpolator(new DecelerateInterpolator());
        yAnimOut.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator xAnimIn = ObjectAnimator.ofFloat(target, "scaleX", 1.0f);
        ObjectAnimator yAnimIn= ObjectAnimator.ofFloat(target, "scaleY", 1.0f);
        xAnimIn.setDuration(200);
        yAnimIn.setDuration(200);
        xAnimIn.setInterpolator(new AccelerateInterpolator());
        yAnimIn.setInterpolator(new AccelerateInterpolator());

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(xAnimOut).with(yAnimOut);
        animSet.play(xAnimIn).with(yAnimIn);
        animSet.playSequentially(xAnimOut, xAnimIn);
        animSet.start();
    }

    /**
     * Loads the font from assets once per call and applies it to each listed text view, so every
     * id must exist in the inflated layout.
     */
    void ApplyJetpackFont(View a_View) {

        int [] ids = {
                R.id.text_accept,
                R.id.text_accept_shadow,
                R.id.text_age_picker,
                R.id.text_dialog_intro,
                R.id.text_dialog_title,
                R.id.text_dialog_title_shadow,
                R.id.text_gameplay_unaffected,
                R.id.text_tos_and_pp,
                R.id.text_tos_and_pp_eu
        };
        Typeface jetpack = Typeface.createFromAsset(getAssets(), "font/Jetpackia.ttf");
        for(int i=0; i < ids.length; i++)
        {
            TextView t = a_View.findViewById(ids[i]);
            t.setTypeface(jetpack);
        }
    }

    @Override
    protected void onCreate(Bundle a_SavedInstanceState)
    {
        super.onCreate(a_SavedInstanceState);

        // Don't use a title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requireNonNull makes a missing AppCompat action bar fail here, at once, rather than at a
        // later use.
        Objects.requireNonNull(getSupportActionBar()).hide();

        // Use fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // GDPR consent prompt for EU
        final UserDataConsentActivity context = this;
        // No content view is set until one of the callbacks below runs, so the screen stays blank
        // while the lookup is pending.
        final String[] publisherIds = {};
        ConsentInformation.getInstance(this).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // An EEA location and an unknown location both count as EU, which adds the
                // mandatory checkbox.
                if(ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()){
                    ShowConsentDialog(true);
                } else {
                    ShowConsentDialog(false);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // A failed lookup falls back to the stricter EU dialog.
                ShowConsentDialog(true);
            }
        });
    }

    /**
     * Listeners and visibility are set on the freshly inflated view before setContentView, so the
     * dialog never appears without its handlers.
     */
    private void ShowConsentDialog(boolean a_IsEu)
    {
        // inflate the layout file
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.consent_dialog, null);
        SetupAgreeButton(view, a_IsEu);
        SetupSeekBar(view, a_IsEu);
        UpdateEuCheckboxAvailability(view, a_IsEu);
        ApplyTextShadowStroke(view);
        // Turkish locales keep the layout's default typeface, and every other language gets the
        // custom font.
        if (!GetCurrentLocale().getLanguage().equals("tr"))
        {
            ApplyJetpackFont(view);
        }
        setContentView(view);
    }

    private Locale GetCurrentLocale()
    {
        Locale locale;
        // API 24 and later expose a locale list whose first entry is the primary locale, while
        // older versions only have the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else{
            locale = getResources().getConfiguration().locale;
        }
        return locale;
    }

    @Override
    public boolean onKeyDown(int a_KeyCode, android.view.KeyEvent a_Event)
    {
        // Back closes the prompt without saving, so IsConsentRequired stays true on the next
        // launch. Other keys keep their default handling.
        boolean handled = true;
        switch(a_KeyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                finish();
                break;
            }

            default: handled = super.onKeyDown(a_KeyCode, a_Event);
        }

        return handled;
    }

    /**
     * Forwards the intent stored in the extra, so the launch that was held back for consent
     * resumes. Without that extra the game activity starts fresh, and finish removes this screen
     * from the back stack.
     */
    private void StartMainGameActivity()
    {
        Intent originalIntent = getIntent().getParcelableExtra("com.taltatia.originalIntent");
        if (originalIntent == null)
        {
            Log.e(s_LOG_TAG, "Failed to get original intent");
            originalIntent = new Intent(this, MortarGameActivity.class);
        }
        startActivity(originalIntent);
        finish();
    }

    private void SetupSeekBar(View a_View, boolean a_IsEu)
    {
        final SeekBar bar = a_View.findViewById(R.id.age_select_bar);
        final int seekBarMaxProgress = bar.getMax();
        final TextView ageText = a_View.findViewById(R.id.text_age_picker);
        final FrameLayout agePickerWidget = a_View.findViewById(R.id.age_picker_widget);
        final ImageView barFill = a_View.findViewById(R.id.age_select_bar_fill);
        final View layout = a_View;
        final boolean isEu = a_IsEu;
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar,int progress,boolean fromUser) {
                // Progress 0 shows a dash because it means no age has been picked yet.
                if (progress > 0) {
                    ageText.setText(Integer.toString(progress));
                }
                else
                {
                    ageText.setText("-");
                }
                Resources r = getResources();
                // Fill width is the progress fraction of a 290 dp track, converted to pixels and
                // truncated. For example, progress 25 on a max of 100 gives 72.5 dp, which is 145
                // px at density 2.
                int fillWidth = (int)(TypedValue.applyDimension
                        (TypedValue.COMPLEX_UNIT_DIP, (float) progress / seekBarMaxProgress * 290, r.getDisplayMetrics()));
                ViewGroup.LayoutParams barFillLayoutParams = barFill.getLayoutParams();
                barFillLayoutParams.width = fillWidth;
                barFill.setLayoutParams(barFillLayoutParams);
                // update our margins so the age text is always focused over the thumb
                FrameLayout.LayoutParams agePickerWidgetLayoutParams = (FrameLayout.LayoutParams) agePickerWidget.getLayoutParams();
                // The start margin is set as well as the left margin, so the offset holds when
                // margins are resolved by layout direction.
                agePickerWidgetLayoutParams.setMargins(fillWidth, 0, 0, agePickerWidgetLayoutParams.bottomMargin);
                agePickerWidgetLayoutParams.setMarginStart(fillWidth);
                agePickerWidget.setLayoutParams(agePickerWidgetLayoutParams);

                // Re-checked on every change, so dragging back to 0 greys the button again.
                if (CanContinueToGame(layout, isEu)) {
                    EnableAcceptButton(layout);
                } else {
                    DisableAcceptButton(layout);
                }
            }
            public void onStartTrackingTouch(SeekBar ab){
            }
            public void onStopTrackingTouch(SeekBar ab){
                Tracker.onStopTrackingTouch(ab);
            }
        });
    }

    private void SetupAgreeButton(View a_View, boolean a_IsEu)
    {
        Button button = a_View.findViewById(R.id.button_accept);
        final View layout = a_View;
        final boolean isEu = a_IsEu;
        // The press scale only shows while the button is enabled. Returning false leaves the event
        // unconsumed, so the click listener still fires.
        button.setOnTouchListener(new View.OnTouchListener(){
                                      @Override
                                      public boolean onTouch(View v, MotionEvent event) {
                                          switch(event.getAction())
                                          {
                                              case MotionEvent.ACTION_DOWN:
                                              {
                                                  if (m_AcceptButtonEnabled)
                                                  {
                                                      SetButtonScale(layout, 0.95f);
                                                  }
                                                  break;
                                              }
                                              case MotionEvent.ACTION_UP:
                                              {
                                                  if (m_AcceptButtonEnabled)
                                                  {
                                                      SetButtonScale(layout, 1.0f);
                                                  }
                                                  break;
                                              }
                                          }
                                          return false;
                                      }
                                  }
        );
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (m_AcceptButtonEnabled)
                {
                    // Ages under 13 are saved as COPPA restricted: 12 stores true and 13 stores
                    // false.
                    SaveConsentGiven(GetAgeChosen(layout) < 13);
                    StartMainGameActivity();
                }
                else
                {
                    // A disabled tap bounces the first unmet requirement, checking the age thumb
                    // before the checkbox.
                    int ageChosen = GetAgeChosen(layout);
                    if (ageChosen <= 0)
                    {
                        PlayBounceAnimation(layout, R.id.age_picker_thumb);
                    } else if (isEu && !IsReadCheckboxChecked(layout)) {
                        PlayBounceAnimation(layout, R.id.checkbox_read_and_accept);
                    }
                }
            }
        });
    }

    private void ApplyTextShadowStroke(View a_View)
    {
        Resources resources = getResources();
        // A 4 dp stroke, converted to pixels for the current display density.
        float borderWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics());

        // the title shadow and accept text shadow are just flat colored strokes
        TextView title = a_View.findViewById(R.id.text_dialog_title_shadow);
        // Stroke style draws only the glyph outlines, which gives these shadow views a border
        // behind their matching foreground text.
        title.getPaint().setStrokeWidth(borderWidth);
        title.getPaint().setStyle(Paint.Style.STROKE);

        TextView acceptButtonText = a_View.findViewById(R.id.text_accept_shadow);
        acceptButtonText.getPaint().setStrokeWidth(borderWidth);
        acceptButtonText.getPaint().setStyle(Paint.Style.STROKE);
    }

    private void UpdateEuCheckboxAvailability(View a_View, boolean a_IsEu)
    {
        // The non-EU branch shows only the plain terms text and never attaches the checkbox
        // listener, so there the checkbox cannot affect CanContinueToGame.
        if(!a_IsEu)
        {
            LinearLayout checkboxLayout = a_View.findViewById(R.id.tos_and_pp_eu_layout);
            checkboxLayout.setVisibility(View.GONE);

            TextView nonEuText = a_View.findViewById(R.id.text_tos_and_pp);
            nonEuText.setVisibility(View.VISIBLE);
            // LinkMovementMethod makes the links inside the text tappable.
            nonEuText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            TextView nonEuText = a_View.findViewById(R.id.text_tos_and_pp);
            nonEuText.setVisibility(View.GONE);

            LinearLayout checkboxLayout = a_View.findViewById(R.id.tos_and_pp_eu_layout);
            checkboxLayout.setVisibility(View.VISIBLE);

            TextView euText = a_View.findViewById(R.id.text_tos_and_pp_eu);
            euText.setMovementMethod(LinkMovementMethod.getInstance());

            final View context = a_View;
            CheckBox readCheckbox = a_View.findViewById(R.id.checkbox_read_and_accept);
            readCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Tracker.onCheckedChanged(buttonView, isChecked);
                    // Passes true because this listener is only attached in the EU dialog.
                    if (CanContinueToGame(context, true)) {
                        EnableAcceptButton(context);
                    } else {
                        DisableAcceptButton(context);
                    }
                }
            });
        }
    }
}
