package com.torneno.rpa.config;

/**
 * A wrapper interface for retrieving RPA's internal name.
 */
@FunctionalInterface
public interface RpaInternalNameSupplier {
    /**
     * Get RPA's internal name.
     *
     * @return An RPA internal name
     */
    String get();
}
