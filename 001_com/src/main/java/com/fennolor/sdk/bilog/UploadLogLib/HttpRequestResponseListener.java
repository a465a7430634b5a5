package com.fennolor.sdk.bilog.UploadLogLib;

/**
 * http请求结果回调
 */
public interface HttpRequestResponseListener {
    /**
     * 请求失败
     * 
     * @param errorCode
     *            HttpRequestUtil.eNetworkError 或 eNetworkTimeout
     * @param msgInfo
     *            请求的数据
     */
    void onError(String errorCode, MsgInfo msgInfo);

    /**
     * 请求成功
     * 
     * @param response
     *            响应内容
     * @param msgInfo
     *            请求的数据
     */
    void onResponse(String response, MsgInfo msgInfo);
}
