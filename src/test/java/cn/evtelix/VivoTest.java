/*
 * Robolectric tests of the vivo channel, run under VivoGame, whose packaging channel info names
 * cid 238. The static fields on VivoUnionSDK control the tests (loginCancelled, payPaid) and
 * record what the SDK passed to vivo (lastPayInfo, lastRoleInfo), while the server checks orders,
 * tokens and role reports. startVivoGame takes the agreement path and waits for init; loginVivo
 * logs in and parses the JSON from the game's last recorded answer. The tests cover login, a
 * cancelled or unanswered login, paying through vivo or through the SDK's own web page, role
 * reports, re-login, the exit dialog, the splash and JsonDataParser.
 */
package cn.evtelix;

import static cn.evtelix.example.ExampleGame.agreePrivacy;
import static cn.evtelix.example.ExampleGame.await;
import static cn.evtelix.example.ExampleGame.tap;
import static cn.evtelix.example.ExampleGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.vivo.unionsdk.parser.ParseResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import cn.evtelix.example.ExampleGame;
import cn.evtelix.channel.vivo.util.VivoPayReqCode;
import cn.evtelix.core.nat.PWebActivity;
import cn.evtelix.example.ExampleActivity;
import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.inter.IWelcome;
import cn.evtelix.stubs.server.SdkServerStandIn;
import cn.evtelix.toufang.HumeUtils;

/** Job 16: the vivo channel (cid 238 from the packaging channel info) on the vivo union SDK stand-in. */
@Config(application = VivoTest.VivoGame.class)
public class VivoTest extends GameTest {

    /** The example game packaged for vivo: its channel info "formId_aid_groupId_cid" names cid 238. */
    public static class VivoGame extends FreshGame {
        /**
         * Sets the channel before super.attachBaseContext so that it is already in place while the
         * application attaches.
         */
        @Override
        protected void attachBaseContext(Context base) {
            HumeUtils.channel = "1_1001001_1_238";
            super.attachBaseContext(base);
        }
    }

    @After
    public void clearChannel() {
        // The channel is static, so it is cleared after each test to keep the vivo setting out of
        // later tests in the same JVM.
        HumeUtils.channel = null;
    }

    @Test
    public void initFinishesAfterAgreementAndLoginGoesThroughVivo() {
        // Init only finishes once the privacy terms are agreed, and it is the only answer so far.
        startVivoGame();
        assertEquals("[initOnFinish(0, 初始化成功)]", game.received.toString());
        JSONObject login = loginVivo();
        SdkServerStandIn.User user = server.user(login.optString("user_id"));
        // The server account for a vivo login has an openId starting with "vivo_", and its cp_sign
        // is returned to the game.
        assertTrue(user.openId.startsWith("vivo_"));
        assertEquals(user.cpSign, login.optString("cp_sign"));
    }

    @Test
    public void unansweredLoginCheckTellsTheGameItFailed() {
        startVivoGame();
        // The server is stopped after init, so the login check gets no answer and the game
        // receives code -1.
        server.stop();
        EvtelixPlaySdk.getInstance().login(game);
        await(() -> last().startsWith("loginOnFinish(-1, "));
    }

    @Test
    public void initWithoutAgreementPromptFinishesToo() {
        // Takes the common start path instead of startVivoGame, and init and login still succeed.
        startGameInitialised();
        assertEquals("[initOnFinish(0, 初始化成功)]", game.received.toString());
        assertTrue(loginVivo().has("user_id"));
    }

    @Test
    public void cancelledLoginPromptsUntilItsButtonLogsIn() {
        startVivoGame();
        VivoUnionSDK.loginCancelled = true;
        EvtelixPlaySdk.getInstance().login(game);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("当前应用尚未登录,请去登录", ((TextView) view(prompt, "hl_tips_content")).getText().toString());
        // cancelled again: the same prompt stays
        tap(prompt, "hl_tips_left");
        // Runs any work posted to the main thread, so a replacement dialog would show up before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(prompt, ShadowDialog.getLatestDialog());
        assertTrue(prompt.isShowing());
        assertFalse(game.received.toString().contains("loginOnFinish"));

        // Once the login is no longer cancelled, the same prompt button logs in and closes the
        // prompt.
        VivoUnionSDK.loginCancelled = false;
        tap(prompt, "hl_tips_left");
        await(() -> game.received.toString().contains("loginOnFinish(0, {"));
        assertFalse(prompt.isShowing());
        // logged in: a resume prompts no more
        controller.pause().resume();
        assertSame(prompt, ShadowDialog.getLatestDialog());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void chargePaysThroughVivoUnpaidThenPaid() {
        startVivoGame();
        String openId = server.user(loginVivo().optString("user_id")).openId;
        EvtelixPlaySdk.getInstance().charge(game, ExampleGame.sixYuan());
        await(() -> game.received.toString().contains("payOnFinish("));
        // The first payment stays unpaid, so the game receives -1 with VivoPayReqCode's message
        // for PAY_CODE_UNPAID.
        assertEquals("payOnFinish(-1, " + VivoPayReqCode.getMsg(VivoUnionSDK.PAY_CODE_UNPAID) + ")", last());
        SdkServerStandIn.Order order = server.orders().get(0);
        VivoPayInfo pay = VivoUnionSDK.lastPayInfo;
        assertEquals("105512345", pay.appId);
        // What vivo receives is tied to the server's order: the order id, its non-empty signature
        // and the player's openId.
        assertEquals(order.orderId, pay.cpOrderNo);
        assertEquals(order.orderSign, pay.vivoSignature);
        assertFalse(order.orderSign.isEmpty());
        assertEquals(openId, pay.getExtUid());
        assertEquals("600", pay.orderAmount);

        // With payPaid on, the second charge succeeds, and vivo receives the second order's id.
        VivoUnionSDK.payPaid = true;
        EvtelixPlaySdk.getInstance().charge(game, ExampleGame.sixYuan());
        await(() -> last().startsWith("payOnFinish(0"));
        assertEquals("payOnFinish(0, 支付成功)", last());
        assertEquals(server.orders().get(1).orderId, VivoUnionSDK.lastPayInfo.cpOrderNo);
    }

    @Test
    public void chargeNotInsideVivoOpensTheOwnPayPage() {
        // With vivoPayInside set to "0", charging skips vivo and opens PWebActivity, so
        // lastPayInfo stays null.
        server.vivoPayInside = "0";
        startVivoGame();
        loginVivo();
        EvtelixPlaySdk.getInstance().charge(game, ExampleGame.sixYuan());
        // A one-element array lets the lambda keep the intent it matched, since a lambda can only
        // capture effectively final locals.
        Intent[] page = new Intent[1];
        await(() -> (page[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && PWebActivity.class.getName().equals(page[0].getComponent().getClassName()));
        assertEquals(server.orders().get(0).orderId, page[0].getBundleExtra("payInfo").getString("orderId"));
        assertTrue(page[0].getStringExtra("webview_url").startsWith(server.url() + "/pay/page?p="));
        assertNull(VivoUnionSDK.lastPayInfo);
        // Sends the page a redirect with these query parameters, which the test expects to end as
        // an unknown pay result.
        PayTest.follow(Robolectric.buildActivity(PWebActivity.class, page[0]).setup().get(), "&type=2&state=2");
        await(() -> game.received.contains("payOnFinish(-1, 支付结果未知)"));
    }

    @Test
    public void roleLoginReportsTheRoleToVivo() {
        startVivoGame();
        loginVivo();
        EvtelixPlaySdk.getInstance().roleLogin(game, role());
        // Read without waiting: the role has reached vivo as soon as roleLogin returns. The server
        // report of type 1 arrives later.
        VivoRoleInfo reported = VivoUnionSDK.lastRoleInfo;
        assertEquals("r1|12|勇者|s1|一区", reported.roleId + "|" + reported.roleLevel + "|" + reported.roleName
                + "|" + reported.serviceAreaId + "|" + reported.serviceAreaName);
        await(() -> server.roleReport("r1", 1) != null);
    }

    @Test
    public void reLoginAsksTheGameToLogInAgain() {
        startVivoGame();
        String token = loginVivo().optString("cp_sign");
        // Re-login revokes the old cp_sign on the server and clears the current user id to "". A
        // fresh login then works.
        assertTrue(server.hasToken(token));
        EvtelixPlaySdk.getInstance().reLogin(game);
        await(() -> last().startsWith("reLoginByFloatWindow"));
        assertEquals("reLoginByFloatWindow(0, 切换账号)", last());
        assertFalse(server.hasToken(token));
        assertEquals("", EvtelixPlaySdk.getInstance().getCurrentUserId());
        assertTrue(loginVivo().has("user_id"));
    }

    @Test
    public void exitShowsTheVivoDialogAndContinueKeepsPlaying() {
        startVivoGame();
        assertTrue(EvtelixPlaySdk.getInstance().hasExitView(game));
        EvtelixPlaySdk.getInstance().showExitView(game);
        // The exit view is a plain AlertDialog whose negative button keeps the game running and
        // sends no exitOnFinish.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("确定要退出游戏吗？", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(game.received.toString().contains("exitOnFinish"));
    }

    @Test
    public void splashLoadsTheImageThenSucceedsLater() {
        startGame();
        List<String> splash = new ArrayList<>();
        EvtelixPlaySdk.getInstance().initWelcomeActivity(game, new IWelcome() {
            @Override
            public void onLoadImage(Bitmap image, String channelName) {
                splash.add("image " + channelName);
            }

            @Override
            public void onSuccess(String msg) {
                splash.add("success " + msg);
            }
        });
        // The image callback, with channel name "vivo", has run by the time initWelcomeActivity
        // returns. The success message comes later.
        assertEquals("[image vivo]", splash.toString());
        await(() -> splash.size() == 2);
        assertEquals("[image vivo, success 加载完成]", splash.toString());
    }

    @Test
    public void jsonDataParserReadsDataValueIntoItsMap() throws Exception {
        // Creates com.vivo.unionsdk.data.JsonDataParser through its Context constructor and calls
        // parseData, both by reflection.
        Class<?> type = Class.forName("com.vivo.unionsdk.data.JsonDataParser");
        Constructor<?> make = type.getDeclaredConstructor(Context.class);
        make.setAccessible(true);
        Method parse = type.getDeclaredMethod("parseData", JSONObject.class);
        parse.setAccessible(true);
        Object parser = make.newInstance(RuntimeEnvironment.getApplication());
        // data.value is itself a JSON string, so the parser must read it a second time to get
        // openid and age.
        JSONObject response = new JSONObject("{\"data\":{\"value\":\"{\\\"openid\\\":\\\"o1\\\",\\\"age\\\":20}\"}}");
        ParseResult result = (ParseResult) parse.invoke(parser, response);
        // Copied into a TreeMap so that the keys print in sorted order, whatever the order of the
        // map returned.
        assertEquals("{age=20, openid=o1}", new TreeMap<>(result.getValues()).toString());
    }

    /** Starts the vivo game, agrees to the privacy terms and waits for the init to finish. */
    private void startVivoGame() {
        // Makes the example activity ask for agreement, so init waits for agreePrivacy.
        ExampleActivity.askAgreement = true;
        startGame();
        agreePrivacy();
        await(() -> game.received.contains("initOnFinish(0, 初始化成功)"));
    }

    /** Logs in through the vivo account; the game's answer as json. */
    private JSONObject loginVivo() {
        // Counts the answers first, so an earlier loginOnFinish cannot satisfy the wait.
        int before = game.received.size();
        EvtelixPlaySdk.getInstance().login(game);
        await(() -> game.received.size() > before && last().startsWith("loginOnFinish("));
        String answer = last();
        assertTrue(answer, answer.startsWith("loginOnFinish(0, {"));
        try {
            // Cuts "loginOnFinish(0, " and the closing ")" off, so "loginOnFinish(0, {...})"
            // leaves "{...}".
            return new JSONObject(answer.substring("loginOnFinish(0, ".length(), answer.length() - 1));
        } catch (Exception e) {
            throw new AssertionError(answer, e);
        }
    }

    private String last() {
        // Returns "" when nothing is recorded, so the startsWith checks in the awaits do not
        // throw.
        return game.received.isEmpty() ? "" : game.received.get(game.received.size() - 1);
    }

    private static GameRoleInfo role() {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerId("s1");
        role.setServerName("一区");
        role.setRoleId("r1");
        role.setRoleName("勇者");
        // Level 12 and the other values must match the expected report string "r1|12|勇者|s1|一区".
        role.setRoleLevel("12");
        return role;
    }
}
