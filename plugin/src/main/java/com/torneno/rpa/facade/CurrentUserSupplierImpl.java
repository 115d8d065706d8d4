package com.torneno.rpa.facade;

import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;

/**
 * Gets the current user from the executing context.
 */
public class CurrentUserSupplierImpl implements CurrentUserSupplier {

  /**
   * Gets the service context of the current user.
   */
  @Override
  public ServiceContext get() {
    ServiceContext serviceContext = ServiceContextFactory.getServiceContext(SpringSecurityContextHelper.getCurrentUsername());
    ServiceContextFactory.populateServiceContextI18nSettings(serviceContext);
    return serviceContext;
  }
}
