/*
 * Checks the consent dialog UniSplashActivity shows on first launch: its title, button labels and
 * colours, and the red clickable phrases that open web pages. It also checks that agreeing stores
 * consent, starts the game activity and finishes the splash, and that stored consent skips the
 * dialog. The dialog's text views are found by a depth-first walk, so indexes 0 to 3 follow layout
 * order.
 */
package com.fennolor.unisdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UniSplashActivityTest {

    private UniSplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(UniSplashActivity.class, intent).setup().get();
    }

    /**
     * Pre-order walk, and since Button extends TextView, buttons are collected too.
     */
    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<TextView> texts(Dialog dialog) {
        List<TextView> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        return views;
    }

    /**
     * Sends the event straight to the view at (x, 1) in the view's own coordinates, with down time
     * and event time both set to now.
     */
    private static void touch(View view, int action, int x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 1, 0));
    }

    @Test
    public void dialogShowsPolicyAndOpensItsPages() {
        UniSplashActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<TextView> views = texts(dialog);
        assertEquals("用户协议与隐私政策", views.get(0).getText().toString());
        Spanned content = (Spanned) views.get(1).getText();
        assertEquals("不同意", views.get(2).getText().toString());
        assertEquals("同意", views.get(3).getText().toString());
        assertEquals(Color.BLACK, views.get(2).getCurrentTextColor());
        assertEquals(Color.WHITE, views.get(3).getCurrentTextColor());

        String[] phrases = {"《隐私政策》", "《用户协议》"};
        String[] pages = {"3313", "3317"};
        for (int i = 0; i < phrases.length; i++) {
            int start = content.toString().indexOf(phrases[i]);
            // Spans are read at the first character of each phrase.
            ForegroundColorSpan[] colours = content.getSpans(start, start + 1, ForegroundColorSpan.class);
            assertEquals(Color.RED, colours[0].getForegroundColor());
            content.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(views.get(1));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // page opened by its own click.
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertTrue(page.getDataString().endsWith(pages[i] + ".jhtml"));
        }
    }

    @Test
    public void agreeStoresConsentAndStartsTheGame() {
        UniSplashActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button agree = (Button) texts(dialog).get(3);
        touch(agree, MotionEvent.ACTION_DOWN, 1);
        // Releasing at x = -50, outside the button, is expected not to count as a tap, so the
        // dialog stays open.
        touch(agree, MotionEvent.ACTION_UP, -50);
        assertTrue(dialog.isShowing());
        touch(agree, MotionEvent.ACTION_DOWN, 1);
        // Pressing alone starts nothing; only a release inside the button does.
        assertNull(shadowOf(activity).getNextStartedActivity());
        touch(agree, MotionEvent.ACTION_UP, 1);

        assertFalse(dialog.isShowing());
        // Consent is stored under the key ZLAgreePolicy, with the same text as its value.
        assertEquals("ZLAgreePolicy", activity.getSharedPreferences("UniSplashActivity", Context.MODE_PRIVATE)
                .getString("ZLAgreePolicy", ""));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.fennolor.nine.aligames.intent.action.MAIN", game.getAction());
        // The started intent carries only an action, so the package manager resolves which
        // activity it reaches.
        assertEquals("com.fennolor.jztkc.ZLPlayerActivity",
                activity.getPackageManager().resolveActivity(game, 0).activityInfo.name);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondLaunchSkipsTheDialog() {
        // commit writes synchronously, so the consent is already stored before the launch reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("UniSplashActivity", Context.MODE_PRIVATE)
                .edit().putString("ZLAgreePolicy", "ZLAgreePolicy").commit();
        UniSplashActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("com.fennolor.nine.aligames.intent.action.MAIN",
                shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
