// Stand-in for the BytePlus AppLog SDK (not served by Maven Central): the UI hooks; each call adds its hook name to a public static list.
package com.bytedance.applog.tracker;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public final class Tracker
{
    /** Hook names in call order, e.g. "onClick". */
    public static final List<String> calls = new ArrayList<>();

    private Tracker()
    {
    }

    public static void dispatchTouchEvent(MotionEvent event) { calls.add("dispatchTouchEvent"); }
    public static void onClick(View view) { calls.add("onClick"); }
    public static void onClick(DialogInterface dialog, int which) { calls.add("onClick"); }
    public static void onCheckedChanged(CompoundButton button, boolean isChecked) { calls.add("onCheckedChanged"); }
    public static void onStopTrackingTouch(SeekBar seekBar) { calls.add("onStopTrackingTouch"); }
    public static void onPageFinished(WebViewClient client, WebView view, String url) { calls.add("onPageFinished"); }
    public static void onPageStarted(WebViewClient client, WebView view, String url, Bitmap favicon) { calls.add("onPageStarted"); }
}
