// Stand-in for Firebase's events Event.
package com.google.firebase.events;

public interface Event<T> {
    T getPayload();
}
