/*
 * Callbacks that the base task calls from onPostExecute with text, raw bytes or an error message.
 */
package com.fennolor.utils.httpsdownload;

public interface HttpsResponseListener {

    void onResponse(String result);
    
    void onResponsByteData(byte[] result);

    void onError(String error);
}
