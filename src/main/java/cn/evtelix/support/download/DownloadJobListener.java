package cn.evtelix.support.download;

/**
 * 下载进度与状态回调，在主线程调用
 */
public interface DownloadJobListener {

    /** 下载中，speed 为当前速度(字节/秒)，进度见 job.getProgress() */
    void onDownloading(DownloadJob job, long speed);

    /** 状态变化，见 DownloadJob.STATE_* */
    void onDownloadStateChanged(DownloadJob job, int state);
}
