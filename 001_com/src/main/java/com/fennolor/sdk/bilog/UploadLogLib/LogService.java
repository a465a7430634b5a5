/*
 * Bound service that, once start is called, asks UploadLog to send one record every 20 seconds on
 * the thread that created the service, and skips the send while setScreen(true) is in force.
 * Clients reach the instance through the ZlBinder that onBind returns, then call start and
 * setScreen on it.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

/**
 * 旧发送方式的日志服务: 每隔20秒通过UploadLog发送一条记录, 锁屏期间不发送
 */
public class LogService extends Service {
    private static final int checkTime = 20000;// 与MsgManager相同的发送间隔

    private final ZlBinder binder = new ZlBinder();
    private final Handler handler = new Handler();
    private volatile boolean screenLocked = false;

    private final Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            if (!screenLocked) {
                UploadLog.getInstance().uniSendLog();
            }
            // The task reposts itself even when the send was skipped, so the cycle continues
            // through a screen lock until onDestroy removes it.
            handler.postDelayed(this, checkTime);
        }
    };

    public class ZlBinder extends Binder {
        public LogService getService() {
            return LogService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 开始定时发送
     */
    public void start() {
        // Removing first keeps repeated start calls from running two cycles at once; the first
        // send comes 20 seconds after start, not immediately.
        handler.removeCallbacks(sendTask);
        handler.postDelayed(sendTask, checkTime);
    }

    /**
     * @param locked
     *            true为锁屏, 锁屏期间不发送
     */
    public void setScreen(boolean locked) {
        screenLocked = locked;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sendTask);
        super.onDestroy();
    }
}
