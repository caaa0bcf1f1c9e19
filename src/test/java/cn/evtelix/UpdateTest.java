/*
 * Robolectric tests of the update that init offers. The server's updateModel chooses between
 * forced (1, no skip) and optional (2, skippable), and most tests find the resulting DownSeekBar
 * dialog through ShadowDialog. A download writes the server's file to the private "apks" folder
 * and then opens the package installer with an ACTION_VIEW intent. The last day the optional
 * dialog was shown is kept in shared preferences, which showTime and showTimeRecord write and
 * read. Before every test, phone() grants storage and registers plenty of free space; single tests
 * narrow these to reach the storage and permission paths.
 */
package cn.evtelix;

import static cn.evtelix.example.ExampleGame.await;
import static cn.evtelix.example.ExampleGame.tap;
import static cn.evtelix.example.ExampleGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.evtelix.gamesdk.base.entity.AppUpdate;
import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.gamesdk.fuse.ui.DownSeekBar;
import cn.evtelix.stubs.server.SdkServerStandIn;
import cn.evtelix.support.DateUtils;
import cn.evtelix.support.SDCardUtils;
import cn.evtelix.support.download.DownloadJob;
import cn.evtelix.support.download.DownloadJobListener;

/** Job 2: the forced / optional update offered by init. */
public class UpdateTest extends GameTest {

    /**
     * What the game records once init completes. Every path that lets the player go on must end
     * with it.
     */
    private static final String INIT_DONE = "initOnFinish(0, 初始化成功)";

    /** A player who already allowed storage, on a phone with 4 GB free. */
    @Before
    public void phone() {
        // Granted up front so the update dialog follows directly. One test denies both again to
        // reach the permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // 1<<20 = 1,048,576 blocks for total, free and available. At ShadowStatFs's 4096-byte
        // block size that is 4 GiB.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
    }

    @Test
    public void updateDialogDownloadsTheFileAndOffersInstall() {
        server.updateModel = 2;
        DownSeekBar dialog = updateDialog();
        assertEquals("发现新版本", text(dialog, "hl_update_title"));
        assertTrue(text(dialog, "hl_update_content").contains("修复已知问题"));
        // Nothing is reported to the game while the update dialog is open.
        assertTrue(game.received.isEmpty());

        tap(dialog, "hl_update_download");
        await(() -> view(dialog, "hl_update_install").getVisibility() == View.VISIBLE);
        assertEquals(100, ((ProgressBar) view(dialog, "hl_update_progress")).getProgress());
        assertEquals("下载完成，请安装", text(dialog, "hl_update_speed"));
        assertEquals(View.GONE, view(dialog, "hl_update_download").getVisibility());
        File apk = apkFile();
        // 256 * 1024 = 262,144 bytes, the full size of the server's file, downloaded in a single
        // request.
        assertEquals(256 * 1024, apk.length());
        assertEquals(1, server.hits(SdkServerStandIn.APK_PATH));
        assertInstallerOpened(apk);
    }

    @Test
    public void cachedUpdateInfoReadsBackItsTitle() {
        // Round-trips an AppUpdate through the Utils cache to check that the title survives.
        AppUpdate update = new AppUpdate();
        update.last_app_version = "2.0.0";
        update.title = "发现新版本";
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Utils.setAppUpdateInfo(activity, update);
        assertEquals("发现新版本", Utils.getAppUpdateInfo(activity).title);
    }

    @Test
    public void downloadJobReportsProgressToHundredThenFinished() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "job.apk");
        List<String> events = new ArrayList<>();
        // Runs DownloadJob alone, without the dialog, against the server's APK_PATH.
        DownloadJob job = new DownloadJob(RuntimeEnvironment.getApplication(), server.url() + SdkServerStandIn.APK_PATH, file, 1);
        job.setDownloadJobListener(new DownloadJobListener() {
            @Override
            public void onDownloading(DownloadJob j, long speed) {
                events.add("progress " + j.getProgress());
            }

            @Override
            public void onDownloadStateChanged(DownloadJob j, int state) {
                events.add("state " + state);
            }
        });
        job.start();
        // Waits for state 4. Progress 100 must be the second-to-last event and state 2 the first.
        await(() -> events.contains("state 4"));
        assertEquals("progress 100", events.get(events.size() - 2));
        assertEquals("state 2", events.get(0));
        assertEquals(256 * 1024, file.length());
        // No file with the .tmp suffix is left next to the finished target.
        assertFalse(new File(file.getPath() + ".tmp").exists());
    }

    @Test
    public void unreachableUrlFailsWithItsToast() throws Exception {
        // Binds a free port and closes it when the try block ends, so the update URL points at a
        // port with nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            server.updateUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/gone.apk";
        }
        server.updateModel = 2;
        DownSeekBar dialog = updateDialog();
        tap(dialog, "hl_update_download");
        await(() -> "下载失败，请检查存储权限是否为允许".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(dialog, "hl_update_install").getVisibility());
        // As update.apk is stored as update_.apk, a failed gone.apk must not leave gone_.apk
        // behind.
        assertFalse(new File(SDCardUtils.getPrivatePath(game, "apks"), "gone_.apk").exists());
    }

    @Test
    public void optionalUpdateCanBeSkippedAndInitFinishes() {
        // shown a week ago, on today's weekday: a new day shows it again and records today
        showTime(new Date(System.currentTimeMillis() - 7 * 24 * 3600 * 1000L));
        server.updateModel = 2;
        DownSeekBar dialog = updateDialog();
        assertEquals(View.VISIBLE, view(dialog, "hl_update_skip").getVisibility());
        // Only the day part is compared, since the stored record also holds a time.
        assertEquals(DateUtils.dateToStr(new Date(), "yyyy-MM-dd"),
                DateUtils.dateToStr(DateUtils.parseDate(showTimeRecord(), null), "yyyy-MM-dd"));
        tap(dialog, "hl_update_skip");
        assertFalse(dialog.isShowing());
        await(() -> game.received.contains(INIT_DONE));
        // the network coming back starts no skipped download
        game.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        long settled = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(0, server.hits(SdkServerStandIn.APK_PATH));
    }

    @Test
    public void optionalUpdateAlreadyShownTodayIsNotShownAgain() {
        showTime(new Date());
        server.updateModel = 2;
        startGameInitialised();
        // Also passes when no dialog was shown, because instanceof is false for null.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DownSeekBar);
    }

    @Test
    public void forcedUpdateHasNoSkipAndOffersADownloadedFileAtOnce() throws Exception {
        File apk = apkFile();
        // Writes only 1024 zero bytes, far less than the server's 256 KiB. Install is still
        // offered at once and no download is made.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[1024]);
        }
        server.updateModel = 1;
        DownSeekBar dialog = updateDialog();
        assertEquals(View.GONE, view(dialog, "hl_update_skip").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "hl_update_install").getVisibility());
        // In forced mode, back does not close the dialog and init does not finish.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertInstallerOpened(apk);
        assertEquals(0, server.hits(SdkServerStandIn.APK_PATH));
        assertTrue(game.received.isEmpty());
    }

    @Test
    public void tooLittleFreeSpaceShowsTheStorageDialogAndOptionalUpdateFinishesInit() {
        // Only 1000 free blocks of 4096 bytes, 4,096,000 bytes, which is too little for the
        // update. A plain tips dialog appears instead of DownSeekBar.
        ShadowStatFs.registerStats("/", 1 << 20, 1000, 1000);
        server.updateModel = 2;
        startGame();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog storage = ShadowDialog.getLatestDialog();
        assertFalse(storage instanceof DownSeekBar);
        assertEquals("手机内存不足，请及时清理内存更新到新版本", text(storage, "hl_tips_content"));
        // The left button closes the storage dialog. In optional mode init then finishes without
        // any download.
        tap(storage, "hl_tips_left");
        assertFalse(storage.isShowing());
        await(() -> game.received.contains(INIT_DONE));
        assertEquals(0, server.hits(SdkServerStandIn.APK_PATH));
    }

    @Test
    public void optionalUpdateWithoutStoragePermissionFinishesInit() {
        // Undoes the grant from phone() so the permission dialog appears; cancelling it still lets
        // optional init finish.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        server.updateModel = 2;
        startGame();
        await(() -> ShadowDialog.getLatestDialog() != null);
        tap(ShadowDialog.getLatestDialog(), "hl_permission_dialog_btn_cancel");
        await(() -> game.received.contains(INIT_DONE));
        assertEquals(0, server.hits(SdkServerStandIn.APK_PATH));
    }

    /**
     * Starts the game, waits until the latest dialog is a DownSeekBar and checks that it is
     * showing.
     */
    private DownSeekBar updateDialog() {
        startGame();
        await(() -> ShadowDialog.getLatestDialog() instanceof DownSeekBar);
        DownSeekBar dialog = (DownSeekBar) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Where the SDK keeps the stand-in's update.apk. */
    private File apkFile() {
        return new File(SDCardUtils.getPrivatePath(RuntimeEnvironment.getApplication(), "apks"), "update_.apk");
    }

    /**
     * getNextStartedActivity removes each intent it returns, so the loop skips earlier activities
     * until it finds an ACTION_VIEW. It then checks the APK MIME type and that the data path is
     * the given file.
     */
    private void assertInstallerOpened(File apk) {
        Intent install = shadowOf(game).getNextStartedActivity();
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(game).getNextStartedActivity();
        }
        assertTrue("no installer opened", install != null);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /**
     * commit writes synchronously, so the record is in place before the game starts and reads it.
     */
    private static void showTime(Date when) {
        RuntimeEnvironment.getApplication().getSharedPreferences("app_update_dialog_show_time", Context.MODE_PRIVATE)
                .edit().putString("time", DateUtils.dateToStr(when, null)).commit();
    }

    private static String showTimeRecord() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_update_dialog_show_time", Context.MODE_PRIVATE)
                .getString("time", null);
    }
}
