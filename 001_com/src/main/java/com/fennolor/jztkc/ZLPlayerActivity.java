/*
 * Unity host activity that starts the platform SDK layer (CInterface), crash reporting, bi-log
 * reporting, the voice engine and immersive mode. onCreate picks logging endpoints and crash
 * reporting by package name, registers the SDK event callback and reports channel ids. Lifecycle
 * callbacks, activity results and permission results are forwarded to CInterface. Key and touch
 * input is swallowed until InitFinish is called. A capture request from the SDK blocks until
 * CancelWaitingFunc supplies an image path, and the two volatile statics carry that hand-off.
 */
package com.fennolor.jztkc;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayerActivity;
import com.fennolor.ZLUtility.ZLUtility;
import com.fennolor.nx.bilogutil.NXBiLogUtil;
import com.fennolor.photoutil.ImageFilePath;
import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.sdk.bilog.UploadLogLib.UploadLog;
import com.fennolor.sdk.photo.ZLPhotoUtils;
import com.fennolor.sharesdk.ZLThirdParty;
import com.fennolor.utils.ImmersiveModeUtil;

import java.io.File;
import java.util.HashMap;

public class ZLPlayerActivity extends UnityPlayerActivity {
    /**
     * bilog 上报地址与平台bundleId
     */
    private final static String BILOG_URL = System.getProperty("bilog.url", "https://bilog.example/clientBiLog");
    /**
     * Both main endpoints can be overridden through system properties; the TW pair below is fixed.
     */
    private final static String BILOG_URL_BAK = System.getProperty("bilog.url.bak", "https://203.0.113.10/clientBiLog");
    private final static String BILOG_TW_URL = "http://bilog-tw.example/clientBiLog";
    private final static String BILOG_TW_URL_BAK = "http://203.0.113.11/clientBiLog";
    private final static String BILOG_GAME_ID = "213";
    private final static String BILOG_APP_ID = "YOUR_BILOG_APP_ID";
    private final static String BILOG_MODULE_NAME = "jz_bilogs";
    private final static String TW_BUNDLE_ID = "com.szn.jz";
    private final static String HK_BUNDLE_ID = "hk.com.szn.jz";
    private final static String KR_GOOGLE_BUNDLE_ID = "com.coc.kr.cocjz.google";
    private final static String KR_ONESTORE_BUNDLE_ID = "com.coc.kr.cocjz.onestore";
    private final static String FENNOLOR_BUNDLE_ID = "com.fennolor.jztkc.fennolor";
    private final static String ZULONGAD_BUNDLE_ID = "com.fennolor.jztkc.zulongad";

    /**
     * bilog 事件stepcode
     */
    private final static String BILOG_STEPCODE_DEVICEACTIVE_AFTER_SDK_INIT = "1";
    private final static String BILOG_STEPCODE_LBS_INIT_START = "20701";
    private final static String BILOG_STEPCODE_LBS_INIT_END = "20702";
    private final static String BILOG_STEPCODE_GVOICE_INIT_END = "20703";
    private final static String BILOG_STEPCODE_ONCREATE_END = "20704";

    /**
     * Gates every key, touch and generic-motion override below. It is false from the start of
     * onCreate until InitFinish sets it.
     */
    protected boolean   bEnableInput       = false;
    /**
     * Protected and read in both onCreate and onResume, so immersive mode is started and resumed
     * only while it is true.
     */
    protected boolean   bUseImmersiveMode  = true;

    /**
     * Set by CancelWaitingFunc; an empty string makes the capture event return null.
     */
    public  static volatile String	   CaptureImageFilePath =  "";
    /**
     * True while the capture handler polls; only CancelWaitingFunc clears it.
     */
    public  static volatile boolean	   bWaitingFuncRet = false;

    static {
        // Runs when the class is initialised, before any instance exists, so a missing native
        // library fails class loading.
        System.loadLibrary("AzureMobile");
    }


    /**
     * Prints the exception and stack trace to stdout, then passes the exception on to the handler
     * that was the default when this one was created.
     */
    public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private Context context;
        private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        public UncaughtExceptionHandler(Context context) {
            this.context = context;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex)  {
            System.out.println("Exception caught by ZLPlayerActivity");
            System.out.println("ZLPlayerActivity:" + ex.toString());
            ex.printStackTrace();
            // Null when no default handler existed, in which case the exception is only printed.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * Only resolves and logs the app-specific external files directory. getExternalFilesDir can
     * return null, and both that case and any exception are just logged.
     */
    private void initDataDirectory()
    {
        try
        {
            File sdCardDir = getExternalFilesDir(null);
            if( sdCardDir != null )
            {
                Log.d( "JoyStick", "external path:" + sdCardDir.getAbsolutePath() );
            }
            else {
                Log.d( "JoyStick", "external path init failed: get directory is null" );
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.d( "JoyStick", "external path init failed: get directory exception" );
        }
    }
    @Override
    protected void onCreate( Bundle savedInstanceState)
    {
        // Set before super.onCreate so that input stays blocked throughout Unity start-up.
        bEnableInput = false;
        super.onCreate( savedInstanceState);
        initDataDirectory();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel(getPackageName());

        // The argument is built before the setter runs, so the new handler keeps the previous
        // default as its fallback.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this) );

        // The TW and HK packages skip crash reporting and log to the TW endpoints; all others log
        // to the main endpoints, and only the two fennolor packages also pass the app id.
        if (getPackageName().equals(TW_BUNDLE_ID) || getPackageName().equals(HK_BUNDLE_ID)) {
            // taiwan / hong kong, no crash report
            NXBiLogUtil.bilogInit(this, BILOG_TW_URL, BILOG_TW_URL_BAK, BILOG_GAME_ID);

        }
        else  {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            CrashReport.putUserData(this, "Mac", UploadLog.getInstance().getMacAddress());

            if ( getPackageName().equals(FENNOLOR_BUNDLE_ID) || getPackageName().equals(ZULONGAD_BUNDLE_ID) ) {
                NXBiLogUtil.bilogInit(this, BILOG_URL, BILOG_URL_BAK, BILOG_GAME_ID, BILOG_APP_ID);
            }
            else {
                NXBiLogUtil.bilogInit(this, BILOG_URL, BILOG_URL_BAK, BILOG_GAME_ID);
            }
        }

        // 上报moduleName
        NXBiLogUtil.NotifyModuleName(BILOG_MODULE_NAME);


        // Constructed before init and onCreate are called on CInterface's static API; the object
        // itself isn't kept in this class.
        new CInterface( this );
        CInterface.init(111, "123");
        CInterface.onCreate(savedInstanceState);

        // Blocks the thread that raises the SDK event until the game answers. Any event other than
        // the capture request returns null.
        CInterface.setSdkEventCallBack( new CInterface.CISdkEventCallBack()
        {
            @Override
            public Object onSdkEvent(String sEvent, HashMap< String, Object > map )
            {
                if(sEvent.equals("caputureImage"))
                {
                    // ask the game for a capture and wait until CancelWaitingFunc delivers the path
                    bWaitingFuncRet = true;
                    // The flag is raised before the request is sent, so a CancelWaitingFunc that
                    // arrives quickly still ends the loop instead of being overwritten.
                    ZLUtility.onCallLua( "CaputureImage", "");

                    // Polls every millisecond with no time limit; an interruption is printed and
                    // polling goes on.
                    while( bWaitingFuncRet )
                    {
                        try
                        {
                            Thread.sleep(1);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // A Bitmap is returned only for a non-empty path naming an existing file; a
                    // missing file or a caught exception falls through to null.
                    if( !CaptureImageFilePath.equals("") )
                    {
                        try
                        {
                            File file = new File(CaptureImageFilePath);
                            if( file.exists())
                            {
                                return BitmapFactory.decodeFile(CaptureImageFilePath);
                            }
                        }
                        catch( Exception e )
                        {
                            e.printStackTrace();
                        }

                    }
                }

                return null;
            }
        } );

        GCloudVoiceEngine.getInstance().init(getApplicationContext(),this);

        // Skipped when a subclass clears bUseImmersiveMode.
        if(bUseImmersiveMode )
            ImmersiveModeUtil.start( this );

        // 上报平台类型、渠道和子渠道
        try
        {
            // The channel id arrives as a string and is split by digits: 123 reports plat type 3
            // and channel 12. If either call or parse fails, the rest of this block is skipped,
            // but the two step logs below still run.
            int platID = Integer.parseInt(CInterface.currentCInterface.action("getChannelId", new HashMap<>()));
            NXBiLogUtil.NotifyPlatTypeAndChannel(platID % 10, platID / 10);
            int subChannelID = Integer.parseInt(CInterface.currentCInterface.action("getSubChannelID", new HashMap<>()));
            NXBiLogUtil.NotifySubChannelID(subChannelID);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        NXBiLogUtil.logByCodeWithDeviceactive( BILOG_STEPCODE_DEVICEACTIVE_AFTER_SDK_INIT,"","");
        NXBiLogUtil.logByCode(BILOG_STEPCODE_ONCREATE_END,"","");
    }


    /**
     * Does not call super. Both memory callbacks route into _onLowMemory, which is empty here, so
     * they have no effect unless an override supplies one.
     */
    @Override
    public void onTrimMemory(int level)
    {
        _onLowMemory(level);
    }


    protected void _onLowMemory(int level)
    {

    }

    @Override
    public void onLowMemory()
    {
        // This callback carries no level, so the fixed value 80 is passed instead.
        _onLowMemory(80);
    }


    @Override
    protected void onDestroy()
    {
        // These two ZLUtility calls bracket super.onDestroy and CInterface.onDestroy, so teardown
        // runs with ZLUtility's handler installed.
        ZLUtility.setMyExceptionHandler();

        super.onDestroy();
        CInterface.onDestroy();

        ZLUtility.restoreDefaultExceptionHandler();
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        CInterface.onStart();
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        CInterface.onStop();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        CInterface.onResume();

        // Reapplied on every resume, after CInterface has handled it.
        if( bUseImmersiveMode )
            ImmersiveModeUtil.onResume( this );

    }


    @Override
    protected void onPause()
    {
        super.onPause();
        CInterface.onPause();
    }


    @Override
    protected void onRestart()
    {
        super.onRestart();
        CInterface.onRestart();
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent( intent );
        CInterface.onNewIntent( intent );
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        CInterface.onBackPressed();
    }

    /**
     * Camera and album results become an onGetImage action: result "0" with the resolved path, or
     * "1" with "failed". Result codes other than OK and cancel send nothing but still reset the
     * picker. Every request code, handled or not, is also forwarded to CInterface at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == ZLPhotoUtils.GETIAMGE_WITH_CAMERA)
        {
            if (resultCode == RESULT_OK)
            {
                // onActivityResult runs on the UI thread, so runOnUiThread runs this at once,
                // before reSetGetImage below. Unlike the album branch, the URI comes from
                // ZLPhotoUtils rather than from data.
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Uri imageUri = ZLPhotoUtils.getInstance().getImageUri();
                            String path = ImageFilePath.getPath(ZLPlayerActivity.this, imageUri);
                            HashMap<String, String> imageInfo = new HashMap<>();
                            imageInfo.put("result", "0");
                            imageInfo.put("localpath", path);
                            CInterface.currentCInterface.onAction("onGetImage", imageInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            HashMap<String, String> imageInfo = new HashMap<>();
                            imageInfo.put("result", "1");
                            imageInfo.put("localpath", "failed");
                            CInterface.currentCInterface.onAction("onGetImage", imageInfo);
                        }
                    }
                } );

            }
            else if (resultCode == RESULT_CANCELED)
            {
                // A cancel, like a path that can't be resolved, reports result "1" with "failed" as the path.
                HashMap<String, String> imageInfo = new HashMap<>();
                imageInfo.put("result", "1");
                imageInfo.put("localpath", "failed");
                CInterface.currentCInterface.onAction("onGetImage", imageInfo);
            }

            // Reset after any result code for this request.
            ZLPhotoUtils.getInstance().reSetGetImage();
        }
        else if (requestCode == ZLPhotoUtils.GETIAMGE_WITH_ALBUM)
        {
            if (resultCode == RESULT_OK)
            {
                try
                {
                    // A null data makes this throw a NullPointerException, which the catch reports
                    // as result "1".
                    String path = ImageFilePath.getPath(this, data.getData());
                    HashMap<String, String> imageInfo = new HashMap<>();
                    imageInfo.put("result", "0");
                    imageInfo.put("localpath", path);
                    CInterface.currentCInterface.onAction("onGetImage", imageInfo);
                }
                catch( Exception e)
                {
                    e.printStackTrace();
                    HashMap<String, String> imageInfo = new HashMap<>();
                    imageInfo.put("result", "1");
                    imageInfo.put("localpath", "failed");
                    CInterface.currentCInterface.onAction("onGetImage", imageInfo);
                }
            }
            else if (resultCode == RESULT_CANCELED)
            {
                HashMap<String, String> imageInfo = new HashMap<>();
                imageInfo.put("result", "1");
                imageInfo.put("localpath", "failed");
                CInterface.currentCInterface.onAction("onGetImage", imageInfo);
            }

            ZLPhotoUtils.getInstance().reSetGetImage();
        }
        else if (requestCode == ZLThirdParty.REQUEST_CODE)
        {
            // Results for the share SDK go to ZLUtility and are then also passed to CInterface
            // below.
            ZLUtility.onActivityResult(requestCode, resultCode, data);
        }

        CInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        CInterface.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }


    /**
     * Lifts the input gate; only onCreate sets it back to false.
     */
    public void InitFinish()
    {
        bEnableInput = true;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // While gated, returning true marks the event as consumed, so Unity and the views never
        // receive it.
        return bEnableInput ? super.dispatchKeyEvent( event ) : true;
    }


    @Override
    public boolean dispatchTouchEvent( MotionEvent event )
    {
        return bEnableInput ? super.dispatchTouchEvent( event ) : true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return bEnableInput ? super.onKeyDown( keyCode, event ) : true;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return bEnableInput ? super.onKeyUp( keyCode, event ) : true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return bEnableInput ? super.onTouchEvent( event ) : true;
    }


    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        return bEnableInput ? super.onGenericMotionEvent( event ) : true;
    }


    /**
     * The path is written before the flag is cleared, so the polling loop, which reads the path
     * only after seeing false, gets this call's path. Passing "" makes the capture return null.
     */
    public void CancelWaitingFunc(String strPath)
    {
        CaptureImageFilePath = strPath;
        bWaitingFuncRet  = false;
    }
}
