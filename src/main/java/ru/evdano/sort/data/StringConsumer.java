/*
 * Callback that receives one String and can be used as a lambda target.
 */
package ru.evdano.sort.data;

public interface StringConsumer {
    void accept(String s);
}
