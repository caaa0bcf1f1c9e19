/*
 * Robolectric tests of real-name registration and of the anti-addiction heartbeat and its dialogs.
 * Test server flags decide whether login or charge asks for real-name registration, or which
 * anti-addiction state is answered; the tests then log in and check the dialog, toast, server
 * record and SDK state that follow. id() builds valid 18-digit IDs for any birth date, so the age
 * rules are tested relative to today. shown() waits for the latest dialog of a given type, and
 * field() reads private SDK fields such as the heartbeat's scheduled future.
 */
package cn.evtelix;

import static cn.evtelix.example.ExampleGame.await;
import static cn.evtelix.example.ExampleGame.nextScreen;
import static cn.evtelix.example.ExampleGame.tap;
import static cn.evtelix.example.ExampleGame.type;
import static cn.evtelix.example.ExampleGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;

import cn.evtelix.example.ExampleGame;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.utils.IDCardInfoExtractor;
import cn.evtelix.gamesdk.fuse.FuseSdkImpl;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialog;
import cn.evtelix.gamesdk.fuse.ui.TipsDialog;
import cn.evtelix.stubs.server.SdkServerStandIn.AntiState;
import cn.evtelix.support.EditTextUtils;

/** Jobs 4 (real-name check) and 5 (anti-addiction heartbeat). */
public class RealNameHeartbeatTest extends GameTest {

    private static final String PHONE = "13900006666";
    /**
     * TODAY is read once, when the class loads; ages built from it turn 18 on exact calendar days.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /** An 18-digit ID born on that day, its check character by ISO 7064 MOD 11-2 (weights 2^(17-i) mod 11). */
    static String id(LocalDate birth) {
        // Six region digits, the birth date as yyyyMMdd and three sequence digits give the
        // 17-digit body.
        String body = "110105" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "031";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Since 2^10 mod 11 is 1, the weights run 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5,
            // 8, 4, 2.
            sum += (body.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // For 11010519491231002 the weighted sum is 167, and 167 mod 11 is 2; (12 - 2) mod 11
        // gives 10, which is written as X.
        int check = (12 - sum % 11) % 11;
        return body + (check == 10 ? "X" : String.valueOf(check));
    }

    private <T extends Dialog> T shown(Class<T> type) {
        // Only the latest dialog is checked, so a dialog of the type that is hidden or covered by
        // a newer one does not count.
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static void submit(RealNameDialog dialog, String name, String idNumber) {
        type(dialog, "hl_et_id_name", name);
        type(dialog, "hl_et_id_number", idNumber);
        tap(dialog, "hl_btn_confirm");
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private RealNameDialog loginToRealNameDialog() {
        // The flag makes the server require real-name registration at login.
        server.realNameLogin = 1;
        startGameInitialised();
        loginByPhone(PHONE);
        return shown(RealNameDialog.class);
    }

    @Test
    public void loginShowsTheDialogWhichRefusesBadIds() {
        RealNameDialog dialog = loginToRealNameDialog();
        submit(dialog, "张三", "");
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
        // Seventeen characters is a length error, not a check-digit error.
        submit(dialog, "张三", id(TODAY.minusYears(30)).substring(0, 17));
        assertEquals("身份证号长度不正确", ShadowToast.getTextOfLatestToast());
        String good = id(TODAY.minusYears(30));
        // The last character is swapped for another digit, so the length is right but the check
        // digit is wrong.
        submit(dialog, "张三", good.substring(0, 17) + (good.charAt(17) == '0' ? '1' : '0'));
        assertEquals("您输入的身份证不合法", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // All three inputs are refused on the device: the dialog stays open and no registration
        // request is sent.
        assertEquals(0, server.hits("/union/v1/sdk/realName"));
    }

    @Test
    public void adultIdRegisters() {
        RealNameDialog dialog = loginToRealNameDialog();
        submit(dialog, "张三", id(TODAY.minusYears(30)));
        await(() -> "绑定身份证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, FuseBackLoginInfo.getInstance().hasRealName);
        assertFalse(dialog.isShowing());
        assertTrue(server.user(PHONE).realName);
    }

    @Test
    public void underAgeIdIsConfirmedFirstThenSubmitted() {
        RealNameDialog dialog = loginToRealNameDialog();
        // A 16-year-old's ID first gets a confirmation dialog, and nothing is sent until it is
        // accepted.
        submit(dialog, "李四", id(TODAY.minusYears(16)));
        TipsDialog confirm = shown(TipsDialog.class);
        assertTrue(text(confirm, "hl_tips_content").startsWith("您未满18周岁"));
        assertFalse(server.user(PHONE).realName);
        // The right button confirms; only then is the ID submitted and the user stored as a minor.
        tap(confirm, "hl_tips_right");
        await(() -> "绑定身份证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.user(PHONE).realName && server.user(PHONE).minor);
        assertEquals(1, FuseBackLoginInfo.getInstance().antiStatus);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void chargeOfAnUnregisteredUserAsksForTheRealNameFirst() {
        // The flag makes the server require real-name registration before a charge.
        server.realNamePay = 1;
        startGameInitialised();
        loginByPhone(PHONE);
        EvtelixPlaySdk.getInstance().charge(game, ExampleGame.sixYuan());
        RealNameDialog dialog = shown(RealNameDialog.class);
        // No order is created until the ID is registered; the held charge then goes ahead.
        assertEquals(0, server.hits("/cash/v1/channel/createOrder"));
        submit(dialog, "张三", id(TODAY.minusYears(30)));
        await(() -> server.orders().size() == 1);
        assertEquals(600, server.orders().get(0).amount);
    }

    @Test
    public void limitedLoginForcesTheDialog() {
        // A login by this phone is answered as limited until the user registers.
        server.limitedLogins.add(PHONE);
        startGameInitialised();
        ExampleGame.enterPhoneAndCode(game, server, PHONE);
        RealNameDialog dialog = shown(RealNameDialog.class);
        assertEquals("根据国家防沉迷规定，请先完成实名认证后再进入游戏", text(dialog, "hl_tv_tips_top"));
        Button later = view(dialog, "hl_btn_cancel");
        assertEquals(View.VISIBLE, later.getVisibility());
        assertEquals("暂不认证", later.getText().toString());
        // The dialog can be put off with the cancel button but has no close icon.
        assertEquals(View.GONE, view(dialog, "hl_iv_close").getVisibility());
        // The login has not yet reported success to the game.
        assertFalse(game.received.toString().contains("loginOnFinish(0"));
        // Registered, the login runs again (the stored token) and now goes through.
        submit(dialog, "张三", id(TODAY.minusYears(30)));
        await(() -> "绑定身份证成功".equals(ShadowToast.getTextOfLatestToast()));
        nextScreen(LoginActivity.class);
        await(() -> game.received.toString().contains("loginOnFinish(0"));
    }

    @Test
    public void heartbeatStartsAfterLoginAndRepeatsEveryMinute() throws Exception {
        startGameInitialised();
        assertEquals(0, server.hits("/union/v1/sdk/heartbeat"));
        loginByPhone(PHONE);
        await(() -> server.hits("/union/v1/sdk/heartbeat") == 1);
        // These private names must match the SDK's fields, or the test fails with
        // NoSuchFieldException.
        Object worker = field(FuseSdkImpl.instance, "mScheduledWorker");
        RunnableScheduledFuture<?> beat = (RunnableScheduledFuture<?>) field(worker, "future");
        assertTrue(beat.isPeriodic());
        // Right after a run the delay can still be zero or less until the next run is scheduled.
        await(() -> beat.getDelay(TimeUnit.MILLISECONDS) > 0);
        long next = beat.getDelay(TimeUnit.SECONDS);
        // Seconds are truncated. A one-minute period with some seconds already passed gives more
        // than 50 and at most 60.
        assertTrue("next beat in " + next + " s", next > 50 && next <= 60);
    }

    @Test
    public void blockedUserGetsTheRestDialog() {
        server.addAccount("rest01", "123456", PHONE);
        server.user(PHONE).realName = true;
        // The 0 gives no remaining time to this registered, blocked user.
        server.setAntiState(PHONE, AntiState.BLOCKED, 0);
        startGameInitialised();
        loginByPhone(PHONE);
        TipsDialog rest = shown(TipsDialog.class);
        assertEquals("休息一下", text(rest, "hl_tips_left"));
        assertTrue(text(rest, "hl_tips_content").contains("游戏时间已用完"));
    }

    @Test
    public void reLoginAnswerOffersAReLogin() throws Exception {
        server.setAntiState(PHONE, AntiState.RELOGIN, 60);
        startGameInitialised();
        loginByPhone(PHONE);
        TipsDialog dialog = shown(TipsDialog.class);
        assertEquals("重新登录", text(dialog, "hl_tips_left"));
        tap(dialog, "hl_tips_left");
        await(() -> game.received.toString().contains("reLoginByFloatWindow(0")
                && server.hits("/plat/v1/sdk/loginOut") == 1);
        assertFalse(dialog.isShowing());
        assertEquals("", FuseBackLoginInfo.getInstance().userId);
        // The logout clears the user id and removes the heartbeat's future, which stops the beats.
        assertNull(field(field(FuseSdkImpl.instance, "mScheduledWorker"), "future"));
    }

    @Test
    public void nineMinutesLeftShowsTheRemainingTime() {
        server.setAntiState(PHONE, AntiState.MINOR, 9);
        startGameInitialised();
        loginByPhone(PHONE);
        TipsDialog tip = shown(TipsDialog.class);
        // The 9 given to the server is shown as zero hours and nine minutes.
        assertEquals("剩余时间：0小时9分钟", text(tip, "hl_tips_remain"));
        assertEquals("好的", text(tip, "hl_tips_left"));
    }

    @Test
    public void expiredSessionShowsItsDialog() {
        server.setAntiState(PHONE, AntiState.EXPIRED, 0);
        startGameInitialised();
        loginByPhone(PHONE);
        TipsDialog expired = shown(TipsDialog.class);
        assertEquals("登录状态已失效或网络连接错误,请重新登录", text(expired, "hl_tips_remain"));
    }

    @Test
    public void idCheckDigitAndAgeRules() {
        // The two examples of GB 11643 and one with a lower-case x.
        assertTrue(EditTextUtils.filterIdNumber("11010519491231002X"));
        assertTrue(EditTextUtils.filterIdNumber("11010519491231002x"));
        assertTrue(EditTextUtils.filterIdNumber("440524188001010014"));
        // Only the check digit differs from the valid ID above it.
        assertFalse(EditTextUtils.filterIdNumber("440524188001010015"));
        assertFalse(EditTextUtils.filterIdNumber("11010519491231002"));
        // X is allowed only as the last character.
        assertFalse(EditTextUtils.filterIdNumber("1101051949123100XX"));
        // Whole years: 18 on the 18th birthday, 17 the day before it.
        String eighteenToday = id(TODAY.minusYears(18));
        String eighteenTomorrow = id(TODAY.minusYears(18).plusDays(1));
        assertTrue(EditTextUtils.filterIdNumber(eighteenToday) && EditTextUtils.filterIdNumber(eighteenTomorrow));
        // Age counts whole years, so the 18th birthday itself gives 18.
        assertEquals(18, new IDCardInfoExtractor(eighteenToday).getAgeByPsptNo(eighteenToday));
        assertEquals(17, new IDCardInfoExtractor(eighteenTomorrow).getAgeByPsptNo(eighteenTomorrow));
        // The 15-digit form: yyMMdd of 19yy, no check character.
        String old = "110105491231002";
        assertTrue(EditTextUtils.filterIdNumber(old));
        assertFalse(EditTextUtils.filterIdNumber("11010549123100X"));
        // The expected age comes from Period, the same whole-year rule, with the 19 century prefix
        // applied to 49.
        assertEquals(Period.between(LocalDate.of(1949, 12, 31), TODAY).getYears(),
                new IDCardInfoExtractor(old).getAgeByPsptNo(old));
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class, not its superclasses; if the name is
        // missing, NoSuchFieldException goes up to the test.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
