/*
 * Checks that NXBiLogUtil.bilogInit sets up UploadLog with its channel argument as the game id,
 * and that the first upload goes to the first URL with a form body naming that id.
 */
package com.fennolor.nx.bilogutil;

import static org.junit.Assert.assertEquals;

import com.fennolor.sdk.bilog.UploadLogLib.UploadLog;
import com.fennolor.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NXBiLogUtilTest {
    @Test
    public void bilogInitSetsUpUploadLogWithChannelAsGameId() throws Exception {
        try (LocalServer s = new LocalServer(true)) {
            NXBiLogUtil.bilogInit(RuntimeEnvironment.getApplication(), s.url("/1"), s.url("/2"), "ch");
            UploadLog.getInstance().logMsg("e");
            // Uploads run asynchronously, so this polls up to about 10 s for the first request.
            for (int i = 0; s.requests.isEmpty() && i < 200; i++) Thread.sleep(50);
            assertEquals("/1", s.requests.get(0).uri);
            assertEquals("gameId=ch&serverId=1&msg=e", new String(s.requests.get(0).body));
        }
    }
}
