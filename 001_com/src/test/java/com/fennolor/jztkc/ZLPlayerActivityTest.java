/*
 * Builds ZLPlayerActivity through Robolectric with the same launch intent the splash uses,
 * captures System.out so messages sent to the game can be read back with GameMessages.sent, and
 * calls into the app through CInterface.currentCInterface.action as the game would. One
 * LocalServer shared by every test receives log uploads; its URLs are published as system
 * properties only on the first start(), before the activity class loads. The static UCGameSdk.sdk
 * field is cleared before each build so every activity starts a new SDK object. The cases cover
 * init, input gating before InitFinish, app and crash-data queries, login and pay, image capture,
 * photo picking, sharing and destroy.
 */
package com.fennolor.jztkc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.uc.gamesdk.UCGameSdk;

import com.fennolor.game.utils.share.ShareUtil;
import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.sdk.bilog.UploadLogLib.UploadLog;
import com.fennolor.sdk.photo.ZLPhotoUtils;
import com.fennolor.sharesdk.ZLThirdSDKShareCallback;
import com.fennolor.testing.GameMessages;
import com.fennolor.testing.LocalServer;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The game activity started as the splash starts it; the test plays the game's side. */
@RunWith(RobolectricTestRunner.class)
public class ZLPlayerActivityTest {
    /**
     * Created on the first start() and closed once in stopLogServer, so every test posts to the
     * same server.
     */
    private static LocalServer logServer;
    /**
     * Stands in for System.out during a test; sent() searches it for messages to the game.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Original stdout, put back after each test by restoreOut.
     */
    private final PrintStream stdout = System.out;
    private ActivityController<ZLPlayerActivity> controller;
    private ZLPlayerActivity activity;

    @AfterClass
    public static void stopLogServer() {
        logServer.close();
    }

    @Before
    public void start() throws Exception {
        if (logServer == null) {
            // Before the activity's class is loaded: its log URLs point at this machine.
            logServer = new LocalServer(true);
            System.setProperty("bilog.url", logServer.url("/main"));
            System.setProperty("bilog.url.bak", logServer.url("/bak"));
        }
        // Reflection clears the SDK singleton so this activity's create path initialises it again.
        Field f = UCGameSdk.class.getDeclaredField("sdk");
        f.setAccessible(true);
        f.set(null, null);
        // Redirected before setup so the onInit message sent during create is captured; autoflush
        // makes each write readable at once.
        System.setOut(new PrintStream(out, true));
        // Action and class name carry the package name that getPackageName is expected to report.
        Intent intent = new Intent("com.fennolor.nine.aligames.intent.action.MAIN")
                .setClassName("com.fennolor.nine.aligames", ZLPlayerActivity.class.getName());
        controller = Robolectric.buildActivity(ZLPlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    /**
     * Parses the captured output for the named function; tests rely on a null result when no such
     * message was sent.
     */
    private JSONObject sent(String function) throws Exception {
        return GameMessages.sent(out.toString(), function);
    }

    /**
     * Turns alternating key/value strings into the parameter map and returns the app's string
     * answer.
     */
    private static String action(String command, String... kv) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        return CInterface.currentCInterface.action(command, params);
    }

    @Test
    public void startInitsCrashReportLogUploadAndChannel() throws Exception {
        assertEquals("0", sent("onInit").getString("result"));
        assertEquals("53", action("getChannelId"));
        assertNotNull(CrashReport.getUserData(activity, "Mac"));
        UploadLog.getInstance().logMsg("e");
        // Polls up to 200 × 50 ms, about 10 s, for the upload; the first request must reach /main,
        // the URL set in bilog.url.
        for (int i = 0; logServer.requests.isEmpty() && i < 200; i++) Thread.sleep(50);
        assertEquals("/main", logServer.requests.get(0).uri);
    }

    private void backKey() {
        // A down and an up event make one full back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void inputIsSwallowedUntilInitFinishThenBackKeyExits() throws Exception {
        long t = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // Before InitFinish the touch is consumed and the back press sends no onExit; after it the
        // touch is not consumed and back sends onExit with result "0".
        assertTrue(activity.onTouchEvent(touch));
        backKey();
        assertNull(sent("onExit"));
        activity.InitFinish();
        assertFalse(activity.onTouchEvent(touch));
        backKey();
        assertEquals("0", sent("onExit").getString("result"));
    }

    @Test
    public void gameCallsReachAppFunctionsAndChannel() throws Exception {
        assertEquals("com.fennolor.nine.aligames", action("getPackageName"));
        for (String p : new String[] {"a.one", "b.two"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        List<String> apps = new ArrayList<>();
        // The expected list comes from the same package manager, so its order matches what the
        // activity sees.
        for (PackageInfo info : activity.getPackageManager().getInstalledPackages(0)) apps.add(info.packageName);
        assertEquals(String.valueOf(apps.size()), action("getInstalledAppNum"));
        // start 1, end 2 returns only item 1 plus a trailing comma, so end is exclusive; an end
        // past the size is expected to return every package.
        assertEquals(apps.get(1) + ",", action("getInstalledApps", "start", "1", "end", "2"));
        assertEquals(String.join(",", apps) + ",", action("getInstalledApps", "start", "0", "end", "99"));
        // Reversed, negative or non-numeric bounds and a missing end must all return the empty
        // string.
        assertEquals("", action("getInstalledApps", "start", "2", "end", "1"));
        assertEquals("", action("getInstalledApps", "start", "-1", "end", "1"));
        assertEquals("", action("getInstalledApps", "start", "x", "end", "1"));
        assertEquals("", action("getInstalledApps", "start", "0"));

        // setUserData must store the pair where CrashReport.getUserData can read it.
        action("bugly", "action", "setUserData", "userkey", "role", "uservalue", "r-9");
        assertEquals("r-9", CrashReport.getUserData(activity, "role"));

        action("login");
        assertEquals("0", sent("onLogin").getString("result"));
        action("pay", "price", "600", "commonOrderId", "o-1",
                "ext", "{\"NotifyUrl\":\"n\",\"UserId\":\"u$1\",\"Extra\":{\"sign\":\"s\"}}");
        // With this order and JSON ext, onPay is expected to report result "2".
        assertEquals("2", sent("onPay").getString("result"));
        assertEquals("UC", action("getChannelName"));
    }

    @Test
    public void captureWaitsForTheGamesImage() throws Exception {
        File png = File.createTempFile("shot", ".png");
        // A 4×3 PNG whose width the returned Bitmap must match.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        for (String path : new String[] {png.getPath(), ""}) {
            out.reset();
            // onSdkEvent runs on its own thread because it blocks until CancelWaitingFunc answers.
            Future<Object> answer = Executors.newSingleThreadExecutor()
                    .submit(() -> CInterface.onSdkEvent("caputureImage", new HashMap<>()));
            // Waits up to about 2 s for the capture request to reach the game, then checks the
            // call is still pending.
            for (int i = 0; !out.toString().contains(" CaputureImage ") && i < 200; i++) Thread.sleep(10);
            assertFalse(answer.isDone());
            activity.CancelWaitingFunc(path);
            // With a real path the image is decoded (width 4); with an empty path the answer is
            // null.
            Object image = answer.get(5, TimeUnit.SECONDS);
            if (path.isEmpty()) {
                assertNull(image);
            } else {
                assertEquals(4, ((Bitmap) image).getWidth());
            }
        }
    }

    @Test
    public void uncaughtExceptionGoesOnToThePreviousHandler() {
        List<Throwable> seen = new ArrayList<>();
        // Installed before the handler is built, so this recorder is the previous handler it must
        // forward to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        RuntimeException crash = new RuntimeException("boom");
        activity.new UncaughtExceptionHandler(activity).uncaughtException(Thread.currentThread(), crash);
        assertEquals(Arrays.asList(crash), seen);
    }

    /** The album's MediaStore: one picture with its file path. */
    public static class Media extends ContentProvider {
        /**
         * Every query, whatever its URI, returns the same single row whose DATA column holds the
         * picked file path.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            c.addRow(new Object[] {"/sdcard/DCIM/pick.jpg"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    // Picks camera (0) or album (1) in the offered list and answers the started intent.
    private IntentForResult pick(int item, int resultCode, Intent data) {
        // getImage shows the chooser; the click runs only after the main looper is idled, and that
        // starts the camera or album intent.
        ZLPhotoUtils.getInstance().getImage(activity);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Delivering the result must leave isGetImage false whether the pick succeeded or was
        // cancelled.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        assertFalse(ZLPhotoUtils.getInstance().isGetImage());
        return started;
    }

    @Test
    public void photoFromCameraOrAlbum() throws Exception {
        IntentForResult camera = pick(0, Activity.RESULT_OK, null);
        // Camera uses request code 10000, and localpath must equal the path of the EXTRA_OUTPUT
        // URI; a cancel reports "failed".
        assertEquals(10000, camera.requestCode);
        Uri file = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("0", sent("onGetImage").getString("result"));
        assertEquals(file.getPath(), sent("onGetImage").getString("localpath"));
        pick(0, Activity.RESULT_CANCELED, null);
        assertEquals("failed", sent("onGetImage").getString("localpath"));

        Robolectric.setupContentProvider(Media.class, "media");
        IntentForResult album = pick(1, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Album uses request code 10001, and the path comes from Media's DATA column; a cancel
        // reports result "1".
        assertEquals(10001, album.requestCode);
        assertEquals("/sdcard/DCIM/pick.jpg", sent("onGetImage").getString("localpath"));
        pick(1, Activity.RESULT_CANCELED, null);
        assertEquals("1", sent("onGetImage").getString("result"));
    }

    @Test
    public void lifeCycleAndShareResult() throws Exception {
        // Walks the full lifecycle, including a new intent, before the share to show the activity
        // still works afterwards.
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        String weibo = "com.sina.weibo";
        PackageInfo info = new PackageInfo();
        info.packageName = weibo;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName composer = new ComponentName(weibo, weibo + ".composerinde.ComposerDispatchActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(composer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(composer, filter);
        final List<String> got = new ArrayList<>();
        HashMap<String, String> data = new HashMap<>();
        data.put("title", "Join me");
        data.put("discribe", "A new season");
        data.put("picture_uri", "/sdcard/shot.png");
        data.put("icon_uri", "/sdcard/icon.png");
        data.put("target_url", "https://game.example/s");
        ShareUtil.getInstance().shareWithType(activity, data, "weibo", Arrays.asList(3, 1),
                new ZLThirdSDKShareCallback() {
                    public void onSuccess(String m) { got.add("ok " + m); }
                    public void onFailed(String m) { got.add("fail " + m); }
                    public void onCancel() { got.add("cancel"); }
                });
        IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(160120, share.requestCode);
        // The result goes through the activity rather than ZLThirdParty, so the activity must
        // forward it for "ok" to arrive.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("ok " + weibo), got);

        // Destroy must leave the default uncaught-exception handler as it was, and a later login
        // must send no onLogin.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        controller.pause().stop().destroy();
        assertEquals(handler, Thread.getDefaultUncaughtExceptionHandler());
        action("login");
        assertNull(sent("onLogin"));
    }
}
