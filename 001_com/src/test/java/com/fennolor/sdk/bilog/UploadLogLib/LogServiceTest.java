/*
 * Drives UploadLog on its LogService path: the use_old_bilog.txt marker is created before init,
 * and bindService is wired to a real LogService binder. Logged messages are held until a timer
 * tick, which tick() fires by advancing the main looper. Screen-off and user-present broadcasts
 * then pause and resume sending.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fennolor.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {
    /**
     * Advances the main looper 20 s so pending timers fire, waits up to 5 s of real time for n
     * requests, then another 300 ms so an extra request would be caught by the exact count check.
     */
    static void tick(LocalServer s, int n) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        for (int i = 0; s.requests.size() < n && i < 100; i++) Thread.sleep(50);
        Thread.sleep(300);
        assertEquals(n, s.requests.size());
    }

    @Test
    public void oldWaySendsARecordPerTickAndPausesWhileLocked() throws Exception {
        Application c = RuntimeEnvironment.getApplication();
        assertTrue(new File(c.getExternalFilesDir(null), "use_old_bilog.txt").createNewFile());
        shadowOf(c).setComponentNameAndServiceForBindService(new ComponentName(c, LogService.class),
                Robolectric.setupService(LogService.class).onBind(null));
        try (LocalServer s = new LocalServer(true)) {
            assertTrue(UploadLog.getInstance().init(c, "g", s.url("/log"), s.url("/log2")));
            UploadLog.getInstance().logMsg("a");
            UploadLog.getInstance().logMsg("b");
            // Nothing is posted at log time; the first tick sends a and b as one record joined by
            // CRLF (%0D%0A).
            assertEquals(0, s.requests.size());
            tick(s, 1);
            // While locked, the tick after c sends nothing; after USER_PRESENT the next tick sends
            // c to /log.
            c.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            UploadLog.getInstance().logMsg("c");
            tick(s, 1);
            c.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            tick(s, 2);
            assertEquals("a%0D%0Ab,c", UploadLogTest.msgs(s));
            assertEquals("/log", s.requests.get(1).uri);
            UploadLog.getInstance().unInit();
        }
    }
}
