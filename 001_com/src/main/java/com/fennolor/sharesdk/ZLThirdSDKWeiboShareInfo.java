package com.fennolor.sharesdk;

import java.util.List;

/**
 * A share to Weibo through its default share target.
 */
public class ZLThirdSDKWeiboShareInfo extends ZLThirdSDKShareInfo
{
    static final String PACKAGE = "com.sina.weibo";

    ZLThirdSDKWeiboShareInfo(String title, String text, String image)
    {
        super(PACKAGE, null, title, text, image);
    }

    public static class Builder
    {
        private String mTitle;
        private String mDescription;
        private String mDefaultText;
        private String mActionUrl;
        private String mDataUrl;
        private String mDataHdUrl;
        private String mImage;
        private ZLThirdSDKWeiboShareInfo mInfo;

        /**
         * The share intent has one form for every content type.
         */
        public Builder setContentTypeList(List<Integer> contentTypes) { return this; }

        /**
         * Weibo draws its own thumbnail from the shared image.
         */
        public Builder setThumb(String path) { return this; }

        public Builder setTitle(String title) { mTitle = title; return this; }

        public Builder setDescription(String description) { mDescription = description; return this; }

        public Builder setDefaultText(String text) { mDefaultText = text; return this; }

        public Builder setActionUrl(String url) { mActionUrl = url; return this; }

        public Builder setDataUrl(String url) { mDataUrl = url; return this; }

        public Builder setDataHdUrl(String url) { mDataHdUrl = url; return this; }

        public Builder setImage(String path) { mImage = path; return this; }

        /**
         * Fixes the share from what is set so far; the text is the default text, the description,
         * the data urls and the action url, one a line.
         */
        public void commit()
        {
            mInfo = new ZLThirdSDKWeiboShareInfo(mTitle,
                    lines(mDefaultText, mDescription, mDataUrl, mDataHdUrl, mActionUrl), mImage);
        }

        /**
         * The share fixed by the last commit(), or null before any.
         */
        public ZLThirdSDKWeiboShareInfo creat()
        {
            return mInfo;
        }
    }
}
