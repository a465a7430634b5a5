/*
 * Stand-in for the share SDK's entry class (the SDK is not here). It only keeps the application
 * that the SDK's helpers read; nothing here sets it, so the helpers fall back to the system display.
 */
package tieba.baidu.com.tiebasharesdk;

import android.app.Application;

public class TiebaShareSDK {
    public static Application mApplication;
}
