/*
 * Downloads a response body as raw bytes. The base task builds the connection, startConnectUrl
 * here opens it, and handleNewWorkData reads the whole stream into resultByteData, which
 * onPostExecute hands to onResponsByteData. An empty read or any exception sets stateCode to the
 * data-error message instead.
 */
package com.fennolor.utils.httpsdownload;

import android.util.Log;

import java.io.InputStream;
import java.util.Hashtable;

public class HttpsDownLoadFileWithUrl extends HttpsUrlConnectBaseAsync {
	/**
	 * Hides the base field, and getHttpMethod returns this copy, so the base setHttpMethod, which
	 * writes the base field, has no effect here.
	 */
	protected static String HTTPS_METHOD = "GET";
	/**
	 * The tag comes from HttpsUrlConnectGetAsync, so this class logs under that name.
	 */
	private static final String TAG = HttpsUrlConnectGetAsync.class.getSimpleName();

	protected HttpsDownLoadFileWithUrl(String url, Hashtable<String, String> params, Hashtable<String, String> heads, HttpsResponseListener onResponse) {
		super(url, params, heads, onResponse);
	}

	@Override
	protected String getHttpMethod() {
		return HTTPS_METHOD;
	}

	@Override
	protected void handleNewWorkData(InputStream inputStream) 
	{
		resultByteData = null;
		resultStr = null;
		stateCode = "";

		try 
		{
			byte[] dataByte = getNetworkData(inputStream);
			if (dataByte != null && dataByte.length > 0) {
				resultByteData = dataByte;
			} else {
				stateCode = eNetworkDataError;
				Log.e(TAG, "HttpsDownLoadWithUrl handleURLConnectionData dataByte is null!");
			}
		} catch (Exception e) {
			stateCode = eNetworkDataError;
			e.printStackTrace();
			Log.e(TAG, "HttpsDownLoadWithUrl handleURLConnectionData error!");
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
			Log.e(TAG, "HttpsDownLoadWithUrl startConnectUrl error!");
		}
	}


}
