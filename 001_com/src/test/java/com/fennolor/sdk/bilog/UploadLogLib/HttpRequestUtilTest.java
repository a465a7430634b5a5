/*
 * Exercises both the asynchronous startHttpPostRequest, whose listener result is bridged onto a
 * queue, and synchSendHttpPostMsg against a LocalServer whose status and reply can be set. Status
 * codes must map to the timeout or error codes, a closed server to the network error, and an empty
 * reply must still count as sent, with the message form-encoded in UTF-8.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import static com.fennolor.sdk.bilog.UploadLogLib.HttpRequestUtil.eNetworkError;
import static com.fennolor.sdk.bilog.UploadLogLib.HttpRequestUtil.eNetworkTimeout;
import static org.junit.Assert.*;

import com.fennolor.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestUtilTest {
    /**
     * Blocks up to 20 s for the first callback and returns null if none arrives; errors yield
     * their code and responses yield "ok:" plus the body.
     */
    static String post(String url, MsgInfo m) throws Exception {
        final BlockingQueue<String> q = new LinkedBlockingQueue<>();
        HttpRequestUtil.startHttpPostRequest(url, "h", m, new HttpRequestResponseListener() {
            public void onError(String code, MsgInfo i) { q.add(code); }
            public void onResponse(String r, MsgInfo i) { q.add("ok:" + r); }
        });
        return q.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void errorCodesAndServerDown() throws Exception {
        LocalServer s = new LocalServer(true);
        String u = s.url("/l");
        MsgInfo m = new MsgInfo(0, "x");
        int[] codes = {408, 504, 500};
        // 408 and 504 must map to eNetworkTimeout and 500 to eNetworkError, while the synchronous
        // send returns false for each.
        String[] want = {eNetworkTimeout, eNetworkTimeout, eNetworkError};
        for (int i = 0; i < codes.length; i++) {
            s.status = codes[i];
            assertEquals(want[i], post(u, m));
            assertFalse(HttpRequestUtil.synchSendHttpPostMsg(u, "h", m));
        }
        // Once closed, nothing listens at the URL, so both calls must fail with a network error.
        s.close();
        assertEquals(eNetworkError, post(u, m));
        assertFalse(HttpRequestUtil.synchSendHttpPostMsg(u, "h", m));
    }

    @Test
    public void emptyReplyCountsAsSentAndBodyIsFormEncoded() throws Exception {
        try (LocalServer s = new LocalServer(true)) {
            s.reply = new byte[0];
            // Space, &, =, non-ASCII and CRLF must be percent-encoded as UTF-8 with spaces as "+",
            // as the expected body shows.
            MsgInfo m = new MsgInfo(0, "a b&c=\u4e2d\r\n");
            m.setGameId("g 1");
            assertTrue(HttpRequestUtil.synchSendHttpPostMsg(s.url("/l"), "h", m));
            assertEquals("ok:", post(s.url("/l"), m));
            for (LocalServer.Request r : s.requests) {
                assertEquals("gameId=g+1&serverId=1&msg=a+b%26c%3D%E4%B8%AD%0D%0A", new String(r.body, "UTF-8"));
            }
        }
    }
}
