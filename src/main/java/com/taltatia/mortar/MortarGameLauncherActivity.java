/*
 * Acts as a pass-through entry activity. It records the incoming intent's data and extras, hands
 * the intent to the dynamic link check, then relaunches MortarGameActivity with the same action
 * and data and closes itself. The original extras travel as one nested bundle under source_extras,
 * next to an origin marker.
 */
package com.taltatia.mortar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.buongiorno.wrapper.SuperStartActivity;
import com.bytedance.applog.tracker.Tracker;

public class MortarGameLauncherActivity extends SuperStartActivity
{
   private Uri m_sourceIntentData = null;
   private Bundle m_sourceIntentExtras = null;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
	  // Captured here because onStart builds the forwarded intent from these fields.
	  m_sourceIntentData = getIntent().getData();
      m_sourceIntentExtras = getIntent().getExtras();
      Log.d("com.taltatia.mortar", "MortarGameLauncherActivity: Intent received data: " + m_sourceIntentData);
      Log.d("com.taltatia.mortar", "MortarGameLauncherActivity: Intent received extras: " + m_sourceIntentExtras);

      // Check to see if the incoming intent is for firebase dynamic links.
      FirebaseDynamicLinksService.Process(getIntent());
   }

   @Override
   protected void onStart()
   {
       super.onStart();
       Intent intent = new Intent(this, MortarGameActivity.class);
       intent.putExtra("origin", "MortarGameLauncherActivity");
       intent.setAction(getIntent().getAction());
	   if (m_sourceIntentData != null)
	   {
           intent.setData(m_sourceIntentData);
       }
	   if (m_sourceIntentExtras != null)
       {
           // Nested rather than merged, so the target activity reads them through the
           // source_extras key.
           intent.putExtra("source_extras", m_sourceIntentExtras);
       }
       Log.d("com.taltatia.mortar", "MortarGameLauncherActivity: Starting MortarGameActivity...");
       finish();
       startActivity(intent);
   }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch is reported to the tracker first, then handled normally.
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
