/*
 * Builds a platform-specific share request from a string map and submits it through the
 * ZLThirdParty share SDK. shareWithType checks the caller's map and copies it into the static
 * mShareData, adding an app name and a share type. It also stores the callback and the
 * content-type list, then either shares at once or first initialises the platform and shares from
 * the init success callback. shareImpl picks one of three builders by platform string, and each
 * builder reads the static map, so they depend on shareWithType having filled it first. All state
 * is static, so a new shareWithType call replaces the data and callback seen by any share still
 * waiting on init.
 */
package com.fennolor.game.utils.share;

import android.app.Activity;
import android.util.Log;

import com.fennolor.sharesdk.ZLThirdParty;
import com.fennolor.sharesdk.ZLThirdSDKInitCallBack;
import com.fennolor.sharesdk.ZLThirdSDKQQShareInfo;
import com.fennolor.sharesdk.ZLThirdSDKShareCallback;
import com.fennolor.sharesdk.ZLThirdSDKShareInfo;
import com.fennolor.sharesdk.ZLThirdSDKWechatShareInfo;
import com.fennolor.sharesdk.ZLThirdSDKWeiboShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareUtil
{
    /**
     * Callback from the most recent shareWithType call. It is read when the SDK share runs or init
     * fails, so a later call takes over the results of an earlier share still waiting on init.
     */
    private static ZLThirdSDKShareCallback mZLThirdSDKShareCallback = null;

    /**
     * Copy of the caller's map plus the "appname" and "share_type" keys that shareWithType adds;
     * all three create methods read from it.
     */
    private static Map<String, String> mShareData = null;

    private static ShareUtil          mThis           = null;

    /**
     * Full content-type list. Only the weibo builder takes all of it; the QQ and WeChat builders
     * see just its first element through "share_type".
     */
    private static List< Integer >    weiboTypeList = null;

    private static String             TAG             = "ShareUtil";
    
    /**
     * Fills the QQ builder from the shared map; the flag is true only for the "qzone" platform.
     * "share_type" holds the decimal string of the first content type and is parsed back to an
     * Integer. Audio and video URLs are set only when the caller's map held them.
     */
    private ZLThirdSDKShareInfo createQQShareInfo(boolean isSharedToQZone)
    {
        ZLThirdSDKQQShareInfo.Builder builder = new ZLThirdSDKQQShareInfo.Builder();
        
        String title  = mShareData.get("title");
        String disc   = mShareData.get("discribe");
        String imgUrl = mShareData.get("picture_uri");
        String appname = mShareData.get("appname");
        String url = mShareData.get("target_url");
        String contentType = mShareData.get("share_type");
        String audioUrl = mShareData.get("audio_url");
        String videoUrl = mShareData.get("video_url");

        builder.setContentType(Integer.valueOf(contentType));
        builder.setAppName(appname);
        builder.setImage_Url(imgUrl);
        builder.setSummary(disc);
        builder.setTarget_Url(url);
        builder.setTitle(title);
        builder.setShowQzone(isSharedToQZone);
        if (audioUrl != null) builder.setAudio_Url(audioUrl);
        if (videoUrl != null) builder.setVideo_Url(videoUrl);

        return builder.create();
    }
    
    /**
     * The flag is true for "wechat_moment" and false for "wechat_friend". picture_uri goes to the
     * local path and icon_uri to the thumbnail. lowband_url is set only when present.
     */
    private ZLThirdSDKShareInfo createWechatShareInfo(boolean isSharedToTimeline)
    {
        ZLThirdSDKWechatShareInfo.Builder builder = new ZLThirdSDKWechatShareInfo.Builder();
        String contentType = mShareData.get("share_type");
        builder.setContentType(Integer.valueOf(contentType));
        String imageUrl = mShareData.get("picture_uri");
        String imgThumbUrl = mShareData.get("icon_uri");
        String title = mShareData.get("title");
        String desc = mShareData.get("discribe");
        String url = mShareData.get("target_url");

        builder.setLocalPath(imageUrl);
        builder.setShareToTimeline(isSharedToTimeline);
        builder.setDiscription(desc);
        builder.setThumbBitmap(imgThumbUrl);
        builder.setTitle(title);
        builder.setUrl(url);

        String lowBandUrl = mShareData.get("lowband_url");
        if (lowBandUrl != null) builder.setLowBandUrl(lowBandUrl);

        return builder.create();
    }
    
    /**
     * Unlike the other two builders it receives the whole content-type list instead of
     * "share_type". default_text, data_url and data_hd_url are set only when present, and commit
     * runs on the builder before creat builds the result.
     */
    private ZLThirdSDKShareInfo createWeiboShareInfo()
    {
        ZLThirdSDKWeiboShareInfo.Builder builder = new ZLThirdSDKWeiboShareInfo.Builder();
        builder.setContentTypeList(weiboTypeList);
        String title = mShareData.get("title");
        String imgUrl = mShareData.get("picture_uri");
        String imgThumbUrl = mShareData.get("icon_uri");
        String disc = mShareData.get("discribe");
        String shareUrl = mShareData.get("target_url");
        builder.setTitle(title);
        builder.setImage(imgUrl);
        builder.setThumb(imgThumbUrl);
        builder.setDescription(disc);
        builder.setActionUrl(shareUrl);

        String defaultText = mShareData.get("default_text");
        if (defaultText != null) builder.setDefaultText(defaultText);
        String dataUrl = mShareData.get("data_url");
        if (dataUrl != null) builder.setDataUrl(dataUrl);
        String dataHdUrl = mShareData.get("data_hd_url");
        if (dataHdUrl != null) builder.setDataHdUrl(dataHdUrl);

        builder.commit();
        
        return builder.creat();
    }
    
    
    /**
     * The null check is repeated inside the class lock so that two threads racing on the first
     * call still create a single instance.
     */
    public static ShareUtil getInstance()
    {
        if (mThis == null)
        {
            synchronized (ShareUtil.class)
            {
                if (mThis == null)
                {
                    mThis = new ShareUtil();
                }
            }
        }
        
        return mThis;
    }
    
    /**
     * Maps a platform string to the id passed to isInitted and init. "qq" and "qzone" share one
     * id, the two WeChat strings share another, "weibo" has its own, and any other string gives
     * -1.
     */
    private static int getPlatformId(String platform)
    {
        int id = -1;
        if ((platform.equals("qq") || platform.equals("qzone")))
        {
            id = 1001;
        }
        else if (platform.equals("wechat_friend") || platform.equals("wechat_moment"))
        {
            id = 1002;
        }
        else if (platform.equals("weibo"))
        {
            id = 1003;
        }
        
        return id;
    }
    
    /**
     * Accepts the same five strings as getPlatformId. An unknown platform returns without calling
     * the SDK, so the stored callback is never invoked.
     */
    private void shareImpl(Activity activity, String platform)
    {
        ZLThirdSDKShareInfo shareInfo = null;
        if (platform.equals("qq"))
        {
            shareInfo = createQQShareInfo(false);
        }
        else if(platform.equals("qzone"))
        {
            shareInfo = createQQShareInfo(true);
        }
        else if (platform.equals("wechat_friend"))
        {
            shareInfo = createWechatShareInfo(false);
        }
        else if (platform.equals("wechat_moment"))
        {
            shareInfo = createWechatShareInfo(true);
        }
        else if (platform.equals("weibo"))
        {
            shareInfo = createWeiboShareInfo();
        }
        else
        {
            return;
        }
        
        ZLThirdParty.getInstance().share(activity, shareInfo, mZLThirdSDKShareCallback);
    }
    
    /**
     * Returns after only logging, without calling shareCallback, when an argument is null or empty
     * or any of picture_uri, icon_uri, discribe, title or target_url is missing. For example,
     * "qzone" gets the QQ id from getPlatformId, and shareImpl then builds QQ info with the qzone
     * flag set.
     */
    public void shareWithType(final Activity activity, Map<String, String> shareData, final String platform, List<Integer> contentType, ZLThirdSDKShareCallback shareCallback)
    {
        if (activity == null || shareData == null || shareData.isEmpty() || platform == null || platform.isEmpty()|| shareCallback == null)
        {
            Log.e(TAG, "shareWithType param error!");
            return;
        }
        
        // Stored before the key check below, so a call rejected there still replaces the callback
        // of an earlier share that is waiting on init.
        mZLThirdSDKShareCallback = shareCallback;
        
        String imageUrl     = shareData.get("picture_uri");
        String imgThumbUrl  = shareData.get("icon_uri");
        String disc         = shareData.get("discribe");
        String shareTitle   = shareData.get("title");
        String url          = shareData.get("target_url");
        
        if (imageUrl == null || imgThumbUrl == null || disc == null || shareTitle == null || url == null || contentType == null)
        {
            Log.e(TAG, "shareWithType shareparam error!");
            return;
        }
                
        // A new map each call, so later edits to the caller's map don't reach a share that runs
        // after init.
        mShareData = new HashMap<String, String>();
        mShareData.putAll(shareData);
        
        // The application label becomes "appname", which only the QQ builder reads.
        String appname = (String)activity.getApplicationContext().getPackageManager().getApplicationLabel(activity.getApplicationInfo());
        mShareData.put("appname", appname);
        // Only the first content type is stored here; for contentType [2, 5] "share_type" is "2",
        // while weiboTypeList keeps both values.
        mShareData.put("share_type", String.valueOf(contentType.get(0)));

        weiboTypeList = new ArrayList<>();
        weiboTypeList.addAll(contentType);

        int platformId = getPlatformId(platform);
        
        ZLThirdParty thirdParty = ZLThirdParty.getInstance();
        // An already-initialised platform shares synchronously inside this call; otherwise the
        // share happens later in onSuccess.
        if (thirdParty.isInitted(platformId))
        {
            shareImpl(activity, platform);
            return;
        }
        else
        {
            thirdParty.init(activity, platformId, new ZLThirdSDKInitCallBack()
            {
                @Override
                public void onSuccess(String arg0)
                {
                    shareImpl(activity, platform);
                }
                
                @Override
                public void onFailed(String arg0)
                {
                    // Init failure is reported through whichever callback is stored when it
                    // arrives, passing on the SDK's message.
                    if (mZLThirdSDKShareCallback != null)
                        mZLThirdSDKShareCallback.onFailed(arg0);
                }
            });
        }
        
    }
}
