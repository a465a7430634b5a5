/*
 * Tests the UploadLog singleton end to end against two LocalServers, a primary and a backup. init
 * is expected to succeed only once per cleared static mContext and to refuse an empty backup URL.
 * logMsg posts in the background, and settle() waits for that task before checking whether
 * MsgOperation has drained. The failover case traces how the two URLs swap when a server fails and
 * how unsent records are kept and resent.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import static org.junit.Assert.*;

import android.content.Context;

import com.fennolor.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UploadLogTest {
    private final Context c = RuntimeEnvironment.getApplication();
    private final UploadLog u = UploadLog.getInstance();

    /**
     * Reads a private field by reflection; any reflection failure becomes an AssertionError.
     */
    static Object f(Class<?> k, Object o, String n) {
        try {
            Field f = k.getDeclaredField(n);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void reset() throws Exception {
        // Clearing the static mContext lets each test's init succeed again on the shared
        // singleton.
        Field f = UploadLog.class.getDeclaredField("mContext");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Waits up to 400 × 50 ms, about 20 s, while the BiAsyncTask running flag is set, then returns
     * whether every record was sent and deleted.
     */
    private boolean settle() throws InterruptedException {
        Object t = f(UploadLog.class, u, "uploadAysncTask");
        for (int i = 0; (Boolean) f(BiAsyncTask.class, t, "running") && i < 400; i++) Thread.sleep(50);
        return ((MsgOperation) f(UploadLog.class, u, "msgOperation")).isEmpty();
    }

    /**
     * Strips the fixed form prefix so a server's requests read as their messages joined by commas.
     */
    static String msgs(LocalServer s) {
        return s.requests.stream().map(r -> new String(r.body).replace("gameId=g&serverId=1&msg=", ""))
                .collect(Collectors.joining(","));
    }

    @Test
    public void postsEachEventOnceAndDeletesIt() throws Exception {
        try (LocalServer a = new LocalServer(true); LocalServer b = new LocalServer(true)) {
            // An empty backup URL must make init fail; the next init succeeds and a third call
            // returns false.
            assertFalse(u.init(c, "g", a.url("/log"), ""));
            assertTrue(u.init(c, "g", a.url("/log"), b.url("/log")));
            assertFalse(u.init(c, "g", a.url("/log"), b.url("/log")));
            // The empty message must post nothing, since only e1, e2 and e3 reach the primary.
            u.logMsg("");
            u.logMsg("e1");
            u.logMsg("e2");
            u.logMsg("e3");
            assertTrue(settle());
            assertEquals("e1,e2,e3", msgs(a));
            assertEquals(0, b.requests.size());
        }
    }

    @Test
    public void failsOverSwapsUrlsAndKeepsUnsent() throws Exception {
        try (LocalServer a = new LocalServer(true); LocalServer b = new LocalServer(true)) {
            u.init(c, "g", a.url("/log"), b.url("/log"));
            a.status = 500;
            // x fails on a and then goes to b; the URLs swap, so y goes to b alone.
            u.logMsg("x");
            assertTrue(settle());
            u.logMsg("y");
            assertTrue(settle());
            assertEquals("x", msgs(a));
            assertEquals("x,y", msgs(b));
            b.status = 500;
            // z fails on b and then on a, so it stays stored and settle() returns false.
            u.logMsg("z");
            assertFalse(settle());
            a.status = 200;
            // Then z is tried on b again, fails, succeeds on a, and w follows to a, giving
            // "x,z,z,w" and "x,y,z,z".
            u.logMsg("w");
            assertTrue(settle());
            assertEquals("x,z,z,w", msgs(a));
            assertEquals("x,y,z,z", msgs(b));
        }
    }

    @Test
    public void mainPrintsSampleHost() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            UploadLog.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // main is expected to print only the sample host.
        assertEquals("log.example", out.toString().trim());
    }
}
