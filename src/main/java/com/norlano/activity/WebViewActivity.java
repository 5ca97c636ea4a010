package com.norlano.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.common.JavaScriptInterface;
import com.norlano.network.UrlHelper;
import com.norlano.widget.CustomToast;

/**
 * 内置浏览器
 */
public class WebViewActivity extends CommonActivity {

    /**
     * Page load progress bar; it stays hidden for the whole session when show_title is false.
     */
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Holds the prefixed URL once onCreate has run on a non-empty value; the open-browser menu
     * item reads it at click time.
     */
    private String url;
    /**
     * Rebuilt whenever url gets a prefix, so it always wraps the same string as url; setLoading
     * loads the page from it.
     */
    private UrlHelper urlHelper;

    @Override
    public int getLayoutId() {
        return R.layout.common_web_view;
    }

    @Override
    public void setLoading(boolean enable) {
        // The base class updates its loading state first, then the page is reloaded from urlHelper
        // whatever enable is, so webView must already be assigned.
        super.setLoading(enable);
        //refresh data
        webView.loadUrl(urlHelper.getUrlWithParams());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        urlHelper = new UrlHelper(url);
        // show_title defaults to true; false hides the top bar, disables refreshLayout and later
        // hides the progress bar.
        boolean showTitle = getIntent().getBooleanExtra("show_title", true);
        if (!showTitle) {
            this.findViewById(R.id.top_bar).setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
        }
        setTitle(R.string.title_web_view);
        //open browser
        addMenuItem(R.string.news_menu_item_open_browser, R.drawable.browser,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Read from the field at click time, so the browser gets the http-prefixed
                        // URL rather than the raw extra.
                        String url = WebViewActivity.this.url;
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startActivity(intent);
                        }
                    }
                });
        //init url
        if (TextUtils.isEmpty(url)) {
            // An empty or missing URL ends the activity here, so none of the WebView setup below
            // runs.
            CustomToast.show("url is empty!");
            finish();
        } else {
            if (!url.toLowerCase().startsWith("http://")
                    && !url.toLowerCase().startsWith("https://")) {
                url = "http://" + url;
                urlHelper = new UrlHelper(url);
            }
            //find progress bar
            progressBar = (ProgressBar) findViewById(R.id.progressbar);
            if (!showTitle) {
                progressBar.setVisibility(View.GONE);
            }
            //find webview
            webView = (WebView) findViewById(R.id.webview);
            //js
            webView.getSettings().setJavaScriptEnabled(true);
            // Pages loaded here can call the JavaScriptInterface object through the global name
            // controller.
            webView.addJavascriptInterface(new JavaScriptInterface(this),
                    "controller");

            //编码
            webView.getSettings().setDefaultTextEncodingName("utf8");
            // 支持缩放
            webView.getSettings().setSupportZoom(true);
            // 启用内置缩放，隐藏缩放控件
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            //  自适应屏幕
            webView.getSettings().setUseWideViewPort(true);
            //开启本地DOM存储
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String url) {
                    // The page is revealed and loading stopped only when the page reports a
                    // non-empty title; a page without a title stays invisible.
                    if (!TextUtils.isEmpty(webView.getTitle())) {
                        setTitle(webView.getTitle());
                        webView.setVisibility(View.VISIBLE);
                        stopLoading();
                    }
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    super.onPageStarted(webView, url, favicon);
                    // Every navigation hides the WebView until onPageFinished reveals it again, so
                    // a page is not shown while it is still loading.
                    showLoading();
                    webView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(webView, errorCode, description, failingUrl);
                    // Shows the error text as the title and ends the loading state; the WebView
                    // keeps whatever visibility onPageStarted gave it.
                    setTitle(getString(R.string.network_loading_error));
                    stopLoading();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // Returning false lets the WebView follow the link itself; only the title
                    // changes to the loading text.
                    setTitle(R.string.webview_loading);
                    return false;
                }
            });
            /**
             * 为了拿到进度 重写该函数
             * */
            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (showTitle) {
                        // Example: 40 shows the bar at 40 and 100 hides it. Nothing happens here
                        // when show_title is false, so the bar stays hidden.
                        if (newProgress >= 100) {
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(newProgress);
                        }
                    }
                    super.onProgressChanged(view, newProgress);
                }
            };
            webView.setWebChromeClient(webChromeClient);
            //加载东西
            setLoading(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history and leaves the activity only when there is
        // no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView together with the activity; the page name matches the one in onResume
        // so each page start has a matching end.
        webView.onPause();
        MobclickAgent.onPageEnd("WebViewActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WebViewActivity");
        MobclickAgent.onResume(this);
    }

}
