// Stand-in for Firebase's events EventHandler (not named in the decompiled connector, which passes a lambda).
package com.google.firebase.a;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
