// Stand-in for Firebase's events Event (not named in the decompiled connector, which calls its payload b()).
package com.google.firebase.a;

public interface Event<T> {
    /** getPayload */
    T b();
}
