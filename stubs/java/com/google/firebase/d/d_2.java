// Stand-in for Firebase's platforminfo GlobalLibraryVersionRegistrar, under the name the decompiled publisher uses:
// versions registered outside the component system. Nothing here registers one, so the set stays empty.
package com.google.firebase.d;

import java.util.Collections;
import java.util.Set;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    /** getInstance */
    public static d_2 b() {
        return INSTANCE;
    }

    /** getRegisteredVersions */
    public Set<e_2> a() {
        return Collections.emptySet();
    }
}
