/*
 * Stores log messages through MsgOperation and uploads them one at a time on a fixed 20-second
 * cycle. onInit loads the stored data and schedules LogTimer on a static Handler. Each LogTimer
 * run takes one MsgInfo, stamps it with the game ID, posts it with
 * HttpRequestUtil.startHttpPostRequest and then schedules itself again. A successful response
 * deletes that message through MsgOperation, while a failure is only logged. stop cancels the
 * pending run.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

/**
 * 日志管理,实现日志存储与发送
 */
public class MsgManager
{
    /**
     * 日志TAG
     */
    private static final String TAG = MsgManager.class.getSimpleName();

    /**
     * 日志发送间隔，默认每隔20秒发送一次
     */
    private static final int checkTime = 20000;

    /**
     * 用于定时发送日志的Handler
     */
    protected static Handler mHander = new Handler();

    /**
     * 日志发送任务
     */
    protected LogTimer mTimer = null;

    /**
     * 日志操作类
     */
    protected MsgOperation msgOperation = null;
    
    /**
     * 日志发送地址
     */
    private String logUrl = "";
    
    /**
     * 游戏ID
     */
    private String gameId = "";

    /**
     * 构造函数
     * 
     * @param preferences
     *            :本地SharedPreferences配置对象
     * @param gameId
     *            :游戏ID
     * @param url
     *            :日志发送地址
     */
    public MsgManager(SharedPreferences preferences, String gameId, String url)
    {
        // new String throws NullPointerException on a null url or gameId, so both must be
        // non-null.
        logUrl = new String(url);
        this.gameId = new String(gameId);
        msgOperation = new MsgOperation(preferences);
        // The timer shares this MsgOperation, so messages stored through logMsg are the ones it
        // sends and deletes.
        mTimer = new LogTimer(this.gameId, logUrl, msgOperation);
    }

    /**
     * 日志存储
     * 
     * @param msg
     *            :日志数据
     * @return 存储结果
     */
    public boolean logMsg(String msg)
    {
        // Only stores the message; the upload happens on a later LogTimer run.
        return msgOperation.logMsg(msg);
    }

    /**
     * 开启日志发送任务
     */
    public void onInit()
    {
        // Loads the stored messages before the first run, which comes 20 seconds later on the
        // Handler's Looper thread. Each call posts the timer again, so calling onInit twice starts
        // two rescheduling chains.
        msgOperation.loadData();
        mHander.postDelayed(mTimer, checkTime);
    }

    /**
     * 停止日志发送任务
     */
    public void stop()
    {
        // removeCallbacks cancels only a pending run. A request already handed to a worker thread
        // still finishes and can still delete its message.
        if (null != mHander && mTimer != null)
        {
            mHander.removeCallbacks(mTimer);
        }
    }

    /**
     * 日志发送任务
     */
    static final class LogTimer implements Runnable
    {
        /**
         * 日志发送地址
         */
        private String logUrl = null;
        
        /**
         * 游戏ID
         */
        private String gameId = null;
        /**
         * 日志操作类
         */
        MsgOperation operation = null;

        /**
         * 构造函数
         * 
         * @param gameId
         *            :游戏ID
         * @param logUrl
         *            :日志发送地址
         * @param operation
         *            :日志操作类
         */
        LogTimer(String gameId, String logUrl, MsgOperation operation)
        {
            this.logUrl = logUrl;
            this.gameId = gameId;
            this.operation = operation;
        }

        /**
         * 日志发送操作
         */
        public void run()
        {
            try
            {
                // 获取待发送的数据
                final MsgInfo msgInfo = operation.getMsgInfo();
                // When there is nothing to send, this return still passes through finally, so
                // polling goes on every 20 seconds.
                if (msgInfo == null)
                    return;
                // The game ID is also passed as the request's Host header value.
                msgInfo.setGameId(gameId);
                HttpRequestUtil.startHttpPostRequest(logUrl, gameId, msgInfo, new HttpRequestResponseListener()
                {
                    /**
                     * 数据发送异常处理
                     */
                    public void onError(String result, MsgInfo reponseMsgInfo)
                    {
                        // A failed send only logs, so the message stays in MsgOperation.
                        Log.e(UploadLog.TAG, "发送数据失败：" + "错误码" + result + "发送的信息：" + reponseMsgInfo.getMsgVal());
                    }

                    /**
                     * 数据发送成功处理，删除已发送的数据
                     */
                    public void onResponse(String result, MsgInfo reponseMsgInfo)
                    {
                        Log.e(UploadLog.TAG, "发送数成功：" + reponseMsgInfo.getMsgVal());
                        // Deletes the captured msgInfo, which is the same object that was sent.
                        // This runs on the HTTP worker thread, not the Handler thread.
                        operation.deleteSendedMsg(msgInfo);
                    }
                });
            }
            catch (Exception e)
            {
                // Errors from reading the store or starting the request are logged, and the
                // finally block still schedules the next run.
                e.printStackTrace();
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
            finally
            {
                // 发送完数据之后延迟20秒继续发送下一条记录
                if (mHander != null)
                    mHander.postDelayed(this, checkTime);
            }
        }
    }
}
