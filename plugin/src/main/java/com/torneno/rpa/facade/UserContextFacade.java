/*
 * Sets the request's security context to the user named by a header, looking that user up under
 * the admin context first. A missing header and a failed lookup are each reported as a distinct
 * RpaServletException, and the context is replaced only after a profile is found.
 */
package com.torneno.rpa.facade;

import com.torneno.core.expr.portable.string.Strings;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;

import javax.servlet.http.HttpServletRequest;

public class UserContextFacade extends ContextFacadeImpl {

  /** The http header that has the user uuid in it to use for security context. */
  public static final String USER_UUID_HEADER = "User-UUID";

  private final UserProfileService userProfileService;

  public UserContextFacade(UserProfileService userProfileService) {
    this.userProfileService = userProfileService;
  }

  /**
   * Sets the security context to use the user uuid header.
   */
  @Override
  public void setSecurityContextDefault(HttpServletRequest request) throws RpaServletException {
    String uuid = request.getHeader(USER_UUID_HEADER);
    // Null and empty header values are treated the same way.
    if (Strings.isNullOrEmpty(uuid)) {
      throw new RpaServletException(ErrorCode.RPA_USER_UUID_HEADER_NOT_FOUND, USER_UUID_HEADER);
    }
    UserProfile user;
    try {
      // Any exception from the lookup, whatever its cause, is mapped to RPA_INVALID_USER with the
      // given uuid.
      user = SpringSecurityContextHelper.runAsAdmin(() -> userProfileService.getUserByUuid(uuid));
    } catch (Exception e) {
      throw new RpaServletException(ErrorCode.RPA_INVALID_USER, uuid);
    }
    SpringSecurityContextHelper.setSpringSecurityContext(user);
  }
}
