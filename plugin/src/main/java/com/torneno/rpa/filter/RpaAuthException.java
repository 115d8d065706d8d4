/*
 * Authentication failure raised when an RPA request's token check fails.
 */
package com.torneno.rpa.filter;

import org.springframework.security.core.AuthenticationException;

public class RpaAuthException extends AuthenticationException {

  public RpaAuthException(String s) {
    super(s);
  }

}
