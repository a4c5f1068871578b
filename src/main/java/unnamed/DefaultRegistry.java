/*
 * Provides a process-wide registry through lazy double-checked initialization. The first caller
 * tries to obtain one by reflection from the class held in FullRegistryLookup.registryClass. It
 * falls back to the shared empty instance when that class is null or the call fails. The result is
 * published through the volatile field, so later callers skip the lock.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

/** Registre par défaut, initialisé paresseusement. */
public final class DefaultRegistry {

    public static final DefaultRegistry EMPTY_REGISTRY = new DefaultRegistry();

    static {
        Map map = Collections.EMPTY_MAP;
    }

    // Volatile singleton
    public static volatile DefaultRegistry defaultInstance;

    public DefaultRegistry() {}

    // Initialisation verrouillée à la première demande ; à défaut, registre vide
    public static DefaultRegistry getEmptyRegistry() {
        // The value is unused; reading it forces ProtoRuntime's class initialization first.
        ProtoRuntime unused = ProtoRuntime.instance;

        DefaultRegistry instance = defaultInstance;

        if (instance == null) {
            synchronized (DefaultRegistry.class) {
                // Re-read under the lock, so threads that both passed the first null check build
                // the registry once.
                instance = defaultInstance;
                if (instance == null) {

                    DefaultRegistry result = null;

                    Class registryClass = FullRegistryLookup.registryClass;
                    if (registryClass != null) {
                        try {
                            // méthode statique sans argument, appelée par réflexion
                            result = (DefaultRegistry) registryClass
                                    .getDeclaredMethod("getEmptyRegistry")
                                    .invoke(null);
                        } catch (Exception ignored) {
                        }
                    }

                    // A lookup class that is null, has no such method, or throws leaves result
                    // null here.
                    if (result == null) {
                        result = EMPTY_REGISTRY;
                    }

                    defaultInstance = result;
                    instance = result;
                }
            }
        }
        return instance;
    }
}
