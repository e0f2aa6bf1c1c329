package ru.evdano.sort;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import ru.evdano.sort.data.AppExecutors;
import ru.evdano.sort.data.GameDatabaseHelper;

/** Starts the app as the launcher does and runs its queued work. */
final class TestApp {
    private TestApp() {
    }

    static MainActivity launch() {
        return start().get();
    }

    static ActivityController<MainActivity> start() {
        // The helper is static and would keep the database of the previous test's application.
        GameDatabaseHelper.instance = null;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        settle();
        return controller;
    }

    /** Lets the main looper's clock run on, frame by frame, so animations finish. */
    static void run(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        settle();
    }

    /** Waits for the background pool, then runs the main looper until nothing is due. */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            try {
                AppExecutors.threadPool.submit(() -> { }).get(10, TimeUnit.SECONDS);
                Thread.sleep(50);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
