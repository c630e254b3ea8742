/*
 * Runs statistics work in submission order on one background thread.
 */
package com.peldera.stgm.data.statistics;

import com.peldera.stgm.utils.DLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计后台线程
 */
public class EventTask {
    /**
     * A single thread means submitted tasks never run at the same time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void submitTask(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Exceptions are logged and swallowed, so the submitter never learns that a task
                // failed.
                try {
                    task.run();
                } catch (Exception e) {
                    DLog.e(e);
                }
            }
        });
    }
}
