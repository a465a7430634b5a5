package com.fennolor.sharesdk;

/**
 * A share to QQ friends, or to QZone through QQ's own QZone share screen.
 */
public class ZLThirdSDKQQShareInfo extends ZLThirdSDKShareInfo
{
    static final String PACKAGE = "com.tencent.mobileqq";

    static final String QZONE_ACTIVITY = "cooperation.qzone.share.QZoneShareActivity";

    ZLThirdSDKQQShareInfo(String activity, String title, String text, String image)
    {
        super(PACKAGE, activity, title, text, image);
    }

    public static class Builder
    {
        private String  mTitle;
        private String  mSummary;
        private String  mTargetUrl;
        private String  mImageUrl;
        private String  mAudioUrl;
        private String  mVideoUrl;
        private boolean mShowQzone;

        /**
         * The share intent has one form for every content type.
         */
        public Builder setContentType(int contentType) { return this; }

        /**
         * The receiving app names the sender itself.
         */
        public Builder setAppName(String appName) { return this; }

        public Builder setTitle(String title) { mTitle = title; return this; }

        public Builder setSummary(String summary) { mSummary = summary; return this; }

        public Builder setTarget_Url(String url) { mTargetUrl = url; return this; }

        public Builder setImage_Url(String url) { mImageUrl = url; return this; }

        public Builder setAudio_Url(String url) { mAudioUrl = url; return this; }

        public Builder setVideo_Url(String url) { mVideoUrl = url; return this; }

        public Builder setShowQzone(boolean showQzone) { mShowQzone = showQzone; return this; }

        /**
         * The text is the summary, the audio and video urls and the target url, one a line.
         */
        public ZLThirdSDKQQShareInfo create()
        {
            return new ZLThirdSDKQQShareInfo(mShowQzone ? QZONE_ACTIVITY : null, mTitle,
                    lines(mSummary, mAudioUrl, mVideoUrl, mTargetUrl), mImageUrl);
        }
    }
}
