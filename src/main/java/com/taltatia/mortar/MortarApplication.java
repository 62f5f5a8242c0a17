/*
 * Keeps the running Application and a main-thread Handler in static fields, so other classes can
 * reach them without a context.
 */
package com.taltatia.mortar;

import android.app.Application;
import android.os.Handler;

import com.buongiorno.wrapper.MainApplication;

public class MortarApplication extends MainApplication
{
   public static Handler handler;

   private static Application s_context;

   public static Application getContext() {
      return s_context;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      handler = new Handler();
      s_context = this;
   }
}
