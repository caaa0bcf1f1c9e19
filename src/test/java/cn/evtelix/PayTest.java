/*
 * Robolectric tests of the charge flow: a logged-in phone user charges six yuan, the SDK asks to
 * start PWebActivity, and the tests drive that page through its WebViewClient. Results are read
 * from three places: the callbacks recorded in game.received, the test server's orders and request
 * hits, and the local order cache read through OrderDbUtils. Polling runs on the paused main
 * looper, so advance() moves it on in whole PollingUtils.INTERVAL_MS steps. Before each test the
 * static polling set is emptied, because its state outlives a single test in the same JVM.
 */
package cn.evtelix;

import static cn.evtelix.example.ExampleGame.await;
import static cn.evtelix.example.ExampleGame.nextScreen;
import static cn.evtelix.example.ExampleGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.evtelix.example.ExampleGame;
import cn.evtelix.core.db.CacheOrderInfo;
import cn.evtelix.core.db.OrderDbUtils;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.nat.PWebActivity;
import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.fuse.entity.pay.PayBean;
import cn.evtelix.gamesdk.fuse.media.PollingUtils;
import cn.evtelix.support.ResUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Job 7: pay with the own pay page, its order cache and polling. */
public class PayTest extends GameTest {
    private static final String PHONE = "13800007777";
    /**
     * Path of the order status query; server.hits(QUERY) counts the polls the SDK has made.
     */
    private static final String QUERY = "/cash/v1/channel/query";
    private final Context app = RuntimeEnvironment.getApplication();

    /** Orders still polled by an earlier test's process state would keep their ids from polling again. */
    @Before
    public void forgetPolling() throws Exception {
        // The private static field is found by name, so renaming it makes every test fail in setup
        // with NoSuchFieldException.
        Field polling = PollingUtils.class.getDeclaredField("POLLING");
        polling.setAccessible(true);
        ((Set<?>) polling.get(null)).clear();
    }

    @Test
    public void chargeCachesOrderAndOpensPayPageWhoseUnpaidReturnIsUnknown() {
        PWebActivity page = loginAndCharge();
        String orderId = server.orders().get(0).orderId;
        // 600 is six yuan counted in fen, the smallest unit.
        assertEquals(600, server.order(orderId).amount);
        CacheOrderInfo cached = OrderDbUtils.queryData(app, orderId);
        assertEquals(600, cached.getPrice());
        assertEquals(server.user(PHONE).userId, cached.getUserId());
        // needQuery is 1 while the order still awaits polling; the paid tests below expect it to
        // drop to 0.
        assertEquals(1, cached.getNeedQuery());
        String payUrl = page.getIntent().getStringExtra("webview_url");
        // The URL is put in the message so that a failed match shows what was actually built.
        assertTrue(payUrl, payUrl.startsWith(server.url() + "/pay/page?p=") && payUrl.contains("&ts="));
        assertTrue(get(payUrl).contains("订单号：" + orderId));
        // The pay page's web view must refuse http content inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) view(page, "hl_web_view")).getSettings().getMixedContentMode());

        // The type=2, state=2 link is the return from payment; this order is still unpaid, so the
        // answer is "unknown" with code -1.
        follow(page, "&type=2&state=2");
        await(() -> game.received.contains("payOnFinish(-1, 支付结果未知)"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void paidOrderReturnGivesDoneAndPollingMarksCache() {
        PWebActivity page = loginAndCharge();
        String orderId = server.orders().get(0).orderId;
        // Waiting for the first poll makes it certain that it saw the order unpaid, so the "done"
        // answer can only come from the return link.
        await(() -> OrderDbUtils.queryData(app, orderId).getQueryCount() == 1);
        server.markPaid(orderId);
        follow(page, "&type=2&state=2");
        await(() -> game.received.contains("payOnFinish(0, 支付流程完成)"));

        // One more interval gives the next poll, which now finds the order paid, sets needQuery to
        // 0 and sets status 2.
        advance(1);
        await(() -> OrderDbUtils.queryData(app, orderId).getNeedQuery() == 0);
        assertEquals(2, OrderDbUtils.queryData(app, orderId).getStatus());
        int queries = server.hits(QUERY);
        // Three further intervals would give three more polls if polling had not stopped; the
        // request that follows lets any of them reach the server before the count is compared.
        advance(3);
        get(server.url() + "/pay/return");
        assertEquals("a paid order is polled no more", queries, server.hits(QUERY));
    }

    @Test
    public void backKeyOnAPaidOrderAnswersOnce() {
        PWebActivity page = loginAndCharge();
        server.markPaid(server.orders().get(0).orderId);
        page.onBackPressed();
        await(page::isFinishing);
        // The wait is on the wall clock, 500 ms past the page finishing, so that a late second
        // answer from the back key path would already be recorded.
        long settled = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(1, Collections.frequency(game.received, "payOnFinish(0, 支付流程完成)"));
    }

    @Test
    public void paidOrderFoundBackFromThePayAppAnswersOnlyDone() {
        PWebActivity page = loginAndCharge();
        server.markPaid(server.orders().get(0).orderId);
        WebView web = view(page, "hl_web_view");
        // A page finishing on an external pay app's host, followed by onResume, is the path taken
        // when the user comes back from that app.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://render.alipay.com/p/s/i");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        await(() -> game.received.contains("payOnFinish(0, 支付流程完成)"));
        // Four seconds of looper time let any pending poll or repeat check run; the count below
        // covers every payOnFinish answer, so an extra "unknown" would fail as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, game.received.stream().filter(s -> s.startsWith("payOnFinish")).count());
    }

    @Test
    public void cancelLinkGivesCancelled() {
        PWebActivity page = loginAndCharge();
        follow(page, "&type=1");
        // No await is used: the cancel answer must already be given while shouldOverrideUrlLoading
        // runs.
        assertTrue(game.received.contains("payOnFinish(-1, 用户取消支付)"));
    }

    @Test
    public void chargeWithoutLoginIsRefused() {
        startGameInitialised();
        EvtelixPlaySdk.getInstance().charge(game, charge(c -> { }));
        assertEquals("用户信息过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.hits("/cash/v1/channel/createOrder"));
    }

    @Test
    public void chargeOverMonthlyLimitShowsRemainingAmount() {
        // The limit, 500 fen, is below the 600 fen charge, so the SDK refuses it and shows 5.0
        // yuan as what remains.
        server.monthLimit = 500;
        startGameInitialised();
        loginByPhone(PHONE);
        EvtelixPlaySdk.getInstance().charge(game, charge(c -> { }));
        // The latest dialog must be showing and must contain hl_tips_remain, so that another
        // dialog shown during login does not satisfy the wait.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ResUtils.getResId(app, "hl_tips_remain", "id")) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当月剩余可付费金额：5.0元", ((TextView) view(dialog, "hl_tips_remain")).getText().toString());
        assertTrue(((TextView) view(dialog, "hl_tips_content")).getText().toString().contains("充值金额已达上限"));
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void unpaidOrderPollingGivesUpAndResumesAfterNextLogin() {
        loginAndCharge();
        String orderId = server.orders().get(0).orderId;
        // Poll n must be recorded as queryCount n before the clock moves on. The clock is not
        // advanced after the last poll, so the extra intervals below test only that polling has
        // stopped.
        for (int i = 1; i <= PollingUtils.MAX_TIMES; i++) {
            final int n = i;
            await(() -> OrderDbUtils.queryData(app, orderId).getQueryCount() == n);
            if (i < PollingUtils.MAX_TIMES) {
                advance(1);
            }
        }
        advance(3);
        get(server.url() + "/pay/return");
        // Exactly MAX_TIMES queries were made, and the order stays cached for its user.
        assertEquals(PollingUtils.MAX_TIMES, server.hits(QUERY));
        assertEquals(1, OrderDbUtils.queryAllData(app, server.user(PHONE).userId).size());

        server.markPaid(orderId);
        // The login count before logging in again lets the wait below detect the new login
        // request.
        int logins = server.hits("/union/v1/sdk/login");
        EvtelixPlaySdk.getInstance().login(game);
        nextScreen(LoginActivity.class);
        await(() -> server.hits("/union/v1/sdk/login") > logins);
        // The next login starts polling again, and this time the poll finds the order paid.
        await(() -> OrderDbUtils.queryData(app, orderId).getNeedQuery() == 0);
        assertEquals(2, OrderDbUtils.queryData(app, orderId).getStatus());
    }

    @Test
    public void checkPayParamsRefusesIncompleteCharges() {
        startGameInitialised();
        loginByPhone(PHONE);
        // Each field is blanked in its own charge; RoleId gets null instead of "" so that the null
        // case is tested too.
        String[] fields = {"ServerId", "ServerName", "RoleId", "RoleName", "RoleLevel", "RoleVipLevel", "ProductId",
                "ProductName", "CpSign"};
        for (String field : fields) {
            EvtelixPlaySdk.getInstance().charge(game, charge(c -> set(c, field, field.equals("RoleId") ? null : "")));
        }
        EvtelixPlaySdk.getInstance().charge(game, charge(c -> c.setAmount(-1)));
        EvtelixPlaySdk.getInstance().charge(game, charge(c -> c.setRate(-1)));
        // Only this last charge is complete. The wait for its order and the following request put
        // every earlier request at the server before the createOrder count is taken, so a count of
        // 1 proves that the 11 bad charges sent nothing.
        EvtelixPlaySdk.getInstance().charge(game, charge(c -> { }));
        await(() -> !server.orders().isEmpty());
        get(server.url() + "/pay/return");
        assertEquals(1, server.hits("/cash/v1/channel/createOrder"));
    }

    @Test
    public void payBeanReadsOrderAnswerAndRefusesUnreadable() {
        // Each of these must give null: no text, non-JSON text, JSON without orderId, and an empty
        // orderId.
        for (String bad : new String[]{null, "", "<html>", "{}", "{\"orderId\":\"\"}"}) {
            assertNull(bad, PayBean.toBean(bad));
        }
        PayBean bean = PayBean.toBean("{\"orderId\":\"HL1\",\"payInside\":\"1\",\"channelNotifyUrl\":\"http://n/\","
                + "\"extChannelResp\":\"{\\\"order_sign\\\":\\\"s\\\"}\"}");
        assertEquals("HL1", bean.orderId);
        assertEquals("1", bean.payInside);
        assertEquals("http://n/", bean.channelNotifyUrl);
        // extChannelResp arrives as a JSON string holding JSON; the bean keeps it as text,
        // unescaped once.
        assertEquals("{\"order_sign\":\"s\"}", bean.extChannelResp);
    }

    @Test
    public void initDropsCachedOrdersOlderThanThreeDays() {
        long now = System.currentTimeMillis();
        // The two orders sit one minute on either side of the three-day limit, so the test pins
        // the boundary from both sides.
        OrderDbUtils.insertData(app, order("old", now - Duration.ofDays(3).plusMinutes(1).toMillis()));
        OrderDbUtils.insertData(app, order("recent", now - Duration.ofDays(3).minusMinutes(1).toMillis()));
        startGameInitialised();
        await(() -> OrderDbUtils.queryData(app, "old") == null);
        assertNotNull(OrderDbUtils.queryData(app, "recent"));
    }

    // ---- helpers ----

    /** Logs in, charges 6 yuan with every field and opens the pay page the SDK asks for. */
    private PWebActivity loginAndCharge() {
        startGameInitialised();
        loginByPhone(PHONE);
        EvtelixPlaySdk.getInstance().charge(game, charge(c -> { }));
        // A one-element array, because the lambda below cannot assign a local variable.
        Intent[] page = new Intent[1];
        await(() -> {
            Intent next;
            // The queue of started activities is drained completely, and the last PWebActivity
            // intent in it is kept. Other activities started along the way are skipped.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (PWebActivity.class.getName().equals(next.getComponent().getClassName())) {
                    page[0] = next;
                }
            }
            return page[0] != null;
        });
        // setup() takes the page through create, start and resume, so its web view is loaded when
        // it is returned.
        return Robolectric.buildActivity(PWebActivity.class, page[0]).setup().get();
    }

    /** Loads the pay page's link ending with the suffix in the page's web view, as a tap on it would. */
    static void follow(PWebActivity page, String suffix) {
        WebView web = view(page, "hl_web_view");
        // The HTML is fetched again over HTTP from the URL the web view last loaded, because
        // Robolectric's WebView renders nothing.
        String html = get(shadowOf(web).getLastLoadedUrl());
        // The suffix is quoted literally, so "&" and "=" match as written. The first href ending
        // with it is taken.
        Matcher link = Pattern.compile("href=\"([^\"]*" + Pattern.quote(suffix) + ")\"").matcher(html);
        assertTrue(html, link.find());
        // true means the SDK's client handled the link itself instead of letting the web view load
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
    }

    private static GameChargeInfo charge(Consumer<GameChargeInfo> change) {
        // Each call starts from a fresh complete six-yuan charge, and only then is the one change
        // applied.
        GameChargeInfo c = ExampleGame.sixYuan();
        change.accept(c);
        return c;
    }

    private static void set(GameChargeInfo c, String field, String value) {
        try {
            // The setter is looked up as "set" plus the field name with a String parameter; a
            // missing setter fails the test as an AssertionError.
            GameChargeInfo.class.getMethod("set" + field, String.class).invoke(c, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static CacheOrderInfo order(String orderId, long created) {
        // The creation time is stored as a millisecond timestamp in text form; the price is 600
        // fen, as in the charges above.
        return new CacheOrderInfo(orderId, 600, String.valueOf(created), 1, 0, 1, "", 0, "", "", "", "10001");
    }

    /** Moves the clock on by polling intervals. */
    private static void advance(int intervals) {
        // Robolectric's paused main looper runs every task due within this span of its clock, so
        // one interval gives one poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PollingUtils.INTERVAL_MS * intervals));
    }

    /** A page of the stand-in; also lets requests the SDK sent before it arrive. */
    private static String get(String url) {
        try {
            // The call is synchronous and the whole body is read. Because it runs after the SDK's
            // earlier requests, those have reached the server by the time it returns; a failed
            // call fails the test.
            return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
