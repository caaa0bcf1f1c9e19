// The stand-in of the SDK's server (test side, not SDK code): a plain HTTP server on 127.0.0.1 that lets the SDK's
// code run. It speaks the p/ts protocol, keeps accounts, SMS codes, tokens and orders in memory, and takes no money.
package cn.evtelix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's server: the OSS domain json, every endpoint of HostFuse, the pay page and an update file.
 * Settings are public fields (set them before the SDK asks); test helpers read what it keeps.
 * Billing is stood in for: every order stays unpaid until a test calls {@link #markPaid(String)}.
 */
public class SdkServerStandIn {

    /** What a heartbeat reports for a user. */
    public enum AntiState { FREE, MINOR, BLOCKED, RELOGIN, EXPIRED }

    /** An account it keeps. */
    public static class User {
        public String userId, account, password, phone, openId, token, cpSign;
        public boolean realName, minor, unionLogged;
    }

    /** An order; status 1 = unpaid, 2 = paid; orderSign is the vivo order_sign (cid 238 only). */
    public static class Order {
        public String orderId, userId, productName, orderSign;
        public int amount, status = 1;
        public long created;
    }

    public static final String APK_PATH = "/apk/update.apk";

    // ---- settings ----
    /** Non-zero: init answers this code. */
    public int initFailCode;
    /** 0 no update; 1 forced, 2 optional update offered by init. */
    public int updateModel;
    /** Update file address; null = the file it serves at APK_PATH. */
    public String updateUrl;
    /** real_name_switch of init. */
    public int realNameLogin, realNamePay, realNameModel = 1;
    /** init_register.auto_account and init_buoy.is_show of the "evtelix" block. */
    public int autoAccount = 1, showBuoy = 1;
    /** Agreement addresses of getDomain and init; null = its own pages. */
    public String serviceAgreementUrl, privacyNoticeUrl;
    /** adSwitchInfo. */
    public int enableAd = 1, directReward;
    /** adConfig list entries ({adPositionId, channelId, adType}). */
    public final JSONArray adList = new JSONArray();
    /** Monthly pay limit in fen for every user; negative = none. */
    public int monthLimit = -1;
    /** payInside that createOrder answers for cid 238 (vivo): "1" pays inside vivo, another value the pay page. */
    public String vivoPayInside = "1";
    /** User ids, accounts, phones or vivo openIds whose union login answers 119 until they have a real name. */
    public final Set<String> limitedLogins = ConcurrentHashMap.newKeySet();
    /** Heartbeat state of users without their own (see setAntiState). */
    public AntiState antiState = AntiState.FREE;
    public int remainMinute = 60;
    /** Prints each request and answer. */
    public boolean verbose;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Object[]> antiStates = new HashMap<>();
    private final Map<String, JSONObject> roleReports = new HashMap<>();
    private final List<JSONObject> behaviorEvents = new ArrayList<>();
    private final List<JSONObject> eventLogs = new ArrayList<>();
    private final List<JSONObject> adLogs = new ArrayList<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final Map<String, String> platDeviceIds = new HashMap<>();
    /**
     * The update file is this array as it stands, 262144 zero bytes that are never filled in, so
     * the download at APK_PATH has the right content type and size but is not an installable
     * package, unlike a real update file.
     */
    private final byte[] apk = new byte[256 * 1024];
    private final Random random = new Random();
    private int nextUserId = 10001, nextOrder = 1;
    private HttpServer server;
    private ExecutorService executor;

    public static void main(String[] args) throws Exception {
        SdkServerStandIn standIn = new SdkServerStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        standIn.verbose = true;
        System.out.println("SDK server stand-in: " + standIn.url() + "  OSS_DOMAIN_URL: " + standIn.ossDomainUrl());
        Thread.currentThread().join();
    }

    public SdkServerStandIn start() throws IOException {
        return start(0);
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public SdkServerStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The value for HostFuse.OSS_DOMAIN_URL. */
    public String ossDomainUrl() {
        return url() + "/domain/{domain}.json";
    }

    // ---- test helpers ----

    public synchronized String addAccount(String account, String password, String phone) {
        User u = newUser();
        u.account = account;
        u.password = password;
        u.phone = phone;
        return u.userId;
    }

    /** The user with this id, account, phone or vivo openId; null when none. */
    public synchronized User user(String key) {
        for (User u : users.values()) {
            for (String k : keys(u)) {
                if (k != null && k.equals(key)) {
                    return u;
                }
            }
        }
        return null;
    }

    /** The heartbeat state of one user (by id, account, phone or openId). */
    public synchronized void setAntiState(String key, AntiState state, int remainMinute) {
        antiStates.put(key, new Object[]{state, remainMinute});
    }

    /** The SMS code last sent to the phone and not used yet. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized boolean hasToken(String token) {
        return tokens.containsKey(token);
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    /** Marks an order paid: only tests call this. */
    public synchronized void markPaid(String orderId) {
        orders.get(orderId).status = 2;
    }

    /** The last syncData report of a role with this report_type. */
    public synchronized JSONObject roleReport(String roleId, int reportType) {
        return roleReports.get(roleId + "#" + reportType);
    }

    public synchronized List<JSONObject> behaviorEvents() {
        return new ArrayList<>(behaviorEvents);
    }

    public synchronized List<JSONObject> eventLogs() {
        return new ArrayList<>(eventLogs);
    }

    public synchronized List<JSONObject> adLogs() {
        return new ArrayList<>(adLogs);
    }

    /** How many requests reached a path. */
    public synchronized int hits(String path) {
        Integer n = hits.get(path);
        return n == null ? 0 : n;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        synchronized (this) {
            hits.put(path, hits(path) + 1);
        }
        try {
            if (path.startsWith("/domain/") && path.endsWith(".json")) {
                send(ex, "application/json", new JSONObject().put("sdk", url()).put("pay", url()).toString());
            } else if (path.equals(APK_PATH)) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (path.equals("/pay/page")) {
                payPage(ex);
            } else if (path.equals("/pay/return")) {
                send(ex, "text/html", html("支付结果", "<p>支付结果以订单状态为准</p>"));
            } else if (path.equals("/page/agreement.html")) {
                send(ex, "text/html", html("用户协议", "<p>这是游戏的用户协议。</p>"));
            } else if (path.equals("/page/privacy.html")) {
                send(ex, "text/html", html("隐私政策", "<p>这是游戏的隐私政策。</p>"));
            } else if (path.equals("/page/juvenile.html")) {
                send(ex, "text/html", html("未成年人游戏提示", "<p>未成年人仅可在规定时段进行游戏。</p>"));
            } else if ("POST".equals(ex.getRequestMethod())) {
                api(ex, path);
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String path) throws Exception {
        JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer;
        if (!body.has("p") || !body.has("ts")) {
            answer = answer(1, "请求未加密", null);
        } else {
            JSONObject req = new JSONObject(StandInCrypto.unwrap(body.getString("p"), body.getString("ts")));
            answer = route(path, req);
            if (verbose) {
                System.out.println("[SdkServerStandIn] " + path + " <- " + req + "\n    -> " + answer);
            }
        }
        if (answer.has("data")) {
            answer.put("data", StandInCrypto.wrap(answer.getJSONObject("data").toString()));
        }
        send(ex, "application/json", answer.toString());
    }

    private synchronized JSONObject route(String path, JSONObject req) throws Exception {
        switch (path) {
            case "/plat/v1/sdk/getDomain": return getDomain(req);
            case "/union/v1/sdk/init": return init(req);
            case "/plat/v1/sdk/sendSmsMsg": return sendSmsMsg(req);
            case "/plat/v1/sdk/login": return platLogin(req);
            case "/plat/v1/sdk/getAccount": return getAccount();
            case "/plat/v1/sdk/registerLogin": return registerLogin(req);
            case "/plat/v1/sdk/retrievePwd": return retrievePwd(req);
            case "/plat/v1/sdk/changeMobile": return changeMobile(req);
            case "/plat/v1/sdk/loginOut": return loginOut(req);
            case "/union/v1/sdk/login": return unionLogin(req);
            case "/union/v1/sdk/realName": return realName(req);
            case "/union/v1/sdk/heartbeat": return heartbeat(req);
            case "/cash/v1/channel/createOrder": return createOrder(req);
            case "/cash/v1/channel/query": return query(req);
            case "/union/v1/sdk/syncData": return syncData(req);
            case "/union/v1/sdk/syncGameUserBehaviorStats": return keep(behaviorEvents, req);
            case "/event/v1/log": return keep(eventLogs, req);
            case "/plat/v2/ad/log": return keep(adLogs, req);
            case "/plat/v2/ad/adSwitchInfo": return ok(new JSONObject().put("enableAd", enableAd).put("directReward", directReward));
            case "/plat/v2/ad/adConfig": return ok(new JSONObject().put("list", adList));
            case "/plat/v1/sdk/channelConfig": return channelConfig(req);
            default: return answer(404, "接口不存在", null);
        }
    }

    // ---- endpoints ----

    private JSONObject getDomain(JSONObject req) throws JSONException {
        JSONObject device = common(req, "device");
        String platDeviceId = device.optString("plat_device_id");
        if (platDeviceId.isEmpty()) {
            String key = device.optString("uuid") + "|" + device.optString("device_id");
            platDeviceId = platDeviceIds.computeIfAbsent(key, k -> "pd" + StandInCrypto.randomString(16));
        }
        JSONArray permission = new JSONArray()
                .put(permission("android.permission.READ_PHONE_STATE", "电话权限申请", "用于识别设备，保障账号与支付安全", "读取设备信息"))
                .put(permission("android.permission.WRITE_EXTERNAL_STORAGE", "存储权限申请", "用于下载游戏更新包、保存账号图片", "读写存储空间"));
        return ok(new JSONObject().put("permission", permission).put("serviceAgreementUrl", agreementUrl())
                .put("privacyNoticeUrl", privacyUrl()).put("platDeviceId", platDeviceId));
    }

    private JSONObject init(JSONObject req) throws JSONException {
        if (initFailCode != 0) {
            return answer(initFailCode, "初始化失败", null);
        }
        JSONObject union = new JSONObject().put("real_name_switch",
                new JSONObject().put("login", realNameLogin).put("pay", realNamePay).put("model", realNameModel));
        if (updateModel != 0) {
            union.put("init_update", new JSONObject().put("update_id", "1").put("title", "发现新版本")
                    .put("content", "<p>1. 修复已知问题</p><p>2. 优化游戏体验</p>")
                    .put("url", updateUrl != null ? updateUrl : url() + APK_PATH).put("is_update", 1).put("model", updateModel));
        }
        JSONObject evtelix = new JSONObject().put("service_agreement_url", agreementUrl()).put("privacy_notice_url", privacyUrl())
                .put("juvenile_reminder_url", url() + "/page/juvenile.html")
                .put("init_buoy", new JSONObject().put("is_show", showBuoy))
                .put("init_register", new JSONObject().put("auto_account", autoAccount));
        return ok(new JSONObject().put("union", union).put("evtelix", evtelix).put("device_package_info", packageInfo(req)));
    }

    private JSONObject sendSmsMsg(JSONObject req) throws JSONException {
        String phone = req.optString("phone_number");
        if (!phone.matches("1\\d{10}")) {
            return answer(1, "请输入正确的手机号", null);
        }
        // The code is drawn from an unseeded Random and is only printed to standard output, where
        // a test can also read it back through smsCode. Nothing is sent to the phone, unlike a
        // real SMS endpoint, which delivers the code as a text message.
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[SdkServerStandIn] SMS code for " + phone + ": " + code);
        return answer(2000, "验证码已发送", null);
    }

    /** Own accounts: type 0 account + password, 1 phone + code (a new phone makes an account), 2 token. */
    private JSONObject platLogin(JSONObject req) throws JSONException {
        User u;
        boolean created = false;
        switch (req.optInt("type", -1)) {
            case 0:
                JSONObject account = req.optJSONObject("account_login");
                u = account == null ? null : user(account.optString("account"));
                if (u == null || !account.optString("password").equals(u.password)) {
                    return answer(1, "账号或密码错误", null);
                }
                break;
            case 1:
                JSONObject phoneLogin = req.optJSONObject("phone_login");
                String phone = phoneLogin == null ? "" : phoneLogin.optString("phone_number");
                if (!useCode(phone, phoneLogin == null ? "" : phoneLogin.optString("verify_code"))) {
                    return answer(1, "验证码错误或已失效", null);
                }
                u = user(phone);
                if (u == null) {
                    u = newUser();
                    u.phone = phone;
                    created = true;
                }
                break;
            case 2:
                u = tokens.get(req.optString("token"));
                if (u == null) {
                    return answer(1, "登录已失效，请重新登录", null);
                }
                break;
            default:
                return answer(1, "不支持的登录方式", null);
        }
        return ok(loginData(u, created));
    }

    private JSONObject getAccount() throws JSONException {
        String account;
        do {
            account = "hl" + String.format("%06d", random.nextInt(1000000));
        } while (user(account) != null);
        return ok(new JSONObject().put("account", account).put("password", StandInCrypto.randomString(8)));
    }

    /** A taken account with its own password answers 135 (log in instead), with another one a failure. */
    private JSONObject registerLogin(JSONObject req) throws JSONException {
        String account = req.optString("account");
        String password = req.optString("password");
        if (!account.matches("[A-Za-z0-9_]{4,20}")) {
            return answer(1, "账号需为4-20位字母、数字或下划线", null);
        }
        if (password.length() < 6 || password.length() > 20) {
            return answer(1, "密码需为6-20位", null);
        }
        User u = user(account);
        if (u != null) {
            return password.equals(u.password) ? answer(135, "账号已注册，请直接登录", null) : answer(1, "账号已存在", null);
        }
        u = newUser();
        u.account = account;
        u.password = password;
        return ok(loginData(u, true));
    }

    private JSONObject retrievePwd(JSONObject req) throws JSONException {
        String phone = req.optString("phone_number");
        String newPwd = req.optString("new_pwd");
        User u = user(phone);
        if (u == null) {
            return answer(1, "该手机号未注册", null);
        }
        if (newPwd.length() < 6 || newPwd.length() > 20) {
            return answer(1, "密码需为6-20位", null);
        }
        if (!useCode(phone, req.optString("verify_code"))) {
            return answer(1, "验证码错误或已失效", null);
        }
        u.password = newPwd;
        return answer(0, "密码重置成功", null);
    }

    private JSONObject changeMobile(JSONObject req) throws JSONException {
        User u = users.get(req.optString("user_id"));
        String phone = req.optString("phone_number");
        if (u == null) {
            return answer(1, "用户不存在", null);
        }
        User owner = user(phone);
        if (owner != null && owner != u) {
            return answer(1, "该手机号已绑定其他账号", null);
        }
        if (!useCode(phone, req.optString("verify_code"))) {
            return answer(1, "验证码错误或已失效", null);
        }
        u.phone = phone;
        return answer(0, "绑定成功", null);
    }

    private JSONObject loginOut(JSONObject req) throws JSONException {
        User u = tokens.remove(req.optString("token"));
        if (u != null && req.optString("token").equals(u.token)) {
            u.token = null;
        }
        return answer(0, "退出成功", null);
    }

    /** ext_channel: {token} of an own login, {openId, authToken} of vivo, or {account, password}. */
    private JSONObject unionLogin(JSONObject req) throws JSONException {
        JSONObject ext = req.optJSONObject("ext_channel");
        if (ext == null) {
            return answer(1, "登录参数错误", null);
        }
        User u;
        if (ext.has("openId")) {
            String openId = ext.optString("openId");
            if (openId.isEmpty() || ext.optString("authToken").isEmpty()) {
                return answer(1, "vivo登录校验失败", null);
            }
            u = user(openId);
            if (u == null) {
                u = newUser();
                u.openId = openId;
                u.account = "vivo_" + openId;
            }
        } else if (ext.has("token")) {
            u = tokens.get(ext.optString("token"));
        } else {
            u = user(ext.optString("account"));
            if (u != null && !ext.optString("password").equals(u.password)) {
                u = null;
            }
        }
        if (u == null) {
            return answer(1, "登录已失效，请重新登录", null);
        }
        if (u.cpSign != null) {
            tokens.remove(u.cpSign);
        }
        u.cpSign = StandInCrypto.randomString(32);
        tokens.put(u.cpSign, u);
        JSONObject data = new JSONObject().put("user_id", u.userId).put("has_real_name", u.realName ? 1 : 0)
                .put("anti_status", u.minor ? 1 : 0).put("cp_sign", u.cpSign);
        boolean limited = false;
        for (String k : keys(u)) {
            limited |= k != null && limitedLogins.contains(k);
        }
        if (limited && !u.realName) {
            return answer(119, "根据国家防沉迷规定，请先完成实名认证后再进入游戏", data);
        }
        data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .put("ext_channel_resp", new JSONObject().put("uid", u.userId).toString())
                .put("from_wx_game", 0).put("user_package_info", packageInfo(req)).put("is_reg_user", u.unionLogged ? 0 : 1);
        u.unionLogged = true;
        return ok(data);
    }

    /** confirm=1 with an under-18 ID only asks to confirm; otherwise the user is registered. */
    private JSONObject realName(JSONObject req) throws JSONException {
        User u = users.get(req.optString("user_id"));
        if (u == null) {
            return answer(1, "用户不存在", null);
        }
        if (req.optString("real_name").trim().isEmpty()) {
            return answer(1, "姓名不能为空", null);
        }
        int age = age(req.optString("id_card").trim().toUpperCase());
        if (age < 0) {
            return answer(1, "身份证号码不正确", null);
        }
        if (age < 18 && req.optInt("confirm") == 1) {
            return ok(new JSONObject().put("tips", "您未满18周岁，实名后将纳入防沉迷系统，游戏时间和充值将受到限制，确认提交吗？"));
        }
        u.realName = true;
        u.minor = age < 18;
        return ok(new JSONObject().put("anti_status", u.minor ? 1 : 0)
                .put("tips", u.minor ? "实名认证成功，您已被纳入防沉迷系统" : "实名认证成功"));
    }

    private JSONObject heartbeat(JSONObject req) throws JSONException {
        User u = users.get(req.optString("user_id"));
        if (u == null) {
            return answer(140, "登录状态已失效，请重新登录", null);
        }
        Object[] own = null;
        for (String k : keys(u)) {
            if (own == null && k != null) {
                own = antiStates.get(k);
            }
        }
        AntiState state = own != null ? (AntiState) own[0] : antiState;
        int minutes = own != null ? (Integer) own[1] : remainMinute;
        JSONObject data = new JSONObject().put("remain_minute", minutes);
        switch (state) {
            case EXPIRED:
                return answer(140, "登录状态已失效，请重新登录", null);
            case BLOCKED:
                return ok(data.put("is_resume", 0).put("remain_minute", 0).put("tips", "根据国家防沉迷规定，您今日的游戏时间已用完，请注意休息"));
            case RELOGIN:
                return ok(data.put("is_resume", 2).put("tips", "您的登录状态异常，请重新登录"));
            case MINOR:
                return ok(data.put("is_resume", 1).put("tips", "您已被纳入防沉迷系统，今日剩余游戏时间" + minutes + "分钟"));
            default:
                return ok(data.put("is_resume", 1).put("tips", u.realName ? "" : "您当前为游客体验模式，请尽快完成实名认证"));
        }
    }

    /** cid 238 (vivo) pays inside the channel with an order_sign; others get the pay page. */
    private JSONObject createOrder(JSONObject req) throws Exception {
        User u = users.get(req.optString("user_id"));
        int amount = req.optInt("amount");
        if (u == null) {
            return answer(1, "用户信息不存在，请重新登录", null);
        }
        if (amount <= 0) {
            return answer(1, "充值金额不正确", null);
        }
        if (monthLimit >= 0) {
            int paid = 0;
            SimpleDateFormat month = new SimpleDateFormat("yyyyMM");
            for (Order o : orders.values()) {
                if (o.userId.equals(u.userId) && o.status >= 2 && month.format(new Date(o.created)).equals(month.format(new Date()))) {
                    paid += o.amount;
                }
            }
            if (paid + amount > monthLimit) {
                return answer(118, "根据国家防沉迷规定，您本月的充值金额已达上限",
                        new JSONObject().put("surplus_money", Math.max(0, monthLimit - paid)));
            }
        }
        Order o = new Order();
        o.orderId = "HL" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
        o.userId = u.userId;
        o.amount = amount;
        o.productName = req.optString("product_name");
        o.created = System.currentTimeMillis();
        orders.put(o.orderId, o);
        JSONObject biz = common(req, "biz");
        boolean vivo = "238".equals(biz.optString("cid"));
        String sign = md5(o.orderId + "&" + amount + "&" + u.userId);
        o.orderSign = vivo ? sign : null;
        return ok(new JSONObject().put("orderId", o.orderId).put("payInside", vivo ? vivoPayInside : "0")
                .put("channelNotifyUrl", vivo && "1".equals(vivoPayInside) ? url() + "/cash/v1/channel/notify/" + biz.optString("game_site") + "/vivo/238" : url() + "/pay/page?")
                .put("extChannelResp", vivo ? new JSONObject().put("order_sign", sign).toString() : ""));
    }

    private JSONObject query(JSONObject req) throws JSONException {
        Order o = orders.get(req.optString("order_id"));
        if (o == null) {
            return answer(1, "订单不存在", null);
        }
        return ok(new JSONObject().put("order_id", o.orderId).put("status", o.status).put("amount", o.amount));
    }

    /** Keeps the last report of each role and report_type. */
    private JSONObject syncData(JSONObject req) throws JSONException {
        roleReports.put(req.optString("role_id") + "#" + req.optInt("report_type"), req);
        return answer(0, "success", null);
    }

    private JSONObject channelConfig(JSONObject req) throws JSONException {
        int cid = common(req, "biz").optInt("cid");
        JSONObject channel = new JSONObject().put("channel_id", cid).put("name", cid == 238 ? "vivo" : "evtelix")
                .put("appId", "").put("appSecret", "").put("type", 0);
        return ok(new JSONObject().put("list", new JSONArray().put(channel)));
    }

    private JSONObject keep(List<JSONObject> list, JSONObject req) throws JSONException {
        list.add(req);
        return answer(0, "success", null);
    }

    // ---- pay page ----

    /** /pay/page?p=..&ts=.. (wrapped as a request): the order and the links the SDK's pay page watches for. */
    private void payPage(HttpExchange ex) throws Exception {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Order o = null;
        if (query.containsKey("p") && query.containsKey("ts")) {
            o = order(new JSONObject(StandInCrypto.unwrap(query.get("p"), query.get("ts"))).optString("order_id"));
        }
        if (o == null) {
            send(ex, 404, "text/html; charset=UTF-8", html("收银台", "<p>订单不存在</p>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The page collects no money. Its three links only lead back to /pay/return with type and
        // state in the query, for the SDK's pay page to react to, and following them leaves the
        // order's status unchanged (status only changes through markPaid), unlike a real cashier,
        // where paying is what marks the order paid.
        String back = url() + "/pay/return?order_id=" + o.orderId;
        send(ex, "text/html", html("收银台", "<p>订单号：" + o.orderId + "</p><p>商品：" + o.productName + "</p><p>金额："
                + o.amount / 100.0 + "元</p><p><a href=\"" + back + "&type=2&state=2\">我已完成支付</a></p><p><a href=\""
                + back + "&type=2&state=1\">暂不支付</a></p><p><a href=\"" + back + "&type=1\">取消支付</a></p>"));
    }

    // ---- helpers ----

    private User newUser() {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        users.put(u.userId, u);
        return u;
    }

    /** A fresh token for each own login; the user's previous one stops working. */
    private JSONObject loginData(User u, boolean created) throws JSONException {
        if (u.token != null) {
            tokens.remove(u.token);
        }
        u.token = StandInCrypto.randomString(32);
        tokens.put(u.token, u);
        return new JSONObject().put("user_id", u.userId).put("token", u.token).put("is_bind", u.phone != null ? 1 : 0)
                .put("phone_number", u.phone != null ? u.phone : "").put("is_reg_user", created ? 1 : 0);
    }

    private static String[] keys(User u) {
        return new String[]{u.userId, u.account, u.phone, u.openId};
    }

    private boolean useCode(String phone, String code) {
        if (!code.isEmpty() && code.equals(smsCodes.get(phone))) {
            smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    /** Whole years on today's date from an 18-digit ID (or the 15-digit form's 19yy date); -1 when not an ID. */
    static int age(String id) {
        String birth;
        if (id.matches("\\d{17}[0-9X]")) {
            birth = id.substring(6, 14);
        } else if (id.matches("\\d{15}")) {
            birth = "19" + id.substring(6, 12);
        } else {
            return -1;
        }
        try {
            LocalDate date = LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE);
            return date.isAfter(LocalDate.now()) ? -1 : Period.between(date, LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return -1;
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static JSONObject common(JSONObject req, String block) {
        JSONObject common = req.optJSONObject("common");
        JSONObject value = common == null ? null : common.optJSONObject(block);
        return value == null ? new JSONObject() : value;
    }

    private static JSONObject packageInfo(JSONObject req) throws JSONException {
        JSONObject biz = common(req, "biz");
        JSONObject info = new JSONObject().put("click_code", "").put("adv_id", "").put("material_id", "");
        for (String key : new String[]{"aid", "form_id"}) {
            info.put(key, biz.optString(key));
        }
        return info;
    }

    private static JSONObject permission(String key, String title, String content, String permission) throws JSONException {
        return new JSONObject().put("key", key).put("title", title).put("content", content).put("permission", permission);
    }

    private String agreementUrl() {
        return serviceAgreementUrl != null ? serviceAgreementUrl : url() + "/page/agreement.html";
    }

    private String privacyUrl() {
        return privacyNoticeUrl != null ? privacyNoticeUrl : url() + "/page/privacy.html";
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return answer(0, "success", data);
    }

    private static JSONObject answer(int code, String msg, JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("code", code).put("msg", msg);
        return data == null ? answer : answer.put("data", data);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        send(ex, 200, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
