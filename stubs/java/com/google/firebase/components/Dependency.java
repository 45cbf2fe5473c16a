// Stand-in for Firebase's components Dependency. The one container here (the app) holds every set itself, so
// dependencies are declared but not checked.
package com.google.firebase.components;

public final class Dependency {

    private Dependency() {
    }

    /** The component needs every registered instance of the type. */
    public static Dependency setOf(Class<?> type) {
        return new Dependency();
    }
}
