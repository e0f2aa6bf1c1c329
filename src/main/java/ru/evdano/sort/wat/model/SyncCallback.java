/*
 * Two-method callback that reports whether a sync succeeded or failed.
 */
package ru.evdano.sort.wat.model;

public interface SyncCallback {
    void success();

    void failure();
}
