// Stand-in of the host platform's feature toggle settings (bundle conf.features), not the real thing.
package com.torneno.suite.cfg;

import com.torneno.common.config.AbstractConfiguration;
import com.torneno.core.configuration.FeatureToggles;

public class FeatureToggleConfiguration extends AbstractConfiguration implements FeatureToggles {
    public FeatureToggleConfiguration() {
        super("conf.features", false);
    }

    @Override
    public boolean isAppianRpaEnabled() {
        return getBoolean("rpa.enabled", true);
    }

    @Override
    public boolean isAppianRpaUserSyncEnabled() {
        return getBoolean("rpa.user.sync.enabled", true);
    }

    @Override
    public String getInternalRpaUrl() {
        // Unset: null, so the sign-in redirect goes to the host's own /rpa/.
        return getString("rpa.internal.url", null);
    }
}
