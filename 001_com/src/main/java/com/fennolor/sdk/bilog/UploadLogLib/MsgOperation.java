/*
 * Keeps upload log lines in a persistent ring of 257 text slots backed by SharedPreferences.
 * addCacheLogMsg stages messages in a shared static list. flushCacheLogMsg moves them into the
 * ring by passing each one to logMsg, which appends to the slot at header and closes that slot
 * after lineMaxNum lines by advancing header. getMsgInfo hands out the oldest closed slot at
 * tailer, and deleteSendedMsg clears it after an upload and moves tailer forward. Each change to a
 * slot or to header/tailer is committed to preferences, so unsent batches survive a restart and
 * loadData restores them.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 日志消息缓存
 */
public class MsgOperation
{
    private static final String TAG = MsgOperation.class.getSimpleName();
    
    /**
     * Static, so every instance stages into the same list; it is drained as a whole by
     * flushCacheLogMsg.
     */
    private static List<String> cacheMsgStrs = new ArrayList<String>();
    private Lock cacheMsgStrsLock = null;
    
    /**
     * Ring capacity; the slot at header is kept open for writing, so at most 256 closed batches
     * wait between tailer and header.
     */
    private static final int ListNum = 257;
    private static final int LineMax = 4;
    /**
     * Lines per slot before logMsg closes it; static, so setMaxLine changes it for all instances,
     * starting at LineMax (4).
     */
    private static int lineMaxNum = LineMax;
    /**
     * Inserted between lines inside one slot, so a slot holding lines a and b reads a, CR LF, b.
     */
    private static final String sep = "\r\n";
    
    /**
     * header is the slot being written and tailer the oldest unsent slot; header == tailer means
     * no closed slot is waiting, and both stay within 0..256.
     */
    private int header = 0;
    private int tailer = 0;
    /**
     * Lines appended to the header slot since it was opened; reset to 0 by loadData and by every
     * rotation.
     */
    private int lineNum = 0;
    private SharedPreferences mPreferencesInfo = null;
    
    private Lock lock = null;
    /**
     * Slot texts indexed by ring position, filled to 257 entries by loadData; slot i is persisted
     * under log_upload_key + i.
     */
    private List<StringBuilder> cacheList = null;
    
    private static final String LOG_UPLOAD_KEY = "log_upload_key";
    private static final String HEADER_KEY = LOG_UPLOAD_KEY + "_HEADER";
    private static final String TAILER_KEY = LOG_UPLOAD_KEY + "_TAILER";
    
    public MsgOperation(SharedPreferences sharedPrefs)
    {
        lock = new ReentrantLock();
        cacheList = new ArrayList<StringBuilder>(ListNum);
        
        header = 0;
        tailer = 0;
        lineNum = 0;
        mPreferencesInfo = sharedPrefs;
        cacheMsgStrsLock = new ReentrantLock();
        // Runs last because it needs lock, cacheList and the preferences already set.
        loadData();
    }
    
    /**
     * 设置每条缓存消息的最大行数,只接受1到LineMax之间的值
     * 
     * @param maxLine
     */
    public static void setMaxLine(int maxLine){
        // Values outside 1..4 are ignored silently and the previous limit stays.
        if (maxLine <= LineMax && maxLine>0) {
            lineMaxNum = maxLine;
        }
    }

    /**
     * 添加日志到临时缓存列表
     * 
     * @param msg
     */
    public void addCacheLogMsg(String msg)
    {
        cacheMsgStrsLock.lock();
        // Messages are only staged here; they reach the ring and preferences when flushCacheLogMsg
        // runs.
        cacheMsgStrs.add(msg);
        cacheMsgStrsLock.unlock();
        Log.i(TAG, "cacheMsgStrs add msg , size= " + cacheMsgStrs.size());
    }
    
    /**
     * 发送成功后,清除掉已经发送的数据.<br>
     * 
     * @param msgInfo
     */
    public void deleteSendedMsg(MsgInfo msgInfo)
    {
        // Rejects a null info, a null text, or a key outside 0..256, the range of slot indexes
        // getMsgInfo produces.
        if (null == msgInfo || null == msgInfo.getMsgVal() || msgInfo.getMsgKey() < 0 || msgInfo
                .getMsgKey() >= ListNum)
        {
            Log.e(TAG, "deleteSendedMsg msgInfo 错误!");
            return;
        }
        
        lock.lock();
        try
        {
            int deleteKey = msgInfo.getMsgKey();
            StringBuilder handler = cacheList.get(deleteKey);
            // The slot is emptied rather than removed so ring positions stay fixed.
            handler.delete(0, handler.length());
            
            // Only deleting the tailer slot moves tailer; a slot deleted further ahead stays empty
            // in place and is skipped later by this loop.
            if (deleteKey == tailer)
            {
                // Skips every empty slot until a non-empty one or header is reached; e.g. tailer
                // 3, slots 3 and 4 empty, slot 5 filled, header 7 gives tailer 5.
                while (!isEmpty() && cacheList.get(tailer).length() == 0)
                    tailer = (tailer + 1) % ListNum;
            }
            
            // The emptied slot text and both positions are saved in one commit.
            SharedPreferences.Editor editor = mPreferencesInfo.edit();
            editor.putString(LOG_UPLOAD_KEY + deleteKey, handler.toString());
            editor.putInt(HEADER_KEY, header);
            editor.putInt(TAILER_KEY, tailer);
            editor.commit();
            Log.i(TAG, "deleteSendedMsg deleteKey =" + deleteKey);
        } finally
        {
            lock.unlock();
        }
    }
    
    /**
     * 将cacheMsgStrs列表中的数据转化存储
     */
    public void flushCacheLogMsg()
    {
        // Copying under the lock and logging outside it holds the staging lock only briefly, so
        // addCacheLogMsg callers do not wait on the per-line preference commits.
        final List<String> msgList = new ArrayList<String>();
        cacheMsgStrsLock.lock();
        msgList.addAll(cacheMsgStrs);
        cacheMsgStrs.clear();
        cacheMsgStrsLock.unlock();
        
        for (String msg : msgList)
        {
            // Each message goes through logMsg, so blank ones are dropped and any one of them may
            // close a slot.
            logMsg(msg);
        }

        Log.i(TAG, "cacheMsgStrs flush msg and clear!");
    }
    
    /**
     * Returns the oldest closed batch as a MsgInfo keyed by its slot index without removing it, so
     * repeated calls return the same slot until deleteSendedMsg clears it.
     */
    public MsgInfo getMsgInfo()
    {
        lock.lock();
        try
        {
            // Nothing closed and nothing being written means there is no batch.
            if (isEmpty() && lineNum == 0) return null;
            // No closed slot but lines pending in the header slot: header is advanced to close it
            // so the partial batch can be sent; e.g. header = tailer = 10 with 2 lines in slot 10
            // gives header 11 and returns slot 10.
            if (isEmpty())
            {
                StringBuilder handler = cacheList.get(header);
                if (null == handler || handler.length() == 0)
                {
                    return null;
                }else{
                    SharedPreferences.Editor editor = mPreferencesInfo.edit();
                    header = (header + 1) % ListNum;
                    lineNum = 0;
                    editor.putInt(HEADER_KEY, header);
                    editor.putInt(TAILER_KEY, tailer);
                    editor.commit();
                }
            }
            final StringBuilder curInfo = cacheList.get(tailer);
            Log.i(TAG, "getMsgInfo cacheList curInfo header= " + header + " tailer= " + tailer);
            return new MsgInfo(tailer, curInfo.toString());
        } finally
        {
            lock.unlock();
        }
    }
    
    /**
     * Takes the same ReentrantLock as the other methods; because it is reentrant, calls made while
     * that lock is already held do not block.
     */
    public boolean isEmpty()
    {
        boolean ret = false;
        lock.lock();
        ret = (header == tailer);
        lock.unlock();
        return ret;
    }
    
    public boolean isListFull()
    {
        boolean ret = false;
        lock.lock();
        // E.g. header 256 with tailer 0 is full, as is header 4 with tailer 5.
        ret = ((header + 1) % ListNum == tailer);
        lock.unlock();
        return ret;
    }
    
    public boolean loadData()
    {
        if (null == mPreferencesInfo)
        {
            Log.e(TAG, "loadData mPreferencesInfo 错误!");
            return false;
        }
        
        lock.lock();
        try
        {
            // Stored positions are clamped to 0..256, and 0 is used when none is stored.
            header = Math
                    .max(0, Math.min(ListNum - 1, mPreferencesInfo.getInt(HEADER_KEY, 0)));
            tailer = Math
                    .max(0, Math.min(ListNum - 1, mPreferencesInfo.getInt(TAILER_KEY, 0)));
            // Starts at the current size, so a second call re-reads the positions but keeps the
            // slots already in memory instead of reloading them.
            for (int i = cacheList.size(); i < ListNum; ++i)
            {
                String msg_value = mPreferencesInfo.getString(LOG_UPLOAD_KEY + i, "");
                StringBuilder handler = new StringBuilder(msg_value);
                cacheList.add(handler);
            }
            
            lineNum = 0;
            // A non-empty header slot is a batch left open by an earlier run. It is closed by
            // advancing header, dropping the oldest batch if the ring is full, and the new header
            // slot is cleared and saved.
            if (cacheList.get(header).length() != 0)
            {
                if (isListFull())
                {
                    tailer = (tailer + 1) % ListNum;
                }
                
                header = (header + 1) % ListNum;
                
                StringBuilder handler = cacheList.get(header);
                handler.delete(0, handler.length());
                SharedPreferences.Editor editor = mPreferencesInfo.edit();
                editor.putString(LOG_UPLOAD_KEY + header, handler.toString());
                editor.putInt(HEADER_KEY, header);
                editor.putInt(TAILER_KEY, tailer);
                editor.commit();
            }
            
            return true;
        } finally
        {
            lock.unlock();
        }
    }
    
    public boolean logMsg(String msg)
    {
        boolean ret = false;
        
        // Null or whitespace-only messages are refused before lineNum changes.
        if (msg == null || msg.trim().isEmpty())
        {
            Log.e(TAG, "logMsg msg is null or empty !");
            return false;
        }
        lock.lock();
        try
        {
            ++lineNum;
            
            StringBuilder handler = cacheList.get(header);
            
            if (handler.length() > 0) handler.append(sep);
            handler.append(msg);
            
            // The key is taken before any rotation, so the filled slot, not the newly opened empty
            // one, is saved below.
            String ret_key = LOG_UPLOAD_KEY + header;
            
            // Reaching the limit closes the slot; with lineMaxNum 1, as UploadLog sets in
            // immediate mode, every message is closed at once and becomes sendable.
            if (lineNum == lineMaxNum)
            {
                lineNum = 0;
                // A full ring overwrites the oldest unsent batch: tailer moves on before header
                // takes over its slot.
                if (isListFull()) tailer = (tailer + 1) % ListNum;
                
                header = (header + 1) % ListNum;
                
                StringBuilder newinfo = cacheList.get(header);
                newinfo.delete(0, newinfo.length());
                Log.i(TAG, "logMsg cacheList curInfo header= " + header + " tailer= "
                        + tailer);
            }
            
            SharedPreferences.Editor editor = mPreferencesInfo.edit();
            editor.putString(ret_key, handler.toString());
            editor.putInt(HEADER_KEY, header);
            editor.putInt(TAILER_KEY, tailer);
            editor.commit();
            ret = true;
        } finally
        {
            lock.unlock();
        }
        return ret;
    }
}
