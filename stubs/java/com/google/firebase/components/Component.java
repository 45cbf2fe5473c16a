// Stand-in for Firebase's components Component: the factory that builds what a library provides from the
// container.
package com.google.firebase.components;

public final class Component<T> {
    private final ComponentFactory<T> factory;

    private Component(ComponentFactory<T> factory) {
        this.factory = factory;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        // The type is dropped here. The real builder records it as the interface the component
        // provides.
        return new Builder<>();
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public static final class Builder<T> {
        private ComponentFactory<T> factory;

        /** Dependencies are not checked here (see Dependency). */
        public Builder<T> add(Dependency dependency) {
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> build() {
            if (factory == null) throw new IllegalStateException("Missing required property: factory.");
            return new Component<>(factory);
        }
    }
}
