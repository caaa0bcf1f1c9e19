/*
 * Robolectric tests of what follows a phone login in the example game: the floating button on the
 * content view across pause and resume, the user centre it opens, account switching through the
 * centre and through reLogin, and the two buttons of the exit dialog. Each test starts with
 * GameTest's startGameInitialised. assertLoggedOut gathers the checks the switch tests share, and
 * floatOf finds the floating button so tests can assert whether it is there.
 */
package cn.evtelix;

import static cn.evtelix.example.ExampleGame.await;
import static cn.evtelix.example.ExampleGame.nextScreen;
import static cn.evtelix.example.ExampleGame.tap;
import static cn.evtelix.example.ExampleGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import cn.evtelix.example.ExampleGame;
import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.floating.FloatingCenterActivity;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialog;

/** Jobs 6 and 10: switch account, the float ball and its user centre, exit. */
public class AccountExitTest extends GameTest {

    /**
     * Every test logs in, or is limited, with this one number.
     */
    private static final String PHONE = "13800005678";
    /**
     * The exact entry the example game records when it is told of an account switch. Tests count
     * it to check that the game is told only once.
     */
    private static final String SWITCHED = "reLoginByFloatWindow(0, 浮标切换账号)";

    @Test
    public void floatShowsOnResumeAndHidesOnPause() {
        startGameInitialised();
        loginByPhone(PHONE);
        // Pausing removes the float, and resuming adds it back while a user is logged in.
        controller.pause();
        assertNull(floatOf(game));
        controller.resume();
        assertNotNull(floatOf(game));
    }

    @Test
    public void centreSwitchAccountLogsOut() {
        startGameInitialised();
        loginByPhone(PHONE);
        // The server token is read before the switch, so assertLoggedOut can wait for the server
        // to drop it.
        String token = server.user(PHONE).token;
        floatOf(game).performClick();
        FloatingCenterActivity centre = nextScreen(FloatingCenterActivity.class);
        assertEquals("当前账号：" + PHONE, ((TextView) view(centre, "hl_core_tv_center_account")).getText().toString());
        tap(centre, "hl_core_btn_switch_account");
        // Tapping switch closes the centre before the logout checks run.
        assertTrue(centre.isFinishing());
        assertLoggedOut(token);
    }

    @Test
    public void reLoginLogsOut() {
        startGameInitialised();
        loginByPhone(PHONE);
        String token = server.user(PHONE).token;
        EvtelixPlaySdk.getInstance().reLogin(game);
        assertLoggedOut(token);
    }

    @Test
    public void exitDialogAnswersBothButtons() {
        startGameInitialised();
        loginByPhone(PHONE);
        assertTrue(EvtelixPlaySdk.getInstance().hasExitView(game));
        EvtelixPlaySdk.getInstance().showExitView(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("退出游戏", ((TextView) view(dialog, "hl_tips_left")).getText().toString());
        // The left button closes the dialog and answers exitOnFinish with 0.
        tap(dialog, "hl_tips_left");
        assertFalse(dialog.isShowing());
        assertTrue(game.received.contains("exitOnFinish(0, 退出游戏)"));

        // A second showExitView builds a new dialog, so the latest one is fetched again before the
        // right button is tapped; that button answers -1.
        EvtelixPlaySdk.getInstance().showExitView(game);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("继续游戏", ((TextView) view(dialog, "hl_tips_right")).getText().toString());
        tap(dialog, "hl_tips_right");
        assertFalse(dialog.isShowing());
        assertTrue(game.received.contains("exitOnFinish(-1, 继续游戏)"));
    }

    /** hideCenterSwitchAccount hides the button; a logged-out user gets no float back on resume. */
    @Test
    public void hiddenSwitchButtonAndNoFloatAfterLogout() {
        startGameInitialised();
        loginByPhone(PHONE);
        // The flag is set before the float is clicked, so the centre opened next is the one
        // checked for a GONE button.
        EvtelixCoreSdk.getInstance().hideCenterSwitchAccount = true;
        floatOf(game).performClick();
        FloatingCenterActivity centre = nextScreen(FloatingCenterActivity.class);
        assertEquals(View.GONE, view(centre, "hl_core_btn_switch_account").getVisibility());

        EvtelixPlaySdk.getInstance().reLogin(game);
        // After the reLogin logout, a pause and resume, which normally re-adds the float for a
        // logged-in user, must leave it off.
        controller.pause().resume();
        assertNull(floatOf(game));
    }

    /** init_buoy.is_show 0 keeps the float off after login and on resume; none before a login either. */
    @Test
    public void floatStaysOffWhenInitSaysSoOrNobodyIsLoggedIn() {
        // Set before the start, so the init answer the game receives carries it.
        server.showBuoy = 0;
        startGameInitialised();
        // Before any login, resuming adds no float.
        controller.pause().resume();
        assertNull(floatOf(game));
        loginByPhone(PHONE);
        assertNull(floatOf(game));
        controller.pause().resume();
        assertNull(floatOf(game));
    }

    /** A login the server limits (119) takes the float away, and resume does not bring it back. */
    @Test
    public void limitedLoginKeepsFloatOff() {
        server.limitedLogins.add(PHONE);
        startGameInitialised();
        // enterPhoneAndCode is used instead of loginByPhone, which waits for the game's answer. A
        // limited login ends in the RealNameDialog, which the next line waits for.
        ExampleGame.enterPhoneAndCode(game, server, PHONE);
        await(() -> ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        assertNull(floatOf(game));
        controller.pause().resume();
        assertNull(floatOf(game));
    }

    /** A switch before any login (no session yet) tells the game once and leaves no stored token. */
    @Test
    public void switchBeforeLoginTellsGameOnce() {
        startGameInitialised();
        EvtelixPlaySdk.getInstance().reLogin(game);
        await(() -> game.received.contains(SWITCHED));
        // Collections.frequency counts the entries equal to SWITCHED, so an expected count of 1
        // fails on both a missed notice and a repeated one.
        assertEquals(1, Collections.frequency(game.received, SWITCHED));
        Session stored = SessionUtils.getInstance().getLocalLastSession(game);
        // No login ever saved a session, so the check accepts either no stored session or one
        // without a token.
        assertTrue(stored == null || TextUtils.isEmpty(stored.getToken()));
    }

    private void assertLoggedOut(String token) {
        // The server check comes first, so the local checks run only after the logout has reached
        // the server.
        await(() -> !server.hasToken(token));
        Session stored = SessionUtils.getInstance().getLocalLastSession(game);
        // stored is read without a null check; both callers logged in first, which stored a
        // session.
        assertTrue(TextUtils.isEmpty(stored.getToken()));
        assertNull(floatOf(game));
        assertEquals(1, Collections.frequency(game.received, SWITCHED));
    }

    /** The float button on the game's content view, or null. */
    private static ImageView floatOf(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only direct children are searched, and the first ImageView found counts as the float;
        // with none, null means there is no float.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                return (ImageView) content.getChildAt(i);
            }
        }
        return null;
    }
}
