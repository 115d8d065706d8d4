/*
 * Wires the shared RPA beans from suite services injected as fields and from each other through
 * bean-method parameters, which Spring resolves so that creation order follows the dependencies.
 * RpaConfiguration, loaded through the suite configuration factory, feeds the internal name
 * supplier. The user syncer, the client factory and the info supplier all receive that name
 * supplier. One token supplier instance is shared by the user syncer and the info supplier. The
 * client factory combines the name supplier, the API key retriever and the result serializer, and
 * both process callback handler versions are built on that same factory.
 */
package com.torneno.rpa;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.ag.RemoteUserSyncer;
import com.torneno.connectedsystems.contracts.ConnectedSystemService;
import com.torneno.connectedsystems.http.converter.HttpResponseCdtGenerator;
import com.torneno.connectedsystems.templateframework.transformations.Convert;
import com.torneno.rpa.client.ArpaClientFactory;
import com.torneno.rpa.client.ArpaInternalClient;
import com.torneno.rpa.config.RpaConfiguration;
import com.torneno.rpa.config.RpaInternalNameSupplier;
import com.torneno.rpa.config.RpaInternalNameSupplierImpl;
import com.torneno.rpa.connectedsystems.ApiKeyRetriever;
import com.torneno.rpa.connectedsystems.ApiKeyRetrieverImpl;
import com.torneno.rpa.console.info.RpaInfoSupplier;
import com.torneno.rpa.conversion.variables.RobotResultWithVarSerializer;
import com.torneno.rpa.facade.CurrentUserSupplier;
import com.torneno.rpa.facade.CurrentUserSupplierImpl;
import com.torneno.rpa.process.ExecuteProcessCallbackHandler;
import com.torneno.rpa.process.ExecuteProcessCallbackHandlerImpl;
import com.torneno.rpa.process.ExecuteProcessCallbackHandlerV2;
import com.torneno.rpa.process.ExecuteProcessCallbackHandlerV2Impl;
import com.torneno.rpa.process.SmartServiceValidator;
import com.torneno.rpa.process.SmartServiceValidatorImpl;
import com.torneno.rpa.reaction.SyncRpaUserAfterObjectFaviconChangedReaction;
import com.torneno.rpa.token.MemoizedTokenSupplier;
import com.torneno.rpa.token.TokenSupplier;
import com.torneno.rpa.user.RpaUserSyncer;
import com.torneno.rpa.user.UserResponseGenerator;
import com.torneno.rpa.user.UserResponseGeneratorImpl;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.AdminSecurityConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suite.cfg.KubernetesConfiguration;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.torneno.usersettings.service.UserSettingsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class AppianRpaSharedSpringConfig {

  /**
   * These injections are required, so startup fails if the context has no matching bean, and the
   * fields are non-null once beans are created.
   */
  @Autowired
  UserProfileService userProfileService;

  @Autowired
  ExtendedGroupService groupService;

  @Autowired
  AdminSecurityConfiguration adminSecurityConfiguration;

  @Autowired
  SuiteConfiguration suiteConfiguration;

  @Autowired
  KubernetesConfiguration kubernetesConfiguration;

  @Autowired
  FeatureToggleConfiguration featureToggleConfiguration;

  /**
   * These injections are optional: with no matching bean Spring leaves them null, and
   * apiKeyRetriever still hands convert and connectedSystemService to its constructor.
   */
  @Autowired(required = false)
  Convert convert;

  @Autowired(required = false)
  ConnectedSystemService connectedSystemService;

  @Autowired(required = false)
  HttpResponseCdtGenerator httpResponseCdtGenerator;

  @Autowired
  UserSettingsService userSettingsService;

  @Bean
  public ArpaInternalClient arpaInternalClient() {
    return new ArpaInternalClient();
  }

  /**
   * Singleton shared by remoteUserSyncer and rpaInfoSupplier, so both draw tokens from one
   * supplier instance.
   */
  @Bean
  public TokenSupplier tokenSupplier() {
    return new MemoizedTokenSupplier();
  }

  /**
   * Built from field-injected suite services; remoteUserSyncer receives this bean as a parameter.
   */
  @Bean
  public UserResponseGenerator userResponseGenerator() {
    return new UserResponseGeneratorImpl(userProfileService, groupService, adminSecurityConfiguration,
        userSettingsService);
  }

  /**
   * Marked primary so that injecting RemoteUserSyncer by type picks this RpaUserSyncer when the
   * context holds other candidates; the reaction bean below depends on it.
   */
  @Bean
  @Primary
  public RemoteUserSyncer remoteUserSyncer(UserResponseGenerator userResponseGenerator,
      TokenSupplier authTokenSupplier, ArpaInternalClient arpaInternalClient,
      RpaInternalNameSupplier rpaInternalNameSupplier) {
    return new RpaUserSyncer(userResponseGenerator, authTokenSupplier, arpaInternalClient, rpaInternalNameSupplier,
        groupService, userProfileService, featureToggleConfiguration);
  }

  @Bean
  public ApiKeyRetriever apiKeyRetriever() {
    return new ApiKeyRetrieverImpl(connectedSystemService, convert);
  }

  @Bean
  public CurrentUserSupplier currentUserSupplier() {
    return new CurrentUserSupplierImpl();
  }

  @Bean
  public RobotResultWithVarSerializer robotResultWithVarSerializer(CurrentUserSupplier currentUserSupplier) {
    return new RobotResultWithVarSerializer(currentUserSupplier);
  }

  /**
   * The bean name comes from the method name and matches the parameter name that both callback
   * handler beans use.
   */
  @Bean
  public ArpaClientFactory jidokaClientFactory(ApiKeyRetriever apiKeyRetriever,
      RobotResultWithVarSerializer robotResultWithVarSerializer,
      RpaInternalNameSupplier rpaInternalNameSupplier) {
    return new ArpaClientFactory(rpaInternalNameSupplier, apiKeyRetriever, robotResultWithVarSerializer);
  }

  /**
   * Both handler versions receive the same singleton factory, so a change to how clients are built
   * affects both.
   */
  @Bean
  public ExecuteProcessCallbackHandler executeProcessCallbackHandler(ArpaClientFactory jidokaClientFactory) {
    return new ExecuteProcessCallbackHandlerImpl(jidokaClientFactory);
  }

  @Bean
  public ExecuteProcessCallbackHandlerV2 executeProcessCallbackHandlerV2(ArpaClientFactory jidokaClientFactory) {
    return new ExecuteProcessCallbackHandlerV2Impl(jidokaClientFactory);
  }

  @Bean
  public SmartServiceValidator smartServiceRuntimeValidator() {
    return new SmartServiceValidatorImpl();
  }

  /**
   * Receives the primary RemoteUserSyncer, which is the RpaUserSyncer defined above.
   */
  @Bean
  public SyncRpaUserAfterObjectFaviconChangedReaction syncRpaUserAfterObjectFaviconChangedReaction(
      RemoteUserSyncer remoteUserSyncer) {
    return new SyncRpaUserAfterObjectFaviconChangedReaction(remoteUserSyncer);
  }

  /**
   * Obtained from the suite ConfigurationFactory rather than constructed; exposing it as a bean
   * lets rpaInternalNameSupplier take it as a parameter.
   */
  @Bean
  public RpaConfiguration rpaConfiguration() {
    return ConfigurationFactory.getConfiguration(RpaConfiguration.class);
  }

  /**
   * Marked primary to win over any other RpaInternalNameSupplier in the context; it combines the
   * RPA settings with the Kubernetes configuration field.
   */
  @Bean
  @Primary
  public RpaInternalNameSupplier rpaInternalNameSupplier(RpaConfiguration rpaConfiguration) {
    return new RpaInternalNameSupplierImpl(rpaConfiguration, kubernetesConfiguration);
  }

  /**
   * Shares the token supplier and the primary name supplier with the user syncer.
   */
  @Bean
  public RpaInfoSupplier rpaInfoSupplier(TokenSupplier authTokenSupplier, RpaInternalNameSupplier rpaInternalNameSupplier) {
    return new RpaInfoSupplier(authTokenSupplier, rpaInternalNameSupplier);
  }
}
