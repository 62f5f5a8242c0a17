/*
 * Hosts a WebView that plays a YouTube embed over the game, at pixel coordinates given by the
 * caller. The constructor posts Init, and each later public method posts its own runnable, so on
 * the handler's queue they run in call order after the WebView exists. A call posted after Destroy
 * finds mWebView null. ClearContents loads a page without a title, so it does not trigger the
 * native FinishedLoading that a LoadMovie page does. Taps on the page land on a full-size
 * vnd.youtube link, which shouldOverrideUrlLoading turns into an app or browser launch.
 */
package com.taltatia.mortar;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bytedance.applog.tracker.Tracker;
import com.spaghetti.fast.intercept.RedirectTraffic;

import java.util.List;

/**
 * WebView client that shows a YouTube embed inside the game's view container. All WebView access
 * is posted to MortarApplication.handler, and a finished player page is reported through the native
 * FinishedLoading.
 */
class YoutubeEmbedded extends WebViewClient {
    long mNativePtr;

    // Accessed from runnables posted to MortarApplication.handler
    WebView mWebView;
    /**
     * True while mWebView is a child of the game's view container. It decides whether SetRenderPos
     * adds the view or only updates its layout, and whether a removal is needed.
     */
    boolean mIsAdded = false;

	public YoutubeEmbedded()
	{
		// Exceptions from Init are logged and swallowed, which leaves mWebView null for later
		// posted calls.
		MortarApplication.handler.post(new Runnable() {
			@Override
			public void run() {
                try
                {
                    Init();
                }
                catch (Exception e)
                {
                    android.util.Log.e("taltatia.Mortar", "Exception encountered while running 'Init()'");
                    e.printStackTrace();
                }
			}
		});
	}

	private void Init() {
        // Uses the game activity as context, so MortarGameActivity.sActivity must be set before
        // the handler runs this.
        WebView wv = new WebView(MortarGameActivity.sActivity);
        // Registers this object as the client, so the page and URL overrides below receive the
        // callbacks.
        wv.setWebViewClient(this);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript is needed for the embedded player, and caching is off so each load fetches
        // fresh content.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);

        wv.setVerticalScrollBarEnabled(false);
        wv.setHorizontalScrollBarEnabled(false);
        mWebView = wv;
	}

	/**
	 * Detaches first so the container no longer holds the view being destroyed. The field is
	 * cleared before destroy so that no reference to the dead view remains.
	 */
	public void Destroy() {
        MortarApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                // Ensure we are not added to any view
                ImmediateRemoveFromView();

                // Prevent this instance from being called accidentally
                WebView wv = mWebView;
                mWebView = null;

                // Clean up renders and allocations
                wv.destroy();
            }
        });
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		Tracker.onPageFinished(this, view, url);
		super.onPageFinished(view, url);
        android.util.Log.e("taltatia.Mortar", "Finished loading(\"" + url + "\")");

        if (view.getTitle() != null)
            android.util.Log.e("taltatia.Mortar", "Title: " + view.getTitle());
        else
            android.util.Log.e("taltatia.Mortar", "No Title!");

		// The embedded player page is recognised by its title
		if ("EmbeddedYoutubeVideo".equals(view.getTitle())) {
            FinishedLoading();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        android.util.Log.e("taltatia.Mortar", "shouldOverrideUrlLoading(\"" + url + "\"");
        // Only vnd.youtube: links are intercepted, and returning true stops the WebView from
        // loading them. Other URLs get the default handling.
        if (url.startsWith("vnd.youtube:")) {
            // See if there is a Activity to resolve to.
            url = RedirectTraffic.checkConnectionUri(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PackageManager mgr = MortarGameActivity.sActivity.getPackageManager();
            // Asks for activities that accept the link with the default category, to see whether
            // an installed app can open it.
            List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() == 0) {
                android.util.Log.e("taltatia.Mortar", "YOUTUBE : ResolveInfo list empty.");
                String myUri = url.replace("vnd.youtube:", "http://www.youtube.com/watch?v=");
                myUri += "&autoplay=1&showinfo=0";
                myUri = RedirectTraffic.checkConnectionUri(myUri);
                Intent iVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(myUri));
                MortarGameActivity.sActivity.startActivity(iVideo);
            }
            else {
                android.util.Log.e("taltatia.Mortar", "YOUTUBE : Activity started.");
                MortarGameActivity.sActivity.startActivity(intent);
            }
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

	/**
	 * The first call adds the view at its size plus 10 pixels each way and then calls itself
	 * again. That posts a second runnable which, with mIsAdded now true, replaces the layout with
	 * the exact size: 640x360 is added as 650x370 and then set to 640x360.
	 */
	public void SetRenderPos(final int a_X, final int a_Y, final int a_W, final int a_H) {
		MortarApplication.handler.post(new Runnable() {
			@Override
			public void run() {
				FrameLayout viewContainer = MortarGameActivity.sActivity.mViewContainer;
                if (!mIsAdded) {
                    mIsAdded = true;
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(a_W + 10, a_H + 10);
                    params.leftMargin = a_X;
                    params.topMargin = a_Y;
                    params.rightMargin = 0;
                    params.bottomMargin = 0;
                    params.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
                    viewContainer.addView(mWebView, params);
                    SetRenderPos(a_X, a_Y, a_W, a_H);
                }
                else
                {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(a_W, a_H);
                    params.leftMargin = a_X;
                    params.topMargin = a_Y;
                    params.rightMargin = 0;
                    params.bottomMargin = 0;
                    params.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
                    viewContainer.updateViewLayout(mWebView, params);
                }
			}
		});
	}

    /**
     * Removes the WebView instance from its parent with no thread checks
     */
    private void ImmediateRemoveFromView() {
        // The flag guard makes every removal after the first do nothing until the view is added
        // again.
        if (mIsAdded) {
            mIsAdded = false;
            MortarGameActivity.sActivity.mViewContainer.removeView(mWebView);
        }
    }

	/**
	 * Posted variant for callers that are not on the handler thread.
	 */
	public void RemoveFromView() {
		MortarApplication.handler.post(new Runnable() {
			@Override
		    public void run() {
                ImmediateRemoveFromView();
            }
        });
	}

    /**
     * Replaces the page with an empty black one so nothing keeps playing
     */
    public void ClearContents() {
        MortarApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                String source = "<html><body style=\"margin:0px; background-color: black;\"></body></html>";
                mWebView.loadData(source, "text/html", null);
            }
        });
    }

    /**
     * a_UID is placed into both the iframe src and the overlay link, so the two point at the same
     * video.
     */
    public void LoadMovie(final String a_UID, final String a_Username) {
        MortarApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                // The anchor is positioned absolutely over the whole body, so a tap reaches the
                // vnd.youtube link and shouldOverrideUrlLoading rather than the iframe player. The
                // title element is the value that onPageFinished matches.
                String loadString =
                        // Page Title
                        "<html>" +
                        "\n\t" + "<head>" +
                        "\n\t" + "<title>EmbeddedYoutubeVideo</title>" +
                        "\n\t" + "</head>" +

                        // Body
                        "\n\t" + "<body style=\"overflow: hidden; margin: 0px; padding: 0px; background-color: black; color: white\">" +
                        "\n\t" + "<iframe style=\"margin: 0px; padding: 0px;\" width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/" + a_UID + "?controls=0&playsinline=0&showinfo=0\" frameborder=\"0\" allowfullscreen>" +
                        "\n\t\t" + "<div style=\"margin: 0px; padding: 0px; font-size: 200%; width: 100%; height: 100%; display: flex; text-align: center; align-items: center; justify-content: center;\">" +
                        "\n\t\t\t" + "Preview image not available" + "<br/> " + "Please tap to play" +
                        "\t\t" +"</div>" +
                        "\n\t" +"</iframe>" +

                        // Use Partial link to open video in YouTube app if possible
                        "\n\t" + "<a href=\"vnd.youtube:" + a_UID + "\" style=\"" +
                        "\n\t\t" +"margin: 0px; padding: 0px;" +
                        "\n\t\t" +"position: absolute;" +
                        "\n\t\t" +"top: 0;" +
                        "\n\t\t" +"width: 100%;" +
                        "\n\t\t" +"height: 100%;" +
                        "\n\t\t" +"left: 0;" +
                        "\n\t\t" + "\">" +
                        "\n\t" + "</a>" +

                        // Close everything
                        "\n\t" + "</body>" +
                        "\n" + "</html>";
                android.util.Log.e("taltatia.Mortar", "YouTube web page:\n" + loadString);
                // The https YouTube base URL gives the generated page that origin, rather than a
                // blank one, for resolving and requesting the embed.
                mWebView.loadDataWithBaseURL("https://www.youtube.com/", loadString, "text/html", null, null);
            }
        });
    }

    /**
     * Declared native, so the library that provides it must be loaded before a movie page finishes
     * loading.
     */
    private native void FinishedLoading();

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Tracker.onPageStarted(this, view, url, favicon);
        super.onPageStarted(view, url, favicon);
    }
}
