/*
 * Stand-in for the GCloud voice chat engine (a voice service, not here). init starts nothing: no
 * voice room is joined.
 */
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine {
    private static GCloudVoiceEngine instance;

    public static synchronized GCloudVoiceEngine getInstance() {
        if (instance == null) {
            instance = new GCloudVoiceEngine();
        }
        return instance;
    }

    public void init(Context context, Activity activity) {
    }
}
