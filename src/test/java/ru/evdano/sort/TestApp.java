package ru.evdano.sort;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import ru.evdano.sort.data.AppExecutors;
import ru.evdano.sort.data.GameDatabaseHelper;

/** Starts the app as the launcher does and runs its queued work. */
final class TestApp {
    private TestApp() {
    }

    static MainActivity launch() {
        // The helper is static and would keep the database of the previous test's application.
        GameDatabaseHelper.instance = null;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        settle();
        return activity;
    }

    /** Lets the main looper's clock run on, frame by frame, so animations finish. */
    static void run(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        settle();
    }

    /** Waits until the background pool is quiet, running the main looper meanwhile. */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AppExecutors.threadPool;
        long deadline = System.currentTimeMillis() + 30_000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
