package com.fennolor.sharesdk;

/**
 * Result of ZLThirdParty.init for one platform.
 */
public interface ZLThirdSDKInitCallBack
{
    void onSuccess(String msg);

    void onFailed(String msg);
}
