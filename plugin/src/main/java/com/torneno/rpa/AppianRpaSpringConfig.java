/*
 * Builds the Spring beans behind the RPA HTTP endpoint. Facades, the path parser, the error
 * reporter and the JSON and serialization helpers are created as singletons and passed by
 * parameter into the request handlers. Spring then gathers every RequestHandler bean into the
 * RequestDispatcher, and AppianRpaRequestHandler pairs that dispatcher with a TokenSupplier and
 * the ErrorReporter. A separate login handler and the user-token handler share one
 * UserTokenService built from encryption, a validator and suite settings. Platform services arrive
 * through autowired fields. Other parameter types, such as CurrentUserSupplier and TokenSupplier,
 * are resolved from the context, which @Import extends with AppianRpaSharedSpringConfig.
 */
package com.torneno.rpa;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.ag.ExtendedUserService;
import com.torneno.apikey.runtime.ApiKeyAuthenticator;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.documentwriting.DocumentWriterSupplier;
import com.torneno.encryption.InternalEncryptionService;
import com.torneno.rpa.conversion.JsonMapper;
import com.torneno.rpa.conversion.JsonMapperImpl;
import com.torneno.rpa.conversion.RpaEvaluateRequestConverter;
import com.torneno.rpa.conversion.bindings.RpaBindingDeserializer;
import com.torneno.rpa.conversion.bindings.RpaBindingJsonMapper;
import com.torneno.rpa.conversion.variables.RpaBindingJsonMapperImpl;
import com.torneno.rpa.conversion.variables.RpaPortableDatatypeSerializer;
import com.torneno.rpa.conversion.variables.RpaRequestSerializer;
import com.torneno.rpa.dispatcher.RequestDispatcher;
import com.torneno.rpa.errors.ErrorReporter;
import com.torneno.rpa.facade.AdminContextFacade;
import com.torneno.rpa.facade.CurrentUserSupplier;
import com.torneno.rpa.facade.ExecServiceFacade;
import com.torneno.rpa.facade.ExecServiceFacadeImpl;
import com.torneno.rpa.facade.ServiceFacade;
import com.torneno.rpa.facade.ServiceFacadeImpl;
import com.torneno.rpa.facade.UserContextFacade;
import com.torneno.rpa.facade.WorkServiceFacade;
import com.torneno.rpa.facade.WorkServiceFacadeImpl;
import com.torneno.rpa.functions.RpaToDisplayFormFunction;
import com.torneno.rpa.functions.RpaToStoredFormFunction;
import com.torneno.rpa.handler.RequestHandler;
import com.torneno.rpa.handler.root.ApiKeyRequestHandler;
import com.torneno.rpa.handler.root.RerunSmartServiceHandler;
import com.torneno.rpa.handler.root.UserTokenRequestHandler;
import com.torneno.rpa.handler.root.capabilities.RpaCapabilityRequestHandler;
import com.torneno.rpa.handler.root.capabilities.RpaSupportedCapabilities;
import com.torneno.rpa.handler.root.docs.RpaDocsInfoRequestHandler;
import com.torneno.rpa.handler.test.PingRequestHandler;
import com.torneno.rpa.handler.user.CriteriaGenerator;
import com.torneno.rpa.handler.user.DatatypesDefinitionRequestHandler;
import com.torneno.rpa.handler.user.DocumentUploadRequestHandler;
import com.torneno.rpa.handler.user.ExecuteRequestHandler;
import com.torneno.rpa.handler.user.ExpressionEvaluationRequestHandler;
import com.torneno.rpa.handler.user.GroupNameRequestHandler;
import com.torneno.rpa.handler.user.ListObjectRequestHandler;
import com.torneno.rpa.handler.user.ListParameterRequestHandler;
import com.torneno.rpa.handler.user.RoleMapRequestHandler;
import com.torneno.rpa.handler.user.evaluate.EvaluationResultPostProcessorFactory;
import com.torneno.rpa.handler.user.evaluate.EvaluationResultPostProcessorFactoryImpl;
import com.torneno.rpa.handler.user.evaluate.RpaExpressionEvaluator;
import com.torneno.rpa.handler.user.evaluate.RpaRequestBodyParser;
import com.torneno.rpa.login.AppianRpaLoginRequestHandler;
import com.torneno.rpa.login.RpaUserTokenValidator;
import com.torneno.rpa.process.ExecuteRequestAdapter;
import com.torneno.rpa.process.ExecuteRequestAdapterImpl;
import com.torneno.rpa.token.TokenSupplier;
import com.torneno.rpa.user.AppianRpaUsersRequestHandler;
import com.torneno.rpa.user.UserResponseGenerator;
import com.torneno.rpa.utils.PathParser;
import com.torneno.rpa.utils.RpaResultWriter;
import com.torneno.rpa.utils.UserHelper;
import com.torneno.rules.expressions.ExpressionRuleService;
import com.torneno.security.auth.GroupServiceHelper;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.auth.token.UserTokenService;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.cfg.ConfigurationLoader;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.usersettings.service.UserSettingsService;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.web.HttpRequestHandler;

@Configuration
@Import(AppianRpaSharedSpringConfig.class)
public class AppianRpaSpringConfig {

    @Autowired
    ProcessDesignService processDesignService;
    @Autowired
    ExpressionRuleService expressionRuleService;
    @Autowired
    TypeService typeService;
    @Autowired
    InternalEncryptionService internalEncryptionService;
    @Autowired
    UserProfileService userProfileService;
    @Autowired
    GroupServiceHelper groupService;
    @Autowired
    SuiteConfiguration suiteConfiguration;
    /**
     * Spring matches this field on its full generic type, so only an
     * ApiKeyAuthenticator<UserProfile> bean qualifies. Only apiKeyRequestHandler reads it, taking
     * it from this field rather than from a parameter.
     */
    @Autowired
    ApiKeyAuthenticator<UserProfile> serviceAccountAuthenticator;    
    @Autowired
    DocumentWriterSupplier documentWriterSupplier;
    /**
     * Shared by execServiceFacade and documentUploadRequestHandler, the two beans here that take
     * the legacy provider.
     */
    @Autowired
    LegacyServiceProvider legacyServiceProvider;
    @Autowired
    ExtendedUserService extendedUserService;
    @Autowired
    FeatureToggleConfiguration featureToggleConfiguration;     
    @Autowired
    UserSettingsService userSettingsService;
    
    @Bean
    public CriteriaGenerator criteriaGenerator() {
        return new CriteriaGenerator();
    }

    /**
     * One ErrorReporter instance is shared by the handlers below that report errors and by
     * AppianRpaRequestHandler; each of them receives it by parameter.
     */
    @Bean
    public ErrorReporter errorReporter(CurrentUserSupplier currentUserSupplier) {
        return new ErrorReporter(currentUserSupplier);
    }

    /**
     * ServiceFacadeImpl combines process design and expression rule access; in this class only
     * listParameterRequestHandler receives it.
     */
    @Bean
    public ServiceFacade serviceFacade() {
        return new ServiceFacadeImpl(processDesignService, expressionRuleService);
    }

    @Bean
    public AdminContextFacade adminContextFacade() {
        return new AdminContextFacade();
    }

    /**
     * Each handler is given either this facade or AdminContextFacade, and the choice is made only
     * in these bean methods. RoleMapRequestHandler and GroupNameRequestHandler take the admin
     * facade even though they sit in the user handler package.
     */
    @Bean
    public UserContextFacade userContextFacade() {
        return new UserContextFacade(userProfileService);
    }

    @Bean
    public JsonMapper jsonMapper() {
        return new JsonMapperImpl();
    }

    /**
     * Unlike ServiceFacadeImpl, this facade also gets TypeService and the legacy service provider;
     * only executeRequestHandler uses it.
     */
    @Bean
    public ExecServiceFacade execServiceFacade() {
        return new ExecServiceFacadeImpl(processDesignService, typeService, legacyServiceProvider);
    }
    
    /**
     * Parameters are matched by type, so their order here need not follow the constructor's, which
     * takes the context facade first.
     */
    @Bean 
    public ListParameterRequestHandler listParameterRequestHandler(PathParser pathParser, ServiceFacade serviceFacade, UserContextFacade contextFacade, CurrentUserSupplier currentUserSupplier, ErrorReporter errorReporter) {
        return new ListParameterRequestHandler(contextFacade, pathParser, serviceFacade, currentUserSupplier, errorReporter);
    }

    @Bean 
    public ListObjectRequestHandler listObjectRequestHandler(PathParser pathParser, CriteriaGenerator criteriaGenerator, UserContextFacade contextFacade, CurrentUserSupplier currentUserSupplier, ErrorReporter errorReporter) {
        return new ListObjectRequestHandler(contextFacade, pathParser, criteriaGenerator, currentUserSupplier, errorReporter);
    }

    /**
     * ExtendedUserService and ExtendedGroupService come from the context by parameter; the group
     * service has no field in this class.
     */
    @Bean 
    public RoleMapRequestHandler roleMapRequestHandler(AdminContextFacade contextFacade, PathParser pathParser, ErrorReporter errorReporter, ExtendedUserService extendedUserService, ExtendedGroupService extendedGroupService) {
        return new RoleMapRequestHandler(contextFacade, pathParser, errorReporter, extendedUserService, extendedGroupService);
    }

    @Bean 
    public GroupNameRequestHandler groupNameRequestHandler(AdminContextFacade contextFacade, PathParser pathParser, ErrorReporter errorReporter, ExtendedUserService extendedUserService, ExtendedGroupService extendedGroupService) {
        return new GroupNameRequestHandler(contextFacade, pathParser, errorReporter, extendedUserService, extendedGroupService);
    }

    @Primary
    @Bean
    public RpaBindingJsonMapper rpaBindingJsonMapper() {
        return new RpaBindingJsonMapperImpl();
    }
    
    @Bean
    public EvaluationResultPostProcessorFactory evaluationResultPostProcessorFactory(RpaBindingJsonMapper rpaBindingJsonMapper) {
        return new EvaluationResultPostProcessorFactoryImpl(rpaBindingJsonMapper);
    }
    
    /**
     * Spring names this bean evaluateRequestSerializer, but every consumer here asks for it by
     * type RpaRequestSerializer. The same instance feeds the binding deserializer, the body parser
     * and the execute adapter.
     */
    @Bean
    public RpaRequestSerializer evaluateRequestSerializer(CurrentUserSupplier currentUserSupplier) {
        return new RpaRequestSerializer(currentUserSupplier);
    }
    
    @Primary
    @Bean
    public RpaBindingDeserializer rpaBindingDeserializer(RpaRequestSerializer rpaRequestSerializer) {
        // The JSON goes through the shared serializer's full binding deserialization, and only the
        // bindings value of the result is returned; the rest of the deserialized object is
        // dropped.
        return json -> rpaRequestSerializer.deserializeBinding(json).getBindingsValue();
    }
    
    @Bean
    public RpaRequestBodyParser requestBodyParser(RpaRequestSerializer rpaRequestSerializer) {
        return new RpaRequestBodyParser(rpaRequestSerializer);
    }
    
    /**
     * One evaluator instance is shared by the expression evaluation handler and by the execute
     * adapter, so both paths evaluate through the same object.
     */
    @Bean
    public RpaExpressionEvaluator rpaExpressionEvaluator(CurrentUserSupplier currentUserSupplier) {
        return new RpaExpressionEvaluator(currentUserSupplier);
    }

    /**
     * Spring names this bean variablesAndExpressionConverter, but consumers ask for it by type.
     * The expression handler and the execute adapter both receive this one instance.
     */
    @Bean
    public RpaEvaluateRequestConverter variablesAndExpressionConverter() {
        return new RpaEvaluateRequestConverter();
    }
    
    @Bean
    public RpaResultWriter resultWriter() {
        return new RpaResultWriter();
    }
    
    /**
     * The handler combines nine collaborators: it parses the body with RpaRequestBodyParser,
     * converts with RpaEvaluateRequestConverter, evaluates, post-processes through the factory's
     * processors and writes with RpaResultWriter. Each of these arrives here as a shared
     * singleton.
     */
    @Bean 
    public ExpressionEvaluationRequestHandler expressionEvaluationRequestHandler(PathParser pathParser, UserContextFacade contextFacade, CurrentUserSupplier currentUserSupplier, 
            ErrorReporter errorReporter, EvaluationResultPostProcessorFactory evaluationResultPostProcessorFactory, RpaRequestBodyParser requestBodyParser, 
            RpaEvaluateRequestConverter rpaEvaluateRequestConverter, RpaExpressionEvaluator rpaExpressionEvaluator, RpaResultWriter resultWriter ) {
        return new ExpressionEvaluationRequestHandler(contextFacade, pathParser, currentUserSupplier, errorReporter, 
                evaluationResultPostProcessorFactory, requestBodyParser, rpaEvaluateRequestConverter, rpaExpressionEvaluator, resultWriter);
    }

    @Bean
    public RpaSupportedCapabilities rpaSupportedCapabilities() { return new RpaSupportedCapabilities(); }

    /**
     * Capabilities are a separate singleton, so this handler reports whatever that one
     * RpaSupportedCapabilities instance holds.
     */
    @Bean
    public RpaCapabilityRequestHandler rpaCapabilityRequestHandler(AdminContextFacade contextFacade, PathParser pathParser, RpaSupportedCapabilities rpaSupportedCapabilities) {
        return new RpaCapabilityRequestHandler(contextFacade, pathParser, rpaSupportedCapabilities);
    }

    @Bean
    public RpaDocsInfoRequestHandler rpaDocsInfoRequestHandler(AdminContextFacade contextFacade, PathParser pathParser, SuiteConfiguration suiteConfiguration) {
        return new RpaDocsInfoRequestHandler(contextFacade, pathParser, suiteConfiguration);
    }
            
    @Bean
    public RpaPortableDatatypeSerializer rpaPortableDatatypeSerializer() {
        return new RpaPortableDatatypeSerializer();
    }

    /**
     * The datatype handler writes through the same RpaResultWriter instance as the expression
     * handler.
     */
    @Bean 
    public DatatypesDefinitionRequestHandler datatypesDefinitionRequestHandler(UserContextFacade contextFacade, PathParser pathParser, ErrorReporter errorReporter,
            RpaPortableDatatypeSerializer rpaPortableDatatypeSerializer, RpaResultWriter resultWriter) {
        return new DatatypesDefinitionRequestHandler(contextFacade, pathParser, errorReporter, rpaPortableDatatypeSerializer, resultWriter);
    }

    /**
     * The execute path reuses the evaluation components (serializer, converter and evaluator)
     * rather than separate copies, so a change to any of them affects both the execute and the
     * evaluate requests.
     */
    @Bean
    public ExecuteRequestAdapter executeRequestAdapter(RpaRequestSerializer rpaRequestSerializer, RpaEvaluateRequestConverter rpaEvaluateRequestConverter, 
            RpaExpressionEvaluator rpaExpressionEvaluator) {
        return new ExecuteRequestAdapterImpl(rpaRequestSerializer, rpaEvaluateRequestConverter, rpaExpressionEvaluator);
    }

    /**
     * Unlike the user-context handlers above, this one also gets the JSON mapper, the exec facade
     * and the adapter; the constructor takes the context facade first.
     */
    @Bean
    public ExecuteRequestHandler executeRequestHandler(ExecServiceFacade execServiceFacade, JsonMapper jsonMapper, PathParser pathParser, 
            UserContextFacade contextFacade, ErrorReporter errorReporter, ExecuteRequestAdapter executeRequestAdapter) {
        return new ExecuteRequestHandler(contextFacade, execServiceFacade, jsonMapper, pathParser, errorReporter, executeRequestAdapter);
    }

    @Bean 
    public PingRequestHandler pingRequestHandler(PathParser pathParser) {
        return new PingRequestHandler(pathParser);
    }
    
    /**
     * Resolved by type; if more than one UserTokenService bean exists, Spring falls back to the
     * parameter name, which matches the rpaUserTokenService bean method below.
     */
    @Bean
    public UserTokenRequestHandler userTokenRequestHandler(UserTokenService rpaUserTokenService, PathParser pathParser, 
            UserResponseGenerator userResponseGenerator, AdminContextFacade contextFacade) {
        return new UserTokenRequestHandler(contextFacade, rpaUserTokenService, userResponseGenerator, pathParser);
    }

    @Bean
    public ApiKeyRequestHandler apiKeyRequestHandler(PathParser pathParser, UserResponseGenerator userResponseGenerator, AdminContextFacade contextFacade) {
        // The authenticator comes from the autowired field, not from a parameter, so this bean
        // method does not declare it as a dependency.
        return new ApiKeyRequestHandler(contextFacade, userResponseGenerator, serviceAccountAuthenticator, pathParser);
    }

    @Bean
    public DocumentUploadRequestHandler documentUploadRequestHandler(PathParser pathParser, JsonMapper jsonMapper, UserContextFacade contextFacade, ErrorReporter errorReporter) {
        // Mixes injected parameters with the documentWriterSupplier and legacyServiceProvider
        // fields.
        return new DocumentUploadRequestHandler(contextFacade, pathParser, jsonMapper, documentWriterSupplier, legacyServiceProvider, errorReporter);
    }

    /**
     * A single PathParser instance is injected into every handler bean here that parses paths.
     */
    @Bean
    public PathParser pathParser() {
        return new PathParser();
    }

    @Bean
    public RequestDispatcher requestDispatcher(List<RequestHandler> handlers) {
        return new RequestDispatcher(handlers);
    }

    /**
     * This bean and appianRpaLoginRequestHandler both have type HttpRequestHandler, so an
     * injection point asking for that type must choose one of them by bean name.
     */
    @Bean
    public HttpRequestHandler appianRpaRequestHandler(TokenSupplier tokenSupplier, RequestDispatcher requestDispatcher, ErrorReporter errorReporter) {
        return new AppianRpaRequestHandler(tokenSupplier, requestDispatcher, errorReporter);        
    }

    @Bean
    public RpaUserTokenValidator rpaUserTokenValidator(){
        return new RpaUserTokenValidator(userProfileService);
    }

    /**
     * One UserTokenService instance, built from the encryption service, the validator and the
     * suite configuration, is shared by the login handler and the user-token handler.
     */
    @Bean
    public UserTokenService rpaUserTokenService(RpaUserTokenValidator rpaUserTokenValidator) {
        return new UserTokenService(internalEncryptionService, rpaUserTokenValidator, suiteConfiguration);
    }

    @Bean
    public HttpRequestHandler appianRpaLoginRequestHandler(UserTokenService rpaUserTokenService){
        // ConfigurationLoader.getConfiguration() runs once, when this bean is created, and its
        // result is held. The username method reference, by contrast, is called again on each use,
        // so it reads the security context current at that moment.
        return new AppianRpaLoginRequestHandler(rpaUserTokenService, ConfigurationLoader.getConfiguration(), 
                SpringSecurityContextHelper::getCurrentUsername, userProfileService, groupService, featureToggleConfiguration);
    }

    @Bean
    public UserHelper userHelper() {
        return new UserHelper(extendedUserService, userSettingsService);
    }      

    @Bean
    public AppianRpaUsersRequestHandler appianRpaUsersRequestHandler(UserTokenService rpaUserTokenService, PathParser pathParser, AdminContextFacade contextFacade, UserHelper userHelper){
        // This handler also receives the username as a method reference, so the current user is
        // looked up on each call, not captured here.
        return new AppianRpaUsersRequestHandler(contextFacade, SpringSecurityContextHelper::getCurrentUsername, userProfileService, pathParser, userHelper);
    }     

    @Bean
    public WorkServiceFacade workServiceFacade() {
        return new WorkServiceFacadeImpl();
    }
    
    /**
     * Only this handler uses WorkServiceFacade, and it takes the admin context facade.
     */
    @Bean
    public RerunSmartServiceHandler rerunSmartServiceHandler(AdminContextFacade adminContextFacade, PathParser pathParser, WorkServiceFacade workServiceFacade) {
        return new RerunSmartServiceHandler(adminContextFacade, pathParser, workServiceFacade);
    }
    
    @Bean
    public RpaToStoredFormFunction rpaToStoredFormFunction() {
        return new RpaToStoredFormFunction();
    }
    

    @Bean
    public RpaToDisplayFormFunction rpaToDisplayFormFunction() {
        return new RpaToDisplayFormFunction();
    }

    /**
     * Exposes the two conversion functions keyed by their FN_ID constants. Guava's ImmutableMap.of
     * throws if the two ids are equal or if any key or value is null, so such a case stops context
     * startup.
     */
    @Bean
    public FunctionSupplier rpaAppianFunctions(RpaToStoredFormFunction rpaToStoredFormFunction, RpaToDisplayFormFunction rpaToDisplayFormFunction) {
        Map<Id, Function> functionMap = ImmutableMap.of(RpaToStoredFormFunction.FN_ID, rpaToStoredFormFunction, RpaToDisplayFormFunction.FN_ID, rpaToDisplayFormFunction);
        return new FunctionSupplier(functionMap);
    }
}
