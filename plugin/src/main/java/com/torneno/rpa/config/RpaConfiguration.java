package com.torneno.rpa.config;

import com.torneno.common.config.AbstractConfiguration;

public class RpaConfiguration extends AbstractConfiguration {
  private static final String RESOURCE_BUNDLE = "conf.rpa";

  /** 
   * Constructor 
   */
  public RpaConfiguration() {
    // Properties are read from the "conf.rpa" resource bundle.
    super(RESOURCE_BUNDLE, false);
  }

  /** 
   * The internal host name of the RPA service, read from the "internal.host" property.
   *
   * @return the configured internal host name, or an empty string if not set
   */
  public String getInternalHost() {
    return getString("internal.host", "");
  }
}
