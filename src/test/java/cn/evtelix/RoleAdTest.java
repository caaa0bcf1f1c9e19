/*
 * Robolectric tests that drive the SDK singleton through the inherited game and server fields:
 * role calls of four kinds, behaviour events and the rewarded-video flow. Each role call should
 * land on the server as a report keyed by role id and type, and refused calls should leave a toast
 * and send nothing. Video results come back through adCallback, which appends one string per
 * callback to the ad list, so a test can check the exact order with ad.toString(). The last test
 * builds PlatAdSdkImpl on its own and uses reflection to put FakeAd recorders into its module map,
 * then checks which module each setAdInfo and loadVideo call reaches.
 */
package cn.evtelix;

import static cn.evtelix.example.ExampleGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.entity.ChannelAdInfo;
import cn.evtelix.gamesdk.base.entity.GameAdInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.entity.GameUserBehaviorStatsEvent;
import cn.evtelix.gamesdk.base.entity.ReportEvent;
import cn.evtelix.gamesdk.base.inter.IAd;
import cn.evtelix.gamesdk.base.inter.IAdLoadCallback;
import cn.evtelix.gamesdk.base.inter.IAdServerLoadCallback;
import cn.evtelix.gamesdk.impl.PlatAdSdkImpl;

/** Jobs 8 (role reports), 9 (behaviour event) and 11 (rewarded video). */
public class RoleAdTest extends GameTest {

    /**
     * Each adCallback method appends one entry here. JUnit makes a new test instance for every
     * test, so every test starts with an empty list.
     */
    private final List<String> ad = new ArrayList<>();

    /**
     * Records every callback as name(args), for example error(-1, msg) or reward(pos-1), so the
     * asserted strings show both the order and the arguments.
     */
    private final IAdLoadCallback adCallback = new IAdLoadCallback() {
        public void onAdLoadError(int code, String msg) {
            ad.add("error(" + code + ", " + msg + ")");
        }

        public void onAdReward(String positionId) {
            ad.add("reward(" + positionId + ")");
        }

        public void onPlayComplete(String positionId) {
            ad.add("complete(" + positionId + ")");
        }

        public void onAdClose(String positionId) {
            ad.add("close(" + positionId + ")");
        }

        public void onAdClick(String positionId) {
            ad.add("click(" + positionId + ")");
        }
    };

    private static EvtelixPlaySdk sdk() {
        return EvtelixPlaySdk.getInstance();
    }

    /**
     * Sets only the id, name, server id and server name. Balance, VIP level and role level are
     * left unset, and the first test shows the role-create report sending each of them as "0".
     */
    private static GameRoleInfo role(String roleId, String serverId) {
        GameRoleInfo role = new GameRoleInfo();
        role.setRoleId(roleId);
        role.setRoleName("勇者" + roleId);
        role.setServerId(serverId);
        role.setServerName("一区");
        return role;
    }

    /**
     * Position id is always "pos-1" and server id "s1". A null roleId is passed to test the
     * missing-role refusal.
     */
    private static GameAdInfo adInfo(String roleId) {
        return new GameAdInfo.GameAdInfoBuilder().positionId("pos-1").roleId(roleId).roleName("勇者").serverId("s1").build();
    }

    /**
     * Polls the server until a report for this role and type exists, then fetches it again,
     * because the await lambda keeps no result.
     */
    private JSONObject report(String roleId, int type) {
        await(() -> server.roleReport(roleId, type) != null);
        return server.roleReport(roleId, type);
    }

    @Test
    public void roleCallsReportTheirTypeWithTheRoleAndDefaults() throws Exception {
        startGameInitialised();
        loginByPhone("13800002001");
        sdk().roleCreate(game, role("r1", "s1"));
        GameRoleInfo grown = role("r1", "s1");
        grown.setBalance("88");
        grown.setVipLevel("3");
        grown.setRoleLevel("12");
        sdk().roleLogin(game, grown);
        GameRoleInfo upgraded = role("r1", "s1");
        upgraded.setRoleLevel("13");
        sdk().roleUpgrade(game, upgraded);
        sdk().submitRoleInfo(game, role("r1", "s1"));

        // Created from role() with nothing else set, so balance, VIP level and role level come out
        // as "0|0|0".
        JSONObject created = report("r1", 0);
        assertEquals(sdk().getCurrentUserId(), created.getString("user_id"));
        assertEquals("勇者r1|s1|一区|0|0|0", created.getString("role_name") + "|" + created.getString("server_id") + "|"
                + created.getString("server_name") + "|" + created.getString("balance") + "|"
                + created.getString("vip_level") + "|" + created.getString("role_level"));
        // The login report carries the values set on grown: 88, 3 and 12.
        JSONObject login = report("r1", 1);
        assertEquals("88|3|12", login.getString("balance") + "|" + login.getString("vip_level") + "|" + login.getString("role_level"));
        // The upgrade report carries the new level 13 only because upgraded set it.
        assertEquals("13", report("r1", 2).getString("role_level"));
        assertEquals("勇者r1", report("r1", 3).getString("role_name"));
    }

    @Test
    public void roleReportsAreRefusedBeforeLoginAndWithoutServerId() {
        startGameInitialised();
        sdk().roleCreate(game, role("r0", "s1"));
        // The first refusal comes before any login, so the toast asks the player to log in first.
        assertEquals("尚未登录，请登录后再提交用户信息", ShadowToast.getTextOfLatestToast());
        loginByPhone("13800002002");
        // A null server id is refused with its own toast even when logged in.
        sdk().roleLogin(game, role("r0", null));
        assertEquals("区服id不能为空", ShadowToast.getTextOfLatestToast());
        sdk().roleLogin(game, role("r2", "s1"));
        report("r2", 1);
        // Only the r2 login reached syncData, so the two refused calls sent nothing.
        assertEquals(1, server.hits("/union/v1/sdk/syncData"));
        assertNull(server.roleReport("r0", 0));
    }

    @Test
    public void behaviourEventIsSentWithTheUserAndNeedsItsType() throws Exception {
        startGameInitialised();
        loginByPhone("13800002003");
        // An event with no report type is refused by a toast and never sent.
        GameUserBehaviorStatsEvent untyped = new GameUserBehaviorStatsEvent();
        untyped.setRoleId("r3");
        sdk().submitBehaviorStatsEvent(game, untyped);
        assertEquals("埋点类型不能为空", ShadowToast.getTextOfLatestToast());

        GameUserBehaviorStatsEvent event = new GameUserBehaviorStatsEvent();
        event.setRoleId("r3");
        event.setReportEvent(ReportEvent.basic);
        sdk().submitBehaviorStatsEvent(game, event);
        await(() -> !server.behaviorEvents().isEmpty());
        JSONObject sent = server.behaviorEvents().get(0);
        assertEquals(sdk().getCurrentUserId() + "|r3|basic",
                sent.getString("user_id") + "|" + sent.getString("role_id") + "|" + sent.getString("report_event"));
        // Still exactly one event, which shows the untyped one was not sent.
        assertEquals(1, server.behaviorEvents().size());
    }

    @Test
    public void adVideoIsRefusedBeforeLoginWithoutRoleAndWhenSwitchedOff() {
        startGameInitialised();
        // Refused because no one is logged in yet.
        sdk().loadAdVideo(game, adInfo("r4"), adCallback);
        loginByPhone("13800002004");
        // Logged in now, but refused because roleId is null.
        sdk().loadAdVideo(game, adInfo(null), adCallback);
        // Turns the ad switch on the server off before the third call.
        server.enableAd = 0;
        sdk().loadAdVideo(game, adInfo("r4"), adCallback);
        // Callbacks can arrive off the calling thread, so the test waits for all three before
        // comparing their order.
        await(() -> ad.size() == 3);
        assertEquals("[error(-1, 请先登录再加载广告), error(-1, 缺少roleId), error(-1, 当前暂不支持播放广告)]", ad.toString());
        // no answer on the switch is an error too
        server.stop();
        // With the server stopped, the message depends on the failure, so only the "error(-1, "
        // prefix is checked.
        sdk().loadAdVideo(game, adInfo("r4"), adCallback);
        await(() -> ad.size() == 4);
        assertTrue(ad.get(3), ad.get(3).startsWith("error(-1, "));
    }

    @Test
    public void adVideoRewardsDirectlyOrNeedsAnAdModule() {
        startGameInitialised();
        loginByPhone("13800002005");
        // With directReward set, the reward and complete callbacks arrive without any ad module
        // being shown.
        server.directReward = 1;
        sdk().loadAdVideo(game, adInfo("r5"), adCallback);
        await(() -> ad.size() == 2);
        assertEquals("[reward(pos-1), complete(pos-1)]", ad.toString());

        server.directReward = 0;
        sdk().loadAdVideo(game, adInfo("r5"), adCallback);
        await(() -> ad.size() == 3);
        // With directReward off and no position entry from the server, the error is 40001, and no
        // ad log is written for either attempt.
        assertEquals("error(40001, 广告位id为空)", ad.get(2));
        assertTrue(server.adLogs().isEmpty());
    }

    @Test
    public void adVideoOfTheServersSlotLogsItsShowAndClick() throws Exception {
        // An entry for position rv-15 on channel 15 with adType 1 is added before the game starts,
        // so it is in place when init runs.
        server.adList.put(entry("rv-15", 15, 1));
        startGameInitialised();
        loginByPhone("13800002009");
        sdk().loadAdVideo(game, adInfo("r9"), adCallback);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog video = ShadowDialog.getLatestDialog();
        // The dialog shows the server's position id, while the callbacks and logs use the game's
        // pos-1.
        assertEquals("广告位 rv-15", ((TextView) video.findViewById(android.R.id.message)).getText().toString());
        // A tap on the message counts as a click and sends the first ad log.
        video.findViewById(android.R.id.message).performClick();
        await(() -> server.adLogs().size() == 1);
        ((AlertDialog) video).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> server.adLogs().size() == 2);
        assertEquals("[click(pos-1), reward(pos-1), complete(pos-1), close(pos-1)]", ad.toString());
        JSONObject click = server.adLogs().get(0), show = server.adLogs().get(1);
        assertEquals("click|show", click.getString("action") + "|" + show.getString("action"));
        // The show log sends the game's position id pos-1 as ad_code, not the server's rv-15.
        assertEquals(sdk().getCurrentUserId() + "|r9|s1|pos-1", show.getString("user_id") + "|"
                + show.getString("role_id") + "|" + show.getString("server_id") + "|" + show.getString("ad_code"));
    }

    /** An ad module that records what it is handed. */
    private static class FakeAd implements IAd {
        /**
         * Prefix for recorded entries, such as ad15 or ad8.
         */
        final String name;
        /**
         * List shared with the test, so the calls from every module appear in one order.
         */
        final List<String> calls;

        FakeAd(String name, List<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        public void init(Activity activity) {
        }

        public void loginSuccess() {
        }

        public void setAdInfo(Application application, GameAdInfo gameAdInfo, ChannelAdInfo info) {
            // A missing game info or channel info is written as "-". Otherwise the role id, and
            // the position and channel joined as position@channel.
            calls.add(name + ".set(" + (gameAdInfo == null ? "-" : gameAdInfo.getRoleId()) + ", "
                    + (info == null ? "-" : info.getAdPositionId() + "@" + info.getAdChannel()) + ")");
        }

        /**
         * Only records the call. The callback is never invoked, so tests can pass null.
         */
        public void loadVideo(Activity activity, IAdServerLoadCallback callback) {
            calls.add(name + ".load");
        }
    }

    @SuppressWarnings("unchecked")
    private static PlatAdSdkImpl adsWith(int channelId, List<String> calls, int... loaded) throws Exception {
        PlatAdSdkImpl impl = new PlatAdSdkImpl(RuntimeEnvironment.getApplication(), channelId);
        // The field name must match the private map in PlatAdSdkImpl, or getDeclaredField throws.
        Field field = PlatAdSdkImpl.class.getDeclaredField("iAdHashMap");
        field.setAccessible(true);
        ((Map<Integer, IAd>) field.get(impl)).replaceAll((id, module) -> null);  // as if none had loaded
        for (int id : loaded) {
            ((Map<Integer, IAd>) field.get(impl)).put(id, new FakeAd("ad" + id, calls));
        }
        return impl;
    }

    /**
     * One ad entry as the server sends it: position id, channel id and ad type (1 for reward video
     * in these tests).
     */
    private static JSONObject entry(String positionId, int channelId, int adType) throws Exception {
        return new JSONObject().put("adPositionId", positionId).put("channelId", channelId).put("adType", adType);
    }

    @Test
    public void setAdInfoChoosesTheDefaultOrTheEntrysLoadedPlatform() throws Exception {
        List<String> calls = new ArrayList<>();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Channel 1 with modules 15 and 8 loaded, where 15 acts as the default.
        PlatAdSdkImpl ads = adsWith(1, calls, 15, 8);
        ads.setAdInfo(entry("banner", 8, 2));       // not a reward video: the default (15) gets nothing yet
        ads.setAdInfo(entry("", 8, 1));             // no position: not kept
        ads.setAdInfo(entry("rv-gdt", 8, 1));       // reward video on a loaded platform: that one
        ads.setAdInfo(entry("rv-other", 99, 1));    // replaces it; 99 not loaded: the default
        ads.setAdInfo(new JSONObject().put("adPositionId", "rv-x").put("adType", 1)); // no channelId: not kept
        // Trace: banner and empty position each give ad15.set(-, -); rv-gdt goes to ad8; rv-other
        // on unloaded 99 goes to ad15. The entry without channelId is not kept, so ad15 is handed
        // rv-other@99 again.
        assertEquals("[ad15.set(-, -), ad15.set(-, -), ad8.set(-, rv-gdt@8), ad15.set(-, rv-other@99), "
                + "ad15.set(-, rv-other@99)]", calls.toString());

        calls.clear();
        // loadVideo first hands the current module the game info with role r6, then loads. A later
        // rv-gdt2 entry on 8 moves both steps to ad8.
        ads.loadVideo(screen, adInfo("r6"), null);
        ads.setAdInfo(entry("rv-gdt2", 8, 1));
        ads.loadVideo(screen, adInfo("r7"), null);
        assertEquals("[ad15.set(r6, rv-other@99), ad15.load, ad8.set(-, rv-gdt2@8), ad8.set(r7, rv-gdt2@8), ad8.load]",
                calls.toString());

        calls.clear();
        // On channel 7 nothing is recorded, even though 15 and 8 are loaded.
        adsWith(7, calls, 15, 8).setAdInfo(entry("rv", 8, 1));  // unlisted channel: no mapping
        // Channel 1 with only 8 loaded: the default 15 maps to null.
        PlatAdSdkImpl noDefault = adsWith(1, calls, 8);          // the default failed to load
        noDefault.setAdInfo(entry("rv", 8, 1));
        // Clears earlier toasts so the assertion sees the one from this loadVideo.
        ShadowToast.reset();
        noDefault.loadVideo(screen, adInfo("r8"), null);
        // Neither setAdInfo nor loadVideo reached ad8 once the default is missing; the player only
        // gets the toast.
        assertEquals("[]", calls.toString());
        assertEquals("广告模块未初始化或当前渠道尚未支持广告加载", ShadowToast.getTextOfLatestToast());
    }
}
