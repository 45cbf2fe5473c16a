// Stand-in for Firebase's platforminfo UserAgentPublisher.
package com.google.firebase.platforminfo;

public interface UserAgentPublisher {
    String getUserAgent();
}
