/*
 * Gives a lazily set global ExtensionRegistry whose fallback is the shared EMPTY registry, backed
 * by an immutable empty map. The no-arg constructor gives a fresh registry with a mutable HashMap.
 */
package app.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ExtensionRegistry {

    public static volatile ExtensionRegistry instance;
    public static volatile ExtensionRegistry generatedInstance;
    public static final ExtensionRegistry EMPTY = new ExtensionRegistry(true);

    public final Map map;

    public ExtensionRegistry() {

        this.map = new HashMap();
    }

    /**
     * Double-checked locking: the volatile field is read once, and only when it is null is the
     * class locked and the field checked again, so concurrent first callers all get the same EMPTY
     * instance.
     */
    public static ExtensionRegistry getInstance() {
        ExtensionRegistry extensionRegistry = instance;
        if (extensionRegistry == null) {
            synchronized (ExtensionRegistry.class) {
                extensionRegistry = instance;
                if (extensionRegistry == null) {
                    extensionRegistry = EMPTY;
                    instance = extensionRegistry;
                }
            }
        }
        return extensionRegistry;
    }

    public ExtensionRegistry(boolean z) {

        this.map = Collections.emptyMap();
    }
}
