/*
 * Performs a GET request and hands the body to the listener as text. startConnectUrl opens the
 * connection that the base task built, and handleNewWorkData reads the stream through getResponse
 * into resultStr. An empty body or an exception sets stateCode to the data-error message, which
 * onPostExecute reports through onError.
 */
package com.fennolor.utils.httpsdownload;

import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.Hashtable;

public class HttpsUrlConnectGetAsync extends HttpsUrlConnectBaseAsync {
	private static final String TAG = HttpsUrlConnectGetAsync.class.getSimpleName();
	/**
	 * This field and the getHttpMethod override fix the method at GET. The base setHttpMethod
	 * writes the base field and so does not change it.
	 */
	protected static String HTTPS_METHOD = "GET";

	protected HttpsUrlConnectGetAsync(String url, Hashtable<String, String> params, Hashtable<String, String> heads, HttpsResponseListener onResponse) {
		super(url, params, heads, onResponse);
	}

	@Override
	protected String getHttpMethod() {
		return HTTPS_METHOD;
	}

	@Override
	protected void handleNewWorkData(InputStream inputStream) {

		// Clearing both results first leaves only the text result for onPostExecute, which checks
		// bytes before text.
		resultStr = null;
		resultByteData = null;
		stateCode = "";

		try {
			String returnMsg = getResponse(inputStream);
			if (returnMsg != null && !TextUtils.isEmpty(returnMsg)) {
				resultStr = returnMsg;
			} else {
				stateCode = eNetworkDataError;
				Log.e(TAG, "HttpsUrlConnectGetAsync handleURLConnectionData returnMsg is null!");
			}
		} catch (Exception e) {
			stateCode = eNetworkDataError;
			e.printStackTrace();
			Log.e(TAG, "HttpsUrlConnectGetAsync handleNewWorkData error!");
		}
	}

	@Override
	protected void startConnectUrl() {
		try {
			if (httpsURLConnection != null)
				httpsURLConnection.connect();
			else if (httpURLConnection != null)
				httpURLConnection.connect();
		} catch (Exception e) {
			stateCode = eNetworkError;
			e.printStackTrace();
			Log.e(TAG, "HttpsUrlConnectGetAsync startConnectUrl error!");
		}
	}

}
