// Stand-in for Firebase's ComponentContainer, under the name the decompiled user-agent publisher uses.
package com.google.firebase.components;

import java.util.Set;

public interface e_2 {
    /** setOf: every registered instance of the type. */
    <T> Set<T> b(Class<T> type);
}
