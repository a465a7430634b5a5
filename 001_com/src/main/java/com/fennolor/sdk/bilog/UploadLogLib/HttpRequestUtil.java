/*
 * Sends one log record over HTTPS, either synchronously with a boolean result or on a new thread
 * that reports back through HttpRequestResponseListener. The asynchronous path runs
 * startHttpGetRequest or startHttpPostRequest, then HttpSendThread.run, then sendHttpGetMsg or
 * sendHttpPostMsg, and ends in onResponse or onError. Every sending method locks on the class
 * object and works through the one static httpsURLConnection field. Requests therefore run one at
 * a time, and the field is null between them. Each request carries gameId, a fixed serverId of 1
 * and msg from MsgInfo, and any response body is read with getResponse.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * http请求工具类
 */
public class HttpRequestUtil
{
    /**
     * 日志TAG
     */
    private static final String TAG = HttpRequestUtil.class.getSimpleName();
    
    /**
     * http连接错误返回给调用者的字符串
     */
    public static final String eNetworkError = "info_msg_network_error";
    
    /**
     * http连接超时返回给调用者的字符串
     */
    public static final String eNetworkTimeout = "info_msg_network_timeout";
    
    /**
     * 当前使用的https连接
     */
    protected static HttpsURLConnection httpsURLConnection;
    
    /**
     * 以Get或Post方式发送数据的线程
     */
    private static class HttpSendThread implements Runnable
    {
        /**
         * 需要请求的路径
         */
        protected String url = null;
        
        /**
         * Host域名
         */
        protected String host = null;
        
        /**
         * 请求的数据
         */
        protected MsgInfo msgInfo;
        
        /**
         * 请求响应
         */
        protected HttpRequestResponseListener responseListener = null;
        
        /**
         * true为Get请求； false为Post请求
         */
        protected boolean httpType = false;
        
        /**
         * 构造函数
         * 
         * @param url
         *            :需要请求的路径
         * @param host
         *            :Host域名
         * @param msgInfo
         *            :请求的数据
         * @param responseListener
         *            ：请求响应
         * @param httpType
         *            ：true为Get请求 false为Post请求
         */
        public HttpSendThread(String url, String host, MsgInfo msgInfo, HttpRequestResponseListener responseListener,
            boolean httpType)
        {
            // Keeps the caller's arguments for run(), so the MsgInfo and the listener are used on
            // the new thread after the starting call has returned.
            this.url = url;
            this.host = host;
            this.msgInfo = msgInfo;
            this.httpType = httpType;
            this.responseListener = responseListener;
        }
        
        /**
         * 线程运行函数
         */
        public void run()
        {
            // startHttpGetRequest passes true here and startHttpPostRequest passes false.
            if (httpType)
            {
                sendHttpGetMsg(url, host, msgInfo, responseListener);
            }
            else
            {
                sendHttpPostMsg(url, host, msgInfo, responseListener);
            }
        }
    }
    
    /*********************************************************************************************
     * public
     *********************************************************************************************/
    
    /**
     * 采用POST方式同步发送HTTPS请求
     * 
     * @param url
     *            :需要请求的路径
     * @param host
     *            :Host域名
     * @param msgInfo
     *            :请求的数据
     * @return 发送成功并读取到响应时为true
     */
    public static boolean synchSendHttpPostMsg(String url, String host, MsgInfo msgInfo)
    {
        // The async senders take the same class-wide lock because all of them assign the shared
        // static connection field, so a synchronous call waits for any running async request and
        // the reverse.
        synchronized (HttpRequestUtil.class)
        {
            // Rejects a null or blank url or host, a null MsgInfo or a null message value before
            // any network work. gameId is not checked here; a null gameId makes URLEncoder.encode
            // throw below, and the catch then returns false.
            if (url == null || url.trim().length() == 0 || host == null || host.trim().length() == 0 || msgInfo == null
                || msgInfo.getMsgVal() == null)
            {
                Log.e(TAG, "HttpRequestUtil sendHttpPostMsg param error ! url=" + url);
                return false;
            }
            // Stays false unless the server answers 200 and getResponse reads the whole body.
            boolean canSended = false;
            // Starts from null so the finally block only disconnects a connection this call
            // opened.
            httpsURLConnection = null;
            try
            {
                // The cast means an http URL, whose connection is not an HttpsURLConnection,
                // throws ClassCastException, and the catch turns that into a false result.
                httpsURLConnection = (HttpsURLConnection)new URL(url).openConnection();
                // Connect and read timeouts are 6000 ms each, so a stalled server fails this call
                // after about six seconds in either phase.
                httpsURLConnection.setConnectTimeout(6000);
                httpsURLConnection.setReadTimeout(6000);
                httpsURLConnection.setRequestMethod("POST");
                // Redirects are not followed, so a 3xx answer counts as not sent.
                httpsURLConnection.setInstanceFollowRedirects(false);
                // The Host header comes from the separate host argument and can differ from the
                // host in the URL.
                httpsURLConnection.setRequestProperty("Host", host);
                httpsURLConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);
                // set no cache
                httpsURLConnection.setDefaultUseCaches(false);
                httpsURLConnection.setUseCaches(false);
                // Hostname checking and the TLS socket factory both come from ZLSSLSocketUtil
                // rather than the connection's defaults.
                httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
                httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
                
                // Builds the form body gameId=…&serverId=1&msg=…& and then drops the trailing '&'
                // with deleteCharAt. Example: gameId "g1" and msg "a b" give
                // "gameId=g1&serverId=1&msg=a+b".
                StringBuffer postData = new StringBuffer("");
                postData.append("gameId");
                postData.append("=");
                postData.append(URLEncoder.encode(msgInfo.getGameId(), "UTF-8"));
                postData.append("&");
                postData.append("serverId");
                postData.append("=");
                postData.append("1");
                postData.append("&");
                postData.append("msg");
                postData.append("=");
                postData.append(URLEncoder.encode(msgInfo.getMsgVal(), "UTF-8"));
                postData.append("&");
                String postDataString = postData.deleteCharAt(postData.length() - 1).toString();
                
                // writeBytes writes only the low byte of each char, which keeps the body exact
                // because URLEncoder output is plain ASCII.
                DataOutputStream dos = new DataOutputStream(httpsURLConnection.getOutputStream());
                dos.writeBytes(postDataString);
                dos.flush();
                dos.close();
                
                // Only 200 counts as delivered; other 2xx codes such as 204 fall to the else
                // branch.
                if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    StringBuffer response = new StringBuffer("");
                    // getResponse returns false if reading the body throws, and canSended then
                    // stays false.
                    if (getResponse(httpsURLConnection.getInputStream(), response))
                    {
                        canSended = true;
                    }
                }
                else
                {
                    // 408 and 504 are logged the same way as every other non-200 code, and the
                    // method returns false for all of them.
                    if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                        || httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
                    {
                        Log.e(TAG, "HttpsUrlConnectPostAsync getResponseCode:"
                            + httpsURLConnection.getResponseCode());
                    }
                    else
                    {
                        Log.e(TAG, "HttpsUrlConnectPostAsync getResponseCode:"
                            + httpsURLConnection.getResponseCode());
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure while opening, writing or reading ends here, and the method returns
                // false.
                e.printStackTrace();
                Log.e(TAG, "sendHttpPostMsg ConnectTimeoutException " + msgInfo);
            }
            finally
            {
                // The connection is disconnected and the shared field cleared on every path, so
                // the next caller under the lock starts from null.
                if (httpsURLConnection != null)
                {
                    httpsURLConnection.disconnect();
                }
                httpsURLConnection = null;
            }
            return canSended;
        }
        
    }
    
    /*********************************************************************************************
     * protected
     *********************************************************************************************/
    protected static boolean getResponse(InputStream inputStream, StringBuffer response)
    {
        // Appends each line of the stream to the caller's buffer and returns true at end of
        // stream. Line terminators are dropped, so a body "a\nb" becomes "ab". Returns false for a
        // null stream or a read error, and in that case the buffer can hold a partial body.
        if (inputStream == null)
        {
            Log.e(TAG, "getResponse inputStream is null ");
            return false;
        }
        
        BufferedReader rd = null;
        try
        {
            // InputStreamReader without a charset decodes with the platform default charset.
            rd = new BufferedReader(new InputStreamReader(inputStream));
            
            String line = "";
            while ((line = rd.readLine()) != null)
            {
                response.append(line);
            }
            // The whole body is logged at error level after every successful read.
            Log.e(TAG, "Http Response = " + response.toString());
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "getResponse Exception=" + e.getMessage());
        }
        finally
        {
            // Closing the reader also closes the connection's input stream. Close errors are
            // ignored, so a complete read still returns true.
            if (rd != null)
            {
                try
                {
                    rd.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        
        return false;
    }
    
    /*********************************************************************************************
     * private
     *********************************************************************************************/
    
    /**
     * 采用GET方式发送HTTPS请求
     * 
     * @param url
     *            :需要请求的路径
     * @param host
     *            :Host域名
     * @param msgInfo
     *            :请求的数据
     * @param responseListener
     *            :请求响应
     */
    private static void sendHttpGetMsg(String url, String host, MsgInfo msgInfo,
        HttpRequestResponseListener responseListener)
    {
        synchronized (HttpRequestUtil.class)
        {
            // Same checks as the POST path, plus a non-null listener, since every outcome below
            // calls it. On a rejected call no callback happens at all.
            if (url == null || url.trim().length() == 0 || host == null || host.trim().length() == 0 || msgInfo == null
                || msgInfo.getMsgVal() == null || responseListener == null)
            {
                Log.e(TAG, "HttpRequestUtil sendHttpGetMsg param error !");
                return;
            }
            httpsURLConnection = null;
            try
            {
                String urlParamStr =
                    url + "?" + "gameId" + "=" + msgInfo.getGameId() + "&" + "serverId" + "="
                        + "1" + "&" + "msg" + "="
                        + URLEncoder.encode(msgInfo.getMsgVal(), "UTF-8");
                URL mURL = new URL(urlParamStr);
                
                httpsURLConnection = (HttpsURLConnection)mURL.openConnection();
                // This is a process-wide system property, so it stays set for every later
                // connection, not only this one.
                System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                httpsURLConnection.setRequestProperty("Host", host);
                httpsURLConnection.setConnectTimeout(6 * 1000);
                httpsURLConnection.setReadTimeout(6 * 1000);
                httpsURLConnection.setRequestMethod("GET");
                httpsURLConnection.setRequestProperty("Accept", "application/json");
                httpsURLConnection.setRequestProperty("Charset", "utf-8");
                // GET sends no body, so output is turned off and only the response is read.
                httpsURLConnection.setDoOutput(false);
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDefaultUseCaches(false);
                httpsURLConnection.setUseCaches(false);
                httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
                httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
                
                // getResponseCode below sends the request and waits for the status line on the
                // connection opened here.
                httpsURLConnection.connect();
                // Only 200 with a fully read body reaches onResponse with the raw text. 200 with a
                // failed read, and any code other than 408 or 504, reach onError with
                // eNetworkError.
                if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    StringBuffer response = new StringBuffer("");
                    if (getResponse(httpsURLConnection.getInputStream(), response))
                    {
                        responseListener.onResponse(response.toString(), msgInfo);
                    }
                    else
                    {
                        responseListener.onError(HttpRequestUtil.eNetworkError, msgInfo);
                    }
                }
                else
                {
                    // Only 408 and 504 responses are reported as eNetworkTimeout. A socket timeout
                    // thrown by the connection goes to the catch and is reported as eNetworkError.
                    if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                        || httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
                    {
                        responseListener.onError(HttpRequestUtil.eNetworkTimeout, msgInfo);
                    }
                    else
                    {
                        responseListener.onError(HttpRequestUtil.eNetworkError, msgInfo);
                    }
                }
            }
            catch (Exception e)
            {
                // An exception thrown inside a listener callback is also caught here, so onError
                // can follow an onResponse for the same message.
                if (httpsURLConnection != null)
                {
                    httpsURLConnection.disconnect();
                }
                responseListener.onError(HttpRequestUtil.eNetworkError, msgInfo);
            }
            finally
            {
                // Disconnects and clears the shared field whichever branch ran, leaving it null
                // for the next request under the lock.
                if (httpsURLConnection != null)
                {
                    httpsURLConnection.disconnect();
                }
                httpsURLConnection = null;
            }
        }
    }
    
    /**
     * 采用POST方式发送HTTPS请求
     * 
     * @param url
     *            :需要请求的路径
     * @param host
     *            :Host域名
     * @param msgInfo
     *            :请求的数据
     * @param responseListener
     *            :请求响应
     */
    private static void sendHttpPostMsg(String url, String host, MsgInfo msgInfo,
        HttpRequestResponseListener responseListener)
    {
        synchronized (HttpRequestUtil.class)
        {
            // Builds the same request as synchSendHttpPostMsg but reports through the listener
            // instead of returning a result. A call rejected here gets no callback.
            if (url == null || url.trim().length() == 0 || host == null || host.trim().length() == 0 || msgInfo == null
                || msgInfo.getMsgVal() == null || responseListener == null)
            {
                Log.e(TAG, "HttpRequestUtil sendHttpPostMsg param error ! url=" + url);
                return;
            }
            
            httpsURLConnection = null;
            try
            {
                httpsURLConnection = (HttpsURLConnection)new URL(url).openConnection();
                httpsURLConnection.setConnectTimeout(6000);
                httpsURLConnection.setReadTimeout(6000);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setInstanceFollowRedirects(false);
                httpsURLConnection.setRequestProperty("Host", host);
                httpsURLConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);
                // set no cache
                httpsURLConnection.setDefaultUseCaches(false);
                httpsURLConnection.setUseCaches(false);
                httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
                httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
                
                // Same form body as the synchronous POST. A null gameId makes URLEncoder.encode
                // throw, and the listener then gets eNetworkError.
                StringBuffer postData = new StringBuffer("");
                postData.append("gameId");
                postData.append("=");
                postData.append(URLEncoder.encode(msgInfo.getGameId(), "UTF-8"));
                postData.append("&");
                postData.append("serverId");
                postData.append("=");
                postData.append("1");
                postData.append("&");
                postData.append("msg");
                postData.append("=");
                postData.append(URLEncoder.encode(msgInfo.getMsgVal(), "UTF-8"));
                postData.append("&");
                
                String postDataString = postData.deleteCharAt(postData.length() - 1).toString();
                
                DataOutputStream dos = new DataOutputStream(httpsURLConnection.getOutputStream());
                dos.writeBytes(postDataString);
                dos.flush();
                dos.close();
                
                // Outcomes map as in the GET path: onResponse only for 200 with a fully read body,
                // eNetworkTimeout for 408 or 504, and eNetworkError for everything else.
                if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    StringBuffer response = new StringBuffer("");
                    if (getResponse(httpsURLConnection.getInputStream(), response))
                    {
                        responseListener.onResponse(response.toString(), msgInfo);
                    }
                    else
                    {
                        responseListener.onError(HttpRequestUtil.eNetworkError, msgInfo);
                    }
                }
                else
                {
                    if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                        || httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
                    {
                        responseListener.onError(HttpRequestUtil.eNetworkTimeout, msgInfo);
                    }
                    else
                    {
                        responseListener.onError(HttpRequestUtil.eNetworkError, msgInfo);
                    }
                }
            }
            catch (Exception e)
            {
                // As in the GET path, an exception from a listener callback is caught here and
                // followed by onError.
                if (httpsURLConnection != null)
                {
                    httpsURLConnection.disconnect();
                }
                responseListener.onError(HttpRequestUtil.eNetworkError, msgInfo);
            }
            finally
            {
                // Runs after the catch as well, so the shared field is always null when the lock
                // is released.
                if (httpsURLConnection != null)
                {
                    httpsURLConnection.disconnect();
                }
                httpsURLConnection = null;
            }
        }
    }
    
    /**
     * Returns at once. Each call starts a new thread; the class lock then runs those threads one
     * after another, and the listener is called on that worker thread.
     */
    static void startHttpGetRequest(String url, String host, MsgInfo msgInfo,
        HttpRequestResponseListener responseListener)
    {
        new Thread(new HttpSendThread(url, host, msgInfo, responseListener, true)).start();
    }
    
    static void startHttpPostRequest(String url, String host, MsgInfo msgInfo,
        HttpRequestResponseListener responseListener)
    {
        // POST variant, used by MsgManager's LogTimer.
        new Thread(new HttpSendThread(url, host, msgInfo, responseListener, false)).start();
    }
}
