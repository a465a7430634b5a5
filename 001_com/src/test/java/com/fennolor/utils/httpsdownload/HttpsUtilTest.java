/*
 * Runs HttpsUtil's asynchronous GET, form POST, multipart POST and download against LocalServer
 * over both HTTP and HTTPS. It checks what the server recorded and what the listener received.
 * Results come from other threads or through the main looper, so await polls while idling the
 * looper. Error statuses, empty replies and null URLs are expected to reach onError with fixed
 * texts.
 */
package com.fennolor.utils.httpsdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennolor.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class HttpsUtilTest {
    /**
     * Keeps the last value of each callback. The fields are volatile because HttpsUtil's threads
     * write them while the test thread polls.
     */
    static class L implements HttpsResponseListener {
        volatile String text, err;
        volatile byte[] bytes;
        public void onResponse(String r) { text = r; }
        public void onResponsByteData(byte[] r) { bytes = r; }
        public void onError(String e) { err = e; }
    }

    /**
     * Takes key, value pairs. An odd count throws on the missing value, and no arguments give an
     * empty table.
     */
    static Hashtable<String, String> t(String... kv) {
        Hashtable<String, String> h = new Hashtable<>();
        for (int i = 0; i < kv.length; i += 2) h.put(kv[i], kv[i + 1]);
        return h;
    }

    static L await(L l) throws Exception {
        // Polls at most 500 rounds of 20 ms, about 10 seconds. On timeout the listener comes back
        // with every field null, and the caller's assertion fails.
        for (int i = 0; i < 500 && l.text == null && l.err == null && l.bytes == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return l;
    }

    static L get(LocalServer s, Hashtable<String, String> p) throws Exception {
        L l = new L();
        HttpsUtil.httpsUrlConnectGetAsync(s.url("/g"), p, null, l);
        return await(l);
    }

    static L post(LocalServer s, Hashtable<String, String> p) throws Exception {
        L l = new L();
        HttpsUtil.httpsUrlConnectPostAsync(s.url("/p"), p, null, l);
        return await(l);
    }

    static void checkForm(LocalServer s) throws Exception {
        s.reply = "posted".getBytes();
        assertEquals("posted", post(s, t("a", "1 2")).text);
        LocalServer.Request r = s.requests.get(s.requests.size() - 1);
        assertEquals("POST", r.method);
        // The space in "1 2" is expected to be form-encoded as "+".
        assertEquals("a=1+2", new String(r.body, "UTF-8"));
    }

    static void checkFile(LocalServer s) throws Exception {
        File f = File.createTempFile("upl", ".bin");
        byte[] data = {0, 1, (byte) 0xfe, 13, 10, 'x'};
        Files.write(f.toPath(), data);
        s.reply = "stored".getBytes();
        // A "file" entry holding a path is expected to turn the post into a multipart upload, with
        // other pairs such as k=v added to the same disposition line.
        assertEquals("stored", post(s, t("file", f.getPath(), "k", "v")).text);
        LocalServer.Request r = s.requests.get(s.requests.size() - 1);
        // ISO-8859-1 maps each byte to one char, so the binary file bytes compare exactly.
        String body = new String(r.body, "ISO-8859-1");
        String boundary = r.headers.getFirst("Content-Type").split("boundary=")[1];
        assertTrue(body, body.startsWith("--" + boundary + "\r\n"));
        assertTrue(body, body.contains("form-data; filename=\"" + f.getName() + "\"; k=\"v\""));
        // After the blank line come the raw file bytes, then CRLF and the closing boundary.
        assertTrue(body, body.endsWith("\r\n\r\n" + new String(data, "ISO-8859-1") + "\r\n--" + boundary + "--\r\n"));
    }

    @Test
    public void getSendsQueryAndHeaders() throws Exception {
        try (LocalServer s = new LocalServer(false)) {
            s.reply = "line1\nline2".getBytes();
            L l = new L();
            HttpsUtil.httpsUrlConnectGetAsync(s.url("/https"), t("q", "a b&c"), t("X-K", "v"), l);
            // The reply's lines are expected to be joined with no newline, and the query "a b&c"
            // to be encoded as a+b%26c.
            assertEquals("line1line2", await(l).text);
            assertEquals("/https?q=a+b%26c", s.requests.get(0).uri);
            assertEquals("GET", s.requests.get(0).method);
            assertEquals("v", s.requests.get(0).headers.getFirst("X-K"));
        }
    }

    @Test
    public void postForm() throws Exception {
        try (LocalServer s = new LocalServer(false)) {
            checkForm(s);
        }
    }

    @Test
    public void postFile() throws Exception {
        try (LocalServer s = new LocalServer(false)) {
            checkFile(s);
        }
    }

    @Test
    public void downloadGivesBytes() throws Exception {
        try (LocalServer s = new LocalServer(false)) {
            byte[] data = {(byte) 0x89, 'P', 0, 10, 13, (byte) 0xff};
            s.reply = data;
            L l = new L();
            HttpsUtil.httpsDownLoadWithUrl(s.url("/d.png"), null, null, l);
            assertArrayEquals(data, await(l).bytes);
        }
    }

    @Test
    public void overHttps() throws Exception {
        try (LocalServer s = new LocalServer(true)) {
            assertEquals("ok", get(s, t("q", "1")).text);
            checkForm(s);
            checkFile(s);
        }
    }

    @Test
    public void errors() throws Exception {
        try (LocalServer s = new LocalServer(false)) {
            s.status = 500;
            // Status 500 maps to the connect error, 408 and 504 map to the timeout text, and 200
            // with an empty body maps to the data error.
            assertEquals("https connect error!", get(s, null).err);
            s.status = 408;
            assertEquals("https connect timeout!", get(s, null).err);
            s.status = 504;
            assertEquals("https connect timeout!", post(s, null).err);
            s.status = 200;
            s.reply = new byte[0];
            assertEquals("https connect data error!", get(s, null).err);
            L a = new L(), b = new L(), c = new L();
            HttpsUtil.httpsUrlConnectGetAsync(null, null, null, a);
            HttpsUtil.httpsUrlConnectPostAsync(null, null, null, b);
            HttpsUtil.httpsDownLoadWithUrl(null, null, null, c);
            assertTrue(a.err != null && b.err != null && c.err != null);
            HttpsUtil.httpsUrlConnectGetAsync(s.url("/g"), null, null, null);
            HttpsUtil.httpsUrlConnectPostAsync(s.url("/p"), null, null, null);
            HttpsUtil.httpsDownLoadWithUrl(s.url("/d"), null, null, null);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // The four status checks account for all four recorded requests, so calls with a null
            // listener are expected to send nothing. The sleep and idle give any stray request
            // time to arrive.
            assertEquals(4, s.requests.size());
        }
    }
}
