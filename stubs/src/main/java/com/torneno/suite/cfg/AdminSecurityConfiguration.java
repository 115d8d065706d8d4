// Stand-in of the host platform's admin security settings (bundle conf.admin-security), not the real thing.
package com.torneno.suite.cfg;

import com.torneno.common.config.AbstractConfiguration;

public class AdminSecurityConfiguration extends AbstractConfiguration {
    public AdminSecurityConfiguration() {
        super("conf.admin-security", false);
    }

    public Integer getSessionTimeoutInMinutes() {
        return getInt("session.timeout.minutes", 60);
    }
}
