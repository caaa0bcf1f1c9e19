/*
 * Shows a web page inside a window slightly smaller than the screen, opened through the static
 * start overloads, which pack the URL and display flags into the intent that onCreate reads back.
 * initWebView sets up the WebView with a JavaScript bridge object named "evtelix", a client that
 * hands tel, weixin and alipays links and links to other hosts to external apps, and a chrome
 * client that trims titles and opens a file picker. The fields lastLoadUrl and specialUrl are
 * written by that link routing and read by doFinish, which decides whether system back moves
 * through page history, does nothing, or closes the activity. File picking leaves through
 * startActivityForResult and returns in onActivityResult, which answers and then clears the stored
 * callback.
 */
package cn.evtelix.core.nat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.device.DeviceInfoUtils;
import cn.evtelix.support.jarvis.Toast;

/**
 * 支付webView窗口
 */
public class EvtelixWebActivity extends Activity {

    private WebView webView;
    private String url;
    private boolean isShowHead = false;
    /**
     * Filled only when the launching intent has an "extend" extra; the start overloads never put
     * one, so it stays null for activities opened through them.
     */
    public String extend;
    /**
     * The last URL that reached shouldOverrideUrlLoading, recorded whether or not the link was
     * handed off; doFinish reads it to block back on "/notify/" pages.
     */
    private String lastLoadUrl;
    /**
     * The last tel, weixin or alipays URL sent to an external app; doFinish checks it to decide
     * how many history entries to skip.
     */
    private String specialUrl;

    private Button btnBack;
    private TextView titleView;
    private RelativeLayout rlHead;

    /**
     * The short start overloads pass false, but onCreate falls back to true when the extra is
     * absent.
     */
    private boolean showBtn;

    /**
     * Each is held from the moment a chooser opens until onActivityResult delivers its answer and
     * sets it back to null.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    /**
     * Opens with no pay bundle, no bottom button and isFull false.
     */
    public static void start(Context context, String url, boolean isShowHead) {
        start(context, url, null, isShowHead, false,false);
    }

    public static void start(Context context, String url, boolean isShowHead, boolean showBtn) {
        start(context, url, null, isShowHead, showBtn,false);
    }

    /**
     * When ParamsUtils returns a non-blank pay-center value, that value replaces the fixed pay
     * host prefix everywhere it occurs in url; otherwise url is used as given. url must be
     * non-null, because replace is called on it. The bundle is stored under "payInfo" only when it
     * is non-null.
     */
    public static void start(Context context, String url, Bundle bundle, boolean isShowHead, boolean showBtn,boolean isFull) {

        Intent intent = new Intent(context, EvtelixWebActivity.class);
        String payCenter = ParamsUtils.getPayCenter(context);
        if(payCenter != null && !payCenter.trim().isEmpty()){
            url = url.replace("https://pay.hihoulang.com",payCenter);
        }
        intent.putExtra("webview_url", url);
        intent.putExtra("isShowHead", isShowHead);
        intent.putExtra("showBtn", showBtn);
        intent.putExtra("isFull", isFull);


        if (bundle != null) {
            intent.putExtra("payInfo", bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before setContentView, which the platform requires for window features to take
        // effect.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();

        super.onCreate(savedInstanceState);
        url = intent.getStringExtra("webview_url");
        isShowHead = intent.getBooleanExtra("isShowHead", false);
        showBtn = intent.getBooleanExtra("showBtn", true);
        if (intent.hasExtra("extend")) {
            extend = intent.getStringExtra("extend");
        }

        // An empty URL ends the activity before any layout is set, so webView stays null, which
        // the null check in onActivityResult allows for.
        if (TextUtils.isEmpty(url)) {
            Toast.toastInfo(this, "url为空");
            finish();
            return;
        }
        Logger.i("HLWebActivity load url : " + url);

        setContentView(ResUtils.getResId(this, "hl_core_web_view", "layout"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowManager windowManager = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Shrinks the window by fixed pixel amounts, not dp; a 1080 x 2340 display gives a 980 x
        // 2140 window.
        getWindow().setLayout(width - 100, height - 200);
        getWindow().setBackgroundDrawableResource(ResUtils.getResId(this, "hl_h5_bl_drawable", "drawable"));

        btnBack = findViewById(ResUtils.getResId(this, "hl_core_webview_back", "id"));
        rlHead = findViewById(ResUtils.getResId(this, "hl_webview_rl", "id"));
        // This header button, the close icon and the bottom button all call finish directly, while
        // system back goes through doFinish.
        btnBack.setOnClickListener(view -> finish());

        titleView = findViewById(ResUtils.getResId(this, "hl_core_webview_title", "id"));
        ImageView close = findViewById(ResUtils.getResId(this, "hl_core_close", "id"));
        TextView bottom_btn = findViewById(ResUtils.getResId(this, "hl_h5_bottom_btn", "id"));
        if (!showBtn) {
            bottom_btn.setVisibility(View.GONE);
        } else {
            bottom_btn.setVisibility(View.VISIBLE);
            bottom_btn.setTextColor(Color.parseColor("#005ad6"));
            bottom_btn.setText("我已阅读,并同意");

            bottom_btn.setOnClickListener(view -> finish());
        }
        close.setOnClickListener(view -> {
            finish();
        });
        if (isShowHead) {
            rlHead.setVisibility(View.VISIBLE);
        } else {
            rlHead.setVisibility(View.GONE);
        }
        initWebView(this);
    }

    private void initWebView(Context context) {
        // Remote debugging of the page is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView = findViewById(ResUtils.getResId(this, "hl_core_webview", "id"));
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Pages shown here can call methods of EvtelixJavaScriptImpl through window.evtelix;
        // shouldOverrideUrlLoading sends links to other hosts out of this WebView.
        webView.addJavascriptInterface(new EvtelixJavaScriptImpl(this), "evtelix");
        FrameLayout container = findViewById(ResUtils.getResId(this, "hl_core_webview_container", "id"));
        // Converts 10 dp to pixels for the screen density; at density 3.0 this is 30 px on each
        // side.
        int screenPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        container.setPadding(screenPadding, screenPadding, screenPadding, screenPadding);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // webview初始化
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);

        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        // Connectivity is checked once; when offline, an inline message is shown and url is not
        // loaded at all.
        if (DeviceInfoUtils.isNetworkConnected(this)) {
            webView.loadUrl(url);
        } else {
            webView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The header back button is shown once the WebView has history; nothing in this
                // class hides it again.
                if (view.canGoBack()) {
                    btnBack.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.getHitTestResult();

                Logger.d("url = " + url);
                //  包括 支付宝 微信 uri 协议
                Uri uri = Uri.parse(url);
                // Recorded before any branch, so even links handed to other apps become the value
                // doFinish compares against.
                lastLoadUrl = url;
                // These schemes cannot load in a WebView, so they go to an app through
                // ACTION_VIEW; if no app accepts them, startActivity throws and a toast is shown.
                // Returning true stops the WebView from loading the link.
                if ("tel".equals(uri.getScheme()) || "weixin".equals(uri.getScheme()) || "alipays".equals(uri.getScheme())) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        specialUrl = url;
                        startActivity(intent);
                    } catch (Exception ex) {
                        Toast.toastInfo(context, "唤起支付异常");
                    }
                    return true;
                }
                // 其他站点的页面交给浏览器打开，不在带 evtelix 桥的 webview 中加载
                if (!TextUtils.equals(uri.getHost(), Uri.parse(EvtelixWebActivity.this.url).getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception ex) {
                        Logger.e("no app opens " + url);
                    }
                    return true;
                }

                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // 打开本地文件选择
                openFileChooserImplForAndroid5(filePathCallback);

                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // When offline, the header reads as a network error whatever title the page
                // reports.
                if (!DeviceInfoUtils.isNetworkConnected(view.getContext())) {
                    titleView.setText("网络异常");
                    return;
                }

                if (titleView != null && !TextUtils.isEmpty(view.getTitle())) {
                    String restTitle = view.getTitle();
                    // Titles longer than 10 characters keep their first 10 and gain "..."; a
                    // 14-character title shows as 13 characters. The "weixin" check runs afterward
                    // and is unaffected, since that word has 6 characters.
                    if (restTitle.length() > 10) {
                        restTitle = restTitle.substring(0, 10) + "...";
                    }
                    if ("weixin".equals(restTitle)) {
                        restTitle = "微信";
                    }
                    titleView.setText(restTitle);
                }

            }
        });
    }

    // For Android 5.0+
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        Logger.d("open FileChooser For Android5");
        // Returning true from onShowFileChooser commits to calling this callback exactly once,
        // which onActivityResult does.
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.d("webview onActivityResult");
        if (null != webView) {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                Logger.d("onActivityResult FILECHOOSER_RESULTCODE");
                if (null == mUploadMessage) {
                    return;
                }
                // A cancelled picker or a result without an intent yields null.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
                Logger.d("onActivityResult FILECHOOSER_RESULTCODE_FOR_ANDROID_5");
                if (null == mUploadMessageForAndroid5) {
                    return;
                }
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                // A picked file is passed as a one-element array; on cancel an empty array is
                // passed instead of null.
                if (result != null) {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                }
                // Cleared so that a later result cannot answer a chooser that has already been
                // answered.
                mUploadMessageForAndroid5 = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        doFinish();
    }

    private void doFinish() {
        // A "/notify/" anywhere in the last link makes system back do nothing, leaving the close
        // and header buttons as the only ways out.
        if (!TextUtils.isEmpty(lastLoadUrl) && lastLoadUrl.contains("/notify/")) {
            // 结果页不支持后退
            return;
        }
        if (null != webView && webView.canGoBack()) {
            // After a hand-off to a weixin URL, back steps one entry if that URL is still the
            // latest link seen, otherwise two; for example, if the page navigated again after the
            // hand-off, two entries are skipped.
            if (!TextUtils.isEmpty(specialUrl) && specialUrl.startsWith("weixin")) {
                if (specialUrl.equals(lastLoadUrl) ) {
                    webView.goBackOrForward(-1);
                } else {
                    webView.goBackOrForward(-2);
                }
            } else {
                webView.goBack();
            }
            return;
        }
        // Reached only when there is no WebView or no history left to go back through.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}
