// Stand-in of the host platform's public server settings (bundle conf.suite), not the real thing.
package com.torneno.suiteapi.cfg;

import com.torneno.common.config.AbstractConfiguration;

public class Configuration extends AbstractConfiguration {
    public Configuration() {
        super("conf.suite", false);
    }

    public String getScheme() {
        return getString("server.scheme", "http");
    }

    public String getServerAndPort() {
        return getString("server.host", "localhost") + ":" + getString("server.port", "8080");
    }
}
