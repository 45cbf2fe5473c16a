// Stand-in for Firebase's components Component, under the name the decompiled user-agent publisher uses: the
// factory that builds what a library provides from the container.
package com.google.firebase.components;

public final class b_2<T> {
    private final ComponentFactory<T> factory;

    private b_2(ComponentFactory<T> factory) {
        this.factory = factory;
    }

    /** builder */
    public static <T> Builder<T> a(Class<T> type) {
        return new Builder<>();
    }

    public ComponentFactory<T> factory() {
        return factory;
    }

    public static final class Builder<T> {
        private ComponentFactory<T> factory;

        /** add: dependencies are not checked here (see n). */
        public Builder<T> a(n dependency) {
            return this;
        }

        /** factory */
        public Builder<T> a(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        /** build */
        public b_2<T> c() {
            if (factory == null) throw new IllegalStateException("Missing required property: factory.");
            return new b_2<>(factory);
        }
    }
}
