// Stand-in for Firebase's platforminfo LibraryVersion: one library's name and version.
package com.google.firebase.platforminfo;

public abstract class LibraryVersion {
    public abstract String getLibraryName();

    public abstract String getVersion();

    public static LibraryVersion create(String name, String version) {
        // Unlike Firebase's, equal name-version pairs compare unequal here.
        return new LibraryVersion() {
            @Override
            public String getLibraryName() {
                return name;
            }

            @Override
            public String getVersion() {
                return version;
            }
        };
    }
}
