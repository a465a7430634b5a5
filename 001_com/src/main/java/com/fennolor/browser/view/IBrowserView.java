/*
 * Declares the browser window that the browser code drives: showing and closing it, asking whether
 * it is showing, and setting its page, title, size, buttons and layout.
 */
package com.fennolor.browser.view;

public interface IBrowserView {

    void close();

    boolean isShowing();

    void setButtonEnable(boolean refresh_visible, boolean front_visible, boolean back_visible, boolean close_visible);

    void setDraggable(boolean draggable);

    void setFullScreen(boolean fullScreen);

    void setSize(int width, int height);

    void setTitle(String title);

    void setTitleBarVisible(boolean visible);

    void setUrl(String url);

    void show();
}
