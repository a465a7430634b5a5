/*
 * Drives ShareUtil.shareWithType against a Robolectric package manager in which fake platform
 * packages with ACTION_SEND activities can be installed, then checks the intent it starts and the
 * callback outcomes. Each case shares through share(), pops the started-for-result intent with
 * started(), and feeds a result back through ZLThirdParty.onActivityResult under request code
 * 160120. ZLThirdParty keeps a static mThis that reset() clears so a share can start from a fresh
 * instance. The callback cb appends every outcome to got in call order, and the assertions compare
 * that list whole.
 */
package com.fennolor.game.utils.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.fennolor.sharesdk.ZLThirdParty;
import com.fennolor.sharesdk.ZLThirdSDKShareCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
    /**
     * Package and activity names the fake apps declare; MOMENTS is built from MM, so that activity
     * lives inside the MM package.
     */
    static final String QQ = "com.tencent.mobileqq", MM = "com.tencent.mm", WB = "com.sina.weibo",
            QZONE = "cooperation.qzone.share.QZoneShareActivity", MOMENTS = MM + ".ui.tools.ShareToTimeLineUI",
            URL = "https://game.example/s";
    /**
     * Each row is the platform key passed to ShareUtil, the package the started intent must
     * target, and the explicit activity class it must name, or null when the intent is expected to
     * carry only a package.
     */
    static final String[][] PLATFORMS = {{"qq", QQ, null}, {"qzone", QQ, QZONE},
            {"wechat_friend", MM, null}, {"wechat_moment", MM, MOMENTS}, {"weibo", WB, null}};
    Activity act;
    ShadowPackageManager pm;
    /**
     * Outcome log written by cb as "ok <msg>", "fail <msg>" or "cancel", in the order the
     * callbacks arrive.
     */
    final List<String> got = new ArrayList<>();
    final ZLThirdSDKShareCallback cb = new ZLThirdSDKShareCallback() {
        public void onSuccess(String m) { got.add("ok " + m); }
        public void onFailed(String m) { got.add("fail " + m); }
        public void onCancel() { got.add("cancel"); }
    };

    @Before
    public void setUp() throws Exception {
        // Cleared before the activity is built so a ZLThirdParty left over from an earlier test
        // cannot skip the first-share path.
        reset();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        pm = shadowOf(act.getPackageManager());
    }

    /**
     * Nulls ZLThirdParty's private static mThis by reflection so the next getInstance builds a new
     * object; a renamed field makes this throw NoSuchFieldException.
     */
    static void reset() throws Exception {
        Field f = ZLThirdParty.class.getDeclaredField("mThis");
        f.setAccessible(true);
        f.set(null, null);
    }

    void install(String pkg, String... activities) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        for (String a : activities) {
            ComponentName cn = new ComponentName(pkg, a);
            pm.addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("*/*");
            pm.addIntentFilterForActivity(cn, filter);
        }
    }

    void installAll() throws Exception {
        // QQ and MM each get a plain share activity plus the explicit activity listed in
        // PLATFORMS.
        install(QQ, QQ + ".activity.JumpActivity", QZONE);
        install(MM, MM + ".ui.tools.ShareImgUI", MOMENTS);
        install(WB, WB + ".composerinde.ComposerDispatchActivity");
    }

    /**
     * Base payload plus extra key/value pairs; extras go in after the base, so a repeated key
     * overrides it, and an odd-length extra array throws on the missing value.
     */
    static Map<String, String> data(String... extra) {
        Map<String, String> d = new HashMap<>();
        String[] kv = {"title", "Join me", "discribe", "A new season", "picture_uri", "/sdcard/shot.png",
                "icon_uri", "/sdcard/icon.png", "target_url", URL};
        for (int i = 0; i < kv.length; i += 2) d.put(kv[i], kv[i + 1]);
        for (int i = 0; i < extra.length; i += 2) d.put(extra[i], extra[i + 1]);
        return d;
    }

    void share(String platform, Map<String, String> d) {
        // Every share in this class uses the same list argument and the shared callback cb.
        ShareUtil.getInstance().shareWithType(act, d, platform, Arrays.asList(3, 1), cb);
    }

    /**
     * Returns null when nothing was started; otherwise the request code must be 160120, the code
     * result() later answers with.
     */
    Intent started() {
        IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        if (r == null) return null;
        assertEquals(160120, r.requestCode);
        return r.intent;
    }

    void result(int code) {
        // Sends the result straight to ZLThirdParty with null data, as the activity would forward
        // it.
        ZLThirdParty.getInstance().onActivityResult(160120, code, null);
    }

    @Test
    public void firstShareStartsPlatformAppAndReportsResult() throws Exception {
        installAll();
        // reset and clear per platform so each platform's first share goes through a fresh
        // instance; then RESULT_OK must give "ok <package>" and a second share answered with
        // RESULT_CANCELED must give "cancel".
        for (String[] p : PLATFORMS) {
            reset();
            got.clear();
            share(p[0], data());
            Intent i = started();
            ComponentName cn = i.getComponent();
            // With no explicit component, the target is read from the intent's package instead.
            assertEquals(p[0], p[1], cn == null ? i.getPackage() : cn.getPackageName());
            assertEquals(p[0], p[2], cn == null ? null : cn.getClassName());
            assertEquals("Join me", i.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(got.isEmpty());
            result(Activity.RESULT_OK);
            share(p[0], data());
            assertNotNull(started());
            result(Activity.RESULT_CANCELED);
            assertEquals(Arrays.asList("ok " + p[1], "cancel"), got);
        }
        // After the loop got holds the last platform's "ok" and "cancel", so this failure lands at
        // index 2; code 7 is neither RESULT_OK (-1) nor RESULT_CANCELED (0) and is expected to be
        // reported as "result 7".
        share("qq", data());
        result(7);
        assertEquals("fail " + QQ + " result 7", got.get(2));
    }

    @Test
    public void missingAppFailsWithInitMessage() {
        // Nothing is installed, so each platform must start nothing and report exactly one failure
        // naming its package.
        for (String[] p : PLATFORMS) {
            got.clear();
            share(p[0], data());
            assertNull(started());
            assertEquals(Arrays.asList("fail " + p[1] + " is not installed"), got);
        }
    }

    @Test
    public void alreadyInittedSharesWithoutSecondInit() throws Exception {
        ComponentName jump = new ComponentName(QQ, QQ + ".activity.JumpActivity");
        install(QQ, jump.getClassName(), QZONE);
        share("qq", data());
        assertNotNull(started());
        share("qzone", data());
        assertEquals(QZONE, started().getComponent().getClassName());
        // With the instance already set up by the first qq share, removing the package must now
        // fail with "takes no share" rather than the "is not installed" message of a missing app.
        pm.removeActivity(jump);
        pm.removeActivity(new ComponentName(QQ, QZONE));
        pm.removePackage(QQ);
        share("qq", data());
        assertNull(started());
        assertEquals(Arrays.asList("fail " + QQ + " takes no share"), got);
    }

    @Test
    public void badInputStartsNothingAndCallsNothing() throws Exception {
        installAll();
        // Null activity, empty map, missing target_url and an unknown platform key must each start
        // nothing and fire no callback.
        ShareUtil.getInstance().shareWithType(null, data(), "qq", Arrays.asList(1), cb);
        share("qq", new HashMap<String, String>());
        Map<String, String> d = data();
        d.remove("target_url");
        share("qq", d);
        share("twitter", data());
        assertNull(started());
        assertTrue(got.isEmpty());
    }

    Intent mapped(String platform, String... extra) throws Exception {
        installAll();
        share(platform, data(extra));
        Intent i = started();
        assertEquals("Join me", i.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("file:///sdcard/shot.png"), i.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", i.getType());
        return i;
    }

    @Test
    public void qqMapsSummaryMediaAndTargetUrl() throws Exception {
        Intent i = mapped("qzone", "audio_url", "https://a.example/a.mp3", "video_url", "https://v.example/v.mp4");
        // Text is the description, audio URL, video URL and target URL joined by "\n", in that
        // order.
        assertEquals("A new season\nhttps://a.example/a.mp3\nhttps://v.example/v.mp4\n" + URL,
                i.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void wechatMapsDescriptionLowBandAndUrl() throws Exception {
        Intent i = mapped("wechat_moment", "lowband_url", "https://l.example/low");
        // Only lowband_url sits between the description and the target URL.
        assertEquals("A new season\nhttps://l.example/low\n" + URL, i.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void weiboMapsDefaultTextDescriptionDataUrlsAndActionUrl() throws Exception {
        Intent i = mapped("weibo", "default_text", "Play now", "data_url", "https://d.example/sd",
                "data_hd_url", "https://d.example/hd");
        // default_text comes first, then the description, both data URLs and the target URL.
        assertEquals("Play now\nA new season\nhttps://d.example/sd\nhttps://d.example/hd\n" + URL,
                i.getStringExtra(Intent.EXTRA_TEXT));
    }
}
