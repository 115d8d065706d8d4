/*
 * Registers the trial-only expression function. The autowired UserResponseGenerator is wrapped in
 * a TrialUserResponseGenerator, which, together with RemoteUserSyncer, forms the
 * TrialRpaUserSyncer that UpdateUserForTrialFunction is built around. This chain of beans is
 * created on every site, but rpaTrialFunctions exposes the function only when the suite reports a
 * cloud trial site.
 */
package com.torneno.rpa;

import com.torneno.ag.RemoteUserSyncer;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.rpa.trial.TrialRpaUserSyncer;
import com.torneno.rpa.trial.TrialRpaUserSyncerImpl;
import com.torneno.rpa.trial.TrialUserResponseGenerator;
import com.torneno.rpa.trial.UpdateUserForTrialFunction;
import com.torneno.rpa.user.UserResponseGenerator;
import com.torneno.suite.SuiteConfiguration;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AppianRpaTrialSpringConfig {

    @Autowired
    private RemoteUserSyncer remoteUserSyncer;
    @Autowired
    private UserResponseGenerator userResponseGenerator;
    @Autowired
    private SuiteConfiguration suiteConfiguration;

    @Bean
    public TrialUserResponseGenerator trialUserResponseGenerator() {
        return new TrialUserResponseGenerator(userResponseGenerator);
    }

    @Bean
    public TrialRpaUserSyncer trialRpaUserSyncer(TrialUserResponseGenerator trialUserResponseGenerator) {
        return new TrialRpaUserSyncerImpl(remoteUserSyncer, trialUserResponseGenerator);
    }

    @Bean
    public UpdateUserForTrialFunction updateUserForTrial(TrialRpaUserSyncer trialRpaUserSyncer) {
        return new UpdateUserForTrialFunction(trialRpaUserSyncer);
    }

    @Bean
    public FunctionSupplier rpaTrialFunctions(UpdateUserForTrialFunction updateUserForTrialFunction) {
        // isCloudTrialSite() is read once, when this bean is created. On any other site the
        // supplier holds an empty map, so no function id is registered; because the map is
        // immutable, a later change to the setting has no effect on this bean.
        Map<Id, Function> functionMap = suiteConfiguration.isCloudTrialSite()
                ? ImmutableMap.of(UpdateUserForTrialFunction.FN_ID, updateUserForTrialFunction)
                : ImmutableMap.of();
        return new FunctionSupplier(functionMap);
    }
}
