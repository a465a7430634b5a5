package com.fennolor.sharesdk;

/**
 * Result of a share started by ZLThirdParty.share, told once the platform app returns.
 */
public abstract class ZLThirdSDKShareCallback
{
    public abstract void onSuccess(String msg);

    public abstract void onFailed(String msg);

    public abstract void onCancel();
}
