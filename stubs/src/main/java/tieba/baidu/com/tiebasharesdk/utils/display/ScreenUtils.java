/*
 * Stand-in for the share SDK's screen helper (the SDK is not here): the screen size in pixels of a
 * Context, or of the system display when there is none.
 */
package tieba.baidu.com.tiebasharesdk.utils.display;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }
}
