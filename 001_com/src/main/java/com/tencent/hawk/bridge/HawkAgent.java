/*
 * Static entry point through which a host app starts a native monitoring agent and reports scene
 * (level) lifecycle and key-value data to it. An app id must be set with setAppId before hawkInit.
 * hawkInit resolves a Context, checks device metadata and remote config, starts the native side,
 * then sets isHawkEnabled. The level methods are meant to run in order: markLevelLoad opens a
 * scene, markLevelLoadCompleted reports it loaded, and markLevelFin closes it. The put methods and
 * postNTL forward data only while the agent is enabled and a scene is open, and all state lives in
 * unsynchronized static fields.
 */
package com.tencent.hawk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HawkAgent {

    /**
     * Paired scene-id counters. Each markLevelLoad copies forward into backward and then
     * increments forward, so the first scene uses 30000 and the second uses 30001.
     */
    private static int backward_start_idx = 30000;
    private static int forward_start_idx = 30000;
    /**
     * Context cached across calls. It is filled by hawkInit's Context overload, by getAppContext,
     * or by the activity fallback.
     */
    private static Context sCtx = null;
    private static String mAppId = null;
    private static boolean isHawkEnabled = false;
    /**
     * Set once hawkInit reaches the native init, whether that succeeds or throws. After that,
     * later hawkInit calls return -1 at once.
     */
    private static boolean bCtxInit = false;
    /**
     * Set by markLevelFin and cleared by markLevelLoad. Together with the scene name, it decides
     * whether a repeated markLevelLoad is rejected.
     */
    private static boolean levelFin = false;
    /**
     * True once markLevelLoadCompleted has reported the current scene, so a second call only logs.
     * It is reset on each load and each finish.
     */
    private static boolean levalLoaded = false;
    /**
     * Name of the open scene, or null when none is open. It gates the put methods and postNTL.
     */
    private static String currentSceneName = null;

    private static boolean checkCurrentScene() {
        boolean bRet = true;
        if(currentSceneName == null) {
            HawkLogger.e("current scene name is null");
            bRet = false;
        }
        return bRet;
    }

    private static void checkTMode() {
        // Only the existence of this marker file matters; its content is never read.
        File fileTmode = new File("/data/local/tmp/__apmtmode");
        if(fileTmode.exists()) {
            turnOnTMode();
        } 
    }
    
    private static void turnOnTMode() {
        HawkLogger.w("TMODE");
        HawkLogger.enableDebug();
        HawkNative.enableLogPrint();
        HawkLogger.enableTMode();
        HawkNative.enableTMode();
    }

    public static void disableOpts(int maskbits) {
        // Only masks up to 511 (the nine low bits) are passed on. Negative values are not filtered
        // here.
        if (maskbits <= 511) {
            HawkNative.disableOpts(maskbits);
        }
    }
    
    public static void enableDebugMode() {
        HawkLogger.enableDebug();
        HawkNative.enableLogPrint();
    }

    /**
     * Lazily reads ActivityThread.currentActivityThread().mInitialApplication by reflection and
     * caches the result. On any failure it returns null, and the next call tries again.
     */
    public static Context getAppContext(){
        if (sCtx == null) {
            Object obj = null;
            try {
                obj = RefInvoke.invokeStaticMethod("android.app.ActivityThread", "currentActivityThread", new Class[]{}, new Object[]{});
                sCtx = (Context)RefInvoke.getFieldObject("android.app.ActivityThread", obj, "mInitialApplication");
            }catch (Exception e) {
                HawkLogger.e("get app context fail");
                sCtx = null; 
            }
        }   
        return sCtx;
    }

    /**
     * Reads UnityPlayer's static currentActivity field by reflection. It returns null if the class
     * is absent, the field is null, or the value is not an Activity.
     */
    public static Activity getUnityCurrentActivity() {
        Activity currentActivity = null;
        try {
            Object activity = RefInvoke.getStaticFieldObject("com.unity3d.player.UnityPlayer", "currentActivity");
            if (activity != null && activity instanceof Activity) {
                currentActivity = (Activity)activity;
            }
        } catch (Exception e) {
            HawkLogger.e("Failed to get the current activity from UnityPlayer ");
        }
        return currentActivity;
    }

    public static int hawkInit(Context ctx, String appKey, String channelId, String buildVersion) {
        // Overwrites any earlier context before delegating, even if init then fails, so the
        // reflection lookups are skipped.
        sCtx = ctx;
        return hawkInit(appKey, channelId, buildVersion);
    }

    /**
     * Returns 0 on success, 1 if the hawk_data_init file cannot be opened, and -1 for every other
     * failure. Failures before the native init leave bCtxInit false, so the call can be retried.
     */
    public static int hawkInit(String appKey, String channelId, String buildVersion) {
        // bit 0: Huawei/Honor device, bit 1: arm64 ABI
        int flagForAbi = 0;
        if(mAppId == null){
            HawkLogger.e("AppId is null");
            return -1;
        }
        if(bCtxInit){
            return -1;
        }
    
        if(sCtx == null){
            sCtx = getAppContext();
            if(sCtx == null){
                HawkLogger.e("get context error, try alternative ways");
                sCtx = getUnityCurrentActivity();
            }
        }
        
        if(sCtx == null){
            HawkLogger.e("init context error");
            return -1;
        }
        
        // Test mode turns on if the marker exists in the app's files directory; otherwise
        // checkTMode looks at the shared tmp path.
        File fileTmode = sCtx.getFileStreamPath("__apmtmode");
        if(null != fileTmode && fileTmode.exists()) {
            turnOnTMode();
        } else {
            checkTMode();
        }
        
        HawkNative.setSDKVersion(519);
        HawkLogger.i("jar version: 519");

        FileUtil.cleanSpace(sCtx);

        FileOutputStream fout;
        try {
            // Opening and immediately closing this empty file checks that private storage is
            // writable. If the open fails, init stops and returns 1.
            fout = sCtx.openFileOutput("hawk_data_init", Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            return 1;
        }

        if(fout != null){
            try {
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(sCtx != null){
            SharedPreferences preferences = sCtx.getSharedPreferences("APMCfg", 0); 
            if(preferences != null){
                // Restores the user id that setUserId saved in an earlier run; with none saved,
                // the default "NAI" is used.
                String textName = preferences.getString("APM_HN", "NAI");
                HawkLogger.i("retrive last login name : " + textName);
                if(textName != null){
                    HawkNative.setUserId(textName);
                }
            } 
        }
        
        MetaInfo.initMetaCtx(sCtx);
        if(!MetaInfo.isInitSuccessed()) {
            HawkLogger.e("init failed");
            return -1;
        }
        if(MetaInfo.isAvm()) {
            HawkLogger.e("iToolAvm");
            return -1;
        }
        
        // For an arm64 device from one of the two listed makers, flagForAbi becomes 1 + 2 = 3, and
        // this value is passed to launchHawk.
        if(MetaInfo.getManu().toUpperCase().equals("HUAWEI") || MetaInfo.getManu().toUpperCase().equals("HONOR")) {
            flagForAbi += 1;
        }
        if(MetaInfo.getAbi().toUpperCase().contains("ARM64")) {
            flagForAbi += 2;
        }

        HawkLogger.d(MetaInfo.toMsg());
        HawkLogger.d(String.valueOf(MetaInfo.getImei()));
        HawkLogger.d(String.valueOf(MetaInfo.getMacAddr()));

        CC.initCC(MetaInfo.getManu(), MetaInfo.getModel(), MetaInfo.getAbi(), MetaInfo.getMacAddr(), MetaInfo.getIpAddr(), MetaInfo.getBuildInt(), 519, MetaInfo.getOsLevel());
        // The enabled flag is read before the fetch starts. The fetch still runs even when init
        // then stops because the agent is disabled or fully blocked.
        boolean tmpHawkEnabled = CC.isHawkEnabled(sCtx, mAppId);

        Fetcher fetcher = new Fetcher(sCtx, mAppId);
        fetcher.asynFetch();
        
        if(!tmpHawkEnabled) {
            HawkLogger.e("hawk disabled");
            return -1;
        }
        // A mask of 511 blocks every option, so init gives up. A mask of -1 is skipped, and
        // nothing is disabled.
        if(CC.getBlockMask() == 511) {
            HawkLogger.e("mask is 511");
            return -1;
        }

        if(CC.getBlockMask() != -1) {
            disableOpts(CC.getBlockMask());
        }
        
        final SharedPreferences buglySpRead = sCtx.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
        if (null != buglySpRead) {
            // Writes a fixed value under this key only when the key is missing or holds the
            // default; an existing value is kept.
            String buglyValue = buglySpRead.getString("b563002ef4", "buglydefault");
            if (null == buglyValue || buglyValue.equals("buglydefault")) {
                final SharedPreferences.Editor buglySpWrite = buglySpRead.edit();
                buglySpWrite.putString("b563002ef4", "1.5.1.9");
                buglySpWrite.commit();
            }
        }

        // Null or empty identifiers become "NA", so the native committer never receives null for
        // these three.
        if (appKey == null || appKey.length() == 0) {
            appKey = "NA";
        }
        if (channelId == null || channelId.length() == 0) {
            channelId = "NA";
        }
        if (buildVersion == null || buildVersion.length() == 0 ) {
            buildVersion = "NA";
        }

        try {
            HawkNative.initCommitter(MetaInfo.getRandSeed(), MetaInfo.getMacAddr(), MetaInfo.getImei(), MetaInfo.getPkgName(), MetaInfo.getBuildStr(), MetaInfo.getManu(), MetaInfo.getModel(), MetaInfo.getAbi(), appKey, channelId, buildVersion, MetaInfo.getBuildInt(), MetaInfo.getCpuCore(), MetaInfo.getRam(), MetaInfo.getCpuFreq(), MetaInfo.getOsLevel(), MetaInfo.getNetworkType());
            HawkLogger.i("begin init hawk");
            HawkNative.launchHawk(MetaInfo.getPkgName(), MetaInfo.getRandSeed(), flagForAbi, MetaInfo.getOsLevel());
            HawkLogger.i("end init hawk");
        } catch (Exception e) {
            // bCtxInit is set even on this failure, so a later hawkInit returns -1 without
            // retrying, and isHawkEnabled stays false.
            bCtxInit = true;
            HawkLogger.e("HawkNative.initCommitter exception");
            e.printStackTrace();
            return -1;
        }
        ExtMsg.initExtMsg();
        bCtxInit = true;
        isHawkEnabled = true;
        return 0;
    }
    
    /**
     * A null id is ignored. The id is saved in APMCfg when a context exists, so the next hawkInit
     * can restore it, and the native side is updated even without a context.
     */
    public static void setUserId(String id) {
        if(id != null) {
            if(sCtx != null) {
                SharedPreferences preferences = sCtx.getSharedPreferences("APMCfg", 0); 
                if(preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    if(editor != null) {
                        editor.putString("APM_HN", id);
                        editor.commit();
                    }
                }
            }
            HawkNative.setUserId(id);
        }
    }
    
    public static void setAppId(String id) {
        // Must run before hawkInit, which returns -1 while mAppId is null. The level methods also
        // do nothing until it is set.
        mAppId = id;
        HawkNative.setAppId(id);
    }

    public static void setBuildEnv(int val) {
        HawkNative.setBuildEnv(val);
    }

    public static void putKVS(String k, String v) {
        // Each put method silently drops the value unless init succeeded and a scene is open.
        if(!isHawkEnabled || HawkAgent.checkCurrentScene() == false) {
            return;
        }
        ExtMsg.putKVS(k, v);
    }

    public static void putKVI(String k, int v) {
        if(!isHawkEnabled || HawkAgent.checkCurrentScene() == false) {
            return;
        }
        ExtMsg.putKVI(k, v);
    }

    public static void putKVD(String k, double v) {
        if(!isHawkEnabled || HawkAgent.checkCurrentScene() == false) {
            return;
        }
        ExtMsg.putKVD(k, v);
    }

    public static void putKVArrI(String k, int[] v) {
        if(!isHawkEnabled || HawkAgent.checkCurrentScene() == false) {
            return;
        }
        ExtMsg.putKVArrI(k, v);
    }

    public static void putKVArrD(String k, double[] v) {
        if(!isHawkEnabled || HawkAgent.checkCurrentScene() == false) {
            return;
        }
        ExtMsg.putKVArrD(k, v);
    }

    public static void putKVArrS(String k, JArrS v) {
        if(!isHawkEnabled || HawkAgent.checkCurrentScene() == false) {
            return;
        }
        ExtMsg.putKVArrS(k, v);
    }

    public static void postNTL(int tag, int memsz) {
        if(!isHawkEnabled) {
            return;
        }
        if(!checkCurrentScene()) {
            return;
        }    
        HawkNative.postNTL(tag, memsz);
    }

    /**
     * Opens a new scene, storing an empty name as A_DEF_NULL_. Example: the first call sets
     * backward to 30000 and forward to 30001, then sends stage 1 with id 30000.
     */
    public static void markLevelLoad(String szLevelName, int levelDifficult) {
        if(mAppId == null || szLevelName == null || !isHawkEnabled) {
            return;
        }
        // The empty name is normalized here too, so two empty loads in a row count as the same
        // unfinished scene.
        if((szLevelName.length() == 0 ? "A_DEF_NULL_" : szLevelName).equals(currentSceneName) && !levelFin) {
            HawkLogger.e("mark-level-load: scene name is the same, but the latest is not finished : " + szLevelName + " : "+ currentSceneName);
            return;
        }
        levelFin = false;
        levalLoaded = false;
        if(szLevelName.length() == 0) {
            szLevelName = "A_DEF_NULL_";
        }
        currentSceneName = szLevelName;
        backward_start_idx = forward_start_idx;
        forward_start_idx++;
        // beginHawk comes before the stage-1 event; markLevelFin sends stage 3 before it calls
        // endHawk.
        HawkNative.beginHawk();
        HawkNative.levelControl(backward_start_idx, 1, levelDifficult, szLevelName);
    }

    public static void markLevelLoadCompleted() {
        if(mAppId == null || !isHawkEnabled) {
            return;
        }

        if(currentSceneName == null) {
            HawkLogger.e("mark-level-load-completed: " + " no current scene set");
            return;
        }
        // Stage 2 is sent once per scene; later calls only log.
        if(!levalLoaded) {
            levalLoaded = true;
            HawkNative.levelControl(backward_start_idx, 2, 0, currentSceneName);
            return;
        }
        HawkLogger.e("mark-level-load-completed: " + " the current level is loaded" + ", " + currentSceneName);
    }

    public static void markLevelFin() {
        if(mAppId == null || !isHawkEnabled) {
            return;
        }
        if(currentSceneName == null) {
            HawkLogger.e("mark-level-fin: " + " no current scene set");
            return;
        }
        
        levelFin = true;
        levalLoaded = false;
        // The index map is cleared for the next scene before stage 3 is sent with the current id.
        ExtMsg.cleanIdxMap();
        HawkNative.levelControl(backward_start_idx, 3, 0, currentSceneName);
        HawkNative.endHawk();
        
        // With no open scene, put calls are dropped, and markLevelLoadCompleted or markLevelFin
        // only log until the next load.
        currentSceneName = null;
    }
}
