/*
 * Robolectric tests of the SDK's own login screens in the example game. They cover phone and code
 * login, the code countdown, input checks on login and register, registering with a saved picture
 * of the account, and account and password login. They also cover token login after a simulated
 * restart, a refused stored token, cancelling, password reset, and the P8 channel on the same
 * screens. Tests drive LoginActivity by view id through the ExampleGame helpers and check the
 * game's recorded callbacks, toasts and server counters. openLogin, last and restartGame are
 * shared helpers.
 */
package cn.evtelix;

import static cn.evtelix.example.ExampleGame.await;
import static cn.evtelix.example.ExampleGame.nextScreen;
import static cn.evtelix.example.ExampleGame.tap;
import static cn.evtelix.example.ExampleGame.type;
import static cn.evtelix.example.ExampleGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.inter.EvtelixLoginCallBack;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.example.ExampleGame;
import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.network.RequestFuse;
import cn.evtelix.stubs.server.SdkServerStandIn;
import cn.evtelix.toufang.HumeUtils;

/** Job 3: login with the SDK's own accounts; job 17: P8 (cid 270) on the same screens. */
public class LoginTest extends GameTest {

    @After
    public void clearChannel() {
        // HumeUtils.channel is static and resetSdk does not clear it, so without this a test that
        // sets it would leak it into the next.
        HumeUtils.channel = null;
    }

    @Test
    public void phoneAndSentCodeLogIn() {
        startGameInitialised();
        LoginActivity screen = loginByPhone("13800001234");
        SdkServerStandIn.User user = server.user("13800001234");
        // The first argument is the failure message, so a failed check prints the whole record.
        // The answer's token is checked against the user's cpSign.
        assertTrue(last(), last().startsWith("loginOnFinish(0, {") && last().contains("\"user_id\":\"" + user.userId)
                && last().contains("\"token\":\"" + user.cpSign) && last().contains("\"timestamp\""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anotherNumberWithinTheCountdownGetsItsOwnCodeTheSameNumberNone() {
        startGameInitialised();
        loginByPhone("13800001234");
        // reLogin logs the first user out, and the test waits for the switch notice before
        // entering the second number.
        EvtelixPlaySdk.getInstance().reLogin(game);
        await(() -> last().startsWith("reLoginByFloatWindow(0"));
        ExampleGame.enterPhoneAndCode(game, server, "13800005678");
        await(() -> last().startsWith("loginOnFinish("));
        assertTrue(last(), last().contains("\"user_id\":\"" + server.user("13800005678").userId));
        // The two numbers map to different users on the server.
        assertFalse(server.user("13800005678").userId.equals(server.user("13800001234").userId));

        EvtelixPlaySdk.getInstance().reLogin(game);
        await(() -> last().startsWith("reLoginByFloatWindow(0"));
        // A third login, again with 13800005678 and within its countdown.
        LoginActivity screen = openLogin();
        type(screen, "hl_core_et_phone", "13800005678");
        // Ticks the agreement box, without which login is refused.
        tap(screen, "hl_core_fl_server_selected");
        tap(screen, "hl_core_btn_login");
        // The number is masked in the middle: 13800005678 shows as 138****5678.
        assertEquals("验证码将发送至 138****5678", ((TextView) view(screen, "hl_core_tv_code_phone")).getText().toString());
        // Two codes in all, one for 13800001234 and one for the first 13800005678 login. This
        // third attempt sends none, and the get-code button stays disabled.
        assertEquals(2, server.hits("/plat/v1/sdk/sendSmsMsg"));
        assertFalse(view(screen, "hl_core_btn_get_code").isEnabled());
    }

    @Test
    public void wrongInputIsRefusedWithItsToast() {
        startGameInitialised();
        LoginActivity screen = openLogin();
        // Ten digits, so the length check answers first.
        type(screen, "hl_core_et_phone", "1380000123");
        tap(screen, "hl_core_btn_login");
        assertEquals("请输入11位手机号哦！", ShadowToast.getTextOfLatestToast());
        type(screen, "hl_core_et_phone", "13800001234");
        tap(screen, "hl_core_btn_login");
        // With 11 digits, the next check is the unticked agreement.
        assertEquals("请先勾选同意服务协议才能进行登录", ShadowToast.getTextOfLatestToast());
        tap(screen, "hl_core_fl_server_selected");
        tap(screen, "hl_core_btn_login");
        assertEquals("验证码将发送至 138****1234", ((TextView) view(screen, "hl_core_tv_code_phone")).getText().toString());
        await(() -> server.smsCode("13800001234") != null);
        // Types a code sure to differ from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        type(screen, "hl_core_et_code", server.smsCode("13800001234").equals("000000") ? "111111" : "000000");
        tap(screen, "hl_core_btn_login");
        await(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code reports nothing to the game and keeps the screen open.
        assertFalse(game.received.toString().contains("loginOnFinish"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registerWithFreshAccountLogsInAndSavesItsPicture() throws Exception {
        startGameInitialised();
        // Storage access is granted before registering, so saving the account picture does not
        // stop at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity screen = openLogin();
        tap(screen, "hl_core_account_tv_register");
        EventEditText account = view(screen, "hl_core_et_account");
        // The register screen fills in an account name, and the test waits for it because it reads
        // the name later.
        await(() -> !account.getText().isEmpty());
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // The image insert gets a known id, and the stream registered for that image URI captures
        // the bytes the SDK writes.
        shadowOf(screen.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(screen.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), picture);
        tap(screen, "hl_core_fl_server_selected");
        tap(screen, "hl_core_btn_register");
        await(() -> screen.isFinishing() && last().startsWith("loginOnFinish(0, "));
        assertTrue(last().contains("\"user_id\":\"" + server.user(account.getText()).userId));
        assertEquals("账号信息已截图保存到相册", ShadowToast.getTextOfLatestToast());
        // In a PNG file, bytes 1 to 3 read PNG, after the first signature byte.
        assertEquals("PNG", new String(picture.toByteArray(), 1, 3, "ISO-8859-1"));
    }

    @Test
    public void registerScreenRefusesBadInput() {
        startGameInitialised();
        LoginActivity screen = openLogin();
        tap(screen, "hl_core_account_tv_register");
        await(() -> !((EventEditText) view(screen, "hl_core_et_account")).getText().isEmpty());
        // Five characters fail the length check, a hyphen fails the character check, and abc_123
        // passes both, leaving only the unticked agreement. No register request reaches the
        // server.
        type(screen, "hl_core_et_account", "abc12");
        tap(screen, "hl_core_btn_register");
        assertEquals("请输入6-20个字符的账号", ShadowToast.getTextOfLatestToast());
        type(screen, "hl_core_et_account", "abc-123");
        tap(screen, "hl_core_btn_register");
        assertEquals("账号不能含有特殊字符哦！", ShadowToast.getTextOfLatestToast());
        type(screen, "hl_core_et_account", "abc_123");
        tap(screen, "hl_core_btn_register");
        assertEquals("请先勾选同意协议才能注册", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.hits("/plat/v1/sdk/registerLogin"));
    }

    @Test
    public void accountAndPasswordLogIn() {
        // addAccount returns the new user's id. The third argument, left null here, is the bound
        // phone that the reset test sets.
        String userId = server.addAccount("player01", "secret123", null);
        startGameInitialised();
        LoginActivity screen = openLogin();
        // Switches the screen to account and password login.
        tap(screen, "hl_core_tv_account_login");
        type(screen, "hl_core_et_account", "player01");
        type(screen, "hl_core_et_pwd", "wrong123");
        tap(screen, "hl_core_fl_server_selected");
        tap(screen, "hl_core_btn_login");
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password keeps the screen open for another try.
        assertFalse(screen.isFinishing());
        type(screen, "hl_core_et_pwd", "secret123");
        tap(screen, "hl_core_btn_login");
        await(() -> last().startsWith("loginOnFinish(0, "));
        assertTrue(last().contains("\"user_id\":\"" + userId));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void storedTokenLogsInAfterRestartWithoutAScreen() {
        startGameInitialised();
        loginByPhone("13800001234");
        restartGame();
        LoginActivity screen = openLogin();
        // No fragment means no login form was shown, because the stored token logs in by itself.
        assertTrue(screen.getSupportFragmentManager().getFragments().isEmpty());
        await(() -> last().startsWith("loginOnFinish(0, "));
        assertTrue(last().contains("\"user_id\":\"" + server.user("13800001234").userId));
        assertTrue(screen.isFinishing());
        // Still one code, because the token login after the restart sends none.
        assertEquals(1, server.hits("/plat/v1/sdk/sendSmsMsg"));
    }

    @Test
    public void refusedStoredTokenReopensThePhoneScreen() {
        startGameInitialised();
        // Before any login screen opens, the test saves a session whose token the server will
        // refuse and puts the number in the phone login history.
        Session stale = new Session();
        stale.setUsername("13800001234");
        stale.setToken("expired");
        SessionUtils.getInstance().saveSession(game, stale);
        Utils.setPhoneLoginHistory(game, "13800001234");
        openLogin();
        // The server refuses the token; the SDK shows a toast and opens a new login screen.
        await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity phone = nextScreen(LoginActivity.class);
        // the last number is filled in, the cursor after it
        EditText number = ((EventEditText) view(phone, "hl_core_et_phone")).getEditText();
        assertEquals("13800001234", number.getText().toString());
        assertEquals(11, number.getSelectionStart());
        assertFalse(game.received.toString().contains("loginOnFinish"));
    }

    @Test
    public void closingTheScreenCancels() {
        startGameInitialised();
        LoginActivity screen = openLogin();
        tap(screen, "hl_core_iv_close");
        assertTrue(screen.isFinishing());
        // Closing the screen shows a cancel toast and sends nothing to the game.
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        assertFalse(game.received.toString().contains("loginOnFinish"));

        List<String> told = new ArrayList<>();
        // The core login is called directly with its own callback, to see the cancel that callback
        // gets.
        EvtelixCoreSdk.getInstance().login(game, new EvtelixLoginCallBack() {
            @Override
            public void onLoginSuccess() {
                told.add("success");
            }

            @Override
            public void onLoginCancel() {
                told.add("cancel");
            }

            @Override
            public void onLoginFailed(String uid) {
                told.add("failed");
            }
        });
        LoginActivity forResult = nextScreen(LoginActivity.class);
        // Back sets the CANCEL result on the screen.
        forResult.onBackPressed();
        assertEquals(EvtelixSdkImpl.CANCEL, shadowOf(forResult).getResultCode());
        // Robolectric does not hand the result back by itself, so the test passes the screen's
        // result code to the game activity.
        shadowOf(game).receiveResult(forResult.getIntent(), shadowOf(forResult).getResultCode(), null);
        // Only onLoginCancel runs, and the game still gets no loginOnFinish.
        assertEquals("[cancel]", told.toString());
        assertFalse(game.received.toString().contains("loginOnFinish"));
    }

    @Test
    public void passwordResetWithSentCodeOpensAccountScreen() {
        // The account is bound to 13800005678, so a code sent to that number can reset its
        // password.
        server.addAccount("player02", "oldpass1", "13800005678");
        startGameInitialised();
        LoginActivity screen = openLogin();
        // The code request's answer is ignored; the test waits for the server to hold the code
        // instead.
        RequestFuse.getVerifyCode(screen, "13800005678", 0, answer -> { });
        await(() -> server.smsCode("13800005678") != null);
        HashMap<String, String> param = new HashMap<>();
        param.put("phoneNumber", "13800005678");
        param.put("verifyCode", server.smsCode("13800005678"));
        param.put("newPwd", "newpass1");
        // Sends the reset with the phone, the received code and the new password. On success the
        // screen finishes and a toast confirms it.
        EvtelixSdkImplCallback.modifyPassWord(screen, "1", param);
        await(screen::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // The server now holds the new password.
        assertEquals("newpass1", server.user("player02").password);

        LoginActivity accountScreen = nextScreen(LoginActivity.class);
        // The account screen opened after the reset has the phone number in the account field, and
        // the new password logs in there.
        assertEquals("13800005678", ((EventEditText) view(accountScreen, "hl_core_et_account")).getText());
        type(accountScreen, "hl_core_et_pwd", "newpass1");
        tap(accountScreen, "hl_core_fl_server_selected");
        tap(accountScreen, "hl_core_btn_login");
        await(() -> last().startsWith("loginOnFinish(0, "));
    }

    @Test
    public void p8HandsTheWholeLoginAndItsHandlerToUnionLogin() {
        String userId = server.addAccount("p8player", "secret123", null);
        startGameInitialised();
        // Set after the first init and before restartGame. resetSdk leaves the channel alone, so
        // the restarted SDK reads it.
        HumeUtils.channel = "0_1001001_0_270";
        restartGame();
        // register with a taken account and its own password: the server answers 135, the core hands the
        // account json and a Handler on; the union login answers the Handler, which closes the screen
        LoginActivity screen = openLogin();
        tap(screen, "hl_core_account_tv_register");
        await(() -> !((EventEditText) view(screen, "hl_core_et_account")).getText().isEmpty());
        type(screen, "hl_core_et_account", "p8player");
        type(screen, "hl_core_et_pwd", "secret123");
        tap(screen, "hl_core_fl_server_selected");
        tap(screen, "hl_core_btn_register");
        // A permission prompt appears after this register, and cancelling it lets the login
        // continue.
        tap(ShadowDialog.getLatestDialog(), "hl_permission_dialog_btn_cancel");
        await(() -> screen.isFinishing() && last().startsWith("loginOnFinish(0, "));
        // The answer carries a p8uid equal to the server's id for the account.
        assertTrue(last(), last().contains("\"p8uid\":\"" + userId + "\""));
        Session stored = SessionUtils.getInstance().getLocalLastSession(game);
        assertEquals("p8player", stored.getUsername());
        // The stored session keeps the account name, with its cpSign as the token.
        assertEquals(server.user("p8player").cpSign, stored.getToken());

        // the next login goes by the stored token, through the core's plain login result
        game.received.clear();
        LoginActivity tokenScreen = openLogin();
        await(() -> !game.received.isEmpty());
        assertTrue(last(), last().startsWith("loginOnFinish(0, ") && last().contains("\"p8uid\":\"" + userId + "\""));
        assertTrue(tokenScreen.isFinishing());
    }

    /**
     * Calls the SDK login on the game and returns the LoginActivity it started.
     */
    private LoginActivity openLogin() {
        EvtelixPlaySdk.getInstance().login(game);
        return nextScreen(LoginActivity.class);
    }

    private String last() {
        // An empty record list gives "", so startsWith checks inside await fail quietly instead of
        // throwing.
        return game.received.isEmpty() ? "" : game.received.get(game.received.size() - 1);
    }

    /** A new start of the game's process: the SDK's memory is gone, its stored files and preferences stay. */
    private void restartGame() {
        // Destroys the current screen, clears the SDK statics, runs the Application hooks again
        // and starts a new screen, which waits for init.
        controller.pause().stop().destroy();
        resetSdk();
        Application app = RuntimeEnvironment.getApplication();
        // The same Application object is kept, so its stored preferences and files survive the
        // restart.
        EvtelixPlaySdk.getInstance().attachBaseContext(app, app.getBaseContext());
        EvtelixPlaySdk.getInstance().initApplication(app);
        startGameInitialised();
    }
}
