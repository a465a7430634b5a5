/*
 * Runs one HTTP or HTTPS request on an AsyncTask background thread and reports the outcome to an
 * HttpsResponseListener. doInBackground calls createUrlConnection, startConnectUrl and
 * handleURLConnect in that order, and they pass state only through the shared connection fields
 * and stateCode. An empty stateCode means success so far, and any other value is one of the three
 * error texts. Subclasses read the body by overriding handleNewWorkData to fill resultStr or
 * resultByteData. onPostExecute then chooses bytes, then text, then an error, and disconnects.
 */
package com.fennolor.utils.httpsdownload;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpsUrlConnectBaseAsync extends AsyncTask {

	private static final String TAG = HttpsUrlConnectBaseAsync.class.getSimpleName();

	/**
	 * These texts serve as stateCode values and are passed unchanged to onError.
	 */
	protected static final String eNetworkError = "https connect error!";
	protected static final String eNetworkTimeout = "https connect timeout!";
	protected static final String eNetworkDataError = "https connect data error!";

	/**
	 * After createUrlConnection succeeds, exactly one of the two typed fields is non-null and
	 * curURLConnection points at it.
	 */
	protected HttpsURLConnection httpsURLConnection = null;
	protected HttpURLConnection httpURLConnection = null;
	protected URLConnection curURLConnection = null;

	protected String url = "";
	protected HttpsResponseListener onResponse = null;
	/**
	 * Must stay non-null, since onPostExecute calls equals on it.
	 */
	protected String stateCode = "";
	protected String resultStr = "";
	protected byte[] resultByteData = null;
	protected Bitmap downloadBitmap = null;

	/**
	 * The constructor copies the caller's tables into these, so later changes to the caller's
	 * tables do not reach the request.
	 */
	protected Hashtable<String, String> httpParams = new Hashtable<String, String>();
	protected Hashtable<String, String> headParams = new Hashtable<String, String>();

	/**
	 * Static, so one setHttpMethod call changes the method for every instance and for any subclass
	 * that does not override getHttpMethod.
	 */
	protected static String HTTPS_METHOD = "GET";

	protected HttpsUrlConnectBaseAsync(String url, Hashtable<String, String> params, Hashtable<String, String> heads, HttpsResponseListener onResponse) {

		this.url = url;
		this.onResponse = onResponse;

		if (params != null)
			httpParams.putAll(params);

		if (heads != null)
			headParams.putAll(heads);  
		
	}

	/**
	 * The comparison is case-sensitive, so "post" is ignored just like null, and the current
	 * method stays.
	 */
	protected void setHttpMethod(String method) {
		// only GET and POST are accepted
		if (method == null || (!method.equals("GET") && !method.equals("POST"))) {
			return;
		}

		HTTPS_METHOD = method;
	}

	protected void onStop() {
		this.cancel(true);
	}

	protected String getHttpMethod() {
		return HTTPS_METHOD;
	}

	/**
	 * Joins key=value pairs with '&' and URL-encodes only the values as UTF-8. For example, {q="a
	 * b", n="1"} gives something like "n=1&q=a+b", in Hashtable iteration order. The last
	 * character is dropped to remove the trailing '&', which is why the empty case returns early.
	 */
	protected String formatParams() throws UnsupportedEncodingException {
		if (httpParams.isEmpty())
			return "";

		StringBuffer buffer = new StringBuffer("");
		for (Map.Entry<String, String> params : httpParams.entrySet())
		{
			buffer.append(params.getKey());
			buffer.append("=");
			if ( params.getValue()!= null)
				buffer.append(URLEncoder.encode(params.getValue(), "UTF-8"));			
			else
				buffer.append("");
				
			buffer.append("&");
		}

		return buffer.deleteCharAt(buffer.length() - 1).toString();
	}

	protected void createUrlConnection() {
		try {
			String url = this.url;
			// Only GET puts the parameters into the query string. For POST they are not added to
			// the URL.
			if (getHttpMethod().equals("GET") && httpParams != null && !httpParams.isEmpty()) {
				url += "?" + formatParams();
			}

			URL connectUrl = new URL(url);
			// Any other scheme goes to the cast to HttpURLConnection, which throws for a non-HTTP
			// scheme and lands in the catch below.
			if (connectUrl.getProtocol().equals("https")) {
				httpsURLConnection = (HttpsURLConnection) connectUrl.openConnection();
				// Sets a 60-second connect timeout. No read timeout is set.
				httpsURLConnection.setConnectTimeout(1000 * 60);
				httpsURLConnection.setRequestMethod(getHttpMethod());
				httpsURLConnection.setDoOutput(getHttpMethod().equals("POST"));
				httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
				httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
				httpURLConnection = null;
				if (headParams != null && !headParams.isEmpty()) {
					for (Map.Entry<String, String> header : headParams.entrySet()) {
						httpsURLConnection.setRequestProperty(header.getKey(), header.getValue());
					}
				}

				curURLConnection = httpsURLConnection;
			} else {
				httpURLConnection = (HttpURLConnection) connectUrl.openConnection();
				httpURLConnection.setConnectTimeout(1000 * 60);
				httpURLConnection.setRequestMethod(getHttpMethod());
				httpURLConnection.setDoOutput(getHttpMethod().equals("POST"));
				httpsURLConnection = null;
				if (headParams != null && !headParams.isEmpty()) {
					for (Map.Entry<String, String> header : headParams.entrySet()) {
						httpURLConnection.setRequestProperty(header.getKey(), header.getValue());
					}
				}
				curURLConnection = httpURLConnection;
			}

		} catch (Exception e) {
			// Clearing all three fields makes the later steps see no connection. startConnectUrl
			// then does nothing and handleURLConnect returns at its null check, so stateCode stays
			// eNetworkError.
			if (curURLConnection != null) 
				curURLConnection = null;
			
			if (httpsURLConnection != null)
				httpsURLConnection = null;

			if (httpURLConnection != null)
				httpURLConnection = null;
			
			// This url is the local copy, which for GET may already include the query string.
			String errorStr = "HttpUrlConnectGetAsyncException url=" + url;
			if (httpParams != null && !httpParams.isEmpty()) 
				errorStr += " params = " + httpParams.toString();
			if (headParams != null && !headParams.isEmpty())
				errorStr += " headParams = " + headParams.toString();
			
			Log.e(TAG, errorStr);
			e.printStackTrace();
			stateCode = eNetworkError;
			resultStr = "";
		}

	}

	// should be override by sub-class if need start connection before handle
	// return of curURLConnection
	protected void startConnectUrl() {

	}

	/**
	 * The three steps catch their own exceptions in the shown code, so this catch only sees what
	 * escapes them. The returned null reaches onPostExecute, which ignores it.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		try {
			createUrlConnection();

			startConnectUrl();

			handleURLConnect();

		} catch (Exception e2) {
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
				httpsURLConnection = null;
			}

			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
				httpURLConnection = null;
			}

			Log.e(TAG, "HttpsUrlConnectBaseAsync doInBackground Exception url=" + this.url + ",params=" + params);
			e2.printStackTrace();
			stateCode = eNetworkError;
			resultStr = "";
		}

		return null;
	}

	/**
	 * Reads to the end of the stream in 1024-byte chunks. Returns null for null input or a read
	 * error, and an empty array for an empty stream. The logged length counts characters of the
	 * bytes decoded as text, not bytes.
	 */
	protected byte[] getNetworkData(InputStream in) {
		if (in == null) {
			Log.e(TAG, "getResponse inputStream is null ");
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] bytesBuffer = new byte[1024];
		int bytesRead = -1;

		byte[] dataByte = null;
		try {
			while ((bytesRead = in.read(bytesBuffer)) != -1) {
				baos.write(bytesBuffer, 0, bytesRead);
			}

			dataByte = baos.toByteArray();
			Log.e(TAG, "get connnect data,data length = " + baos.toString().length());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getResponse Exception=" + e.getMessage());
			return null;
		} finally {
			try {
				baos.close();
			} catch (Exception e) {
				Log.e(TAG, "HttpsUrlConnectBaseAsync ByteArrayOutputStream close Exception!");
			}
		}

		return dataByte;
	}

	/**
	 * readLine strips line terminators, so "a\nb" comes back as "ab". A null stream yields an
	 * empty string rather than null, and the text is decoded with the platform default charset.
	 */
	protected String getResponse(InputStream inputStream) {

		BufferedReader reader = null;
		StringBuffer buffer = new StringBuffer();
		String line = "";
		String response = "";

		if (inputStream == null) {
			Log.e(TAG, "getResponse inputStream is null ");
			return buffer.toString();
		}

		try {
			reader = new BufferedReader(new InputStreamReader(inputStream));
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}

			response = buffer.toString();

			Log.e(TAG, "get connnect data,data length = " + response.length());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getResponse Exception=" + e.getMessage());
			// return whatever was read before the failure
			response = buffer.toString();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					Log.e(TAG, "HttpsUrlConnectBaseAsync BufferedReader close Exception!");
				}
			}
		}

		return response;
	}

	protected void handleNewWorkData(InputStream inputStream) {

	}

	/**
	 * Only HTTP 200 leads to reading the body. A 408 or 504 sets eNetworkTimeout, and every other
	 * code sets eNetworkError. getResponseCode sends the request itself if startConnectUrl has not
	 * connected.
	 */
	protected void handleURLConnect() {

		try {
			if (httpsURLConnection != null) {
				if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = httpsURLConnection.getInputStream();
					if (inputStream != null) {
						// Resets to success before the subclass reads, since the subclass may set
						// its own error.
						stateCode = "";
						handleNewWorkData(inputStream);
						return;
					} else {
						if (httpsURLConnection != null) {
							httpsURLConnection.disconnect();
							httpsURLConnection = null;
						}

						stateCode = eNetworkError;
						return;
					}
				} else if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT || httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) //timeout
				{
					Log.e(TAG, "HttpsUrlConnectGetAsync getResponseCode:" + httpsURLConnection.getResponseCode());
					httpsURLConnection.disconnect();
					stateCode = eNetworkTimeout;
					return;
				} else {
					Log.e(TAG, "HttpsUrlConnectGetAsync getResponseCode:" + httpsURLConnection.getResponseCode());

					if (httpsURLConnection != null) {
						httpsURLConnection.disconnect();
						httpsURLConnection = null;
					}

					stateCode = eNetworkError;
					return;
				}
			} else {
				if (httpURLConnection == null)
					return;

				if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = httpURLConnection.getInputStream();
					if (inputStream != null) {
						stateCode = "";
						handleNewWorkData(inputStream);
						return;
					} else {
						if (httpURLConnection != null) {
							httpURLConnection.disconnect();
							httpURLConnection = null;
						}

						stateCode = eNetworkError;
						return;
					}
				} else if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT || httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) //timeout
				{
					Log.e(TAG, "httpURLConnection getResponseCode:" + httpURLConnection.getResponseCode());

					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
						httpURLConnection = null;
					}

					stateCode = eNetworkTimeout;
					return;

				} else {
					Log.e(TAG, "HttpsUrlConnectGetAsync getResponseCode:" + httpURLConnection.getResponseCode());

					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
						httpURLConnection = null;
					}

					stateCode = eNetworkError;
					return;
				}

			}

		} catch (Exception e) {
			// An exception here is only logged, so stateCode keeps its earlier value. If that
			// value is still empty and no result was stored, onPostExecute reports
			// eNetworkDataError.
			e.printStackTrace();
			Log.e(TAG, "HttpsUrlConnectBaseAsync handleURLConnect error!");
		}
	}

	protected URLConnection getCurURLConnection() {
		return curURLConnection;
	}

	/**
	 * Runs on the main thread after doInBackground. A non-empty byte array wins over the text.
	 * With no error and neither result, the outcome is reported as eNetworkDataError. An exception
	 * thrown from a callback is caught and followed by onError(eNetworkDataError).
	 */
	@Override
	protected void onPostExecute(Object result) {

		super.onPostExecute(result);
		try {
			if (stateCode.equals("")) {
				if (resultByteData != null && resultByteData.length > 0) {
					onResponse.onResponsByteData(resultByteData);
				} else if (resultStr != null && !TextUtils.isEmpty(resultStr)) {
					onResponse.onResponse(resultStr);
				} else {
					stateCode = eNetworkDataError;
					onResponse.onError(eNetworkDataError);
				}
			} else {
				onResponse.onError(stateCode);
			}
		} catch (Exception e) {
			stateCode = eNetworkDataError;
			onResponse.onError(eNetworkDataError);
			e.printStackTrace();
			Log.e(TAG, "HttpsUrlConnectBaseAsync onResponse Exception=" + e.getMessage());
		}

		// The connections are closed only after the listener has run.
		if (httpsURLConnection != null) {
			httpsURLConnection.disconnect();
			httpsURLConnection = null;
		}

		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
			httpURLConnection = null;
		}

		onStop();

	}
}
