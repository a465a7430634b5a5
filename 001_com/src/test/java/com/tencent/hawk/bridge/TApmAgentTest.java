/*
 * Checks TApmAgent and HawkAgent through the messages they write to the Robolectric log. Init is
 * expected to send app, device and graphics details and to launch monitoring once. It stops
 * without an app id, an activity, or suitable sEnabled and sBlockMask values on CC. Key-values and
 * level markers count only between a level load and its finish, and the user id is kept and
 * re-sent. Static fields are reset by reflection before each test.
 */
package com.tencent.hawk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TApmAgentTest {

    /**
     * Writes a static field, private or not.
     */
    private static void set(Class<?> c, String name, Object v) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, v);
    }

    private static String log() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /**
     * s is a regex. Splitting with limit -1 keeps trailing empty pieces, so "a x a" split on "a"
     * gives 3 pieces and a count of 2.
     */
    private static int count(String s) {
        return log().split(s, -1).length - 1;
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void reset() throws Exception {
        set(HawkAgent.class, "mAppId", null);
        set(HawkAgent.class, "bCtxInit", false);
        set(HawkAgent.class, "isHawkEnabled", false);
        set(HawkAgent.class, "currentSceneName", null);
        set(HawkAgent.class, "forward_start_idx", 30000);
        set(CC.class, "sEnabled", true);
        set(CC.class, "sBlockMask", -1);
        // No current activity exists unless a test builds one, as start does.
        UnityPlayer.currentActivity = null;
        TApmAgent.setGameType(2);
    }

    private static void start() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        TApmAgent.setAppId("app9");
        TApmAgent.initHawk("Qualcomm", "", "OpenGL ES 3.2");
    }

    @Test
    public void initLaunchesMonitorOnce() {
        start();
        String log = log();
        assertTrue(log.contains("setAppId app9"));
        assertTrue(log.contains("setSDKVersion 519"));
        assertTrue(log.contains(" com.fennolor.nine.aligames 2.7.1 "));
        assertTrue(log.contains(" Qualcomm NA OpenGL ES 3.2 171 "));
        assertTrue(log.contains("launchHawk com.fennolor.nine.aligames"));
        // A second hawkInit after start returns -1, so monitoring launches only once.
        assertEquals(-1, HawkAgent.hawkInit(ctx(), "a", "b", "c"));
    }

    @Test
    public void initStopsWithoutAppIdActivityOrCloudConsent() throws Exception {
        assertEquals(-1, HawkAgent.hawkInit(ctx(), "a", "b", "c"));
        TApmAgent.initHawk("a", "b", "c");
        // Without an activity, initHawk logs that the context is null and stops.
        assertTrue(log().contains("Context is null. tapm initialize terminated."));
        HawkAgent.setAppId("app9");
        set(CC.class, "sEnabled", false);
        assertEquals(-1, HawkAgent.hawkInit(ctx(), "a", "b", "c"));
        set(CC.class, "sEnabled", true);
        set(CC.class, "sBlockMask", 511);
        // Mask 511 still blocks init with no launch, while mask 3 lets it through and is logged as
        // disableOpts 3.
        assertEquals(-1, HawkAgent.hawkInit(ctx(), "a", "b", "c"));
        assertEquals(0, count("launchHawk"));
        set(CC.class, "sBlockMask", 3);
        assertEquals(0, HawkAgent.hawkInit(ctx(), "a", "b", "c"));
        assertTrue(log().contains("disableOpts 3"));
        assertEquals(1, count("launchHawk"));
    }

    @Test
    public void levelsMarkPhasesAndDropStrayPuts() {
        start();
        // A put before any level load is dropped, as is the put after markLevelFin.
        TApmAgent.putKVI("early", 1);
        TApmAgent.markLevelLoad("L1", 2);
        // Repeated load marks and repeated completed marks are each expected to be logged once.
        TApmAgent.markLevelLoad("L1", 2);
        TApmAgent.markLevelLoadCompleted();
        TApmAgent.markLevelLoadCompleted();
        TApmAgent.putKVS("map", "forest");
        TApmAgent.putKVI("fps", 60);
        TApmAgent.putKVD("load", 1.5);
        TApmAgent.putKVI("fps", 59);
        TApmAgent.markLevelFin();
        TApmAgent.putKVI("late", 1);
        TApmAgent.markLevelLoad("L1", 1);
        String log = log();
        assertEquals(1, count("levelControl 30000 1 2 L1"));
        assertEquals(1, count("levelControl 30000 2 0 L1"));
        // Type codes 0, 1 and 2 mark string, int and double, and they are logged in call order.
        assertTrue(log.contains("postKVS 0 map forest\npostKVI 1 fps 60\npostKVD 2 load 1.5\npostKVI 1 fps 59\n"));
        assertTrue(log.contains("levelControl 30000 3 0 L1"));
        // After markLevelFin, the next load uses index 30001, one past the 30000 set in reset.
        assertTrue(log.contains("levelControl 30001 1 1 L1"));
        assertEquals(4, count("postKV"));
    }

    @Test
    public void userIdIsKeptAndNtlGoesOnInLevelOnly() throws Exception {
        start();
        TApmAgent.setUserId("u42");
        // The user id is stored in the APMCfg preferences under APM_HN.
        assertEquals("u42", ctx().getSharedPreferences("APMCfg", 0).getString("APM_HN", null));
        TApmAgent.postNTL(7, 100);
        TApmAgent.markLevelLoad("L1", 1);
        TApmAgent.postNTL(8, 200);
        set(HawkAgent.class, "bCtxInit", false);
        // Clearing bCtxInit lets hawkInit run again, and it re-sends the stored user id, which
        // gives two setUserId lines. The NTL posted before the level load is dropped.
        assertEquals(0, HawkAgent.hawkInit(ctx(), "a", "b", "c"));
        assertEquals(2, count("setUserId u42"));
        assertFalse(log().contains("postNTL 7"));
        assertTrue(log().contains("postNTL 8 200"));
    }
}
