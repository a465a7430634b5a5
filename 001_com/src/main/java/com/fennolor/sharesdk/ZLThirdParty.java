package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Shares to QQ, WeChat and Weibo through Android's share intent to the platform's app. A platform
 * is initted once its app is found installed; the share's result comes back through
 * onActivityResult with REQUEST_CODE.
 */
public class ZLThirdParty
{
    public static final int      REQUEST_CODE  = 160120;

    private static final String  TAG           = "ZLThirdParty";

    private static ZLThirdParty  mThis         = null;

    private final Set<Integer>   mInitted      = new HashSet<>();

    private ZLThirdSDKShareCallback mShareCallback = null;

    private String               mSharePackage = null;

    public static synchronized ZLThirdParty getInstance()
    {
        if (mThis == null) mThis = new ZLThirdParty();
        return mThis;
    }

    /**
     * 1001 QQ and QZone, 1002 WeChat, 1003 Weibo; null for any other id.
     */
    private static String getPackage(int platformId)
    {
        switch (platformId)
        {
            case 1001: return ZLThirdSDKQQShareInfo.PACKAGE;
            case 1002: return ZLThirdSDKWechatShareInfo.PACKAGE;
            case 1003: return ZLThirdSDKWeiboShareInfo.PACKAGE;
            default:   return null;
        }
    }

    /**
     * Succeeds when the platform's app is installed, else onFailed; an unknown id only logs and
     * calls neither.
     */
    public void init(Activity activity, int platformId, ZLThirdSDKInitCallBack callback)
    {
        String pkg = getPackage(platformId);
        if (pkg == null)
        {
            Log.e(TAG, "init unknown platform " + platformId);
            return;
        }
        try
        {
            activity.getPackageManager().getPackageInfo(pkg, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            callback.onFailed(pkg + " is not installed");
            return;
        }
        mInitted.add(platformId);
        callback.onSuccess(pkg);
    }

    public boolean isInitted(int platformId)
    {
        return mInitted.contains(platformId);
    }

    /**
     * Starts the share for a result; onFailed when no activity of the platform app takes it.
     */
    public void share(Activity activity, ZLThirdSDKShareInfo info, ZLThirdSDKShareCallback callback)
    {
        Intent intent = info.toIntent();
        if (intent.resolveActivity(activity.getPackageManager()) == null)
        {
            callback.onFailed(info.mPackage + " takes no share");
            return;
        }
        mShareCallback = callback;
        mSharePackage = info.mPackage;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * RESULT_OK gives onSuccess, RESULT_CANCELED onCancel, any other result onFailed; other
     * request codes are not this class's.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_CODE || mShareCallback == null) return;
        ZLThirdSDKShareCallback callback = mShareCallback;
        mShareCallback = null;
        if (resultCode == Activity.RESULT_OK) callback.onSuccess(mSharePackage);
        else if (resultCode == Activity.RESULT_CANCELED) callback.onCancel();
        else callback.onFailed(mSharePackage + " result " + resultCode);
    }
}
