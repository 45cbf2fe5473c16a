// Stand-in for Firebase's platforminfo GlobalLibraryVersionRegistrar: versions registered outside the component
// system. Nothing here registers one, so the set stays empty.
package com.google.firebase.platforminfo;

import java.util.Collections;
import java.util.Set;

public class GlobalLibraryVersionRegistrar {
    private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();

    public static GlobalLibraryVersionRegistrar getInstance() {
        return INSTANCE;
    }

    public Set<LibraryVersion> getRegisteredVersions() {
        return Collections.emptySet();
    }
}
