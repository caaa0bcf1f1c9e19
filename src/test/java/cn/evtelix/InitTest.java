/*
 * Robolectric tests of SDK start-up in the example game. They cover the init request and its
 * failure answers, the privacy agreement prompt, the agreement pages and how their web view routes
 * links, and the fall-back to the default host when the domain list cannot be reached. They also
 * cover package information and version calls, the splash callback and the permission prompts.
 * Tests set static settings and server answers before starting the game. They then read the game's
 * recorded callbacks, the latest dialog or toast, or the activities Robolectric saw started.
 * closedUrl, openedPage and callback are shared helpers.
 */
package cn.evtelix;

import static cn.evtelix.example.ExampleGame.agreePrivacy;
import static cn.evtelix.example.ExampleGame.await;
import static cn.evtelix.example.ExampleGame.tap;
import static cn.evtelix.example.ExampleGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import cn.evtelix.core.nat.EvtelixWebActivity;
import cn.evtelix.core.utils.PermissionUtils;
import cn.evtelix.example.ExampleActivity;
import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.entity.EvtelixPackageConfig;
import cn.evtelix.gamesdk.base.inter.IWelcome;
import cn.evtelix.gamesdk.base.utils.PermissionUtil;
import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.gamesdk.base.utils.permission.FusePermissionCallBack;
import cn.evtelix.gamesdk.fuse.pkg.PackageConfigInfoManager;
import cn.evtelix.gamesdk.fuse.pkg.model.PackageConfigInfo;
import cn.evtelix.network.url.HostFuse;
import cn.evtelix.toufang.HumeUtils;

/** Job 1 (init), 12 (agreement pages), 13-15 (lifecycle, information calls, splash), 18 (permission prompts). */
public class InitTest extends GameTest {

    @Test
    public void initWithoutAgreementFinishes() {
        startGameInitialised();
        // One start sends exactly one init request to the server.
        assertEquals(1, server.hits("/union/v1/sdk/init"));
    }

    @Test
    public void agreeingToPrivacyGoesOnAndIsStored() {
        // Set before startGame, so the game asks for the agreement first.
        ExampleActivity.askAgreement = true;
        startGame();
        agreePrivacy();
        await(() -> game.received.contains("initOnFinish(0, 初始化成功)"));
        // Agreeing leaves a stored privacy state, which this check reads as true.
        assertTrue(Utils.getPrivacyPermissionsState(game));

        EvtelixPlaySdk.getInstance().showServiceAgreementUrl(game);
        assertTrue(openedPage().startsWith(server.url()));
    }

    @Test
    public void phonePermissionRefusedForGoodStillLetsALaterStartInit() {
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15");
        // Before the start, privacy is already agreed and the phone permission is marked as
        // refused for good. The test passes only if init still reports success through
        // startGameInitialised.
        Utils.setPrivacyPermissionsState(RuntimeEnvironment.getApplication());
        Utils.setPermissionAlwaysRefuse(RuntimeEnvironment.getApplication(), Manifest.permission.READ_PHONE_STATE);
        ExampleActivity.askAgreement = true;
        startGameInitialised();
    }

    @Test
    public void refusingPrivacyToastsAndSchedulesTheExit() {
        ExampleActivity.askAgreement = true;
        startGame();
        // Waits until the agreement dialog exists before taking it.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The left button refuses the agreement.
        tap(dialog, "hl_tips_left");
        assertFalse(dialog.isShowing());
        assertEquals("即将在3s后退游戏", ShadowToast.getTextOfLatestToast());
        // A pending task on the main looper is the scheduled exit, which the game has not run yet.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        // Refusing stops the start before init, so no init result reaches the game.
        assertFalse(game.received.toString().contains("initOnFinish"));
    }

    @Test
    public void serverInitFailureEndsInMinusOne() {
        // The server answers init with 500, and the first record the game gets is the -1 failure.
        server.initFailCode = 500;
        startGame();
        await(() -> !game.received.isEmpty());
        assertEquals("initOnFinish(-1, 聚合SDK初始化失败)", game.received.get(0));
    }

    @Test
    public void gameWithItsOwnAgreementOpensTheServerPages() {
        startGameInitialised();
        EvtelixPlaySdk.getInstance().showServiceAgreementUrl(game);
        assertEquals(server.url() + "/page/agreement.html", openedPage());
        EvtelixPlaySdk.getInstance().showPrivacyNoticeUrl(game);
        assertEquals(server.url() + "/page/privacy.html", openedPage());

        // the page's own links stay in its web view, another site's open in the browser
        Intent intent = new Intent(game, EvtelixWebActivity.class).putExtra("webview_url", server.url() + "/page/privacy.html");
        EvtelixWebActivity page = Robolectric.buildActivity(EvtelixWebActivity.class, intent).setup().get();
        WebView web = view(page, "hl_core_webview");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false keeps the load inside the web view; the agreement page is on the same host as the
        // privacy page.
        assertFalse(client.shouldOverrideUrlLoading(web, server.url() + "/page/agreement.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/terms"));
        // Returning true for the other site went with starting an ACTION_VIEW intent for that
        // exact URL, which is read back here.
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/terms", browser.getDataString());
    }

    @Test
    public void unreachableDomainListFallsBackToTheDefaultHost() throws IOException {
        // The domain list URL points at a port with no listener.
        HostFuse.OSS_DOMAIN_URL = closedUrl() + "/domain/{domain}.json";
        // FUSE_HOST_RELEASE is static, so its value is saved here and put back in finally, keeping
        // later tests on the normal host.
        String release = HostFuse.FUSE_HOST_RELEASE;
        // The default host is the server, so init can succeed only by falling back to it.
        HostFuse.FUSE_HOST_RELEASE = server.url();
        try {
            startGameInitialised();
        } finally {
            HostFuse.FUSE_HOST_RELEASE = release;
        }
    }

    @Test
    public void unansweredDomainRequestEndsInMinusOne() throws IOException {
        HostFuse.OSS_DOMAIN_URL = closedUrl() + "/domain/{domain}.json";
        String release = HostFuse.FUSE_HOST_RELEASE;
        // With both the domain list and the default host unreachable, init must end in -1.
        HostFuse.FUSE_HOST_RELEASE = closedUrl();
        try {
            startGame();
            await(() -> !game.received.isEmpty());
            assertEquals("initOnFinish(-1, 聚合SDK初始化失败)", game.received.get(0));
        } finally {
            HostFuse.FUSE_HOST_RELEASE = release;
        }
    }

    @Test
    public void humeChannelOfOnlyAFormIdLeavesTheAidEmpty() {
        // With channel "7", the parsed form id is 7 and the aid is an empty string, not null. The
        // static channel is cleared in finally.
        HumeUtils.channel = "7";
        try {
            // Package info is read without starting the game, so controller stays null.
            PackageConfigInfo info = PackageConfigInfoManager.getPackInfo(RuntimeEnvironment.getApplication());
            assertEquals(Integer.valueOf(7), info.getFormId());
            assertEquals("", info.getAid());
        } finally {
            HumeUtils.channel = null;
        }
    }

    @Test
    public void agreementPageWithoutUrlToasts() {
        // Set before init, so the game receives an empty privacy URL; opening the page then only
        // shows a toast.
        server.privacyNoticeUrl = "";
        startGameInitialised();
        EvtelixPlaySdk.getInstance().showPrivacyNoticeUrl(game);
        assertEquals("隐私协议为空，请通知后台配置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void informationCallsAndSplash() {
        startGameInitialised();
        EvtelixPlaySdk sdk = EvtelixPlaySdk.getInstance();
        // The expected ids and versions are the example game's packaged values, so changing its
        // config changes these asserts.
        EvtelixPackageConfig config = sdk.getEvtelixPackageConfig(game);
        assertEquals("1001", config.getGameId());
        assertEquals("demo", config.getGameSite());
        assertEquals("1001001", config.getAid());
        assertEquals("3.5.0.240815", sdk.getCurrentFuseVersionName());
        assertEquals(320240815, sdk.getCurrentFuseVersionCode());
        assertNotNull(sdk.getCurrentChannelVersion());

        List<String> splash = new ArrayList<>();
        // Only onSuccess is awaited; whether onLoadImage runs is not checked.
        sdk.initWelcomeActivity(game, new IWelcome() {
            @Override
            public void onLoadImage(Bitmap image, String channelName) {
                splash.add("image");
            }

            @Override
            public void onSuccess(String msg) {
                splash.add("success");
            }
        });
        await(() -> splash.contains("success"));
    }

    @Test
    public void storagePromptShowsServerTextsAndCancelDenies() {
        startGameInitialised();
        List<String> answers = new ArrayList<>();
        // Without storage permission, the call shows the SDK's prompt, titled with the server's
        // text, instead of answering.
        PermissionUtils.readWriteAndReadPermission(game, callback(answers));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("存储权限申请", ((TextView) view(prompt, "hl_permission_dialog_title")).getText().toString());
        // Cancel answers onDeny and stores the refusal, which the next assert reads.
        tap(prompt, "hl_permission_dialog_btn_cancel");
        assertEquals("[deny]", answers.toString());
        assertTrue(Utils.getAppPermissionsDenyStatus(game, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // refused today: the next ask answers at once
        PermissionUtils.readWriteAndReadPermission(game, callback(answers));
        // The list holds both answers in order, so "[deny, deny]" also shows that the second call
        // answered without a prompt.
        assertEquals("[deny, deny]", answers.toString());
    }

    @Test
    public void storagePromptConfirmRequestsAndAnswersOk() {
        startGameInitialised();
        List<String> answers = new ArrayList<>();
        PermissionUtils.readWriteAndReadPermission(game, callback(answers));
        tap(ShadowDialog.getLatestDialog(), "hl_permission_dialog_btn_enter");
        // Confirming starts an activity for result. The test grants both permissions on the
        // application, then delivers RESULT_OK to that request as if it had returned.
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, null);
        // The ok answer arrives after the result is handled, so the test waits for it.
        await(() -> answers.contains("ok"));
        // granted: the next ask answers at once
        PermissionUtils.readWriteAndReadPermission(game, callback(answers));
        assertEquals("[ok, ok]", answers.toString());
    }

    @Test
    public void permissionCheckAnswersAtOnceWhenGrantedElseThroughItsScreen() {
        startGameInitialised();
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        List<String> answers = new ArrayList<>();
        // The callback records "all" when denied is null and "denied" otherwise.
        PermissionUtil.checkPermission(game, phone, (granted, denied) -> answers.add(denied == null ? "all" : "denied"));
        // The permission is not yet granted: nothing is answered at once, and a screen is started
        // to ask.
        assertTrue(answers.isEmpty());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(phone);
        PermissionUtil.checkPermission(game, phone, (granted, denied) -> answers.add(denied == null ? "all" : "denied"));
        // After the permission is granted on the application, the second check answers at once
        // with "all", so the list holds just that one entry.
        assertEquals("[all]", answers.toString());
    }

    /** The address of the next agreement page the SDK opened. */
    private static String closedUrl() throws IOException {
        // Port 0 lets the system pick a free port. The socket closes on leaving the try block, so
        // no listener from this test remains on the returned URL.
        try (ServerSocket closed = new ServerSocket(0)) {
            return "http://127.0.0.1:" + closed.getLocalPort();
        }
    }

    private String openedPage() {
        Intent page = shadowOf(game).getNextStartedActivity();
        // Other started activities are skipped until the web page screen; its webview_url extra
        // holds the page address.
        while (!EvtelixWebActivity.class.getName().equals(page.getComponent().getClassName())) {
            page = shadowOf(game).getNextStartedActivity();
        }
        return page.getStringExtra("webview_url");
    }

    private static FusePermissionCallBack callback(List<String> answers) {
        // Records each answer as ok or deny in the order received; the tests compare the list as a
        // string.
        return new FusePermissionCallBack() {
            @Override
            public void onOk() {
                answers.add("ok");
            }

            @Override
            public void onDeny() {
                answers.add("deny");
            }
        };
    }
}
