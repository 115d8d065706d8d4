/*
 * Gathers the five RPA Spring configuration classes into one context by import and declares no
 * beans itself.
 */
package com.torneno.rpa;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ AppianRpaFeatureToggleSpringConfig.class, AppianRpaSharedSpringConfig.class, AppianRpaSpringConfig.class, AppianRpaTrialSpringConfig.class,
    RpaTokenSpringConfig.class })
public class AppianRpaRootSpringConfig {}
