/*
 * Sends JSON POST requests through a shared OkHttp client and hands each outcome to an
 * IRequestCallback on the main thread. post wraps postByOkhttp, which builds the request with
 * getHeaders and enqueues it on the client that getOkHttpClient creates on first use. That
 * client's interceptor logs each call, replaces a POST body with an AES-encrypted payload plus an
 * RSA-encrypted key, and decrypts the reply's data object before onResponse turns code, msg and
 * data into a ResultInfo. attachBaseContext has to run before any request, because getHeaders
 * reads the stored application. DNS answers are reordered so IPv4 addresses come first.
 */
package cn.evtelix.network.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.HlResolver;
import cn.evtelix.gamesdk.base.entity.EvtelixPackageConfig;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.support.DateUtils;
import cn.evtelix.support.JsonUtils;
import cn.evtelix.support.StrUtils;
import cn.evtelix.support.encryption.aes.AesUtils;
import cn.evtelix.support.encryption.rsa.RsaUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp
 */
public class OkhttpRequest {

    /**
     * Shared client created on first use by getOkHttpClient; it carries the encrypting
     * interceptor, so every call made through post goes through it.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Set only by attachBaseContext; getHeaders passes it to the SDK package config and to
     * HlResolver, so it must be set before the first post.
     */
    private static Application application;

    /**
     * synchronized makes concurrent first callers share one client instead of each building one;
     * every later call returns the cached instance.
     */
    private static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .dns(getDns())
                    .addInterceptor(getInterceptor())
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Builds a new client on every call, with the same timeouts and IPv4-first DNS but without the
     * interceptor, so its bodies are neither encrypted, decrypted nor logged.
     */
    public static OkHttpClient getNormalOkHttpClient(){
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .dns(getDns())
                .build();
    }

    private static Interceptor getInterceptor(){
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String method = request.method();
                // A 32-character hex id (a UUID with its four dashes removed) ties together the
                // log lines of one call and is also sent as the RequestId header on POSTs.
                String requestId = UUID.randomUUID().toString().replace("-", "");
                Logger.d(String.format("\nRequestId:%s\nMethod:%s\nUrl:%s\n%sDate:%s\n", requestId, method, request.url(), request.headers(), DateUtils.dateToStr(new Date())));
                Map<String, List<String>> headerMap = request.headers().toMultimap();
                StringBuilder headerSB = new StringBuilder();
                headerSB.append("\nHeaders:\n");
                for (Map.Entry<String, List<String>> headerEntry : headerMap.entrySet()) {
                    // Brackets are stripped from the name and from Gson's JSON array of values, so
                    // a header with values a and b is logged as name:"a","b".
                    headerSB.append(headerEntry.getKey().replace("[", "").replace("]", ""));
                    headerSB.append(":");
                    headerSB.append(new Gson().toJson(headerEntry.getValue()).replace("[", "").replace("]", ""));
                    headerSB.append("\n");
                }
                Logger.d(headerSB);
                RequestBody origRequestBody = request.body();
                if (origRequestBody != null) {
                    Buffer buffer = new Buffer();
                    // The body is written into a local Buffer so its text can be read here for
                    // logging and encryption.
                    origRequestBody.writeTo(buffer);
                    Charset charset = Charset.forName("UTF-8");
                    //请求体定义前面转码中文乱码
                    MediaType contentType = origRequestBody.contentType();
                    if (contentType != null) {
                        // A charset named in the body's media type wins and UTF-8 is only the
                        // fallback; postByOkhttp builds the body as plain application/json, so
                        // UTF-8 is used there.
                        charset = contentType.charset(charset);
                    }
                    if (charset != null) {
                        String requestParams = buffer.readString(charset);
                        Logger.d(String.format("\nRequestId:%s\nParams:%s", requestId, requestParams));
                        // A string from StrUtils.getRandomString(16) is taken anew for each
                        // request and serves as the AES key; only its RSA-encrypted form is sent,
                        // in ts.
                        String randomString = StrUtils.getRandomString(16);
                        try {
                            // The body text is AES-encrypted with that key and URL-encoded so it
                            // fits in a JSON string; decodeResult undoes the same two steps on the
                            // reply.
                            String p = URLEncoder.encode(AesUtils.encrypt(randomString, requestParams));
                            String ts = URLEncoder.encode(RsaUtils.encryptByPublicKey(randomString));
                            // The body that goes out holds only the two fields p and ts; the
                            // original parameters no longer appear in plain form.
                            JSONObject requestJson = new JSONObject();
                            requestJson.put("p", p);
                            requestJson.put("ts", ts);
                            Logger.d(String.format("\nRequestId:%s\nrequestJson:%s", requestId, requestJson));
                            // Only POST requests get the encrypted body and the RequestId header;
                            // for any other method the work above only feeds the logs and the
                            // request goes out unchanged.
                            if (request.method().equals("POST")) {
                                request = request.newBuilder().headers(request.headers())
                                        .header("RequestId", requestId)
                                        .post(RequestBody.create(origRequestBody.contentType(), requestJson.toString())).build();
                            }
                        } catch (Exception e) {
                            // If encryption throws, the exception is printed and the request
                            // proceeds with its original body.
                            e.printStackTrace();
                        }
                    }
                }
                long startRequestTime = System.currentTimeMillis();
                // The timing covers only chain.proceed, which returns once response headers
                // arrive, so reading the body below is not counted in the logged duration.
                Response response = chain.proceed(request);
                long endRequestTime = System.currentTimeMillis();
                long duration = endRequestTime - startRequestTime;
                JSONObject resultJson = null;
                String resultStr = null;
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    // string() reads the body to its end, so a new body built from resultJson, or
                    // from the text read when it is no JSON, has to replace it before the response
                    // is returned.
                    resultStr = responseBody.string();
                    try {
                        resultJson = new JSONObject(resultStr);
                        try {
                            Logger.d("resultJson:" + resultJson);
                            // A data object is treated as a p/ts pair and replaced by its
                            // decrypted JSON; if data is not an object the inner catch ignores it,
                            // and if decryption fails the outer catch prints it, and in both cases
                            // the parsed reply is passed on with data unchanged.
                            if (JsonUtils.hasJsonKey(resultJson, "data")) {
                                if (!TextUtils.isEmpty(resultJson.getJSONObject("data").toString())){
                                    resultJson.put("data", new JSONObject(decodeResult(resultJson.getJSONObject("data"))));
                                }
                            }
                        } catch (JSONException ignored) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.d(String.format("RequestId:%s\nDate:%s\nDuration:%s毫秒\nResponse:%s",
                        requestId, DateUtils.dateToStr(new Date()), duration, resultJson != null ? resultJson.toString() : ""));
                // A body that did not parse as JSON is passed on as the text read; parsed JSON,
                // with data decrypted where possible, is re-serialized by the return below.
                if (resultJson == null && resultStr != null) {
                    return response.newBuilder().body(ResponseBody.create(responseBody.contentType(), resultStr)).build();
                }
                // A response that had no body is returned as it came.
                return resultJson != null ? response.newBuilder().body(ResponseBody.create(responseBody.contentType(), resultJson.toString())).build() : response;
            }
        };
    }

    /**
     *  IPV4优先
     */
    private static Dns getDns(){
        return new Dns() {
            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                // Each IPv4 address is inserted at the front, so IPv4 addresses precede all others
                // but in reverse of the resolver's order: for v4 A1, v6 B, v4 A2 the list becomes
                // A2, A1, B.
                List<InetAddress> result = new ArrayList<>();
                // An unresolvable host makes getAllByName throw UnknownHostException, so the call
                // fails and postByOkhttp's onFailure reports it.
                InetAddress[] addresses = InetAddress.getAllByName(hostname);
                for (InetAddress address : addresses) {
                    if (address instanceof Inet4Address) {
                        // IPV4 add to first
                        result.add(0, address);
                    }else {
                        result.add(address);
                    }
                }
                return result;
            }
        };
    }

    /**
     * OkHttp异步请求
     *
     * @param urlName  访问地址
     * @param params   Json参数
     * @param callback 回调函数
     */
    public static void post(String urlName, JSONObject params, IRequestCallback callback) {
        try {
            Logger.logHandler("\n请求地址:" + urlName + "\n");
            Logger.logHandler("请求参数:" + params + "\n");
            // Anything thrown while building or enqueueing the call is caught here, for example a
            // malformed URL. In that case the callback gets the failure.
            postByOkhttp(urlName, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            sendFailureCallBack(callback, e.getMessage());
        }
    }

    /**
     * Builds the header set of every post: JSON accept and content type plus the gray tag, game
     * site and aid read for the stored application.
     */
    public static Headers getHeaders(){
        EvtelixPackageConfig evtelixPackageConfig = EvtelixPlaySdk.getInstance().getEvtelixPackageConfig(application);
        String gameSite = evtelixPackageConfig.getGameSite();
        String aid = evtelixPackageConfig.getAid();
        HlResolver hlResolver = HlResolver.getHlResolver(application);
        return new Headers.Builder().add("Accept", "application/json")
                .add("Content-Type", "application/json; charset=UTF-8")
                .add("hl-gray-tag", String.valueOf(hlResolver.getHlGray()))
                .add("hl-game-site", gameSite)
                .add("hl-aid", aid)
                .build();
    }

    /**
     * post请求
     *
     * @param urlName  访问地址
     * @param params   Json参数
     * @param callback 回调函数
     */
    private static void postByOkhttp(String urlName, JSONObject params, final IRequestCallback callback) {
        // headers() replaces whatever headers the builder held with the set from getHeaders, so
        // the request carries exactly those.
        Request request = new Request.Builder()
                .url(urlName)
                .post(RequestBody.create(MediaType.parse("application/json"), params.toString()))
                .headers(getHeaders())
                .build();
        Logger.i("postByOkhttp request:" + request.toString());
        // enqueue runs the call on OkHttp's own threads, so both methods below run off the main
        // thread and reach the caller only through the send helpers.
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("postByOkhttp onFailure , " + e.getMessage());
                sendFailureCallBack(callback, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.i("postByOkhttp onResponse");
                // The body read here is the one the interceptor rebuilt, so data already holds
                // decrypted JSON whenever it could be decrypted.
                ResultInfo resultInfo = new ResultInfo();
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    try {
                        String resultStr = responseBody.string();
                        JSONObject resultJson = new JSONObject(resultStr);
                        // A missing or non-integer code, or a missing msg, throws and is reported
                        // as a parse failure; data is optional and read as text, so an object
                        // arrives as its JSON string.
                        resultInfo.code = resultJson.getInt("code");
                        resultInfo.msg = resultJson.getString("msg");
                        if (JsonUtils.hasJsonKey(resultJson, "data")) {
                            resultInfo.data = resultJson.getString("data");
                        }
                        Logger.logHandler("\n返回内容: " + resultInfo);
                        sendSuccessCallBack(callback, resultInfo);
                    } catch (Exception e) {
                        sendFailureCallBack(callback, "解析数据异常:" + e.getMessage());
                    }
                } else {
                    sendFailureCallBack(callback, "无报文相应");
                }
            }
        });
    }

    /**
     * post成功回调
     */
    private static void sendSuccessCallBack(final IRequestCallback iRequestCallback, final ResultInfo resultInfo) {
        // A Handler on the main looper moves the callback onto the UI thread; with a null callback
        // the result is dropped.
        Handler mHandle = new Handler(Looper.getMainLooper());
        if (iRequestCallback != null) {
            mHandle.post(new Runnable() {
                @Override
                public void run() {
                    iRequestCallback.onResponse(resultInfo);
                }
            });
        }
    }

    /**
     * post失败回调
     */
    private static void sendFailureCallBack(final IRequestCallback callback, final String msg) {
        // Failures reach the caller through the same onResponse as successes, as a ResultInfo with
        // code -1, the message and empty data, so callers tell them apart by code.
        Handler mHandle = new Handler(Looper.getMainLooper());
        if (callback != null) {
            mHandle.post(() -> {
                ResultInfo resultInfo = new ResultInfo();
                resultInfo.msg = msg;
                resultInfo.code = -1;
                resultInfo.data = "";
                callback.onResponse(resultInfo);
            });
        }
    }

    /**
     * Reverses the request encoding: both fields are URL-decoded, ts is turned back into the AES
     * key by RsaUtils.decryptByPublicKey, and that key decrypts p. A missing p or ts throws
     * JSONException.
     */
    private static String decodeResult(JSONObject jsonObject) throws Exception {
        String p = jsonObject.getString("p");
        p = URLDecoder.decode(p);
        String ts = jsonObject.getString("ts");
        ts = URLDecoder.decode(ts);
        String key = RsaUtils.decryptByPublicKey(ts);
        return AesUtils.decrypt(key, p);
    }

    /**
     * Stores the application that getHeaders uses; it has to be called before the first post.
     */
    public static void attachBaseContext(Application application){
        OkhttpRequest.application = application;
    }

}
