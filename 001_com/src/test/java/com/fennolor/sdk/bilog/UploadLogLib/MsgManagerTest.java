/*
 * Drives MsgManager directly with its preferences, game id and URL: messages logged before onInit
 * and after it are sent on separate ticks, one record per tick, and nothing is sent after stop.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import static org.junit.Assert.assertEquals;

import com.fennolor.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MsgManagerTest {
    @Test
    public void sendsOneRecordPerTickUntilStopped() throws Exception {
        try (LocalServer s = new LocalServer(true)) {
            MsgManager m = new MsgManager(RuntimeEnvironment.getApplication().getSharedPreferences("t", 0), "g",
                    s.url("/log"));
            // a is logged before onInit and goes out as its own record; b to e form the next
            // record, joined by CRLF.
            m.logMsg("a");
            m.onInit();
            for (String e : "b,c,d,e".split(",")) m.logMsg(e);
            LogServiceTest.tick(s, 1);
            LogServiceTest.tick(s, 2);
            m.stop();
            // After stop, the tick must send nothing, so f never arrives.
            m.logMsg("f");
            LogServiceTest.tick(s, 2);
            assertEquals("a,b%0D%0Ac%0D%0Ad%0D%0Ae", UploadLogTest.msgs(s));
        }
    }
}
