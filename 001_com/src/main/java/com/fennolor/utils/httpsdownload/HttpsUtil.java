/*
 * Provides static entry points that start a GET, POST or download task by creating the matching
 * task with the caller's URL, parameters, headers and listener, then calling execute. Each one
 * first checks the url and the listener. If either is null, no task is created, and the listener,
 * when present, receives onError. Exceptions raised while starting a task are logged and not
 * passed on.
 */
package com.fennolor.utils.httpsdownload;

import android.util.Log;

import java.util.Hashtable;

public class HttpsUtil {

	/**
	 * 日志打印标签
	 */
	private static final String TAG = HttpsUtil.class.getSimpleName();

    /**
     * 进行httpsUrlConnection get请求
     * @param url
     * @param params
     * @param headers
     * @param onResponse
     */
	public static void httpsUrlConnectGetAsync(String url, Hashtable<String, String> params, Hashtable<String, String> headers, HttpsResponseListener onResponse){
		// Only url and onResponse are checked; params and headers are passed through as given,
		// null included.
		if (url != null &&  onResponse != null) {
			try {
				new HttpsUrlConnectGetAsync(url, params, headers, onResponse).execute();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, " httpGet connect error!");
			}
		} else {
			// Reaching this point with a listener means url was null, so only that case can be
			// reported through onError.
			if(onResponse != null){
				onResponse.onError(TAG + " httpGet url is null !");
			}
			Log.e(TAG, " httpGet url or onResponse is null !");
		}
	}

    /**
     * 进行httpsUrlConnection post请求
     * @param url
     * @param params
     * @param headers
     * @param onResponse
     */
	public static void httpsUrlConnectPostAsync(String url, Hashtable<String, String> params, Hashtable<String, String> headers, HttpsResponseListener onResponse){
		if (url != null &&  onResponse != null) {
			try {
				new HttpsUrlConnectPostAsync(url, params, headers, onResponse).execute();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, " httpPost connect error!");
			}
		} else {
			if(onResponse != null){
				onResponse.onError(TAG + " httpPost url is null !");
			}
			Log.e(TAG, " httpPost url or onResponse is null !");
		}
	}

	/**
	 * 进行httpUrlConnection下载请求
	 * @param url
	 * @param params
	 * @param headers
	 * @param onResponse
	 */
	public static void httpsDownLoadWithUrl(String url, Hashtable<String, String> params, Hashtable<String, String> headers, HttpsResponseListener onResponse){
		// Performs the same checks as the two methods above; only the task class differs.
		if (url != null &&  onResponse != null) {
			try {
				new HttpsDownLoadFileWithUrl(url, params, headers, onResponse).execute();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, " downloadurl connect error!");
			}
		} else {
			if(onResponse != null){
				onResponse.onError(TAG + " httpPost url or onResponse is null !");
			}
			Log.e(TAG, " downloadurl url is null !");
		}
	}
}
