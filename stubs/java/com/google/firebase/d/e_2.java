// Stand-in for Firebase's platforminfo LibraryVersion, under the name the decompiled publisher uses: one library's
// name and version.
package com.google.firebase.d;

public abstract class e_2 {
    /** getLibraryName */
    public abstract String a();

    /** getVersion */
    public abstract String b();

    /** create */
    public static e_2 a(String name, String version) {
        return new e_2() {
            @Override
            public String a() {
                return name;
            }

            @Override
            public String b() {
                return version;
            }
        };
    }
}
