// Stand-in for the factory lambda of Firebase's DefaultUserAgentPublisher.component(), under the name the
// decompiled publisher (d/b_2.java) uses.
package com.google.firebase.d;

import com.google.firebase.components.ComponentFactory;

final class c_2 {

    private c_2() {
    }

    /** lambdaFactory$ */
    static ComponentFactory<g_2> a() {
        return b_2::access$000;
    }
}
