package cn.evtelix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.nat.PWebActivity;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.fuse.ui.DownSeekBar;
import cn.evtelix.network.url.HostFuse;
import cn.evtelix.stubs.server.SdkServerStandIn;
import cn.evtelix.support.ResUtils;

/**
 * Plays the example game under Robolectric against the SDK server stand-in, as a player would:
 * {@code mvn -q test -Dtest=ExampleGame}. Every SDK callback the game receives is printed with "[game]".
 * The static helpers are the player's hands (tap, type, wait) and are shared with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        SdkServerStandIn server = new SdkServerStandIn().start();
        try {
            HostFuse.OSS_DOMAIN_URL = server.ossDomainUrl();
            // -Dexample.update=1 (forced) or 2 (optional): the stand-in offers an update at init
            server.updateModel = Integer.getInteger("example.update", 0);
            // a phone with room for the update, whose player already allowed storage
            ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            agreePrivacy();
            if (server.updateModel != 0) {
                await(() -> ShadowDialog.getLatestDialog() instanceof DownSeekBar);
                Dialog update = ShadowDialog.getLatestDialog();
                tap(update, "hl_update_download");
                await(() -> view(update, "hl_update_install").getVisibility() == View.VISIBLE);
                System.out.println("[player] update downloaded, install offered");
                if (server.updateModel == 1) {
                    return; // a forced update: the game cannot go on without installing it
                }
                tap(update, "hl_update_skip");
            }
            await(() -> game.received.contains("initOnFinish(0, 初始化成功)"));

            loginByPhone(game, server, "13800001234");
            GameRoleInfo role = new GameRoleInfo();
            role.setServerId("1");
            role.setServerName("一区");
            role.setRoleId("r1");
            role.setRoleName("player");
            role.setRoleLevel("10");
            sdk().roleLogin(game, role);

            sdk().charge(game, sixYuan());
            // the player says "paid" on the pay page; the stand-in leaves the order unpaid, so the result is unknown
            PWebActivity page = nextScreen(PWebActivity.class);
            WebView web = view(page, "hl_web_view");
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/pay/return?type=2&state=2");
            await(() -> game.received.toString().contains("payOnFinish("));

            sdk().reLogin(game);
            await(() -> game.received.toString().contains("reLoginByFloatWindow("));

            sdk().showExitView(game);
            tap(ShadowDialog.getLatestDialog(), "hl_tips_left");
        } finally {
            server.stop();
        }
    }

    /** The game's charge: 60 diamonds for 6 yuan, with every field a charge needs. */
    public static GameChargeInfo sixYuan() {
        GameChargeInfo charge = new GameChargeInfo();
        charge.setServerId("1");
        charge.setServerName("一区");
        charge.setRoleId("r1");
        charge.setRoleName("player");
        charge.setRoleLevel("10");
        charge.setRoleVipLevel("0");
        charge.setProductId("p60");
        charge.setProductName("60钻石");
        charge.setProductDesc("60钻石");
        charge.setAmount(600);
        charge.setPrice(600);
        charge.setRate(10);
        charge.setCpOrderId("cp-1");
        charge.setCpNotifyUrl("http://127.0.0.1/notify");
        charge.setCpSign("sign");
        return charge;
    }

    /** Logs in on the SDK's own screens with a phone number and the code the server sent. */
    public static LoginActivity loginByPhone(ExampleActivity game, SdkServerStandIn server, String phone) {
        LoginActivity screen = enterPhoneAndCode(game, server, phone);
        await(() -> game.received.toString().contains("loginOnFinish("));
        return screen;
    }

    /** Opens the login screen and enters a phone number and the code the server sent. */
    public static LoginActivity enterPhoneAndCode(ExampleActivity game, SdkServerStandIn server, String phone) {
        sdk().login(game);
        LoginActivity screen = nextScreen(LoginActivity.class);
        type(screen, "hl_core_et_phone", phone);
        tap(screen, "hl_core_fl_server_selected");
        tap(screen, "hl_core_btn_login");
        await(() -> server.smsCode(phone) != null);
        type(screen, "hl_core_et_code", server.smsCode(phone));
        tap(screen, "hl_core_btn_login");
        return screen;
    }

    /** Runs the main looper until the condition holds (the SDK's server answers arrive on it). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A view of the dialog or activity by its resource name. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Object dialogOrActivity, String id) {
        int resId = ResUtils.getResId(RuntimeEnvironment.getApplication(), id, "id");
        View found = dialogOrActivity instanceof Dialog ? ((Dialog) dialogOrActivity).findViewById(resId)
                : ((Activity) dialogOrActivity).findViewById(resId);
        if (found == null) {
            throw new AssertionError("no view " + id);
        }
        return (T) found;
    }

    public static void tap(Object dialogOrActivity, String id) {
        view(dialogOrActivity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into an EventEditText or an EditText. */
    public static void type(Object dialogOrActivity, String id, String text) {
        View field = view(dialogOrActivity, id);
        EditText edit = field instanceof EventEditText ? ((EventEditText) field).getEditText() : (EditText) field;
        edit.setText(text);
    }

    /** Reads both agreements (their links) and taps 同意 on the privacy dialog. */
    public static void agreePrivacy() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = view(dialog, "hl_tips_content");
        for (ClickableSpan link : ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)) {
            link.onClick(content);
        }
        tap(dialog, "hl_tips_right");
    }

    /** Waits for the SDK to ask for a screen of that type and starts it. */
    public static <T extends Activity> T nextScreen(Class<T> type) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                found[0] = next.getComponent() != null && type.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    static EvtelixPlaySdk sdk() {
        return EvtelixPlaySdk.getInstance();
    }
}
