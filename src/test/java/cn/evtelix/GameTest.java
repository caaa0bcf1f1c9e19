/*
 * Base for the Robolectric tests. The FreshGame Application clears the SDK's static state by
 * reflection before the example game's Application attaches. Each test gets a newly started server
 * whose address replaces the static OSS domain URL, and the agreement prompt is off unless a test
 * turns it on. Subclasses start the example activity through the helpers, which keep the
 * controller and activity in fields that the teardown uses to destroy the activity before it stops
 * the server.
 */
package cn.evtelix;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.example.ExampleActivity;
import cn.evtelix.example.ExampleApplication;
import cn.evtelix.example.ExampleGame;
import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.network.url.HostFuse;
import cn.evtelix.stubs.server.SdkServerStandIn;

import static cn.evtelix.example.ExampleGame.await;

/**
 * Base of the tests: the example game on a fresh SDK, against a fresh server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameTest.FreshGame.class)
public abstract class GameTest {

    /** The example game's Application in a process with no SDK state left by an earlier test. */
    public static class FreshGame extends ExampleApplication {
        /**
         * resetSdk runs before super.attachBaseContext, so the example Application's own setup
         * meets no state left by an earlier test in the same JVM.
         */
        @Override
        protected void attachBaseContext(Context base) {
            resetSdk();
            super.attachBaseContext(base);
        }
    }

    protected SdkServerStandIn server;
    protected ActivityController<ExampleActivity> controller;
    protected ExampleActivity game;

    @Before
    public void startServer() throws Exception {
        server = new SdkServerStandIn().start();
        // This field is static, so it is set again before every test; some tests then replace it
        // with an unreachable address.
        HostFuse.OSS_DOMAIN_URL = server.ossDomainUrl();
        // Also static. Tests that want the agreement prompt set it to true before calling
        // startGame.
        ExampleActivity.askAgreement = false;
    }

    @After
    public void stopServer() {
        // controller stays null in tests that never start the game, such as the one that only
        // reads package info.
        if (controller != null) {
            // The activity is taken down in lifecycle order before the server stops.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Starts the game's screen (init runs from its onCreate). */
    protected ExampleActivity startGame() {
        // setup takes the activity through create, start and resume, so the init started from
        // onCreate is under way when this returns.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        game = controller.get();
        return game;
    }

    /** Starts the game and waits for the init to succeed. */
    protected ExampleActivity startGameInitialised() {
        startGame();
        // Matches the example game's exact record of a successful init; a failure record never
        // matches.
        await(() -> game.received.contains("initOnFinish(0, 初始化成功)"));
        return game;
    }

    /** Logs in on the own login screens with a phone number and the code the server sent; waits for the game's answer. */
    protected LoginActivity loginByPhone(String phone) {
        return ExampleGame.loginByPhone(game, server, phone);
    }

    /**
     * Each call names a class and some of its static fields. Clearing the singletons, cached init
     * data, dialogs and session flags lets the next test see the SDK as it would be in a new
     * process. LoginTest's restartGame also calls this, while stored preferences and files stay.
     */
    protected static void resetSdk() {
        clear("cn.evtelix.gamesdk.EvtelixPlaySdk", "instance");
        clear("cn.evtelix.gamesdk.fuse.FuseSdkImpl", "instance", "mInitBean", "realNameTipsDialog", "residueTipsDialog");
        clear("cn.evtelix.gamesdk.fuse.utils.ResultNotify", "tipsDialog");
        clear("cn.evtelix.gamesdk.base.HlResolver", "instance");
        clear("cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo", "mInstance");
        clear("cn.evtelix.network.model.ParamMap", "paramMap", "isDefaultInit", "mActivity");
        clear("cn.evtelix.core.impl.EvtelixSdkImplCallback", "mSdkImpl", "mCallback", "mScheduledWorker", "downTimeDialog", "tips");
        clear("cn.evtelix.core.impl.EvtelixSdkImpl", "initBean", "session", "isLoginSuccess", "limitPeople");
        clear("cn.evtelix.core.impl.floating.FloatingCenterManager", "mInstance");
        clear("cn.evtelix.core.db.OrderDbUtils", "helper", "helperContext");
        clear("cn.evtelix.core.EvtelixCoreSdk", "mInstance");
        clear("cn.evtelix.core.utils.TimeDownHelper", "sCallback", "sEndTime");
        clear("cn.evtelix.core.utils.SessionUtils", "mInstance");
        clear("cn.evtelix.channel.vivo.util.VivoUnionHelper", "privacyStatus", "appId");
        clear("com.vivo.unionsdk.open.VivoUnionSDK", "payPaid", "loginCancelled", "lastRoleInfo", "lastPayInfo");
        // BackLoginInfo is reset through its own method rather than by clearing a field.
        BackLoginInfo.getInstance().reset();
    }

    private static void clear(String type, String... names) {
        try {
            for (String name : names) {
                // getDeclaredField finds only fields declared on that class itself, private ones
                // included, and setAccessible lets a private static field be written.
                Field field = Class.forName(type).getDeclaredField(name);
                field.setAccessible(true);
                Class<?> t = field.getType();
                // The value must fit the field's type: a boolean field gets false, a long gets 0
                // and an object field gets null.
                field.set(null, t == boolean.class ? Boolean.FALSE : t == long.class ? Long.valueOf(0) : null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing class or field fails the test at once instead of silently leaving state
            // behind.
            throw new AssertionError(e);
        }
    }
}
