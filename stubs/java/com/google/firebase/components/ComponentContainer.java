// Stand-in for Firebase's ComponentContainer.
package com.google.firebase.components;

import java.util.Set;

public interface ComponentContainer {
    /** Every registered instance of the type. */
    <T> Set<T> setOf(Class<T> type);
}
