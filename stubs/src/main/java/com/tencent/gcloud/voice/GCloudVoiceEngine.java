/*
 * Stand-in for the GCloud voice chat engine (a voice service, not here). init only keeps the
 * context and activity it was started with; it joins no voice room.
 */
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine {
    private static GCloudVoiceEngine instance;
    private Context context;
    private Activity activity;

    public static synchronized GCloudVoiceEngine getInstance() {
        if (instance == null) {
            instance = new GCloudVoiceEngine();
        }
        return instance;
    }

    public void init(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }
}
