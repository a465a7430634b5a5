/*
 * Declares what a caller can ask of the in-game browser: open a page by title and URL or by a
 * parameter map, each reporting through a ZLBrowser.ZLBrowserCallback, and then adjust how its
 * window looks and behaves.
 */
package com.fennolor.browser;

import java.util.Map;

public interface IZLBrowser {

    void open(String title, String url, ZLBrowser.ZLBrowserCallback callback);

    void pushBuiltInBrowserWebview(Map<String, String> params, ZLBrowser.ZLBrowserCallback callback);

    void setButtonVisible(boolean refreshButtonVisible, boolean frontButtonVisible, boolean backButtonVisible, boolean closeButtonVisible);

    void setDraggable(boolean draggable);

    void setFullScreen(boolean fullScreen);

    void setScreenOrientation(String orientation);

    void setSize(int width, int height);

    void setTitleBarVisible(boolean visible);
}
