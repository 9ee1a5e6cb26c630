/* Stand-in for React Native (its Java bridge needs native libraries that do not load here): the members this project calls, and the hand-off to the host runner. */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);

    void reject(String code, String message);
}
