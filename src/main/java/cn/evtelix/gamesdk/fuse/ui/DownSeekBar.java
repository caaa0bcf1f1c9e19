/*
 * Update dialog. The caller sets the title, the HTML notes, whether skipping is offered and the
 * button listeners, then moves it through the changeViews states: 1 shows the download button, 2
 * shows progress with a connecting note, 3 fills the progress bar and shows the install button.
 * setProgress may be called from the download thread, but the speed setters touch the view
 * directly. The install button and showInstall start the system package installer on the stored
 * apk file, and the web link opens the given url in a browser.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

/**
 * 更新弹窗：标题、HTML 更新内容、下载进度、下载速度，以及下载 / 安装 / 暂不更新按钮。
 * Back and outside touches do not close it.
 */
public class DownSeekBar extends Dialog {

    private final Activity mActivity;
    private final TextView tvTitle, tvContent, tvSpeed, tvWeb;
    private final ProgressBar progressBar;
    private final Button btnDownload, btnInstall, btnSkip;
    /**
     * Set by setApkFile or showInstall(file); the install button reuses it through
     * showInstall(null).
     */
    private File apkFile;
    private String webUrl;

    public DownSeekBar(Activity activity) {
        super(activity);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout and every view id are looked up by name at runtime through ResUtils.
        setContentView(ResUtils.getResId(activity, "hl_update_dialog", "layout"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvTitle = findViewById(ResUtils.getResId(activity, "hl_update_title", "id"));
        tvContent = findViewById(ResUtils.getResId(activity, "hl_update_content", "id"));
        progressBar = findViewById(ResUtils.getResId(activity, "hl_update_progress", "id"));
        tvSpeed = findViewById(ResUtils.getResId(activity, "hl_update_speed", "id"));
        tvWeb = findViewById(ResUtils.getResId(activity, "hl_update_web", "id"));
        btnDownload = findViewById(ResUtils.getResId(activity, "hl_update_download", "id"));
        btnInstall = findViewById(ResUtils.getResId(activity, "hl_update_install", "id"));
        btnSkip = findViewById(ResUtils.getResId(activity, "hl_update_skip", "id"));
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnInstall.setOnClickListener(v -> showInstall(null));
        tvWeb.setOnClickListener(v -> {
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
            } catch (ActivityNotFoundException e) {
                Toast.toastInfo(mActivity, "未找到可以打开下载链接的浏览器");
            }
        });
        changeViews(1);
    }

    /**
     * The apk url, offered as a browser download under the progress; empty hides the link.
     */
    public void setGoToWeb(String url) {
        webUrl = url;
        tvWeb.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
    }

    /**
     * @param model 1 强制更新（不显示"暂不更新"），2 可跳过
     */
    public void setTitleAndContent(String title, String content, int model) {
        // A null or empty title falls back to a default heading.
        tvTitle.setText(TextUtils.isEmpty(title) ? "发现新版本" : title);
        // Null content clears the text; anything else is rendered from HTML as styled text.
        tvContent.setText(content == null ? "" : Html.fromHtml(content));
        // Any model other than 2 hides the skip button, the forced value 1 and an unknown 0 alike.
        btnSkip.setVisibility(model == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * @param download "立即更新"按钮
     * @param close    "暂不更新"按钮
     */
    public void setClick(View.OnClickListener download, View.OnClickListener close) {
        // Each call replaces the earlier listeners; a null listener leaves its button doing
        // nothing when clicked.
        btnDownload.setOnClickListener(download);
        btnSkip.setOnClickListener(close);
    }

    /**
     * @param state 1 待下载，2 下载中，3 下载完成（可安装）
     */
    public void changeViews(int state) {
        // Each state sets the visibility of both state buttons, the progress bar and the speed
        // text, so states can be entered in any order; values other than 1 to 3 show progress and
        // speed with neither button.
        btnDownload.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        btnInstall.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
        tvSpeed.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
        if (state == 2) {
            // This connecting note stays until the first setSpeed call replaces it.
            tvSpeed.setText("正在连接...");
        } else if (state == 3) {
            progressBar.setProgress(100);
            tvSpeed.setText("下载完成，请安装");
        }
    }

    /**
     * 0-100. May be called from the download thread.
     */
    public void setProgress(int progress) {
        // Posting through the bar's own queue moves the update onto the thread that owns the view.
        progressBar.post(() -> progressBar.setProgress(progress));
    }

    /**
     * @param speed bytes per second
     */
    public void setSpeed(long speed) {
        String text;
        // Worked example: 800 gives 800B/s, 1536 gives 1.5KB/s and 3145728 gives 3.0MB/s.
        if (speed < 1024) {
            text = speed + "B/s";
        } else if (speed < 1024 * 1024) {
            text = String.format(Locale.US, "%.1fKB/s", speed / 1024f);
        } else {
            text = String.format(Locale.US, "%.1fMB/s", speed / 1024f / 1024f);
        }
        setSpeed("下载速度：" + text);
    }

    /**
     * Sets the text directly, so unlike setProgress it has to be called on the main thread.
     */
    public void setSpeed(String text) {
        tvSpeed.setText(text);
    }

    public void setApkFile(File file) {
        apkFile = file;
    }

    /**
     * Opens the package installer for file, or for the file given before when file is null.
     */
    public void showInstall(File file) {
        // A non-null file also replaces the stored one, so the install button later uses it.
        if (file != null) {
            apkFile = file;
        }
        // A file deleted after the download is caught here instead of failing in the installer.
        if (apkFile == null || !apkFile.exists()) {
            Toast.toastInfo(mActivity, "安装包不存在，请重新下载");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without a FileProvider the file:// uri is the only choice; Android 7+ refuses to send one
        // unless the VM policy is relaxed for this call.
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.toastInfo(mActivity, "无法打开安装程序");
        } finally {
            // The earlier VM policy is put back whether or not the installer opened, so the
            // relaxed policy lasts for this one start only.
            StrictMode.setVmPolicy(policy);
        }
    }
}
