/*
 * Holds two shared executors: a cached thread pool for background work and one that runs tasks on
 * the Android main thread.
 */
package ru.evdano.sort.data;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutors {
    public static final AppExecutors INSTANCE = new AppExecutors();

    /**
     * Starts new threads as needed and reuses idle ones.
     */
    public static final ExecutorService threadPool = Executors.newCachedThreadPool();
    public static final Executor mainThreadExecutor = new MainThreadExecutor();

    public final Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    public final ExecutorService getThreadPool() {
        return threadPool;
    }

    public static final class MainThreadExecutor implements Executor {
        /**
         * Bound to the main looper, so posted runnables run on the UI thread in the order they
         * were posted.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }
}
