// Stand-in for Google Play services' Preconditions, under the name the decompiled analytics connector uses.
package com.google.android.gms.common.internal;

public final class p {

    private p() {
    }

    /** checkNotNull */
    public static <T> T a(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }
}
