/*
 * Stand-in for the performance monitor's config fetch from its server (not here): asynFetch
 * reaches no server and says so in the log (tag HawkNative).
 */
package com.tencent.hawk.bridge;

import android.content.Context;
import android.util.Log;

public class Fetcher {

    private final String mAppId;

    public Fetcher(Context ctx, String appId) {
        mAppId = appId;
    }

    public void asynFetch() {
        Log.w("HawkNative", "Fetcher: no config server here, nothing fetched for " + mAppId);
    }
}
