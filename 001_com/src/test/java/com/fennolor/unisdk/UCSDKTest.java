/*
 * Drives UCSDK under Robolectric with System.out captured, so GameMessages can pick out the
 * messages sent to the game and the printed UCGameSdk calls can be checked. It covers init, login,
 * logout, pay, the back key and customAction. Each test starts from a cleared static UCGameSdk.sdk
 * field and a newly built activity, CInterface and UCSDK, and stdout is restored afterwards.
 */
package com.fennolor.unisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.KeyEvent;

import cn.uc.gamesdk.UCGameSdk;

import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.testing.GameMessages;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UCSDKTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private UCSDK sdk;

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance keeps state from an earlier test out of this one, and
        // loginBeforeInitFails relies on nothing having been initialised.
        Field f = UCGameSdk.class.getDeclaredField("sdk");
        f.setAccessible(true);
        f.set(null, null);
        // Autoflush makes each println reach the buffer before a test reads it.
        System.setOut(new PrintStream(out, true));
        start(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    /**
     * nonNumericGameIdFailsInit calls this again with another activity, which replaces the sdk
     * built in setUp.
     */
    private void start(Activity activity) {
        new CInterface(activity);
        sdk = new UCSDK();
    }

    private JSONObject sent(String function) throws Exception {
        return GameMessages.sent(out.toString(), function);
    }

    /**
     * Throws a NullPointerException when no message for the event was printed, so a missing
     * callback fails the test.
     */
    private String result(String event) throws Exception {
        return sent(event).getString("result");
    }

    /**
     * Serves assets from a static AssetManager that the test fills first, so UCSDK reads a chosen
     * channel_config.json instead of the shipped one.
     */
    public static class BadConfig extends Activity {
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    @Test
    public void initReadsShippedConfig() throws Exception {
        sdk.init();
        assertEquals("0", result("onInit"));
        assertEquals(123456, UCConfigReader.CHANNEL_GAMEID);
    }

    @Test
    public void nonNumericGameIdFailsInit() throws Exception {
        File zip = File.createTempFile("config", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("assets/channel_config.json"));
            // The game id "x1" is not numeric, and the test expects that to make onInit report
            // "1".
            z.write("{\"init\":{\"uc_gameId\":\"x1\"},\"login\":{},\"pay\":{}}".getBytes("UTF-8"));
        }
        BadConfig.assets = new AssetManager();
        BadConfig.assets.addAssetPath(zip.getPath());
        start(new BadConfig());
        sdk.init();
        assertEquals("1", result("onInit"));
    }

    @Test
    public void loginGivesAccount() throws Exception {
        sdk.init();
        sdk.login();
        JSONObject r = sent("onLogin");
        assertEquals("0", r.getString("result"));
        assertEquals("$ysuc", r.getString("userId"));
        // The token is expected to be hex digits and dashes, followed by "$" and the game id
        // 123456.
        assertTrue(r.getString("token").matches("[-0-9a-f]+\\$123456"));
    }

    @Test
    public void loginBeforeInitFails() throws Exception {
        sdk.login();
        JSONObject r = sent("onLogin");
        assertEquals("1", r.getString("result"));
        assertTrue(r.getString("msg").startsWith(
                "AliNotInitException:cn.gundam.sdk.shell.exception.AliNotInitException"));
    }

    @Test
    public void logout() throws Exception {
        sdk.init();
        sdk.logout();
        assertEquals("0", result("onLogout"));
    }

    /**
     * Price 1234 is expected to show up as amount 12.34, and a null userId produces the malformed
     * ext "{bad".
     */
    private void pay(String userId) {
        HashMap<String, String> order = new HashMap<>();
        order.put("price", "1234");
        order.put("commonOrderId", "o-7");
        order.put("ext", userId == null ? "{bad" : "{\"NotifyUrl\":\"http://127.0.0.1/n\",\"UserId\":\""
                + userId + "\",\"Extra\":{\"sign\":\"s1\"}}");
        sdk.pay(order);
    }

    @Test
    public void payIsLeftUnpaid() throws Exception {
        sdk.init();
        pay("acct$x");
        assertEquals("2", result("onPay"));
        // Takes the printed text after "UCGameSdk pay " up to the end of that line. accountId is
        // expected as "acct", the part of "acct$x" before "$", and sign as the "s1" from Extra.
        String uc = out.toString().split("UCGameSdk pay ")[1].split("\n")[0];
        for (String s : new String[] {"amount=12.34", "accountId=acct", "cpOrderId=o-7", "sign=s1"}) {
            assertTrue(uc, uc.contains(s));
        }
    }

    @Test
    public void payWithBadExtOrUserId() throws Exception {
        sdk.init();
        // A user id with no "$", or with nothing before it, fails with result "1" and prints no
        // pay call.
        pay("acct");
        pay("$acct");
        assertEquals("1", result("onPay"));
        assertFalse(out.toString().contains("UCGameSdk pay"));
        // Malformed ext JSON also fails, and it shows the expected toast.
        pay(null);
        assertEquals("1", result("onPay"));
        assertEquals("网络繁忙，请重新支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyExitsThroughUc() {
        sdk.init();
        final boolean[] done = {false};
        // onKeyDown is expected to consume the back key and run the given callback.
        assertTrue(sdk.onKeyDown(KeyEvent.KEYCODE_BACK, null, () -> done[0] = true));
        assertTrue(done[0]);
    }

    @Test
    public void customAction() {
        sdk.init();
        HashMap<String, String> p = new HashMap<>();
        p.put("key", "orientation");
        assertEquals("UC", sdk.customAction("getChannelName", p, null));
        assertEquals("123456", sdk.customAction("getChannelAppid", p, null));
        // With key "orientation", getInitParam is expected to return "landscape", while
        // getPayParam and unknown actions return empty strings.
        assertEquals("landscape", sdk.customAction("getInitParam", p, null));
        assertEquals("", sdk.customAction("getPayParam", p, null));
        assertEquals("", sdk.customAction("unknown", p, null));
    }
}
