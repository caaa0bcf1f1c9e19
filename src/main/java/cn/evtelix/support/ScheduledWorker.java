/*
 * Runs one repeating task at a fixed rate on daemon threads of its own pool; each new schedule
 * first cancels the current one, so at most one task scheduled through this worker is active, and
 * cancel may be followed by a fresh schedule.
 */
package cn.evtelix.support;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 在自己的后台线程上按固定频率执行任务；cancel 后可再次 invokeAtFixedRate
 */
public class ScheduledWorker {

    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> future;

    public ScheduledWorker(int threadCount) {
        // Daemon threads do not keep the process alive; all threads share one name.
        executor = Executors.newScheduledThreadPool(threadCount, r -> {
            Thread thread = new Thread(r, "evtelix-scheduled-worker");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** 取代之前的任务；任务抛出的异常不会中止后续执行 */
    public synchronized void invokeAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
        cancel();
        // The wrapper catches exceptions because scheduleAtFixedRate suppresses all later runs
        // once a run throws.
        future = executor.scheduleAtFixedRate(() -> {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, initialDelay, period, unit);
    }

    public synchronized void cancel() {
        if (future != null) {
            // false lets a run already in progress finish instead of interrupting it.
            future.cancel(false);
            future = null;
        }
    }
}
