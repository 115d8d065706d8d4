/*
 * Registers one feature toggle definition, keyed by the RPA design failure-section name and
 * switched off by default.
 */
package com.torneno.rpa;

import com.torneno.features.internal.FeatureToggleDefinition;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AppianRpaFeatureToggleSpringConfig {

  @Bean
  FeatureToggleDefinition failureSectionFeatureToggle() {
    return new FeatureToggleDefinition("ae.rpa-design.failure-section", false);
  }
}
