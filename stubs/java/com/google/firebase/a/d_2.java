// Stand-in for Firebase's events Subscriber, under the name the decompiled analytics connector uses.
package com.google.firebase.a;

import java.util.concurrent.Executor;

public interface d_2 {
    /** subscribe */
    <T> void a(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
