/*
 * Collects browser display options through setters or a string map, then opens a page either full
 * screen, by launching BrowserActivity, or in the floating BrowserWindow. open reads the option
 * fields at call time, so setters must run before it. The context and callback are static and so
 * shared by every instance: each open replaces the callback, and BrowserActivity reports errors
 * through the static onError to whichever callback was set last.
 */
package com.fennolor.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fennolor.browser.view.BrowserWindow;

import java.util.Map;

public class ZLBrowser implements IZLBrowser {

    private static final int DEFAULT_WIDTH = 600;
    private static final int DEFAULT_HEIGHT = 800;

    //app未安装
    public final static int ERROR_APP_UNINSTALL = -1;


    /**
     * These options are used by the next open call; width and height start at 600 by 800.
     */
    private String mScreenOrientation = "portrait";
    private boolean mFullScreen = true;
    private int mWidth = DEFAULT_WIDTH;
    private int mHeight = DEFAULT_HEIGHT;
    private boolean mRefreshButtonVisible = true;
    private boolean mFrontButtonVisible = true;
    private boolean mBackButtonVisible = true;
    private boolean mCloseButtonVisible = true;
    private boolean mTitleBarVisible = true;
    private boolean mDraggable = true;

    private BrowserWindow mBrowserWindow;
    private static Context mContext;

    private static ZLBrowserCallback mCallback;

    public ZLBrowser(Context context) {
        mContext = context;
        // One window is created here with an empty title and url, and every windowed open
        // reconfigures and reuses it.
        mBrowserWindow = new BrowserWindow(context,"","");
    }


    public interface ZLBrowserCallback{
        void onError(int error);
    }

    /**
     * Parses a decimal integer and returns 0 for null, empty or unparsable text: "480" gives 480,
     * "abc" gives 0.
     */
    private int getIntFromStr(String str){
        int value = 0;
        if(str==null || str.equals("")){
            return value;
        }
        try{
            value = Integer.parseInt(str);
        }catch(Exception e){

        }
        return value;
    }

    /**
     * Does nothing until some open call has supplied a callback.
     */
    public static void onError(int type){
        if(mCallback!=null){
            mCallback.onError(type);
        }
    }

    @Override
    public void open(String title, String url, ZLBrowserCallback callback) {

        mCallback = callback;

        // Full screen passes every option as intent extras, because the activity can only read
        // what the bundle carries; the boolean array order of refresh, forward, back, close must
        // match what BrowserActivity reads.
        if(mFullScreen){

            Intent intent = new Intent(mContext, BrowserActivity.class);
            Bundle bundle = new Bundle();
            //1.添加title
            bundle.putString("title", title);
            //2.添加url
            bundle.putString("url", url);

            bundle.putString("orientation", mScreenOrientation);
            //3.添加size
            int[] size = new int[2];
            size[0] = mWidth;
            size[1] = mHeight;
            bundle.putIntArray("size", size);
            //4.添加image visible
            boolean[] isVisible = new boolean[4];
            isVisible[0] = mRefreshButtonVisible;
            isVisible[1] = mFrontButtonVisible;
            isVisible[2] = mBackButtonVisible;
            isVisible[3] = mCloseButtonVisible;
            bundle.putBooleanArray("buttonVisible", isVisible);
            //5.添加bar visible
            bundle.putBoolean("titleBarVisible", mTitleBarVisible);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

        }else{
            // Windowed mode configures the shared BrowserWindow directly and then shows it.
            mBrowserWindow.setTitle(title);
            mBrowserWindow.setUrl(url);
            mBrowserWindow.setDraggable(mDraggable);
            mBrowserWindow.setButtonEnable(mRefreshButtonVisible,mFrontButtonVisible,mBackButtonVisible,mCloseButtonVisible);
            mBrowserWindow.setTitleBarVisible(mTitleBarVisible);
            mBrowserWindow.setSize(mWidth,mHeight);
            mBrowserWindow.show();
        }

    }

    @Override
    public void pushBuiltInBrowserWebview(Map<String, String> params, ZLBrowserCallback callback) {
        if(params==null){
            return;
        }

        String type = params.get("type");
        if(type!=null){
            if("0".equals(type)){
                setFullScreen(true);
                setScreenOrientation("portrait");
            }else if("1".equals(type)){
                setFullScreen(true);
                setScreenOrientation("landscape");
            }else if("2".equals(type)){
                setFullScreen(false);
            }
        }

        String w = params.get("width");
        String h = params.get("height");
        setSize(getIntFromStr(w),getIntFromStr(h));

        String refreshBtn = params.get("isReload");
        boolean isRefresh = !(refreshBtn!=null && "0".equals(refreshBtn));

        String frontBtn = params.get("isForward");
        boolean isFront = !(frontBtn!=null && "0".equals(frontBtn));

        String backBtn = params.get("isBack");
        boolean isBack = !("0".equals(backBtn));

        String closeBtn = params.get("isStop");//是否显示关闭
        boolean isClose = !("0".equals(closeBtn));

        String navBar = params.get("isNav");
        setTitleBarVisible(!("0".equals(navBar)));

        setButtonVisible(isRefresh,isFront,isBack,isClose);


        String title = params.get("title");
        String url = params.get("url");
        if(title==null) title = "";
        if(url==null) url = "";

        open(title,url,callback);

    }

    @Override
    public void setButtonVisible(boolean refreshButtonVisible, boolean frontButtonVisible, boolean backButtonVisible, boolean closeButtonVisible) {
        mRefreshButtonVisible = refreshButtonVisible;
        mFrontButtonVisible = frontButtonVisible;
        mBackButtonVisible = backButtonVisible;
        mCloseButtonVisible = closeButtonVisible;
    }

    @Override
    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }

    @Override
    public void setScreenOrientation(String orientation) {
        if (orientation.equals("landscape") || orientation.equals("portrait")) {
            mScreenOrientation = orientation;
        }
    }

    @Override
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void setTitleBarVisible(boolean visible) {
        mTitleBarVisible = visible;
    }
}
