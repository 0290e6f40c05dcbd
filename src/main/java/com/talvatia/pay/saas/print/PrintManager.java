package com.talvatia.pay.saas.print;

import com.talvatia.pay.saas.print.task.PrintQueueTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The print queue: tasks run one after another on one worker thread.
 */
public class PrintManager {
    private static final PrintManager instance = new PrintManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static PrintManager getInstance() {
        return instance;
    }

    /**
     * @return whether the task was queued
     */
    public boolean addTask(PrintQueueTask task) {
        if (task == null) {
            return false;
        }
        try {
            executor.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }
}
