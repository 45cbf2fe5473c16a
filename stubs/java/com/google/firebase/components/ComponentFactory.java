// Stand-in for Firebase's ComponentFactory (not named in the decompiled user-agent publisher).
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(e_2 container);
}
