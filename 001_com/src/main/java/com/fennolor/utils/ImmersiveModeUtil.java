package com.fennolor.utils;

import android.app.Activity;
import android.view.View;

/**
 * Full screen for the game: navigation and status bars hidden, shown only for a swipe (sticky).
 */
public class ImmersiveModeUtil {
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void start(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    // The flags are cleared while the activity is in the background.
    public static void onResume(Activity activity) {
        start(activity);
    }
}
