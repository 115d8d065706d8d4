// Stand-in of the host platform's cluster settings (bundle conf.kubernetes), not the real thing.
package com.torneno.suite.cfg;

import com.torneno.common.config.AbstractConfiguration;

public class KubernetesConfiguration extends AbstractConfiguration {
    public KubernetesConfiguration() {
        super("conf.kubernetes", false);
    }

    public String getAppianCustomResourceName() {
        return getString("custom.resource.name", "");
    }
}
