/*
 * Callback set for start, stop, pause, resume and finish lifecycle events.
 */
package ru.evdano.sort.data;

public interface LifecycleListener {
    void onStart();
    void onStop();
    void onPause();

    void onResume();

    void onFinish();
}
