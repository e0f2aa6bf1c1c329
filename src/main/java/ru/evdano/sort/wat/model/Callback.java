/*
 * Callback receiving any number of untyped arguments through call.
 */
package ru.evdano.sort.wat.model;

public interface Callback {
    void call(Object... args);
}
