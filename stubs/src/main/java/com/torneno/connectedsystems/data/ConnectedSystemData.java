// Stand-in of the host platform's stored connected system, not the real thing.
package com.torneno.connectedsystems.data;

import java.util.Map;

public class ConnectedSystemData {
    private final String uuid;
    private final StoredConfigurationDescriptor configurationDescriptor;

    public ConnectedSystemData(String uuid, Map<String, Object> storedProperties) {
        this.uuid = uuid;
        this.configurationDescriptor = new StoredConfigurationDescriptor(storedProperties);
    }

    public String getUuid() {
        return uuid;
    }

    public StoredConfigurationDescriptor getConfigurationDescriptor() {
        return configurationDescriptor;
    }

    /** The configuration as stored: its properties, not yet in the Java form. */
    public static class StoredConfigurationDescriptor {
        private final Map<String, Object> properties;

        public StoredConfigurationDescriptor(Map<String, Object> properties) {
            this.properties = properties;
        }

        public Map<String, Object> getProperties() {
            return properties;
        }
    }
}
