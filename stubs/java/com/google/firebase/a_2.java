// Stand-in for Firebase's DataCollectionDefaultChange event payload, under the name the decompiled analytics
// connector uses.
package com.google.firebase;

public class a_2 {
    /** enabled */
    public final boolean a;

    public a_2(boolean enabled) {
        this.a = enabled;
    }
}
