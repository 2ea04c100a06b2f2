package com.fenleza.common.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main looper: once after a delay, or again and again every period (the next
 * run is posted after the previous one ends). A cancelled task is skipped and not posted again.
 */
public class TaskScheduler {

    public static void schedule(CancelableTask task, long delayMs) {
        post(task, delayMs, 0);
    }

    public static void schedule(CancelableTask task, long firstMs, long periodMs) {
        post(task, firstMs, periodMs);
    }

    /** The first run comes one period from now. */
    public static void scheduleRepeating(CancelableTask task, long periodMs) {
        post(task, periodMs, periodMs);
    }

    private static void post(final CancelableTask task, long delayMs, final long periodMs) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (task.isCancelled()) {
                    return;
                }
                task.run();
                if (periodMs > 0 && !task.isCancelled()) {
                    handler.postDelayed(this, periodMs);
                }
            }
        }, delayMs);
    }
}
