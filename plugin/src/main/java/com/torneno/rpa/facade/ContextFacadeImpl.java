package com.torneno.rpa.facade;

import com.torneno.security.auth.SpringSecurityContextHelper;

import org.springframework.security.core.context.SecurityContext;

/**
 * Implements basic get/set of SecurityContext.
 */
public abstract class ContextFacadeImpl implements ContextFacade {

  /**
   * Gets the original context.
   */
  @Override
  public SecurityContext getSecurityContextOriginal() {
    return SpringSecurityContextHelper.getSpringSecurityContext();
  }

  /**
   * Sets the original context.
   */
  @Override
  public void setSecurityContextOriginal(SecurityContext securityContext) {
    SpringSecurityContextHelper.setSpringSecurityContext(securityContext);
  }
}
