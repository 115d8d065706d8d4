// Stand-in of the host platform's feature toggles, not the real thing.
package com.torneno.core.configuration;

public interface FeatureToggles {
    boolean isAppianRpaEnabled();

    boolean isAppianRpaUserSyncEnabled();

    String getInternalRpaUrl();
}
