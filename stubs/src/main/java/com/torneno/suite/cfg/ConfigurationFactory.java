// Stand-in of the host platform's factory of settings objects (one instance per class), not the real thing.
package com.torneno.suite.cfg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigurationFactory {
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    private ConfigurationFactory() {
    }

    public static <T> T getConfiguration(Class<T> configurationClass) {
        return configurationClass.cast(INSTANCES.computeIfAbsent(configurationClass, c -> {
            try {
                return c.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make settings " + c.getName(), e);
            }
        }));
    }

    /** Forgets the instances, so settings changed since are read again. */
    public static void reset() {
        INSTANCES.clear();
    }
}
