/*
 * Shows a web page named by the launching Intent in a WebView, with a progress dialog tied to page
 * loading and optional banner and interstitial ads. initData reads the URL, initializeWebView
 * configures and loads it, and MyWebViewClient keeps http and https navigation inside the view
 * while handing other schemes to outside apps. Page start and finish events post arg1 1000 and
 * 1001 to MyHandler, which shows and dismisses the dialog on the main thread. The banner is
 * rebuilt on each resume, while the interstitial, loaded at creation in about half of the eligible
 * launches, is shown from the shared onADReceive callback until it has opened once.
 */
package com.bralera.ai.yonggongbao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.tools.LoadProgress;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.Random;

/**
 * 信用报告查询
 */
public class HtmlCreditReportActivity extends Activity implements View.OnClickListener,
        UnifiedBannerADListener, UnifiedInterstitialADListener {

    private static final String TAG = "HtmlCreditReport";

    private WebView mWebView = null;
    private String mWebViewUrl = "";
    private MyHandler mMyHandler = null;
    private Dialog mLoadProgressDialog = null;
    private ImageView mBackImageView = null;

    private ViewGroup mBannerContainer = null;
    private UnifiedBannerView mUnifiedBannerView = null;

    /**
     * Stays null unless onCreate chose to load an interstitial, and onADReceive uses that null to
     * tell whether there is one to show.
     */
    private UnifiedInterstitialAD mUnifiedInterstitialAD = null;
    //插屏是否已经打开过（onADOpened 只有插屏会回调）
    private boolean mInterstitialOpened = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_credit_report);
        initView();
        initData();
        // The interstitial is considered only when ads are on and Tools.isShowInsertAD allows it.
        if (Tools.isShowAd()) {
            if (Tools.isShowAd() && Tools.isShowInsertAD(this)) {
                Random r = new Random();
                // nextInt(2) returns 0 or 1 with equal chance, so an eligible launch loads the
                // interstitial about half the time.
                int showIAD = r.nextInt(2);
                if (showIAD == 1) {
                    getIAD().loadAD();
                }
            }
        }
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webView);
        mBackImageView = findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mBannerContainer = this.findViewById(R.id.adcontent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
        }
    }

    private void initData() {
        mMyHandler = new MyHandler();
        mLoadProgressDialog = LoadProgress.createDialog(HtmlCreditReportActivity.this, getString(R.string.harding_loading));

        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            // The credit report key wins. Otherwise the promo key sent by HaveCarNumActivity is
            // used, otherwise an empty string. With no extras at all the URL stays empty.
            mWebViewUrl = this.getIntent().getExtras().getString("PREFERENCES_GLOBAL_HTML_CREDIT_REPORT_RUL",
                    this.getIntent().getExtras().getString("PREFERENCES_GLOBAL_HTML_TUIA_AD", ""));
        }
        Log.i(TAG, "mWebViewUrl is " + mWebViewUrl);
        initializeWebView();
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initializeWebView() {
        // If any setting throws, the rest of the block is skipped. A failure before loadUrl leaves
        // the page unloaded and no client set.
        try {
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setBuiltInZoomControls(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportZoom(true);
            settings.setUseWideViewPort(true);
            settings.setSupportMultipleWindows(false);
            settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
            settings.setAppCacheEnabled(true);// 设置是否应该使用应用程序缓存API
            settings.setDomStorageEnabled(true);// 设置是否启用了DOM存储API
            settings.setLoadsImagesAutomatically(true);// 设置WebView是否自动加载图片
            settings.setMediaPlaybackRequiresUserGesture(false);//设置音频、视频在没有收到用户操作的情况下是否可以自动播放
            settings.setGeolocationEnabled(true);// 启用地理定位
            settings.setAppCacheMaxSize(Long.MAX_VALUE);// 设置缓冲的大小，为web apps提供AppCache的功能
            // getDir creates these private directories on first use, so the cache, database and
            // geolocation paths always exist.
            settings.setAppCachePath(this.getDir("appcache", MODE_PRIVATE).getPath());
            settings.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());// 设置数据库路径
            settings.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE).getPath());
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            // With LOAD_NO_CACHE every page is fetched from the network rather than from the HTTP
            // cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.loadUrl(mWebViewUrl);
            mWebView.setWebViewClient(new MyWebViewClient());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    // Skips showing the dialog once the activity is finishing, since page events
                    // can still arrive then.
                    if (!HtmlCreditReportActivity.this.isFinishing()) {
                        if (null != mLoadProgressDialog) {
                            mLoadProgressDialog.show();
                        }
                    }
                    break;
                case 1001:
                    if (null != mLoadProgressDialog) {
                        if (mLoadProgressDialog.isShowing()) {
                            mLoadProgressDialog.dismiss();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Routes in-page navigation, and drives the progress dialog through the page start and finish
     * events.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Only http and https URLs are loaded in this WebView. Any other scheme, such as
                // "mailto:", is handed to the system through ACTION_VIEW.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    if (url.startsWith("taobao:")) {
                        // This scheme is rewritten to http: before it is handed out, so an app
                        // that handles http links receives it.
                        url = url.replace("taobao:", "http:");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                } else {
                    view.loadUrl(url);
                }
                // Always returns true, because each URL has already been either loaded here or
                // handed to another app.
                return true;
            } catch (Exception ex) {
                //没有应用能打开这个链接时不交给 WebView 去加载
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i(TAG, "onPageStarted");
            // Each navigation, redirects included, sends a show and then a hide message, so the
            // dialog follows the page being loaded.
            Message message = new Message();
            message.arg1 = 1000;
            mMyHandler.sendMessage(message);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG, "onPageFinished");
            Message message = new Message();
            message.arg1 = 1001;
            mMyHandler.sendMessage(message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Tools.isShowAd()) {
            getBanner().loadAD();
        }
    }

    /**
     * Closes and destroys any previous interstitial before creating a new one. onCreate is the
     * only caller.
     */
    private UnifiedInterstitialAD getIAD() {
        if (this.mUnifiedInterstitialAD != null) {
            this.mUnifiedInterstitialAD.close();
            this.mUnifiedInterstitialAD.destroy();
            this.mUnifiedInterstitialAD = null;
        }
        this.mUnifiedInterstitialAD = new UnifiedInterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_GDT_INTERSTITIAL_POS_ID", this);
        return this.mUnifiedInterstitialAD;
    }

    private UnifiedBannerView getBanner() {
        if (this.mUnifiedBannerView != null) {
            this.mBannerContainer.removeView(this.mUnifiedBannerView);
            this.mUnifiedBannerView.destroy();
        }
        this.mUnifiedBannerView = new UnifiedBannerView(this, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID", this);
        this.mBannerContainer.addView(this.mUnifiedBannerView, getUnifiedBannerLayoutParams());
        return this.mUnifiedBannerView;
    }

    /**
     * Uses the same width-over-6.4 sizing as the other screen's banner: a 720-pixel width gives a
     * 113-pixel height.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onNoAD(AdError adError) {

    }

    /**
     * Because of the opened flag, an interstitial is shown at most until its first onADOpened.
     * After that only banner loads reach this method.
     */
    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
        //横幅和插屏共用这个回调：插屏打开过之后，横幅再加载也不再弹出插屏
        if(this.mUnifiedInterstitialAD!=null && !mInterstitialOpened){
            this.mUnifiedInterstitialAD.show();
        }
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(TAG, "onADCloseOverlay");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
            if (this.mUnifiedBannerView != null) {
                this.mUnifiedBannerView.destroy();
                mUnifiedBannerView = null;
            }
        }
        // Closes and destroys the interstitial if one was created, then clears the field so the
        // callbacks no longer see it.
        if (null != mUnifiedInterstitialAD) {
            this.mUnifiedInterstitialAD.close();
            this.mUnifiedInterstitialAD.destroy();
            this.mUnifiedInterstitialAD = null;
        }
        System.gc();
    }

    /**
     * Sets the flag that stops onADReceive from showing the interstitial again.
     */
    @Override
    public void onADOpened() {
        mInterstitialOpened = true;
    }
}
