/*
 * Robolectric tests of the floating browser window, type 2, on a 500 by 1000 screen. A helper
 * opens it through ZLBrowser with a given width and height and reads the window back from a
 * private field. The frame x, y, width and height are then checked as touches drag the window,
 * dock it as a 150 by 150 dot at a screen edge, restore it with a tap, and close it. A second test
 * checks the sizes used when the requested size is out of range.
 */
package com.fennolor.browser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fennolor.browser.ZLBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * At mdpi one dp is one pixel, so the screen is 500x1000 px and every frame number below is in
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w500dp-h1000dp-mdpi")
public class BrowserWindowTest {
    private final ZLBrowser browser = new ZLBrowser(Robolectric.buildActivity(Activity.class).setup().get());

    private BrowserWindow open(String width, String height) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("type", "2");
        p.put("width", width);
        p.put("height", height);
        p.put("title", "T");
        p.put("url", "https://127.0.0.1/w");
        browser.pushBuiltInBrowserWebview(p, null);
        // Runs the work posted to the main thread so the window is shown before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        Field f = ZLBrowser.class.getDeclaredField("mBrowserWindow");
        f.setAccessible(true);
        return (BrowserWindow) f.get(browser);
    }

    private static int[] frame(BrowserWindow w) {
        // The frame is the window's layout params: x, y, width, height.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.layoutBrowser.getRootView().getLayoutParams();
        return new int[]{lp.x, lp.y, lp.width, lp.height};
    }

    private static void touch(View v, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Arguments are down time, event time, action, x, y and meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void drag(View v, int x, int y, int toX, int toY) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, toX, toY);
        touch(v, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void windowDragsShrinksToDotAndCloses() throws Exception {
        BrowserWindow w = open("200", "300");
        assertTrue(w.isShowing());
        assertEquals("T", w.tvTitle.getText().toString());
        assertEquals("https://127.0.0.1/w", shadowOf(w.mWebView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.mWebView.getSettings().getMixedContentMode());
        assertEquals("[0, 0, 200, 300]", Arrays.toString(frame(w)));
        View root = (View) w.layoutBrowser.getParent();
        drag(root, 150, 10, 160, 30);
        // A drag by (+10, +20) moves the window from 0,0 to 10,20 with its size kept.
        assertEquals("[10, 20, 200, 300]", Arrays.toString(frame(w)));

        // This drag moves by (-110, +10), so x would be -100; the test expects a 150x150 dot
        // docked at x 0, still at y 30, with the page hidden.
        drag(root, 160, 30, 50, 40);
        assertEquals("[0, 30, 150, 150]", Arrays.toString(frame(w)));
        assertEquals(View.GONE, w.layoutBrowser.getVisibility());
        assertEquals(View.VISIBLE, w.ivDot.getVisibility());
        // Tapping the dot brings the 200x300 window back at the dot's place.
        touch(w.ivDot, MotionEvent.ACTION_DOWN, 20, 20);
        touch(w.ivDot, MotionEvent.ACTION_UP, 20, 20);
        assertEquals("[0, 30, 200, 300]", Arrays.toString(frame(w)));
        assertEquals(View.VISIBLE, w.layoutBrowser.getVisibility());
        assertEquals(View.GONE, w.ivDot.getVisibility());

        // A drag by +300 puts the window's right edge at 500, the screen width; the test expects
        // the dot docked at 500 - 150 = 350.
        drag(root, 150, 40, 450, 40);
        assertEquals("[350, 30, 150, 150]", Arrays.toString(frame(w)));
        touch(w.ivDot, MotionEvent.ACTION_DOWN, 20, 20);
        touch(w.ivDot, MotionEvent.ACTION_UP, 20, 20);
        // Restored from the right dot, x is 500 - 200 = 300, so the whole window stays on screen.
        assertEquals("[300, 30, 200, 300]", Arrays.toString(frame(w)));

        // Kept before close so the destroy call can still be checked on the same web view.
        WebView web = w.mWebView;
        w.ivClose.performClick();
        assertFalse(w.isShowing());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void sizeOutOfRangeFallsBack() throws Exception {
        BrowserWindow w = open("0", "");
        // Width 0 and an empty height come out as the full width of 500 and a height of 800.
        assertEquals("[0, 0, 500, 800]", Arrays.toString(frame(w)));
        // Closed first so the next open starts a new window.
        w.close();
        // 900 by 2000 is larger than the screen and comes out as 500 by 1000, the screen size.
        assertEquals("[0, 0, 500, 1000]", Arrays.toString(frame(open("900", "2000"))));
    }
}
