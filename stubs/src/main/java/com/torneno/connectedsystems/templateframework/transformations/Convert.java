// Stand-in of the host platform's conversions between stored and Java forms of connected system configurations, not the real thing.
package com.torneno.connectedsystems.templateframework.transformations;

import com.appian.connectedsystems.templateframework.sdk.configuration.ConfigurationDescriptor;
import com.appian.connectedsystems.templateframework.sdk.configuration.PropertyState;
import com.torneno.connectedsystems.data.ConnectedSystemData.StoredConfigurationDescriptor;
import java.util.LinkedHashMap;

public class Convert {
    public StoredFormConverter fromStoredForm() {
        return new StoredFormConverter();
    }

    public static class StoredFormConverter {
        public JavaConfigurationFormConverter toJavaConfigurationForm() {
            return new JavaConfigurationFormConverter();
        }
    }

    public static class JavaConfigurationFormConverter {
        public ConfigurationDescriptor convertConfigurationDescriptor(StoredConfigurationDescriptor descriptor) {
            return new ConfigurationDescriptor(new PropertyState(new LinkedHashMap<>(descriptor.getProperties())));
        }
    }
}
