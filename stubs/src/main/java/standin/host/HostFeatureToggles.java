// Stand-in of the host platform's feature toggle client: defaults from FeatureToggleDefinition beans, overridden by settings (bundle conf.features); not the real thing.
package standin.host;

import com.torneno.common.config.AbstractConfiguration;
import com.torneno.features.FeatureToggleClient;
import com.torneno.features.internal.FeatureToggleDefinition;
import java.util.List;

public class HostFeatureToggles extends AbstractConfiguration implements FeatureToggleClient {
    private final List<FeatureToggleDefinition> definitions;

    public HostFeatureToggles(List<FeatureToggleDefinition> definitions) {
        super("conf.features", false);
        this.definitions = definitions;
    }

    @Override
    public boolean isFeatureEnabled(String featureName) {
        boolean defaultValue = definitions.stream().filter(d -> d.getName().equals(featureName))
            .map(FeatureToggleDefinition::getDefaultValue).findFirst().orElse(false);
        return getBoolean(featureName, defaultValue);
    }
}
