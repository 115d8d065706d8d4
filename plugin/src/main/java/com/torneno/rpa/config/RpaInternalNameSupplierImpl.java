package com.torneno.rpa.config;

import com.torneno.rpa.constants.RpaInternal;
import com.torneno.suite.cfg.KubernetesConfiguration;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

/**
 * Supplies the internal service URL for RPA.
 * Includes memoization to minimize overhead.
 */
public class RpaInternalNameSupplierImpl implements RpaInternalNameSupplier {
  private final RpaConfiguration rpaConfiguration;
  private final KubernetesConfiguration kubernetesConfiguration;
  /**
   * Computed once, on the first get(); later configuration changes are not seen. Guava's memoize
   * is thread-safe.
   */
  private final Supplier<String> memoizedSupplier = Suppliers.memoize(this::getMemoized);

  /**
   * Constructor with dependencies
   *
   * @param rpaConfiguration
   * @param kubernetesConfiguration
   */
  public RpaInternalNameSupplierImpl(
    final RpaConfiguration rpaConfiguration,
    final KubernetesConfiguration kubernetesConfiguration) {
    this.rpaConfiguration = rpaConfiguration;
    this.kubernetesConfiguration = kubernetesConfiguration;
  }

  @Override
  public String get() {
    return memoizedSupplier.get();
  }

  private String getMemoized() {
    final String customResourceName = this.kubernetesConfiguration.getAppianCustomResourceName();
    final String rpaInternalName =
      Strings.isNullOrEmpty(customResourceName) ?
        // no custom resource name: fall back to the configured internal host
        this.rpaConfiguration.getInternalHost() :
        // [customResourceName]-[K8S_SERVICE_SUFFIX]
        customResourceName + "-" + RpaInternal.K8S_SERVICE_SUFFIX;
    return String.format("http://%s:%d", rpaInternalName, RpaInternal.PORT);
  }
}
