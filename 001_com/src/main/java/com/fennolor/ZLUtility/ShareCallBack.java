/*
 * Handles share results by printing them to standard output: success and failure with the supplied
 * message, and cancellation on its own.
 */
package com.fennolor.ZLUtility;

import com.fennolor.sharesdk.ZLThirdSDKShareCallback;

class ShareCallBack extends ZLThirdSDKShareCallback {
    public void onSuccess(String strMsg) {
        System.out.println("onSuccess:"+strMsg);
    }

    @Override
    public void onFailed(String strMsg) {
        System.out.println("onFailed:"+strMsg);
    }

    public void onCancel() {
        System.out.println("onCancel");

    }
}
