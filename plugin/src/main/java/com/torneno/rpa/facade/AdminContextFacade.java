package com.torneno.rpa.facade;

import com.torneno.security.auth.SpringSecurityContextHelper;

import javax.servlet.http.HttpServletRequest;

/**
 * Context facade that runs with the admin security context and allows full context access.
 */
public class AdminContextFacade extends ContextFacadeImpl {

  /**
   * Sets the security context to use the default for the admin user.
   */
  @Override
  public void setSecurityContextDefault(HttpServletRequest request) {
    SpringSecurityContextHelper.setAdminSpringSecurityContextLazy();
  }
}
