/*
 * Lazily creates a TLS socket factory and the platform's default hostname verifier, then caches
 * both in static fields for HTTPS connections. Each getter builds its value on the first call and
 * returns the cached value after that. If building throws, the field stays null, so null is
 * returned and the next call tries again. The singleton instance holds no state of its own.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Ssl Socket 工具类
 */

public class ZLSSLSocketUtil {

	public static final String TAG = ZLSSLSocketUtil.class.getSimpleName();

	private static ZLSSLSocketFactoryNew defaultSslSocketFactory;
	private static HostnameVerifier defaultHostnameVerifier;

	/**
	 * 单例
	 */
	private static ZLSSLSocketUtil instance;

	/**
	 * 单例
	 * 
	 * @return 单例对象
	 */
	public static ZLSSLSocketUtil getInstance() {

		// The outer check skips locking once the instance exists, and the inner check under the
		// class lock stops two racing first callers from each creating one.
		if (instance == null) {

			synchronized (ZLSSLSocketUtil.class) {

				if (instance == null) {

					instance = new ZLSSLSocketUtil();

				}

			}

		}

		return instance;

	}

	/**
	 * HostnameVerifier
	 * 
	 * @return HostnameVerifier
	 */
	public static HostnameVerifier getDefaultHostnameVerifier() {

		if (defaultHostnameVerifier == null) {

			try {

				defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

			} catch (Exception e) {

				e.printStackTrace();

				Log.e(TAG, "getHostnameVerifier error!");

			}

		}

		return defaultHostnameVerifier;

	}

	/**
	 * ZLSSLSocketFactoryNew
	 * 
	 * @return ZLSSLSocketFactoryNew
	 */
	public static SSLSocketFactory getDefaultSslSocketFactory() {

		if (defaultSslSocketFactory == null) {
			try {
				
				// null trust managers select the platform's default certificate validation
				SSLContext sslContext = SSLContext.getInstance("TLS");
		        // Null key managers offer no client certificate, and a null SecureRandom uses the
		        // default source.
		        sslContext.init(null, null, null);
		        
		        // The cached value is a ZLSSLSocketFactoryNew built around the context's factory
		        // and returned typed as SSLSocketFactory.
		        defaultSslSocketFactory = new ZLSSLSocketFactoryNew(sslContext.getSocketFactory());

			} catch (Exception e) {
				e.printStackTrace();

				Log.e(TAG, "getSslSocketFactory error!");
			}

		}

		return defaultSslSocketFactory;

	}

}
