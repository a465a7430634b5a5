package com.fennolor.sharesdk;

/**
 * A share to WeChat friends, or to WeChat moments through WeChat's own moments share screen.
 */
public class ZLThirdSDKWechatShareInfo extends ZLThirdSDKShareInfo
{
    static final String PACKAGE = "com.tencent.mm";

    static final String TIMELINE_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    ZLThirdSDKWechatShareInfo(String activity, String title, String text, String image)
    {
        super(PACKAGE, activity, title, text, image);
    }

    public static class Builder
    {
        private String  mTitle;
        private String  mDiscription;
        private String  mUrl;
        private String  mLowBandUrl;
        private String  mLocalPath;
        private boolean mShareToTimeline;

        /**
         * The share intent has one form for every content type.
         */
        public Builder setContentType(int contentType) { return this; }

        /**
         * WeChat draws its own thumbnail from the shared image.
         */
        public Builder setThumbBitmap(String path) { return this; }

        public Builder setTitle(String title) { mTitle = title; return this; }

        public Builder setDiscription(String discription) { mDiscription = discription; return this; }

        public Builder setUrl(String url) { mUrl = url; return this; }

        public Builder setLowBandUrl(String url) { mLowBandUrl = url; return this; }

        public Builder setLocalPath(String path) { mLocalPath = path; return this; }

        public Builder setShareToTimeline(boolean toTimeline) { mShareToTimeline = toTimeline; return this; }

        /**
         * The text is the description, the low band url and the url, one a line.
         */
        public ZLThirdSDKWechatShareInfo create()
        {
            return new ZLThirdSDKWechatShareInfo(mShareToTimeline ? TIMELINE_ACTIVITY : null, mTitle,
                    lines(mDiscription, mLowBandUrl, mUrl), mLocalPath);
        }
    }
}
