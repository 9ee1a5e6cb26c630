/* Stand-in for React Native (its Java bridge needs native libraries that do not load here): the members this project calls, and the hand-off to the host runner. */
package com.facebook.react.bridge;

/** A JS array handed to a module method; numbers arrive as doubles. */
public interface ReadableArray {
    int size();

    String getString(int index);

    int getInt(int index);
}
