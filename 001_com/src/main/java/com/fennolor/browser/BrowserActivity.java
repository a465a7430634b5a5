/*
 * Shows a web page full screen inside the app, with an optional title bar above it and a bottom
 * bar of back, forward, refresh and close icons. onCreate builds the view tree in code, reads the
 * page and display options from the launching intent's extras, then wires up the buttons and
 * configures the WebView. Link clicks pass through loadUrl, which keeps http and https pages in
 * the WebView and hands other schemes to the system, reporting failures through ZLBrowser.onError.
 * updateImageState switches the back and forward icons between normal and disabled assets to match
 * the WebView history, after each button navigation and each finished page load.
 */
package com.fennolor.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.browser.utils.DisplayUtil;

import java.io.IOException;
import java.io.InputStream;

public class BrowserActivity extends Activity implements View.OnClickListener {
    LinearLayout layoutTitle;

    RelativeLayout layoutParent;

    TextView tvTitle;
    WebView mWebView;
    ImageView ivBack;
    ImageView ivFront;
    ImageView ivRefresh;
    ImageView ivClose;

    WindowManager.LayoutParams mLayoutParams;
    WindowManager mWindowManager;
    Button mButton;
    /**
     * True while mButton is attached to mWindowManager; onResume and onPause check it so the view
     * is added or removed only once per cycle.
     */
    private boolean mShow = false;

    /**
     * These display options default to shown; onCreate overwrites them from the intent extras
     * before initView applies them.
     */
    private boolean mRefreshButtonVisible = true;
    private boolean mFrontButtonVisible = true;
    private boolean mBackButtonVisible = true;
    private boolean mCloseButtonVisible = true;
    private boolean mTitleBarVisible = true;

    /**
     * Steps back in the WebView history if there is one, then refreshes the arrow icons; with no
     * history it only refreshes the icons.
     */
    private void backWebPage(){
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }

        updateImageState();

    }

    /**
     * Tears down the WebView before finishing: it is detached from the layout, loading stops,
     * JavaScript is turned off, history and child views are cleared, and then the instance is
     * destroyed.
     */
    private void close() {
        layoutParent.removeView(mWebView);
        mWebView.stopLoading();
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.clearHistory();
        mWebView.clearView();
        mWebView.removeAllViews();

        mWebView.destroy();
        finish();
    }

    private void frontWebPage(){

        if(mWebView.canGoForward()){
            mWebView.goForward();
        }

        updateImageState();
    }

    /**
     * Builds the view tree in code: a 50dp title bar pinned to the top, a 50dp bottom bar pinned
     * to the bottom, and the WebView filling the space between them. Every size goes through
     * DisplayUtil.dip2px, and each icon is 70 by 35 dp.
     */
    private View generateLayout() {

        RelativeLayout mainLayout = new RelativeLayout(this);
        layoutParent = new RelativeLayout(this);
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutTitle = new LinearLayout(this);
        layoutTitle.setBackgroundColor(Color.parseColor("#333333"));
        // A generated ID is required because the WebView is placed BELOW this bar by its ID.
        layoutTitle.setId(View.generateViewId());
        RelativeLayout.LayoutParams titleparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this,50));
        titleparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutTitle.setGravity(Gravity.BOTTOM);
        layoutTitle.setOrientation(LinearLayout.VERTICAL);
        tvTitle = new TextView(this);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(20.0f);
        layoutTitle.addView(tvTitle,linearParams);
        layoutParent.addView(layoutTitle, titleparams);

        mWebView = new WebView(this);
        RelativeLayout.LayoutParams webdParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout bottomLayout = new RelativeLayout(this);
        // The bottom bar gets its ID before the WebView's ABOVE rule refers to it, even though the
        // bar is added to the parent later.
        bottomLayout.setId(View.generateViewId());
        webdParams.addRule(RelativeLayout.ABOVE,bottomLayout.getId());
        webdParams.addRule(RelativeLayout.BELOW,layoutTitle.getId());
        layoutParent.addView(mWebView, webdParams);

        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtil.dip2px(this,50));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bottomLayout.setBackgroundColor(Color.parseColor("#333333"));
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Back starts with the disabled icon, and updateImageState switches it once there is
        // history. If the asset cannot be opened, the stack trace is printed and the image stays
        // empty.
        ivBack = new ImageView(this);
        ivBack.setId(View.generateViewId());
        RelativeLayout.LayoutParams imParmas= new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this,70), DisplayUtil.dip2px(this,35));
        imParmas.setMarginStart(DisplayUtil.dip2px(this,5));
        imParmas.addRule(RelativeLayout.ALIGN_PARENT_START);
        try (InputStream in = getAssets().open("zl_web_browser_back_disabled.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ivBack.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bottomLayout.addView(ivBack,imParmas);

        ivFront = new ImageView(this);
        ivFront.setId(View.generateViewId());
        RelativeLayout.LayoutParams inParams= new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this,70), DisplayUtil.dip2px(this,35));
        inParams.setMarginStart(DisplayUtil.dip2px(this,5));
        // Forward is placed after back, so back needs an ID; refresh and close are never
        // referenced by a rule and get none.
        inParams.addRule(RelativeLayout.END_OF,ivBack.getId());
        try (InputStream in = getAssets().open("zl_web_browser_front_disabled.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ivFront.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bottomLayout.addView(ivFront,inParams);

        ivRefresh = new ImageView(this);
        RelativeLayout.LayoutParams itParams= new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this,70), DisplayUtil.dip2px(this,35));
        // Refresh gets a wider 20dp gap after forward, while close is pinned to the end of the
        // bar.
        itParams.setMarginStart(DisplayUtil.dip2px(this,20));
        itParams.addRule(RelativeLayout.END_OF,ivFront.getId());
        try (InputStream in = getAssets().open("zl_web_browser_refresh.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ivRefresh.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bottomLayout.addView(ivRefresh,itParams);

        ivClose = new ImageView(this);
        RelativeLayout.LayoutParams ieParams= new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this,70), DisplayUtil.dip2px(this,35));
        ieParams.setMarginEnd(DisplayUtil.dip2px(this,5));
        ieParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        try (InputStream in = getAssets().open("zl_web_browser_quit.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ivClose.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bottomLayout.addView(ivClose,ieParams);

        layoutParent.addView(bottomLayout, bottomParams);


        mainLayout.addView(layoutParent,mainParams);
        return mainLayout;
    }

    /**
     * Applies the visibility flags read in onCreate, so it must run after they are read. Hidden
     * parts use GONE, which also frees their space, and a null title leaves the text view empty.
     * The activity itself handles all four icon clicks in onClick.
     */
    private void initView(String title) {
        if(title!=null){
            tvTitle.setText(title);
        }

        ivBack.setVisibility(mBackButtonVisible?View.VISIBLE:View.GONE);
        ivFront.setVisibility(mFrontButtonVisible?View.VISIBLE:View.GONE);
        ivRefresh.setVisibility(mRefreshButtonVisible?View.VISIBLE:View.GONE);
        ivClose.setVisibility(mCloseButtonVisible?View.VISIBLE:View.GONE);
        layoutTitle.setVisibility(mTitleBarVisible?View.VISIBLE:View.GONE);

        ivBack.setOnClickListener(this);
        ivFront.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        ivClose.setOnClickListener(this);

    }

    /**
     * Turns on JavaScript, DOM storage and content access, lays pages out with a wide viewport and
     * overview mode, then installs a client that sends every navigation through loadUrl. A null
     * url leaves the WebView blank.
     */
    private void initWebview(String url) {

        mWebView.getSettings().setJavaScriptEnabled(true);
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
        // https页面不加载http资源
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The icons are refreshed once a page finishes, because each navigation changes
                // what canGoBack and canGoForward return.
                updateImageState();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Returning true stops the WebView from loading the link itself; loadUrl decides
            // whether it stays in the WebView or goes to another app. The String overload below
            // serves platforms that call the older method.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = String.valueOf(request.getUrl());
                loadUrl(view, url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadUrl(view, url);
                return true;
            }
        });
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Any URL starting with "http", which includes https, loads in the given WebView; anything
     * else, for example "tel:123", becomes an ACTION_VIEW intent for another app. If starting that
     * intent throws, such as when no app handles the scheme, ZLBrowser.onError receives
     * ERROR_APP_UNINSTALL.
     */
    private void loadUrl(WebView view, String url) {
        if (url.startsWith("http")) {
            view.loadUrl(url);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Marking the intent BROWSABLE and clearing its component and selector keeps it
                // implicit, so it is resolved only from its action, category and data.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ZLBrowser.onError(ZLBrowser.ERROR_APP_UNINSTALL);
            }
        }
    }

    private void refreshWebPage(){
        mWebView.reload();
    }

    /**
     * Picks each arrow icon from canGoBack and canGoForward: the normal asset when that direction
     * has history, the disabled one otherwise. Back and forward sit in separate try blocks, so a
     * missing back asset does not stop the forward icon from updating.
     */
    private void updateImageState(){

        boolean canBack = mWebView.canGoBack();
        try {
            if(canBack){
                InputStream in = getAssets().open("zl_web_browser_back_normal.png");
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                ivBack.setImageBitmap(bitmap);
            }else{
                InputStream in = getAssets().open("zl_web_browser_back_disabled.png");
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                ivBack.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean canForward = mWebView.canGoForward();
        try {
            if(canForward){
                InputStream in = getAssets().open("zl_web_browser_front_normal.png");
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                ivFront.setImageBitmap(bitmap);
            }else{
                InputStream in = getAssets().open("zl_web_browser_front_disabled.png");
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                ivFront.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        if(ivBack.equals(v)){
            backWebPage();
        }else if(ivFront.equals(v)){
            frontWebPage();
        }else if(ivRefresh.equals(v)){
            refreshWebPage();
        }else if(ivClose.equals(v)){
            close();
        }

    }

    /**
     * Order matters here: the layout must exist before initView and initWebview touch its views,
     * and those two run last because they use the flags read here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(generateLayout());

        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Expects the extras that ZLBrowser.open puts in: title, url, orientation, a boolean array
        // of at least four entries in refresh, forward, back, close order, and titleBarVisible. A
        // missing orientation or flag array throws here.
        Bundle bundle = this.getIntent().getExtras();
        String title = bundle.getString("title");
        String url = bundle.getString("url");
        String orientation = bundle.getString("orientation");

        boolean[] flags = bundle.getBooleanArray("buttonVisible");
        mRefreshButtonVisible = flags[0];
        mFrontButtonVisible = flags[1];
        mBackButtonVisible = flags[2];
        mCloseButtonVisible = flags[3];

        mTitleBarVisible = bundle.getBoolean("titleBarVisible");

        // Only "portrait" and "landscape" change the orientation, and only when it differs from
        // the one already requested; any other value leaves it alone.
        if (orientation.equals("portrait") && this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation.equals("landscape") && this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        initView(title);
        initWebview(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the WebView when the activity goes away, which also covers the activity
        // finishing without close.
        if(mWebView!=null) mWebView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView history first and is consumed; only when there is no
        // history does it fall through to the default handling, which leaves the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView along with the activity and detaches mButton from the window manager
        // if it is showing; onResume reverses both steps.
        if(mWebView!=null){
            mWebView.onPause();
        }
        if (mWindowManager != null) {
            if (mShow) {
                mWindowManager.removeViewImmediate(mButton);
                mShow = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mWebView!=null){
            mWebView.onResume();
        }
        if (mWindowManager != null) {
            if (!mShow) {
                mWindowManager.addView(mButton, mLayoutParams);
                mShow = true;
            }
        }
    }
}
