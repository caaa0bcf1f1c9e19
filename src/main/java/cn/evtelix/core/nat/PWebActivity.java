/*
 * Runs a payment page in a WebView and turns the page's redirects and the server's order status
 * into one onPayFinish result, then closes. start builds the launch intent. onCreate and
 * initWebView load the page and watch each navigation, sending wallet and phone links to external
 * apps and reading result links. onResume, back presses and result links ask the server for the
 * order status by orderId; a status of 2 or more counts as paid. The fields lastLoadUrl,
 * specialUrl and onPageFinishedUrl are written by the WebView callbacks and read by doFinish and
 * startCheckPay.
 */
package cn.evtelix.core.nat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.network.RequestFuse;
import cn.evtelix.support.JsonUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;
import cn.evtelix.support.ui.circleprogress.CircleProgressLoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于载入网页
 */
public class PWebActivity extends Activity {
    private WebView webView;
    /**
     * Address from the webview_url extra; an empty value makes onCreate close the activity before
     * any layout is set.
     */
    private String url;

    /**
     * Holds the orderId used by every status query; null when the launch intent has no payInfo
     * extra.
     */
    private Bundle mPayInfo;

    /**
     * Set in onCreate only when the intent carries an extend extra.
     */
    public String extend;

    private CircleProgressLoadingDialog loadingDialog;

    /**
     * Created lazily by startCheckPay and reused on later resumes.
     */
    private CircleProgressLoadingDialog queryDialog;

    /**
     * The last wallet or phone URL handed to an external app; doFinish uses it to choose how far
     * back to step.
     */
    private String specialUrl;

    /**
     * Counts back presses while lastLoadUrl contains /notify/; doFinish closes once it passes 2.
     */
    private int forceClose = 0;

    /**
     * The last URL that reached shouldOverrideUrlLoading without being a cancel, unpaid or
     * completed result link.
     */
    private String lastLoadUrl;

    /**
     * Created lazily in startCheckPay and set back to null by endCheckPay, so the next resume
     * builds a fresh timer.
     */
    private CountDownTimer countDownTimer;

    /**
     * The URL of the most recently finished page; startCheckPay reads it when the user comes back
     * from another app.
     */
    private String onPageFinishedUrl;

    /**
     * Packs the URL and order id into an intent; the order id goes into a nested payInfo bundle,
     * which later turns on status queries.
     */
    public static void start(Context context, String url, String orderId) {
        Intent intent = new Intent(context, PWebActivity.class);
        String payCenter = ParamsUtils.getPayCenter(context);
        if (payCenter != null && !payCenter.trim().isEmpty()) {
            url = url.replace("https://pay.vendor.example", payCenter);
        }
        intent.putExtra("webview_url", url);
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        intent.putExtra("payInfo", bundle);
        context.startActivity(intent);
    }

    /**
     * Shows the loading dialog before checking the URL, so the empty-URL branch must dismiss it
     * before finishing. The dialog is otherwise dismissed when page progress reaches 100.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        forceClose = 0;


        loadingDialog = createLoadingDialog();
        loadingDialog.show();

        url = intent.getStringExtra("webview_url");

        if (intent.hasExtra("payInfo")) {
            mPayInfo = intent.getBundleExtra("payInfo");
        } else {
            mPayInfo = null;
        }

        if (intent.hasExtra("extend")) {
            extend = intent.getStringExtra("extend");
        }


        if (TextUtils.isEmpty(url)) {
            Toast.toastInfo(this, "url为空");
            loadingDialog.dismiss();
            finish();
            return;
        }
        Logger.i("HLWebWithOutX5Activity load url : " + url);
        setContentView(ResUtils.getResId(this, "hl_p_web", "layout"));

        initWebView();
    }

    /**
     * Loads the page, then configures settings and installs the clients that drive the payment
     * flow.
     */
    private void initWebView() {
        //透明状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        webView = findViewById(ResUtils.getResId(this, "hl_web_view", "id"));
        webView.loadUrl(url);

        WebSettings webSettings = webView.getSettings();
        //HTTPS页面不加载HTTP资源
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setJavaScriptEnabled(true);

        // 设置可以访问文件
        webSettings.setAllowFileAccess(true);
        // 设置支持缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Uses app-private directories for web databases and geolocation data.
        webSettings.setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 充值中心页面在API 25及以下重新设置viewport
                if(url.contains("/charge/center") && Build.VERSION.SDK_INT <= 25){
                    // Overwrites the viewport meta tag so the page renders at device width without
                    // user zoom.
                    view.loadUrl(" javascript:( \n" +
                            " function()\n" +
                            " { \n"+
                            "  document.getElementsByName(\"viewport\")[0]." +
                            "setAttribute(\"content\",\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=0\")\n" +
                            " })()");
                    Logger.i("重载viewport");
                }
                // Saved after the viewport step, so onResume can tell which page was showing
                // before the user left.
                onPageFinishedUrl = url;
            }

            // Result links are checked in order: type=1 means cancelled, type=2 with state=1 means
            // unpaid, and type=2 with state=2 defers to the server status. Each returns true, so
            // the WebView never loads them.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 用户取消支付
                if (!TextUtils.isEmpty(url) && url.contains("type=1")) {
                    EvtelixSdkImplCallback.onPayFinish(-1, "用户取消支付");
                    finish();
                    return true;

                }
                // 取消未支付
                if (!TextUtils.isEmpty(url) && url.contains("type=2") && url.contains("state=1")) {
                    EvtelixSdkImplCallback.onPayFinish(-1, "用户未支付");
                    finish();
                    return true;
                }
                // 支付完成
                if (!TextUtils.isEmpty(url) && url.contains("type=2") && url.contains("state=2")) {
                    reportOrderStatus();
                    return true;
                }

                Logger.d("url = " + url);
                // Recorded only for ordinary and external URLs, since result links returned above.
                lastLoadUrl = url;
                Uri uri = Uri.parse(url);
                if ("tel".equals(uri.getScheme()) ||
                        "weixin".equals(uri.getScheme()) ||
                        "alipays".equals(uri.getScheme())) {
                    // Only tel, weixin and alipays schemes reach this call, and each matches one
                    // of the prefixes it checks.
                    if (isDirectLaunchUri(PWebActivity.this, uri)) {
                        //拨打电话或者支付宝，微信支付
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            // Saved only when the intent is about to start; if no app handles it,
                            // the toast shows instead.
                            specialUrl = url;
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.toastInfo(PWebActivity.this, "唤起支付异常");
                        }
                    }
                    // The WebView does not load these schemes itself, even when starting the
                    // external app fails.
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels loading on any certificate error instead of proceeding.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Dismisses only the initial loading dialog; queryDialog is handled by the polling
                // timer.
                if (newProgress == 100) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling begins only if the last finished page was a wallet hand-off page; see
        // startCheckPay.
        startCheckPay();
    }

    @Override
    public void onBackPressed() {
        doFinish();
    }

    /**
     * Closes at once on the bare pay center root or after repeated presses on a notify page.
     * Otherwise it steps back in web history, and with no history it asks the server for the order
     * status before closing.
     */
    private void doFinish() {
        Log.d("lastLoadUrl", "doFinish: " + lastLoadUrl);

        if ((!TextUtils.isEmpty(lastLoadUrl) && lastLoadUrl.equals("https://pay.vendor.example/"))
                || (!TextUtils.isEmpty(lastLoadUrl) && lastLoadUrl.equals("https://pay.vendor.example"))) {
            finish();
            return;
        }

        // Checked before the /notify/ test: presses 1 to 3 on a notify page raise forceClose to 3,
        // and the fourth press closes.
        if (forceClose > 2) {
            finish();
            return;
        }

        if (!TextUtils.isEmpty(lastLoadUrl) && lastLoadUrl.contains("/notify/")) {
            forceClose++;
            return;
        }

        if (webView != null && webView.canGoBack()) {
            // After a weixin hand-off, steps back one entry if that link was the last URL seen,
            // else two.
            if (!TextUtils.isEmpty(specialUrl) && specialUrl.startsWith("weixin")) {
                if (specialUrl.equals(lastLoadUrl)) {
                    webView.goBackOrForward(-1);
                } else {
                    webView.goBackOrForward(-2);
                }
            } else {

                if (!TextUtils.isEmpty(lastLoadUrl) && lastLoadUrl.contains("type=2") && lastLoadUrl.contains("state=1")) {
                    return;
                }

                if (!TextUtils.isEmpty(lastLoadUrl) && lastLoadUrl.contains("type=2") && lastLoadUrl.contains("state=2")) {
                    return;
                }
                webView.goBack();
            }
            return;
        }

        // Without payInfo there is no order to query, so it closes without reporting a result.
        if (mPayInfo == null) {
            finish();
            return;
        }

        RequestFuse.fetchOrderStatus(PWebActivity.this,mPayInfo.getString("orderId"), info -> {
            if (info.code == 0 && !TextUtils.isEmpty(info.data)) {
                try {
                    JSONObject jsonObject = new JSONObject(info.data);
                    if (JsonUtils.hasJsonKey(jsonObject, "status")) {
                        int status = jsonObject.getInt("status");
                        // Only a parsed status of 2 or more reports success; a failed request or
                        // empty data reports a cancel.
                        if (status >= 2) {
                            EvtelixSdkImplCallback.onPayFinish(0, "支付流程完成");
                        } else {
                            EvtelixSdkImplCallback.onPayFinish(-1, "用户取消支付");
                        }
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                EvtelixSdkImplCallback.onPayFinish(-1, "用户取消支付");
                finish();
            }
        });
    }

    /**
     * Runs on each resume. It does nothing until a page has finished or without payInfo, which
     * also keeps checkPaySuccess from reading a null bundle.
     */
    private void startCheckPay() {
        if (TextUtils.isEmpty(onPageFinishedUrl)) {
            return;
        }
        if (mPayInfo == null) {
            return;
        }
        Logger.i("startCheckPay onPageFinishedUrl:", onPageFinishedUrl);
        // Only pages whose URL contains render.alipay or wxaur start polling.
        if (onPageFinishedUrl.contains("render.alipay") || onPageFinishedUrl.contains("wxaur")) {
            if (queryDialog == null) {
                queryDialog = createLoadingDialog("处理中...");
            }
            queryDialog.show();

            if (countDownTimer == null) {
                // Ticks roughly once a second for three seconds, querying the status on each tick.
                // If no paid status stops it first, onFinish reports an unknown result and closes.
                countDownTimer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Logger.i("支付页查询订单状态: on Tick " + millisUntilFinished);
                        checkPaySuccess();
                    }

                    @Override
                    public void onFinish() {
                        if (queryDialog != null) {
                            queryDialog.dismiss();
                        }
                        EvtelixSdkImplCallback.onPayFinish(-1, "支付结果未知");
                        finish();
                    }
                };
            }
            // Calling start on the existing timer restarts the three-second window on each such
            // resume.
            countDownTimer.start();
        }
    }

    /**
     * Cancelling stops both further ticks and onFinish, so a paid result is not followed by the
     * unknown-result report.
     */
    private void endCheckPay() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    /*
    以服务端订单状态为准回调支付结果
     */
    private void reportOrderStatus() {
        // Unlike doFinish, a missing payInfo still reports an unknown result before closing.
        if (mPayInfo == null) {
            EvtelixSdkImplCallback.onPayFinish(-1, "支付结果未知");
            finish();
            return;
        }
        // Always reports and closes. Any failed request, empty data, missing status or parse error
        // leaves paid false and reports unknown.
        RequestFuse.fetchOrderStatus(PWebActivity.this, mPayInfo.getString("orderId"), info -> {
            boolean paid = false;
            if (info.code == 0 && !TextUtils.isEmpty(info.data)) {
                try {
                    JSONObject jsonObject = new JSONObject(info.data);
                    if (JsonUtils.hasJsonKey(jsonObject, "status")) {
                        paid = jsonObject.getInt("status") >= 2;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (paid) {
                EvtelixSdkImplCallback.onPayFinish(0, "支付流程完成");
            } else {
                EvtelixSdkImplCallback.onPayFinish(-1, "支付结果未知");
            }
            finish();
        });
    }

    /**
     * Called from the timer's ticks. It acts only on a status of 2 or more and otherwise leaves
     * the timer running.
     */
    private void checkPaySuccess() {
        RequestFuse.fetchOrderStatus(PWebActivity.this, mPayInfo.getString("orderId"), info -> {
            if (info.code == 0 && !TextUtils.isEmpty(info.data)) {
                try {
                    JSONObject jsonObject = new JSONObject(info.data);
                    if (JsonUtils.hasJsonKey(jsonObject, "status")) {
                        int status = jsonObject.getInt("status");
                        if (status >= 2) {
                            // Stops the timer first so its onFinish cannot also report and finish.
                            endCheckPay();
                            EvtelixSdkImplCallback.onPayFinish(0, "支付流程完成");
                            finish();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /*
    判断链接是否为可直接唤起的支付宝、微信或电话链接
     */
    private boolean isDirectLaunchUri(Context context, Uri uri) {
        // Prefix matching, so alipays also matches alipay.
        if (uri.getScheme().startsWith("alipay")) {
            return true;
        }
        if (uri.getScheme().startsWith("weixin")) {
            return true;
        }
        if (uri.getScheme().startsWith("tel")) {
            return true;
        }
        return false;
    }

    private CircleProgressLoadingDialog createLoadingDialog(String message) {
        CircleProgressLoadingDialog.Builder builder = new CircleProgressLoadingDialog.Builder(this);
        // Message at size 15 with an all-255 colour array; the loading dialog and the query dialog
        // share this style.
        builder.setMessage(message, 15, new int[]{255, 255, 255, 255});
        builder.hasMessage(true);
        return builder.build();
    }

    private CircleProgressLoadingDialog createLoadingDialog() {
        // Default text for the initial page-loading dialog.
        return createLoadingDialog("正在加载，请稍等...");
    }
}
