/*
 * Singleton front end for the upload log. init stores the two upload URLs, the game id and device
 * facts, builds a MsgOperation over private preferences and picks a send mode. logMsg stages text
 * in MsgOperation. sendLog and syncSendLog flush the staged text, take the oldest batch and POST
 * it to the primary URL, retry on the backup and swap the two URLs, then delete the batch after
 * success. In immediate mode each message is its own batch and UploadAysncTask drives syncSendLog;
 * otherwise a bound LogService is used and screen events are forwarded to it.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class UploadLog {
    /**
     * Holder class: class initialization creates the instance once, on the first getInstance call.
     */
    private static final class SingletonHolder {
        private static UploadLog instance = new UploadLog();
    }

    /**
     * Set only when the LogService binding connects, so it stays null in immediate mode.
     */
    private LogService mService;
    public static final String TAG = "UploadLog";
    private String logUrl1 = "";// 业务主地址
    private String logUrl2 = "";
    /**
     * Host part of the primary URL, or of the backup when the primary has none; passed with every
     * POST.
     */
    private String logHost = "";
    
    private String gameId = "";// 游戏ID
    private String deviceId = "";// 设备ID
    private String macAddrr = "";// 设备ID的MD5值
    private String devSystem = "";// 设备系统
    private String devModel = "";// 设备型号
    private static final String biVersion = "1.0.1";// 版本号

    private int screenWidth = 0;
    private int screenHeight = 0;
    
    private String resolution = "";

    /**
     * Static and non-null only between a successful init and onDestroy; init, logMsg and onCreate
     * treat it as the initialized flag.
     */
    private static Context mContext = null;
    private MsgOperation msgOperation = null;
    
    
    private Intent intent;
    private UploadAysncTask uploadAysncTask = null;
    /**
     * true until init checks for the marker file; selects the synchronous task path over the
     * LogService path.
     */
    private boolean useImmediateSennd = true;

    private UploadLog() {
    }

    /**
     * 获取版本号
     * 
     * @return 版本号
     */
    public static String getBiVersion() {
        return biVersion;
    }

    /**
     * 获取Context
     * 
     * @return 返回Context或null
     */
    public static Context getContext() {
        return mContext;
    }

    private static String getHost(String url) {
        if (null == url || url.trim().length() == 0) return null;
        String[] list = url.split("/", -1);
        boolean isHostExist = (null == list || list.length <= 2) ? false : true;
        if (isHostExist) return list[2];
        return null;
    }

    /**
     * 获取UpLoadLog的实例对象
     * 
     * @return 返回UploadLog
     */
    public static UploadLog getInstance() {
        return SingletonHolder.instance;
    }
    
    /**
     * Prints the host that getHost extracts from a sample URL.
     */
    public static void main(String[] args) {
        System.out.println(getHost("https://log.example/clientBiLog"));
    }
    
    /**
     * Called only in service mode by onCreate and undone by onDestroy, so registration and
     * unregistration stay paired.
     */
    private void startScreenBroadcastReceiver() {
        // 动态注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // 屏幕亮屏、灭屏及解锁广播
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(screenBroadcastReceiver, intentFilter);
    }
    
    private BroadcastReceiver screenBroadcastReceiver = new BroadcastReceiver() {
        private String action = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "UploadLog intent is null");
                return;
            }
            action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                Log.e(TAG, "UploadLog action is null");
                return;
            }
            // Events that arrive before the service binding connects are only logged and dropped.
            if (mService != null) {
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    Log.i(TAG, "UploadLog Screen 开屏");
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    Log.i(TAG, "UploadLog Screen 锁屏");
                    mService.setScreen(true);
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    Log.i(TAG, "UploadLog Screen 解锁");
                    mService.setScreen(false);
                }
            } else {
                Log.e(TAG, "UploadLog mService is null");
            }
        }
    };

    /**
     * The task body is syncSendLog, and the task counts as finished once MsgOperation holds no
     * closed batch.
     */
    private class UploadAysncTask extends BiAsyncTask {

        @Override
        protected boolean executeTask() {
            
            return syncSendLog();
        }

        @Override
        protected boolean isTaskFinish() {
            Log.i(TAG, "msgOperation.isEmpty()=" + msgOperation.isEmpty());
            return msgOperation == null || msgOperation.isEmpty();
        }

    }
    
    /**
     * Service mode is chosen only when use_old_bilog.txt exists in the app's external files
     * directory; a missing context or directory, or any exception, keeps immediate mode.
     */
    private boolean useImmediateSend(){
        if (mContext != null) {
            Log.i(TAG, "check bilog send way");
            try {
                File dataDir = mContext.getExternalFilesDir(null);
                if (dataDir != null) {
                    String filename = dataDir.getAbsolutePath() + File.separator + "use_old_bilog.txt";
                    File file = new File(filename);
                    if (file.exists()) {
                        Log.i(TAG, "use old send way");
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "use immediate send way");
        return true;
    }

    /**
     * 获取设备ID
     * 
     * @return 返回devId或空字符串
     */
    public String getDeviceId() {
        // Fetched lazily and cached; an empty result is not kept, so the lookup repeats on the
        // next call.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SystemUtil.getDeviceId(mContext);
        }
        return deviceId;
    }

    /**
     * 获取设备ID
     * 
     * @param isForce
     *            未使用
     * @return 返回devId或空字符串
     */
    public String getDeviceId(boolean isForce) {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SystemUtil.getDeviceId(mContext);
        }
        return deviceId;
    }

    /**
     * 获取设备型号
     * 
     * @return 返回型号或空字符串
     */
    public String getDeviceModel() {
        if (TextUtils.isEmpty(devModel)) {
            devModel = SystemUtil.getDeviceModel();
        }
        return devModel;
    }

    /**
     * 获取设备系统
     * 
     * @return 返回设备系统或空字符串
     */
    public String getDeviceSystem() {
        if (TextUtils.isEmpty(devSystem)) {
            devSystem = SystemUtil.getDeviceSystem();
        }
        return devSystem;
    }

    /**
     * 获取设备ID的MD5值
     * 
     * @return
     */
    public String getMacAddress() {
        if (TextUtils.isEmpty(macAddrr)) {
            // Hashes the id as returned, whereas init hashes it with every '?' removed, so the two
            // values can differ for ids containing '?'.
            macAddrr = SystemUtil.md5(getDeviceId());
        }
        return macAddrr;
    }

    /**
     * 获取用户当前的网络类型<br>
     * 
     * @return
     */
    public String getNetWorkType() {
        // Not cached; read from the context on each call.
        return SystemUtil.getNetWorkType(mContext);
    }

    /**
     *获取用户手机的分辨率大小 <br>
     * 
     * @return
     */
    public String getResolution() {
        if (TextUtils.isEmpty(resolution)) {
            resolution = SystemUtil.getResolution(mContext);
        }
        return resolution;
    }

    /**
     * 获取手机显示的高度
     * 
     * @return 返回高度
     */
    public int getScreenHeight() {
        // 0 means not yet read, so a 0 result triggers another lookup on the next call.
        if (screenHeight == 0) {
            screenHeight = SystemUtil.getScreenHeightSize(mContext);
        }
        return screenHeight;
    }

    /**
     * 获取手机显示的宽度
     * 
     * @return 返回宽度
     */
    public int getScreenWidth() {
        if (screenWidth == 0) {
            screenWidth = SystemUtil.getScreenWidthSize(mContext);
        }
        return screenWidth;
    }

    /**
     * 初始化日志系统，加载相应的控件 
     * 
     * @param context
     *            使用日志系统的界面对象
     * @param gameIdTemp
     *            统计ID
     * @param logUrlTemp1
     *            日志上传的主地址
     * @param logUrlTemp2
     *            日志上传的备用地址
     * @return 加载是否成功
     */
    public boolean init(Context context, String gameIdTemp, String logUrlTemp1,
            String logUrlTemp2) {

        // Both URLs must be non-empty; gameIdTemp is not checked here, and a null value makes new
        // String throw NullPointerException.
        if (context != null && logUrlTemp1 != null
                && !"".equals(logUrlTemp1) && logUrlTemp2 != null
                && !"".equals(logUrlTemp2)) {

            // 已经初始化过时直接返回失败
            if (mContext != null) {
                // Any earlier successful init leaves mContext set, so a repeated call fails until
                // onDestroy runs.
                return false;
            }

            // Set before the preference lookup and reset on failure, so a failed init can be
            // retried.
            mContext = context;
            SharedPreferences sharedPrefs = context.getSharedPreferences(TAG,
                    Context.MODE_PRIVATE);
            if (null == sharedPrefs) {
                Log.e(TAG, "初始化错误！");
                mContext = null;
                return false;
            }
            logUrl1 = new String(logUrlTemp1);
            logUrl2 = new String(logUrlTemp2);
            // Host comes from the primary URL, falling back to the backup if the primary has no
            // host part.
            logHost = getHost(logUrlTemp1);
            if (null == logHost) {
                logHost = getHost(logUrlTemp2);
            }
            gameId = new String(gameIdTemp);// 游戏ID
            devModel = SystemUtil.getDeviceModel();
            devSystem = SystemUtil.getDeviceSystem();

            msgOperation = new MsgOperation(sharedPrefs);
            // The constructor already ran loadData; this pass re-reads the positions and, because
            // the header slot that run left is empty, changes nothing.
            msgOperation.loadData();
            
            // The mode must be set before onCreate, which binds the service only in service mode.
            useImmediateSennd = useImmediateSend();
            onCreate();
            
            deviceId = SystemUtil.getDeviceId(mContext);

            try {
                // Removes every '?' before hashing, so an id ab?c is hashed as abc; a null id
                // throws inside the try and leaves macAddrr empty.
                String[] ww = deviceId.split("[?]");
                StringBuilder sb = new StringBuilder();
                for (String w : ww) {
                    sb.append(w);
                }
                macAddrr = SystemUtil.md5(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "init get macAddrr error!");
                macAddrr = "";
            }

            resolution = SystemUtil.getResolution(mContext);

            Log.i(TAG, "logUrl1:" + logUrlTemp1);
            Log.i(TAG, "logUrl2:" + logUrlTemp2);
            Log.i(TAG, "gameId:" + gameIdTemp);
            Log.i(TAG, "devModel:" + devModel);
            Log.i(TAG, "devSystem:" + devSystem);
            Log.i(TAG, "deviceId:" + deviceId);
            Log.i(TAG, "macAddrr:" + macAddrr);
            Log.i(TAG, "init succeed !");
            if (useImmediateSennd) {
                // One line per slot makes each message a complete batch as soon as it is flushed,
                // and the task starts at once to send batches left from earlier runs.
                MsgOperation.setMaxLine(1);
                uploadAysncTask = new UploadAysncTask();
                uploadAysncTask.execute();
            }
            
            return true;
        } else {
            Log.e(TAG, "初始化错误！");
            return false;
        }
    }

    /**
     * 发送日志
     * 
     * @param msg
     *            日志内容
     */
    public void logMsg(String msg) {
        logMsg("0", msg);
    }

    /**
     * 发送日志
     * 
     * @param messageId
     *            日志事件ID,未使用
     * @param msg
     *            日志内容
     */
    public void logMsg(String messageId, String msg) {
        String errorString = null;
        Log.i(TAG, "logMsg begin msg=" + msg);
        // Failures are only logged, never thrown, and the message is dropped.
        if (this.mContext == null)
            errorString = "请先初始化！";
        else if (msg == null || "".equals(msg))
            errorString = "发送数据为空！";
        else {
            if (useImmediateSennd) {
                // In immediate mode staging is synchronized on the upload task's thread object,
                // and execute is called again after each message.
                synchronized (uploadAysncTask.getThread()) {
                    msgOperation.addCacheLogMsg(msg);
                }
            }else{
                msgOperation.addCacheLogMsg(msg);
            }
            if (useImmediateSennd) {
                uploadAysncTask.execute();
            }
            return;
        }

        Log.e(TAG, errorString);
    }

    /**
     * 日志服务启动
     */
    public void onCreate() {
        if (mContext == null) {
            Log.e(TAG, "UploadLog mContext is null");
        } else {
            if (!useImmediateSennd) {
                // BIND_AUTO_CREATE creates LogService if needed, and mConn receives it once
                // connected.
                intent = new Intent(mContext, LogService.class);
                mContext.bindService(intent, mConn, android.content.Context.BIND_AUTO_CREATE);
                startScreenBroadcastReceiver();
            }
        }
    }

    /**
     * 不使用日志时，取消服务绑定
     */
    public void onDestroy() {
        if (null != mContext) {
            if (!useImmediateSennd) {
                // Unbinding and unregistering happen only in service mode, matching onCreate; in
                // immediate mode only the context is cleared.
                mContext.unbindService(mConn);
                mContext.unregisterReceiver(screenBroadcastReceiver);
            }
            // Clearing the context makes logMsg reject messages and lets init run again;
            // msgOperation and the URLs keep their values.
            mContext = null;
        }
        Log.i(TAG, "停止UploadLog客户端发送日志！");
    }
    
    private ServiceConnection mConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder must be a LogService.ZlBinder; the service is stored for the screen
            // receiver and started.
            LogService.ZlBinder zb = (LogService.ZlBinder) binder;
            mService = zb.getService();
            mService.start();
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };
    
    public void sendLog() {
        try {
            // Staged messages are moved into slots first so that getMsgInfo can see them.
            msgOperation.flushCacheLogMsg();
            final MsgInfo info = msgOperation.getMsgInfo();

            // null means no batch is waiting, so nothing is sent.
            if (null != info) {
                info.setGameId(gameId);
                HttpRequestUtil.startHttpPostRequest(logUrl1, logHost,
                        info, new HttpRequestResponseListener() {
                            @Override
                            public void onError(String erroCode,
                                    MsgInfo arg1) {
                                // 改用备用地址发送,并切换主地址
                                Log.i(TAG, "sendLog logUrl2 startHttpPostRequest ....");
                                // On primary failure the same batch, captured from the outer call,
                                // is posted to the backup URL.
                                HttpRequestUtil.startHttpPostRequest(logUrl2,
                                        logHost, info,
                                        new HttpRequestResponseListener() {
                                            @Override
                                            public void onError(String erroCode, MsgInfo arg1) {
                                                Log.e(TAG, "sendLog 发送数据失败：错误码" + erroCode
                                                        + "发送的信息：" + info.getMsgKey());
                                            }

                                            @Override
                                            public void onResponse(String response, MsgInfo arg1) {
                                                Log.i(TAG, "sendLog 发送数成功：key=" + info.getMsgKey());
                                                // 清除消息列表
                                                msgOperation.deleteSendedMsg(info);
                                            }
                                        });
                                // Runs right after the backup POST is started, whatever its
                                // outcome, so the backup becomes the primary URL for the next
                                // send.
                                swapUrl();
                            }

                            // Deleting after success advances tailer, so the next call sends the
                            // following batch.
                            @Override
                            public void onResponse(String response,
                                    MsgInfo arg1) {
                                Log.i(TAG,
                                        "sendLog 发送数成功：key=" + info.getMsgKey());
                                // 清除消息列表
                                msgOperation.deleteSendedMsg(info);
                            }
                        });

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * 切换主地址
     */
    public void swapUrl() {
        String logUrl = logUrl1;
        logUrl1 = logUrl2;
        logUrl2 = logUrl;
    }
    
    /**
     * Sends at most one batch per call. Returns true when nothing was waiting or the send
     * succeeded, and false when both URLs fail or an exception is thrown.
     */
    public boolean syncSendLog(){
        try {
            msgOperation.flushCacheLogMsg();
            MsgInfo msgInfo = msgOperation.getMsgInfo();
            // Starts true so that an empty queue counts as success.
            boolean isSendSuccess = true;
            if (null != msgInfo) {
                msgInfo.setGameId(gameId);
                isSendSuccess = HttpRequestUtil.synchSendHttpPostMsg(logUrl1, logHost,
                        msgInfo);
                if (!isSendSuccess) {
                    Log.i(TAG, "syncSendLog logUrl1 failed....");
                    Log.i(TAG, "syncSendLog logUrl2 startHttpPostRequest ....");
                    isSendSuccess = HttpRequestUtil.synchSendHttpPostMsg(logUrl2,
                            logHost, msgInfo);
                    if (isSendSuccess) {
                        // Unlike sendLog, the URLs swap only after the backup succeeds, so the URL
                        // that worked is tried first next time.
                        swapUrl();
                        Log.i(TAG,
                                "syncSendLog 发送数成功：key=" + msgInfo.getMsgKey());
                        msgOperation.deleteSendedMsg(msgInfo);
                    }else{
                        Log.i(TAG, "syncSendLog logUrl2 failed....");
                        // The batch is not deleted, so the next call gets the same slot from
                        // getMsgInfo and retries it.
                        return false;
                    }
                }else{
                    Log.i(TAG,
                            "syncSendLog 发送数成功：key=" + msgInfo.getMsgKey());
                    msgOperation.deleteSendedMsg(msgInfo);
                }
            }
            
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return false;
    }
    
    public void uniSendLog(){
        // Dispatches by the mode chosen in init.
        if (useImmediateSennd) {
            syncSendLog();
        }else {
            sendLog();
        }
        
    }

    public void unInit() {
        onDestroy();
    }
}
