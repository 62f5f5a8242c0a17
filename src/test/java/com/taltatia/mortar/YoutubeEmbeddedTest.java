/*
 * Checks YoutubeEmbedded, which shows a video player in a WebView inside the game screen's view
 * container. Its work is posted to the main looper. The constructor posts creation of the WebView,
 * and SetRenderPos and LoadMovie post their changes, so tests idle or step the looper before
 * asserting. The object is its own WebViewClient: it calls the engine's FinishedLoading only for
 * the page carrying its own title, and sends video links to a view activity.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class YoutubeEmbeddedTest
{
    private FrameLayout mContainer;

    @Before
    public void StartGameScreen()
    {
        // Tests compare the WebView's parent with this container.
        mContainer = TestGame.StartGame(null).get().mViewContainer;
    }

    private static void Idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * onPageFinished checks the page title, so a WebView with a fixed title plays the loaded page.
     */
    private static WebView Titled(String title)
    {
        return new WebView(MortarApplication.getContext())
        {
            @Override
            public String getTitle()
            {
                return title;
            }
        };
    }

    private static FrameLayout.LayoutParams Params(WebView view)
    {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void movieLoadsInTheGameScreenAndReportsFinishedLoading()
    {
        YoutubeEmbedded youtube = new YoutubeEmbedded();
        youtube.SetRenderPos(20, 30, 640, 360);
        // The video id ends up in an embed address inside the page data.
        youtube.LoadMovie("dQw4w9WgXcQ", "player");
        Idle();

        // The view was added to the game's container.
        assertSame(mContainer, youtube.mWebView.getParent());
        assertTrue(shadowOf(youtube.mWebView).getLastLoadDataWithBaseURL().data.contains("youtube.com/embed/dQw4w9WgXcQ"));
        youtube.onPageFinished(Titled("EmbeddedYoutubeVideo"), "https://www.youtube.com/");
        assertEquals(1, EngineLog.Calls("FinishedLoading(").size());
    }

    @Test
    public void webViewIsMadeOnTheHandlerAndFirstPositionAddsItTenPixelsLarger()
    {
        YoutubeEmbedded youtube = new YoutubeEmbedded();
        // Null right after construction, because the view is made in a posted task.
        assertNull(youtube.mWebView);
        Idle();
        // The YoutubeEmbedded itself is set as the view's WebViewClient.
        assertSame(youtube, shadowOf(youtube.mWebView).getWebViewClient());

        youtube.SetRenderPos(5, 6, 100, 50);
        // The first task adds the view ten pixels over the requested size, so 100 by 50 becomes
        // 110 by 60.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertSame(mContainer, youtube.mWebView.getParent());
        assertEquals(110, Params(youtube.mWebView).width);
        assertEquals(60, Params(youtube.mWebView).height);

        // The following task sets the requested size and the margins.
        Idle();
        assertEquals(100, Params(youtube.mWebView).width);
        assertEquals(50, Params(youtube.mWebView).height);
        assertEquals(5, Params(youtube.mWebView).leftMargin);
        assertEquals(6, Params(youtube.mWebView).topMargin);
    }

    @Test
    public void onlyThePageTitledEmbeddedYoutubeVideoCallsFinishedLoading()
    {
        YoutubeEmbedded youtube = new YoutubeEmbedded();
        youtube.LoadMovie("abc", "player");
        Idle();

        ShadowWebView.LoadDataWithBaseURL page = shadowOf(youtube.mWebView).getLastLoadDataWithBaseURL();
        // The page loads with the YouTube base URL, titled so onPageFinished can recognise it, and
        // links to the app scheme for the same id.
        assertEquals("https://www.youtube.com/", page.baseUrl);
        assertTrue(page.data.contains("<title>EmbeddedYoutubeVideo</title>"));
        assertTrue(page.data.contains("href=\"vnd.youtube:abc\""));

        youtube.onPageFinished(Titled("Other page"), "https://www.youtube.com/");
        // A null title must neither fail nor call the engine.
        youtube.onPageFinished(Titled(null), "about:blank");
        assertTrue(EngineLog.Calls("FinishedLoading(").isEmpty());
        youtube.onPageFinished(Titled("EmbeddedYoutubeVideo"), "https://www.youtube.com/");
        assertEquals(1, EngineLog.Calls("FinishedLoading(").size());
    }

    @Test
    public void youtubeLinksStartAViewActivityOtherLinksFallThrough()
    {
        YoutubeEmbedded youtube = new YoutubeEmbedded();
        Idle();
        ShadowApplication app = shadowOf(MortarApplication.getContext());

        // nothing resolves the app link: the watch page is opened instead
        assertTrue(youtube.shouldOverrideUrlLoading(youtube.mWebView, "vnd.youtube:abc"));
        Intent started = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The watch page address carries the video id plus autoplay and showinfo parameters.
        assertEquals(Uri.parse("http://www.youtube.com/watch?v=abc&autoplay=1&showinfo=0"), started.getData());

        Intent appLink = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:abc"));
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new android.content.pm.ActivityInfo();
        player.activityInfo.packageName = "player.app";
        player.activityInfo.name = "player.app.Watch";
        // Registering an activity for the app link makes it resolvable, so the next call opens the
        // app link itself.
        shadowOf(MortarApplication.getContext().getPackageManager()).addResolveInfoForIntent(appLink, player);
        assertTrue(youtube.shouldOverrideUrlLoading(youtube.mWebView, "vnd.youtube:abc"));
        started = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("vnd.youtube:abc"), started.getData());

        // Other links return false, which leaves the WebView to load them, and start nothing.
        assertFalse(youtube.shouldOverrideUrlLoading(youtube.mWebView, "https://www.youtube.com/embed/abc"));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void removeTwiceIsHarmlessAndDestroyLeavesNoWebView()
    {
        YoutubeEmbedded youtube = new YoutubeEmbedded();
        youtube.SetRenderPos(0, 0, 100, 50);
        Idle();
        WebView view = youtube.mWebView;

        youtube.RemoveFromView();
        // Removing a view that already has no parent must not throw.
        youtube.RemoveFromView();
        Idle();
        assertNull(view.getParent());

        // Added again so Destroy has an attached view to remove.
        youtube.SetRenderPos(0, 0, 100, 50);
        Idle();
        youtube.Destroy();
        Idle();
        assertNull(youtube.mWebView);
        assertNull(view.getParent());
        // Destroy detaches the view, destroys it and clears the field.
        assertTrue(shadowOf(view).wasDestroyCalled());
    }
}
