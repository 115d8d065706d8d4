// Stand-in of the host platform's suite settings (bundle conf.suite), not the real thing.
package com.torneno.suite;

import com.torneno.common.config.AbstractConfiguration;
import java.io.File;
import java.text.MessageFormat;

public class SuiteConfiguration extends AbstractConfiguration {
    public SuiteConfiguration() {
        super("conf.suite", false);
    }

    public boolean isCloudTrialSite() {
        return getBoolean("cloud.trial.site", false);
    }

    public boolean isRedisEnabled() {
        return getBoolean("redis.enabled", false);
    }

    public String getRedisAddress() {
        return getString("redis.address", "redis://127.0.0.1:6379");
    }

    public File getBasePath() {
        return new File(getString("base.path", System.getProperty("java.io.tmpdir") + "/host"));
    }

    public int getServerPort() {
        return getInt("server.port", 8080);
    }

    public String getRpaDocumentationLink(String rpaVersion) {
        return MessageFormat.format(getString("rpa.docs.url", "https://docs.example.com/rpa/{0}/index.html"), rpaVersion);
    }
}
