/*
 * Builds the hostname verifier and socket factory used for HTTPS connections and caches both in
 * static fields. The socket factory comes from a TLS SSLContext whose only trust manager checks
 * the dates on the server chain's first certificate and then defers to the platform's default
 * trust manager. That factory is wrapped in ZLSSLSocketFactoryNew so the enabled protocols are
 * fixed. Each getter builds its object on the first call and returns the cached one afterwards; if
 * building fails it logs the error and returns null, and the next call tries again.
 */
package com.fennolor.utils.httpsdownload;

import android.util.Log;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ZLSSLSocketUtil {

	private static ZLSSLSocketFactoryNew defaultSslSocketFactory;

	private static HostnameVerifier defaultHostnameVerifier;

	public final static String TAG = ZLSSLSocketUtil.class.getSimpleName();

	private static ZLSSLSocketUtil instance;

	/**
	 * Double-checked lazy creation; every field and the other methods are static, so the returned
	 * object holds no state of its own.
	 */
	public static ZLSSLSocketUtil getInstance(){
		if(instance == null){
			synchronized(ZLSSLSocketUtil.class){
				if(instance == null){
					instance = new ZLSSLSocketUtil();
				}
			}
		}
		return instance;
	}

	public static HostnameVerifier getDefaultHostnameVerifier(){
		if(defaultHostnameVerifier == null){
			try{
				// The default verifier is looked up on every call instead of being captured once,
				// so a later HttpsURLConnection.setDefaultHostnameVerifier takes effect.
				defaultHostnameVerifier = new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						// 使用系统默认的主机名校验
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				};
			}catch (Exception e){
				e.printStackTrace();
				Log.e(TAG, "getHostnameVerifier error!");
			}
		}
		return defaultHostnameVerifier;
	}

	public static SSLSocketFactory getDefaultSslSocketFactory() {
		if(defaultSslSocketFactory == null){
			try {
				// 系统默认的证书校验
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				X509TrustManager systemTm = null;
				for (TrustManager manager : tmf.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						systemTm = (X509TrustManager) manager;
						break;
					}
				}
				final X509TrustManager platformTm = systemTm;
				final X509TrustManager tm = new X509TrustManager() {
					@Override
					public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

					}

					@Override
					public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						// A null or empty chain is rejected. Otherwise checkValidity throws if the
						// first certificate is expired or not yet valid, and the platform check
						// runs next. Any exception is replaced with one generic
						// CertificateException, so callers see only that message.
						try {
							if (chain == null) {
								throw new IllegalArgumentException("X509Certificate array is null");
							}
							if (chain.length <= 0) {
								throw new IllegalArgumentException("X509Certificate is empty");
							}
							if (chain == null || chain[0] != null) {
								chain[0].checkValidity();
								platformTm.checkServerTrusted(chain, authType);
							} else {
								throw new CertificateException("AuthType is not RSA");
							}
						} catch (Exception e) {

							throw new CertificateException("Certificate not valid or trusted.");
						}
					}

					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[] {};
					}
				};
				SSLContext ctx;
				ctx = SSLContext.getInstance("TLS");
				// Null key managers mean no client certificate is offered, and a null SecureRandom
				// selects the default source.
				ctx.init(null, new TrustManager[] {tm }, null);
				defaultSslSocketFactory = new ZLSSLSocketFactoryNew(ctx.getSocketFactory());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "getSslSocketFactory error!");
			}
		}
		return defaultSslSocketFactory;
	}

}
