package com.fenleza.common.task;

/**
 * A task for TaskScheduler. Once cancelled it never runs again.
 */
public abstract class CancelableTask implements Runnable {

    private volatile boolean cancelled;

    public abstract void run();

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
