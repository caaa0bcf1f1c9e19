/*
 * Downloads one URL to a file on a private single daemon thread, writing into a ".tmp" sibling and
 * renaming it once complete, and resumes with an HTTP Range request. start stores a fresh token in
 * running and queues download with it; pause clears running, and the read loop stops at its next
 * chunk once running no longer equals its token, so a later start gets a new token and waits
 * behind the old run. Progress and speed are computed on the worker thread and posted to the
 * listener on the main thread.
 */
package cn.evtelix.support.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 把 url 下载到文件：在后台线程下载到 "文件名.tmp"，完成后改名为目标文件；
 * pause 后再 start 从已下载的位置续传(服务端不支持断点时从头下载)。监听在主线程回调。
 */
public class DownloadJob {

    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FINISHED = 4;
    public static final int STATE_FAILED = 5;

    private static final String TAG = "DownloadJob";
    /**
     * Minimum gap between progress callbacks, so a fast link posts about two per second at most.
     */
    private static final long NOTIFY_INTERVAL_MS = 500;

    private final String url;
    private final File file;
    private final File tmpFile;
    private final int id;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 单线程：暂停后再开始的下载排在上一次之后，不会同时写临时文件 */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "evtelix-download");
        thread.setDaemon(true);
        return thread;
    });
    private int type;
    private String name;
    private DownloadJobListener listener;
    /**
     * volatile because the download thread writes it while getProgress may read it from any
     * thread.
     */
    private volatile int progress;
    /** 当前这次下载的标记，null 表示未在下载 */
    private volatile Object running;

    /** id 区分下载任务，用于日志 */
    public DownloadJob(Context context, String url, File file, int id) {
        this.url = url;
        this.file = file;
        // The temp file sits in the same directory as the target, so the final rename moves it
        // within that directory.
        this.tmpFile = new File(file.getPath() + ".tmp");
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDownloadJobListener(DownloadJobListener listener) {
        this.listener = listener;
    }

    /** 0-100 */
    public int getProgress() {
        return progress;
    }

    public synchronized void start() {
        // A second start during a run is ignored; after pause a new start is accepted even before
        // the old run notices, because the single thread runs them one after another.
        if (running != null) {
            return;
        }
        // A new object identifies this run; comparing by identity lets the run detect that it was
        // paused or replaced.
        Object token = new Object();
        running = token;
        executor.execute(() -> download(token));
    }

    public synchronized void pause() {
        // Only clears the token; the worker sees it at its next read and posts STATE_PAUSED,
        // leaving the .tmp file for resuming.
        running = null;
    }

    private void download(Object token) {
        Log.i(TAG, "download " + name + " (id=" + id + ", type=" + type + "): " + url);
        notifyState(STATE_DOWNLOADING);
        HttpURLConnection conn = null;
        try {
            // Bytes already in the temp file from an earlier paused or failed run become the
            // resume offset.
            long done = tmpFile.isFile() ? tmpFile.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (done > 0) {
                // E.g. 1048576 bytes on disk sends "bytes=1048576-", asking for the rest.
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                tmpFile.delete(); // 下次从头下载(含续传位置无效的 416)
                throw new IllegalStateException("http " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // A 200 means the server ignored Range and sends the whole body, so the offset
                // resets and the stream below overwrites instead of appending.
                done = 0;
            }
            // Content-Length counts only the remaining bytes, so the offset is added: 1,000,000 on
            // disk plus 4,000,000 remaining gives 5,000,000; an unknown length gives -1 and
            // progress stays 0 until the end.
            long total = conn.getContentLength() < 0 ? -1 : done + conn.getContentLength();
            long startTime = now();
            long startDone = done;
            long lastTime = startTime;
            long lastDone = done;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = conn.getInputStream();
                 FileOutputStream out = new FileOutputStream(tmpFile, done > 0)) {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // Checked before each write, so the chunk read after a pause is dropped; the
                    // return still runs finally, which leaves running alone because it no longer
                    // holds this token.
                    if (running != token) {
                        notifyState(STATE_PAUSED);
                        return;
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    long now = now();
                    if (now - lastTime >= NOTIFY_INTERVAL_MS) {
                        // E.g. 2,500,000 of 5,000,000 gives 50; done * 100 is computed in long, so
                        // large files do not overflow.
                        progress = total > 0 ? (int) (done * 100 / total) : 0;
                        // Bytes since the last callback per elapsed millisecond times 1000, e.g.
                        // 400,000 bytes in 500 ms gives 800,000 bytes/s.
                        notifyDownloading((done - lastDone) * 1000 / (now - lastTime));
                        lastTime = now;
                        lastDone = done;
                    }
                }
            }
            // A stream ending short of the known length is a failure; the temp file is kept, so
            // the next start resumes from it.
            if (total > 0 && done < total) {
                throw new IllegalStateException("incomplete " + done + "/" + total);
            }
            if (file.exists()) {
                // Removing the old target first means the rename never meets an existing file.
                file.delete();
            }
            if (!tmpFile.renameTo(file)) {
                throw new IllegalStateException("cannot rename to " + file);
            }
            progress = 100;
            // Final speed averages over this whole run from startDone; Math.max(1, ...) prevents
            // division by zero when the run took under a millisecond.
            notifyDownloading((done - startDone) * 1000 / Math.max(1, now() - startTime));
            notifyState(STATE_FINISHED);
        } catch (Exception e) {
            Log.e(TAG, "download failed: " + e);
            notifyState(STATE_FAILED);
        } finally {
            // Clears running only if it still holds this run's token, so a start issued after a
            // pause keeps its own token.
            synchronized (this) {
                if (running == token) {
                    running = null;
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static long now() {
        // Milliseconds from the monotonic nanoTime clock, unaffected by wall-clock changes.
        return System.nanoTime() / 1000000;
    }

    private void notifyDownloading(long speed) {
        // The listener field is read when the post runs on the main thread, so a listener set
        // later still receives events already queued.
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onDownloading(this, speed);
            }
        });
    }

    private void notifyState(int state) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onDownloadStateChanged(this, state);
            }
        });
    }
}
