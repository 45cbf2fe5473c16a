package com.google.firebase.platforminfo;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final String libraryUserAgent;
    private final GlobalLibraryVersionRegistrar registrar;

    /**
     * The entry string is built once here. Controller entries are read again on every getUserAgent() call.
     */
    DefaultUserAgentPublisher(Set<LibraryVersion> entries, GlobalLibraryVersionRegistrar controller) {
        libraryUserAgent = toUserAgent(entries);
        this.registrar = controller;
    }

    static UserAgentPublisher fromContainer(com.google.firebase.components.ComponentContainer container) {
        return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }

    // joins the entries as "first/second" pairs separated by spaces
    private static String toUserAgent(Set<LibraryVersion> entries) {
        // For entries (x,1) and (y,2) this gives "x/1 y/2", in set iteration order. An empty set
        // gives "".
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryVersion> iterator = entries.iterator();
        while (iterator.hasNext()) {
            LibraryVersion entry = iterator.next();
            builder.append(entry.getLibraryName());
            builder.append('/');
            builder.append(entry.getVersion());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    public static com.google.firebase.components.Component<UserAgentPublisher> component() {
        return com.google.firebase.components.Component.builder(UserAgentPublisher.class).add(Dependency.setOf(LibraryVersion.class)).factory(DefaultUserAgentPublisher::fromContainer).build();
    }

    @Override
    public String getUserAgent() {
        // The check avoids a trailing space when the controller has nothing to add.
        if (registrar.getRegisteredVersions().isEmpty()) {
            return libraryUserAgent;
        }
        return libraryUserAgent + " " + toUserAgent(registrar.getRegisteredVersions());
    }
}
