/*
 * Lazily created shared wrapper around one cached thread pool: execute runs a task without
 * waiting, while submit blocks the caller until the callable finishes and returns its string.
 */
package com.cydavan.modules.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ConcurrencyUtils {
    private static ConcurrencyUtils instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ConcurrencyUtils() {};

    public static ConcurrencyUtils getInstance() {
        if(instance == null) {
            instance = new ConcurrencyUtils();
        }

        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * An exception thrown by the callable comes back wrapped in ExecutionException from
     * Future.get.
     */
    public String submit(Callable<String> callable) throws Exception {
        Future<String> future = executor.submit(callable);
        String str = future.get();
        return str;
    }
}
