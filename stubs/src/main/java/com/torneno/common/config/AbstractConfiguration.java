// Stand-in of the host platform's settings: a resource bundle (conf/<name>.properties), each key overridable by the system property <bundle>.<key>, not the real thing.
package com.torneno.common.config;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class AbstractConfiguration {
    private final String resourceBundleName;
    private final ResourceBundle bundle;

    protected AbstractConfiguration(String resourceBundleName, boolean flag) {
        this.resourceBundleName = resourceBundleName;
        ResourceBundle found;
        try {
            found = ResourceBundle.getBundle(resourceBundleName);
        } catch (MissingResourceException e) {
            found = null;
        }
        this.bundle = found;
    }

    protected String getString(String key, String defaultValue) {
        String override = System.getProperty(resourceBundleName + "." + key);
        if (override != null) {
            return override;
        }
        return bundle != null && bundle.containsKey(key) ? bundle.getString(key).trim() : defaultValue;
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)));
    }

    protected int getInt(String key, int defaultValue) {
        return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
    }
}
