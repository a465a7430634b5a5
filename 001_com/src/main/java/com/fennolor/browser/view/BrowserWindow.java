/*
 * Shows a floating web browser in a PopupWindow over an Activity: a title bar, a WebView and a
 * bottom bar with back, forward, refresh and close buttons, which can collapse into a small dot
 * image at a screen edge. Setters store size, title, URL, button and title-bar visibility in
 * fields, and show() builds the view tree from those fields through generateLayout and then
 * initWebview, so layout setters take effect only at the next show(). onTouch moves the popup by
 * raw finger deltas and, on release, snaps the dot to a side, expands it, or minimizes the browser
 * near an edge. close() destroys the WebView and drops the popup, after which show() builds
 * everything again.
 */
package com.fennolor.browser.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_END;
import static android.widget.RelativeLayout.ALIGN_PARENT_START;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.END_OF;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.browser.ZLBrowser;
import com.fennolor.browser.utils.DisplayUtil;

import java.io.IOException;
import java.io.InputStream;

public class BrowserWindow implements IBrowserView, View.OnClickListener, View.OnTouchListener, View.OnKeyListener, PopupWindow.OnDismissListener {
    /**
     * Sizes in pixels, passed straight to PopupWindow.setWidth/setHeight; setSize replaces them
     * and caps them to the screen.
     */
    public static final int DEFAULT_HEIGHT = 800;
    public static final int DEFAULT_WIDTH = 600;

    /**
     * Size in pixels of the popup while minimized to the dot; also used to snap the dot against
     * the right edge and to clamp its vertical drag.
     */
    private static final int DOT_HEIGHT = 150;
    private static final int DOT_WIDTH = 150;
    /**
     * Width in pixels of the band at each side of the screen; releasing a browser drag with the
     * finger inside it minimizes to the dot. With SCREEN_WIDTH 1080, that is raw x below 100 or
     * above 980.
     */
    private static final int TRANSFORM_TO_DOT_AREA = 100;

    ImageView ivBack;
    ImageView ivClose;
    ImageView ivDot;

    ImageView ivFront;
    ImageView ivRefresh;
    RelativeLayout layoutBrowser;

    TextView tvTitle;
    WebView mWebView;
    /**
     * Screen size read once in the constructor; all clamping, snapping and full-screen sizing use
     * these values.
     */
    private int SCREEN_HEIGHT;
    private int SCREEN_WIDTH;
    private boolean backVisible = true;

    private boolean closeVisible = true;
    private Context mContext;
    /**
     * Set by any move event while minimized, so ACTION_UP can tell a dot drag (snap aside) from a
     * tap (expand).
     */
    private boolean dotMove = false;
    private boolean draggable = true;
    private boolean frontVisible = true;

    private boolean minimize = false;
    /**
     * Raw screen coordinates of the previous touch event; each move adds the difference to mX/mY.
     */
    private int mLastX = 0;
    private int mLastY = 0;
    private PopupWindow mPopupWindow;
    private int mWidth = DEFAULT_WIDTH;
    private int mHeight = DEFAULT_HEIGHT;
    /**
     * Top-left offset of the popup in pixels; show() resets both to 0, so the start value of mY is
     * overwritten before first use.
     */
    private int mX = 0;
    private int mY = 200;
    private boolean refreshVisible = true;

    private String mUrl;
    private String mTitle;
    private boolean titleBarVisible = true;

    public BrowserWindow(Context context, String title, String url) {
        SCREEN_WIDTH = DisplayUtil.getScreenWidth(context);
        SCREEN_HEIGHT = DisplayUtil.getScreenHeight(context);
        this.mContext = context;
        mTitle = title;
        mUrl = url;
        initWindow();
    }

    /**
     * The icon refresh follows the navigation call; onPageFinished refreshes the icons again once
     * the page has loaded.
     */
    private void backWebPage() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
        updateImageState();
    }

    private void frontWebPage() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
        updateImageState();
    }

    /**
     * Builds a transparent root holding two stacked children, the full browser layout and the dot
     * image, of which the switch methods keep only one visible. Creates mWebView and every button,
     * so it must run before initWebview.
     */
    private View generateLayout() {
        RelativeLayout rootView = new RelativeLayout(mContext);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        layoutBrowser = new RelativeLayout(mContext);
        ViewGroup.LayoutParams flrp = new RelativeLayout.LayoutParams(
                MATCH_PARENT, MATCH_PARENT);

        LinearLayout llTitle = new LinearLayout(mContext);
        llTitle.setBackgroundColor(Color.parseColor("#333333"));
        // The generated id lets the WebView be placed BELOW the title bar and ABOVE the bottom
        // bar.
        llTitle.setId(View.generateViewId());
        RelativeLayout.LayoutParams llTitleParams = new RelativeLayout.LayoutParams(MATCH_PARENT,
                DisplayUtil.dip2px(mContext, 50));
        llTitleParams.addRule(ALIGN_PARENT_TOP);
        llTitle.setGravity(Gravity.BOTTOM);
        llTitle.setOrientation(LinearLayout.VERTICAL);

        tvTitle = new TextView(mContext);
        LinearLayout.LayoutParams tvTitleParams = new LinearLayout.LayoutParams(
                MATCH_PARENT, MATCH_PARENT);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(20);
        llTitle.addView(tvTitle, tvTitleParams);

        layoutBrowser.addView(llTitle, llTitleParams);

        mWebView = new WebView(mContext);
        RelativeLayout.LayoutParams browserParams = new RelativeLayout.LayoutParams(MATCH_PARENT,
                MATCH_PARENT);
        RelativeLayout llBottom = new RelativeLayout(mContext);
        llBottom.setId(View.generateViewId());
        browserParams.addRule(RelativeLayout.ABOVE, llBottom.getId());
        browserParams.addRule(RelativeLayout.BELOW, llTitle.getId());
        layoutBrowser.addView(mWebView, browserParams);

        RelativeLayout.LayoutParams llBottomParams = new RelativeLayout.LayoutParams(MATCH_PARENT,
                DisplayUtil.dip2px(mContext, 50));
        llBottomParams.addRule(ALIGN_PARENT_BOTTOM);
        llBottom.setBackgroundColor(Color.parseColor("#333333"));
        llBottom.setGravity(Gravity.CENTER_VERTICAL);
        ivBack = new ImageView(mContext);
        ivBack.setId(View.generateViewId());
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(
                mContext, 70), DisplayUtil.dip2px(mContext, 35));
        backParams.setMarginStart(DisplayUtil.dip2px(mContext, 5));
        backParams.addRule(ALIGN_PARENT_START);
        // Back and forward start with their disabled icons until updateImageState runs after a
        // page finishes. A missing asset is only printed, leaving the button without an image.
        try (InputStream in = mContext.getAssets().open("zl_web_browser_back_disabled.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ivBack.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        llBottom.addView(ivBack, backParams);

        ivFront = new ImageView(mContext);
        ivFront.setId(View.generateViewId());
        RelativeLayout.LayoutParams frontParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(
                mContext, 70), DisplayUtil.dip2px(mContext, 35));
        frontParams.setMarginStart(DisplayUtil.dip2px(mContext, 5));
        frontParams.addRule(END_OF, ivBack.getId());
        try (InputStream in = mContext.getAssets().open("zl_web_browser_front_disabled.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ivFront.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        llBottom.addView(ivFront, frontParams);
        ivRefresh = new ImageView(mContext);
        RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(mContext, 70), DisplayUtil.dip2px(mContext, 35));
        refreshParams.setMarginStart(DisplayUtil.dip2px(mContext, 20));
        refreshParams.addRule(END_OF, ivFront.getId());
        try (InputStream in = mContext.getAssets().open("zl_web_browser_refresh.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ivRefresh.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        llBottom.addView(ivRefresh, refreshParams);
        ivClose = new ImageView(mContext);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(
                mContext, 70), DisplayUtil.dip2px(mContext, 35));
        closeParams.setMarginEnd(DisplayUtil.dip2px(mContext, 5));
        closeParams.addRule(ALIGN_PARENT_END);
        try (InputStream in = mContext.getAssets().open("zl_web_browser_quit.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ivClose.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        llBottom.addView(ivClose, closeParams);
        if (mTitle != null)
            tvTitle.setText(mTitle);
        ivBack.setOnClickListener(this);
        ivFront.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        layoutBrowser.addView(llBottom, llBottomParams);
        rootView.addView(layoutBrowser, flrp);
        tvTitle.setText(mTitle);
        // Visibility comes from the flags stored by setTitleBarVisible and setButtonEnable, so
        // these must be called before show() to have any effect.
        llTitle.setVisibility(titleBarVisible ? View.VISIBLE : View.GONE);
        ivBack.setVisibility(backVisible ? View.VISIBLE : View.GONE);
        ivFront.setVisibility(frontVisible ? View.VISIBLE : View.GONE);
        ivRefresh.setVisibility(refreshVisible ? View.VISIBLE : View.GONE);
        ivClose.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
        ivDot = new ImageView(mContext);
        ivDot.setVisibility(View.GONE);
        ivDot.setOnClickListener(this);
        // The dot receives both listeners, but onTouch returns true for every event, so taps on
        // the dot are handled in onTouch's ACTION_UP branch.
        ivDot.setOnTouchListener(this);
        try (InputStream in = mContext.getAssets().open("zl_web_browser_dot.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ivDot.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        rootView.addView(ivDot, flrp);
        // Drags anywhere on the root that no child consumes move the window; the key listener
        // gives the back key to WebView history.
        rootView.setOnTouchListener(this);
        rootView.setOnKeyListener(this);
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview(String url) {
        // Settings are applied on each show() because generateLayout makes a new WebView every
        // time.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().supportMultipleWindows();
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSavePassword(true);
        mWebView.getSettings().setSaveFormData(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                updateImageState();
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }


            // Both overloads route through loadUrl and return true, so the WebView never handles a
            // link itself: web links are reloaded in this same WebView and other schemes go to an
            // external Intent. The String overload covers older API levels that do not call the
            // request version.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest rec) {
                String url = String.valueOf(rec.getUrl());
                loadUrl(view, url);
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadUrl(view, url);
                return true;
            }
        });
        // With a null URL the WebView stays blank.
        if (url != null)
            mWebView.loadUrl(url);
    }

    private void initWindow() {
    }

    // Web links load in place; any other scheme is handed to the system.
    private void loadUrl(WebView webView, String url) {
        // The prefix test matches both http and https, and any other scheme whose name begins with
        // those letters.
        if (url.startsWith("http")) {
            webView.loadUrl(url);
        } else {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Clearing component and selector means the Intent resolves only by action, data
                // and the BROWSABLE category, not to a named activity.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ZLBrowser.onError(ZLBrowser.ERROR_APP_UNINSTALL);
            }
        }
    }

    private void refreshWebPage() {
        mWebView.reload();
    }

    /**
     * Detaches the WebView from its parent first, then stops loading, clears state and destroys
     * it; the instance must not be used after this.
     */
    private void releaseWebview() {
        layoutBrowser.removeView(mWebView);
        mWebView.stopLoading();
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.clearHistory();
        mWebView.clearView();
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    /**
     * Snaps the dot horizontally to the nearer side using its centre, keeping mY. With
     * SCREEN_WIDTH 1080: mX 400 gives centre 475, at or left of 540, so mX becomes 0; mX 500 gives
     * centre 575, so mX becomes 930.
     */
    private void stepAside() {
        if (!minimize) {
            return;
        }
        if (mX + DOT_WIDTH / 2 <= SCREEN_WIDTH / 2) {
            mX = 0;
        } else {
            mX = SCREEN_WIDTH - DOT_WIDTH;
        }
        mPopupWindow.update(mX, mY, DOT_WIDTH, DOT_HEIGHT, true);
    }

    /**
     * Pauses the WebView while hidden and shrinks the popup to the dot size; isAside true places
     * the dot at the left edge, false at the right edge.
     */
    private void switchBrowserToDot(boolean isAside) {
        minimize = true;
        mWebView.onPause();
        layoutBrowser.setVisibility(View.GONE);
        ivDot.setVisibility(View.VISIBLE);

        if (isAside) {
            mX = 0;
        } else {
            mX = SCREEN_WIDTH - DOT_WIDTH;
        }

        mPopupWindow.update(mX, mY, DOT_WIDTH, DOT_HEIGHT, true);
    }

    /**
     * A dot at the left edge (mX 0) reopens the browser at the left; any other position reopens it
     * right-aligned. With SCREEN_WIDTH 1080 and mWidth 600, mX becomes 480. mY is kept, so the
     * restored window may extend past the bottom edge.
     */
    private void switchDotToBrowser() {
        minimize = false;
        mWebView.onResume();
        layoutBrowser.setVisibility(View.VISIBLE);
        ivDot.setVisibility(View.GONE);

        if (mX == 0) {
            mX = 0;
        } else {
            mX = SCREEN_WIDTH - mWidth;
        }
        mPopupWindow.update(mX, mY, mWidth, mHeight, true);
    }

    /**
     * Chooses the normal or disabled icon for back and forward from the WebView's current history,
     * decoding the asset again on each call.
     */
    private void updateImageState() {
        boolean can = mWebView.canGoBack();
        if (can)
            try (InputStream in = mContext.getAssets().open("zl_web_browser_back_normal.png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                ivBack.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        else
            try (InputStream in = mContext.getAssets().open("zl_web_browser_back_disabled.png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                ivBack.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }


        can = mWebView.canGoForward();
        if (can)
            try (InputStream in = mContext.getAssets().open("zl_web_browser_front_normal.png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                ivFront.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        else
            try (InputStream in = mContext.getAssets().open("zl_web_browser_front_disabled.png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                ivFront.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
    }


    @Override
    public void close() {
        // Acts only while showing; nulling mPopupWindow makes isShowing() false and lets show()
        // build a new popup and WebView.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            releaseWebview();
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    @Override
    public boolean isShowing() {
        if (mPopupWindow == null) return false;
        return mPopupWindow.isShowing();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference to the buttons and dot created in generateLayout.
        if (ivBack.equals(view)) {
            backWebPage();
        } else if (ivFront.equals(view)) {
            frontWebPage();
        } else if (ivRefresh.equals(view)) {
            refreshWebPage();
        } else if (ivClose.equals(view)) {
            close();
        } else if (ivDot.equals(view)) {
            switchDotToBrowser();
        }
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The back key is consumed only when the WebView has history to go back to; otherwise
        // false leaves it to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Every event returns true, so this listener consumes the whole gesture; with dragging
        // disabled, moves and releases are swallowed and a tapped dot is not expanded.
        if (MotionEvent.ACTION_DOWN == action) {
            mLastX = (int) event.getRawX();
            mLastY = (int) event.getRawY();
        } else if (MotionEvent.ACTION_MOVE == action) {
            if (!draggable) {
                return true;
            }
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();

            int lastX = mLastX;
            int lastY = mLastY;
            mLastX = rawX;
            mLastY = rawY;

            // The offset moves by the finger delta: previous raw x 300, current 340, mX grows by
            // 40. Only mY is clamped, to 0 through maxY; mX is left unbounded, and clipping is
            // disabled, so the popup may move partly off-screen.
            mX += rawX - lastX;
            mY += rawY - lastY;

            if (mY < 0) {
                mY = 0;
            }
            int maxY;
            if (minimize) {
                dotMove = true;
                // The lower bound uses the dot height while minimized and the browser height
                // otherwise, keeping the whole window above the bottom edge.
                maxY = SCREEN_HEIGHT - DOT_HEIGHT;
            } else {
                maxY = SCREEN_HEIGHT - mHeight;
            }

            if (mY > maxY) {
                mY = maxY;
            }
            // Width and height of -1 keep the popup's current size while moving it.
            mPopupWindow.update(mX, mY, -1, -1, true);
        } else if (MotionEvent.ACTION_UP == action) {
            if (!draggable) {
                return true;
            }
            int rawX = (int) event.getRawX();
            // A minimized release either snaps a dragged dot to a side or, for a tap with no move
            // event, expands the browser; a browser released within TRANSFORM_TO_DOT_AREA of
            // either edge collapses to that side.
            if (minimize) {
                if (dotMove) {
                    stepAside();
                    dotMove = false;
                } else {
                    switchDotToBrowser();
                }
            } else {
                if (rawX < TRANSFORM_TO_DOT_AREA || rawX > SCREEN_WIDTH - TRANSFORM_TO_DOT_AREA) {
                    switchBrowserToDot(rawX < TRANSFORM_TO_DOT_AREA);
                }
            }
        }
        return true;
    }

    /**
     * Only stores the flags; generateLayout applies them at the next show().
     */
    @Override
    public void setButtonEnable(boolean refresh_visible, boolean front_visible, boolean back_visible, boolean close_visible) {
        this.refreshVisible = refresh_visible;
        this.frontVisible = front_visible;
        this.backVisible = back_visible;
        this.closeVisible = close_visible;
    }

    @Override
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // Passing false leaves the current size unchanged; the full size is also ignored while the
        // popup is showing, because setSize returns early then.
        if (fullScreen)
            setSize(SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    @Override
    public void setSize(int width, int height) {
        // Size is fixed while showing. Width outside 1 through SCREEN_WIDTH becomes the screen
        // width; height at or below 0 becomes DEFAULT_HEIGHT, and any height is then capped to the
        // screen. On a 1080 by 2200 screen, setSize(0, 5000) stores 1080 by 2200.
        if (isShowing()) {
            return;
        }
        if (width <= 0 || width > SCREEN_WIDTH) {
            width = SCREEN_WIDTH;
        }
        if (height <= 0) {
            height = DEFAULT_HEIGHT;
        }
        if (height > SCREEN_HEIGHT) {
            height = SCREEN_HEIGHT;
        }
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void setTitle(String title) {
        // Stored only; the title text view is filled from mTitle when show() builds the layout.
        this.mTitle = title;
    }


    @Override
    public void setTitleBarVisible(boolean visible) {
        this.titleBarVisible = visible;
    }

    @Override
    public void setUrl(String url) {
        // Stored only; initWebview loads it at the next show().
        this.mUrl = url;
    }

    @Override
    public void show() {
        // A second call while showing does nothing. Otherwise position and drag tracking reset so
        // the popup opens at the top-left corner.
        if (mPopupWindow != null && mPopupWindow.isShowing())
            return;
        mX = 0;
        mY = 0;
        mLastX = 0;
        mLastY = 0;
        mPopupWindow = new PopupWindow(mContext);
        View view = generateLayout();
        mPopupWindow.setContentView(view);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must follow generateLayout, which creates the WebView that this configures and loads.
        initWebview(mUrl);
        mPopupWindow.setWidth(mWidth);
        mPopupWindow.setHeight(mHeight);
        // The context must be an Activity, or this cast fails; anchoring at the decor view with
        // TOP|LEFT makes mX and mY offsets from the window's top-left corner.
        mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, mX,
                mY);
    }
}
