/*
 * Sends a POST body through whichever connection the base class holds, checking the HTTPS
 * connection before the plain HTTP one, then reads the reply as text. startConnectUrl picks one of
 * two body formats. When the parameters contain a "file" entry, it writes a multipart/form-data
 * body holding that file's bytes, with the other parameters folded into the part header by
 * formatUpLoadFileParams. Otherwise it writes the string from formatParams. handleNewWorkData then
 * resets the shared result fields and either stores the response text or sets stateCode to the
 * data-error code; failures in both steps are logged and recorded in stateCode instead of being
 * thrown.
 */
package com.fennolor.utils.httpsdownload;

import android.text.TextUtils;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class HttpsUrlConnectPostAsync extends HttpsUrlConnectBaseAsync{

	/**
	 * 日志打印TAG标签
	 */
	private static final String TAG = HttpsUrlConnectPostAsync.class.getSimpleName();

	/**
	 * https请求方法类型
	 */
	protected static String HTTPS_METHOD= "POST";

	//文件上传编码
	 private static final String CHARSET = "utf-8";
	//文件上传key
	 private static final String FILE_KEY = "file";
    /**
     * 初始化https post异步请求
     * @param url 请求地址
     * @param params 请求参数
     * @param headers 请求头
     * @param onResponse 返回结果处理对象
     */
	protected HttpsUrlConnectPostAsync(String url, Hashtable<String, String> params, Hashtable<String, String> headers, HttpsResponseListener onResponse) {
		super(url, params, headers, onResponse);
	}

	// 处理文件参数，返回文件上传拼接字符串
	protected String formatUpLoadFileParams() throws UnsupportedEncodingException{
		if(httpParams.isEmpty()) return "";
		StringBuffer sb = new StringBuffer("");
		Iterator<Map.Entry<String, String>> it = httpParams.entrySet().iterator();

		while(it.hasNext()){
			Map.Entry<String, String> entry = it.next();
			if(!entry.getKey().equals(FILE_KEY)){

				sb.append(" ").append(entry.getKey()).append("=\"");

				if(entry.getValue() != null){
					sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
				}else{
					sb.append("");
				}
				sb.append("\"; ");
			}
		}
		// 去掉末尾多余的分号
		if(sb.length() >= 2){
			sb.deleteCharAt(sb.length() - 2);
		}
		return sb.toString();
	}

    @Override
    protected String getHttpMethod() {
        return HTTPS_METHOD;
    }

	@Override
	protected void handleNewWorkData(InputStream inputStream) {
		// Clears results from an earlier run so that a failed read leaves resultStr null and
		// cannot expose stale data.
		resultStr = null;
		resultByteData = null;
		stateCode = "";
		try{
			String resultStr = getResponse(inputStream);

			// A null or empty reply is treated the same as a read failure and sets the data-error
			// code.
			if (resultStr != null && !TextUtils.isEmpty(resultStr)) {
				this.resultStr = resultStr;
			} else {
				stateCode = eNetworkDataError;
				Log.e(TAG, "HttpsUrlConnectGetAsync handleURLConnectionData dataByte is null!");
			}
		}catch (Exception e){
			e.printStackTrace();
			stateCode = eNetworkDataError;
			Log.e(TAG, "HttpsUrlConnectGetAsync handleNewWorkData error!");
		}
	}

    @Override
    protected void startConnectUrl() {
		try{
			// The multipart body is used only when a "file" key exists, and its value is taken as
			// a local file path.
			if(!httpParams.isEmpty() && httpParams.containsKey(FILE_KEY)){
				// A random UUID is used as the part boundary, which makes it unlikely to occur
				// inside the file bytes.
				String BOUNDARY = UUID.randomUUID().toString();

				String PREFIX = "--";
				String END_FLAG = "\r\n";

				DataOutputStream ds=null;
				if(httpsURLConnection != null){
					httpsURLConnection.setRequestProperty("Charset", CHARSET);
					httpsURLConnection.setRequestProperty("connection", "keep-alive");
					httpsURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+BOUNDARY);

					String path = httpParams.get(FILE_KEY);
					File file = new File(path);

					// If the path does not exist, the multipart headers are still set but no body
					// is written.
					if(file.exists()){
						//第一部分
						StringBuffer sb = new StringBuffer();

						// The part opens with "--" plus the boundary and CRLF, then the
						// Content-Disposition and Content-Type lines, then an empty line that
						// separates the headers from the content.
						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(END_FLAG);
						sb.append("Content-Disposition: form-data; filename=\"" + file.getName() + "\";");
						sb.append(formatUpLoadFileParams());
						sb.append(END_FLAG);

						sb.append("Content-Type: "+ "application/octet-stream" +"; charset=" + CHARSET + END_FLAG);
						sb.append(END_FLAG);
						String message1 = sb.toString();

						ds = new DataOutputStream(httpsURLConnection.getOutputStream());
						ds.write(message1.getBytes());

						// Copies the file in 1024-byte chunks; try-with-resources closes the file
						// even if a write throws.
						try (InputStream is = new FileInputStream(file)) {
							byte[] buffer = new byte[1024];
							int len = 0;
							while ((len = is.read(buffer)) != -1) {
								ds.write(buffer, 0, len);
							}
						}

						// A CRLF ends the file content, and "--" + boundary + "--" marks the end
						// of the whole multipart body.
						ds.write(END_FLAG.getBytes());

						String message2 = PREFIX + BOUNDARY + PREFIX + END_FLAG;

						ds.write(message2.getBytes());

						ds.flush();
					}
				}else if(httpURLConnection != null){
					httpURLConnection.setRequestProperty("Charset", CHARSET);
					httpURLConnection.setRequestProperty("connection", "keep-alive");
					httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+BOUNDARY);

					String path = httpParams.get(FILE_KEY);
					File file = new File(path);

					if(file.exists()){
						//第一部分
						StringBuffer sb = new StringBuffer();

						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(END_FLAG);
						sb.append("Content-Disposition: form-data; filename=\"" + file.getName() + "\";");
						sb.append(formatUpLoadFileParams());
						sb.append(END_FLAG);

						sb.append("Content-Type: "+ "application/octet-stream" +"; charset=" + CHARSET + END_FLAG);
						sb.append(END_FLAG);
						String message1 = sb.toString();

						ds = new DataOutputStream(httpURLConnection.getOutputStream());
						ds.write(message1.getBytes());

						try (InputStream is = new FileInputStream(file)) {
							byte[] buffer = new byte[1024];
							int len = 0;
							while ((len = is.read(buffer)) != -1) {
								ds.write(buffer, 0, len);
							}
						}

						ds.write(END_FLAG.getBytes());

						String message2 = PREFIX + BOUNDARY + PREFIX + END_FLAG;

						ds.write(message2.getBytes());

						ds.flush();
					}
				}
			}else{
				// Non-file path: the body is whatever formatParams returns, and a null result
				// sends no body.
				String postStr = formatParams();

				if(postStr != null){
					DataOutputStream output = null;
					if(httpsURLConnection != null){
						output = new DataOutputStream(httpsURLConnection.getOutputStream());
						// writeBytes keeps only the low byte of each char, so postStr has to be
						// plain ASCII, such as URL-encoded text.
						output.writeBytes(postStr);
						output.flush();
					}else if(httpURLConnection != null) {
						output = new DataOutputStream(httpURLConnection.getOutputStream());
						output.writeBytes(postStr);
						output.flush();
					}
					if(output != null){
						output.close();
					}
				}
			}
		}catch (Exception e){
			// Any failure while writing sets the network-error code and is not rethrown.
			stateCode = eNetworkError;
			e.printStackTrace();
			Log.e(TAG, "HttpsUrlConnectGetAsync startConnectUrl error!");
		}

	}

}
