// Stand-in for Firebase's platforminfo UserAgentPublisher, under the name the decompiled publisher uses.
package com.google.firebase.d;

public interface g_2 {
    /** getUserAgent */
    String a();
}
