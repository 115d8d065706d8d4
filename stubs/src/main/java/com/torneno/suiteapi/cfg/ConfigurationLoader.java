// Stand-in of the host platform's accessor of the public server settings, not the real thing.
package com.torneno.suiteapi.cfg;

import com.torneno.suite.cfg.ConfigurationFactory;

public final class ConfigurationLoader {
    private ConfigurationLoader() {
    }

    public static Configuration getConfiguration() {
        return ConfigurationFactory.getConfiguration(Configuration.class);
    }
}
