/*
 * Generic callback: action receives a result, and failed reports a failure with or without a
 * message.
 */
package com.evradex.nikita.beef;

public interface Callback<T> {
    void action(T types);
    void failed(String s);
    void failed();
}
