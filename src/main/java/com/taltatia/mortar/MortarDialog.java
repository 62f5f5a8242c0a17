/*
 * Builds and shows two-button alert dialogs for the native game code and reports button presses
 * back to it. Every UI call is posted to MortarGameActivity's UI thread, so createDialog must come
 * before showDialog with the same id. The built dialog is kept in sDialogs under that id. A click
 * becomes button index 0 or 1 and is passed to native code while holding NativeGameLib's sync
 * object.
 */
package com.taltatia.mortar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bytedance.applog.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

public class MortarDialog
{

   /**
    * Written only on the UI thread, by createDialog.
    */
   static Map<Integer, Dialog> sDialogs = new HashMap();

   static public void showDialog(final int id)
   {
	   MortarGameActivity.sActivity.runOnUiThread(new Runnable()
	   {	  
		   @Override
		   public void run()
		   {
			   MortarGameActivity.sActivity.showDialog(id);
		   }
	   });
   }

   static public void removeDialog(final int id)
   {
	   MortarGameActivity.sActivity.runOnUiThread(new Runnable()
	   {
		   @Override
		   public void run()
		   {
			   MortarGameActivity.sActivity.removeDialog(id);
		   }
	   });
   }

   static class ButtonHandler implements DialogInterface.OnClickListener {
	   int myID;

	   public ButtonHandler(int id) {
		   myID = id;
	   }

	   @Override
	   public void onClick(DialogInterface dialog, int which) {
           Tracker.onClick(dialog, which);
		   // Only the negative button maps to 1; the positive button and any other value map to 0.
		   if (which != DialogInterface.BUTTON_NEGATIVE) {
			   ButtonWasPressed(myID, 0);
		   } else {
			   ButtonWasPressed(myID, 1);
		   }

		   myID = 0;
      }
   }

   static public void ButtonWasPressed(int id, int buttonId)
   {
	  // Holding this lock keeps the native callback from running alongside other code that
	  // synchronizes on the same object.
	  synchronized(NativeGameLib.GetSyncObj())
	  {
		  ButtonWasPressedNative(id, buttonId);
	  }
   }

   static private native void ButtonWasPressedNative(int id, int buttonId);

   static public boolean createDialog(final int id, final Bundle b)
   {
	   MortarGameActivity.sActivity.runOnUiThread(new Runnable()
	   {
		   @Override
		   public void run()
		   {
			   ButtonHandler handler = new ButtonHandler(id);
			   Dialog newDialog = new AlertDialog.Builder(MortarGameActivity.sActivity)
			           .setTitle(b.getString("title"))
                       .setMessage(b.getString("text"))
                       .setCancelable(false)
                       .setPositiveButton(b.getString("buttonOne"), handler)
                       .setNegativeButton(b.getString("buttonTwo"), handler).create();
			   newDialog.setCancelable(false);
			   sDialogs.put(id, newDialog);
		   }
	   });
	   // Returns true at once, before the posted runnable has built the dialog.
	   return true;
   }

   static public boolean createDialog(int id)
   {
	   return createDialog(id, new Bundle());
   }

   static public boolean createDialog(int id, String title, String message, String buttonOneText, String buttonTwoText)
   {
	   Bundle b = new Bundle();
	   b.putString("title", title);
	   b.putString("text", message);
	   b.putString("buttonOne", buttonOneText);
	   b.putString("buttonTwo", buttonTwoText);
	   return createDialog(id, b);
   }
}
