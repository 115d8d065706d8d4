// Stand-in of the host platform's feature toggle client, not the real thing.
package com.torneno.features;

public interface FeatureToggleClient {
    boolean isFeatureEnabled(String featureName);
}
