/*
 * Robolectric tests of the full-screen browser. Each test opens a page through ZLBrowser from a
 * plain game activity, takes the intent it started, and runs BrowserActivity with it. The tests
 * check the title, the loaded URL, the settings and orientation, and the button images as they
 * follow the web view's history. They also check where links are routed: http stays in the page
 * and other schemes go to the system. The last test checks how a parameter map sets orientation,
 * buttons and title bar.
 */
package com.fennolor.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZLBrowserTest {
    private static final String URL = "https://127.0.0.1/a";
    /**
     * JUnit makes a new instance for each test, so each test starts from a fresh game activity.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Last code passed to the error callback; 0 means none arrived.
     */
    private int error;

    private BrowserActivity start() {
        // Checks that ZLBrowser started BrowserActivity, then creates and sets up that activity
        // with the same intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    /**
     * Compares the image's pixels with the asset named from the suffix, e.g. "back_disabled" gives
     * zl_web_browser_back_disabled.png; the cast fails if the drawable is not a bitmap.
     */
    private static boolean shows(ImageView view, String name) throws Exception {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(
                view.getContext().getAssets().open("zl_web_browser_" + name + ".png")));
    }

    @Test
    public void fullScreenShowsPageAndButtonsFollowHistory() throws Exception {
        new ZLBrowser(game).open("News", URL, e -> error = e);
        BrowserActivity b = start();
        ShadowWebView web = shadowOf(b.mWebView);
        assertEquals("News", b.tvTitle.getText().toString());
        assertEquals(URL, web.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, b.mWebView.getSettings().getMixedContentMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, b.getRequestedOrientation());
        for (View v : new View[]{b.layoutTitle, b.ivBack, b.ivFront, b.ivRefresh, b.ivClose}) {
            assertEquals(View.VISIBLE, v.getVisibility());
        }
        // A fresh page has no history, so back and forward both show their disabled images.
        assertTrue(shows(b.ivBack, "back_disabled") && shows(b.ivFront, "front_disabled"));
        assertTrue(shows(b.ivRefresh, "refresh") && shows(b.ivClose, "quit"));

        // Two history entries followed by onPageFinished make the buttons recheck: back becomes
        // enabled and forward stays disabled.
        web.pushEntryToHistory(URL);
        web.pushEntryToHistory(URL + "/2");
        web.getWebViewClient().onPageFinished(b.mWebView, URL + "/2");
        assertTrue(shows(b.ivBack, "back_normal") && shows(b.ivFront, "front_disabled"));
        b.ivBack.performClick();
        assertEquals(1, web.getGoBackInvocations());
        // After one step back, forward is possible and back is not, so the two images swap.
        assertTrue(shows(b.ivBack, "back_disabled") && shows(b.ivFront, "front_normal"));
        b.ivFront.performClick();
        assertEquals(1, web.getGoForwardInvocations());
        assertTrue(shows(b.ivBack, "back_normal") && shows(b.ivFront, "front_disabled"));
        b.ivRefresh.performClick();
        assertEquals(1, web.getReloadInvocations());
        // Close must both finish the activity and destroy the web view.
        b.ivClose.performClick();
        assertTrue(b.isFinishing());
        assertTrue(web.wasDestroyCalled());
    }

    @Test
    public void nonHttpLinkGoesToSystemOrReportsNoApp() {
        new ZLBrowser(game).open("", URL, e -> error = e);
        BrowserActivity b = start();
        WebViewClient client = shadowOf(b.mWebView).getWebViewClient();
        // An http link is loaded in the same web view, and the client reports that it handled the
        // link itself.
        assertTrue(client.shouldOverrideUrlLoading(b.mWebView, "http://127.0.0.1/b"));
        assertEquals("http://127.0.0.1/b", shadowOf(b.mWebView).getLastLoadedUrl());
        // A non-http scheme is handed to the system as an ACTION_VIEW intent with the link as
        // data, and no error is reported.
        client.shouldOverrideUrlLoading(b.mWebView, "weixin://dl/chat");
        Intent view = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://dl/chat", view.getDataString());
        assertEquals(0, error);

        // With strict checking, Robolectric throws when no activity resolves an intent, like a
        // device without the app, so the same link now reports ERROR_APP_UNINSTALL.
        shadowOf(b.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(b.mWebView, "weixin://dl/chat");
        assertEquals(ZLBrowser.ERROR_APP_UNINSTALL, error);
    }

    @Test
    public void paramsSetOrientationButtonsAndTitleBar() {
        Map<String, String> p = new HashMap<>();
        // Type 1 is the full-screen browser; the test expects it to come out landscape, with the
        // three flags at 0 giving the button array {false, true, true, false} and a hidden title
        // bar.
        p.put("type", "1");
        p.put("isReload", "0");
        p.put("isStop", "0");
        p.put("isNav", "0");
        p.put("url", URL);
        // A null callback is accepted here.
        new ZLBrowser(game).pushBuiltInBrowserWebview(p, null);
        // peek leaves the intent queued, so start() can still take it below.
        Intent intent = shadowOf(game).peekNextStartedActivity();
        assertEquals("landscape", intent.getStringExtra("orientation"));
        assertArrayEquals(new boolean[]{false, true, true, false}, intent.getBooleanArrayExtra("buttonVisible"));
        assertFalse(intent.getBooleanExtra("titleBarVisible", true));

        // The activity applies the extras: landscape, title bar, refresh and close gone, back
        // still shown.
        BrowserActivity b = start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, b.getRequestedOrientation());
        assertEquals(View.GONE, b.layoutTitle.getVisibility());
        assertEquals(View.GONE, b.ivRefresh.getVisibility());
        assertEquals(View.GONE, b.ivClose.getVisibility());
        assertEquals(View.VISIBLE, b.ivBack.getVisibility());
        assertEquals(URL, shadowOf(b.mWebView).getLastLoadedUrl());
    }
}
