/*
 * Launches UniSplashActivity the way a launcher intent would and walks the latest dialog's view
 * tree depth-first. It prints the class and text of every shown TextView. It asserts nothing, but
 * if no dialog exists, getLatestDialog returns null and the walk throws.
 */
package com.fennolor.unisdk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: launches the app as the phone's launcher does and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.fennolor.nine.aligames", UniSplashActivity.class.getName());
        Robolectric.buildActivity(UniSplashActivity.class, launch).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        print(dialog.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Only shown views are printed, so text inside a hidden parent is skipped while the walk
        // still visits its children.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
