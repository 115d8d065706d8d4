// Stand-in of the host platform's Spring configuration: every bean the plug-in autowires and does not define; not the real thing.
package standin.host;

import com.torneno.connectedsystems.templateframework.transformations.Convert;
import com.torneno.encryption.InternalEncryptionService;
import com.torneno.features.FeatureToggleClient;
import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.security.auth.AppianRpaTokenAuth;
import com.torneno.security.auth.GroupServiceHelper;
import com.torneno.security.auth.HttpBasicAuthenticationEntryPoint;
import com.torneno.security.auth.RpaTokenAuthenticationManager;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.AdminSecurityConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suite.cfg.KubernetesConfiguration;
import java.security.GeneralSecurityException;
import java.util.List;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.authentication.AuthenticationManager;

/**
 * Defines the beans the plug-in expects from its host: the directory-backed services,
 * configurations read through ConfigurationFactory, and security helpers.
 */
@Configuration
public class HostSpringConfig {
    @Bean
    public HostUsers hostUsers() {
        return new HostUsers();
    }

    @Bean
    public HostObjects hostObjects() {
        return new HostObjects();
    }

    @Bean
    public HostDocuments hostDocuments() {
        return new HostDocuments(ConfigurationFactory.getConfiguration(SuiteConfiguration.class));
    }

    @Bean
    public HostConnectedSystems hostConnectedSystems() {
        return new HostConnectedSystems();
    }

    @Bean
    public Convert convert() {
        return new Convert();
    }

    @Bean
    public SuiteConfiguration suiteConfiguration() {
        return ConfigurationFactory.getConfiguration(SuiteConfiguration.class);
    }

    @Bean
    public AdminSecurityConfiguration adminSecurityConfiguration() {
        return ConfigurationFactory.getConfiguration(AdminSecurityConfiguration.class);
    }

    @Bean
    public KubernetesConfiguration kubernetesConfiguration() {
        return ConfigurationFactory.getConfiguration(KubernetesConfiguration.class);
    }

    @Bean
    public FeatureToggleConfiguration featureToggleConfiguration() {
        return ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class);
    }

    /**
     * Receives every FeatureToggleDefinition bean in the context, for their defaults.
     */
    @Bean
    public FeatureToggleClient featureToggleClient(List<FeatureToggleDefinition> definitions) {
        return new HostFeatureToggles(definitions);
    }

    @Bean
    public InternalEncryptionService internalEncryptionService() throws GeneralSecurityException {
        return new InternalEncryptionService();
    }

    @Bean
    public GroupServiceHelper groupServiceHelper() {
        return new GroupServiceHelper();
    }

    @Bean
    public HttpBasicAuthenticationEntryPoint httpBasicAuthenticationEntryPoint() {
        return new HttpBasicAuthenticationEntryPoint();
    }

    @Bean
    @Lazy
    public AuthenticationManager authenticationManager(ObjectProvider<AppianRpaTokenAuth> authenticators) {
        return new RpaTokenAuthenticationManager(authenticators.orderedStream().collect(java.util.stream.Collectors.toList()));
    }
}
