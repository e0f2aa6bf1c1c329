/*
 * Supplies the PlayerProgressStore used for completion counts and settings flags.
 */
package ru.evdano.sort.data;

public interface StoreProvider {
    PlayerProgressStore getStore();
}
