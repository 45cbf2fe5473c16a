// Stand-in for Firebase's components Dependency, under the name the decompiled user-agent publisher uses. The
// one container here (the app) holds every set itself, so dependencies are declared but not checked.
package com.google.firebase.components;

public final class n {

    private n() {
    }

    /** setOf: the component needs every registered instance of the type. */
    public static n b(Class<?> type) {
        return new n();
    }
}
