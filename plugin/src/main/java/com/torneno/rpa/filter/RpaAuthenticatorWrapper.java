/*
 * Plugs RpaAuthenticator into the AppianRpaTokenAuth base class, handling only RpaBearerToken
 * authentications and only while the RPA feature toggle is on. Both shouldUseAuthenticator and
 * supports apply the same test, and the actual token and user check is delegated to the injected
 * RpaAuthenticator.
 */
package com.torneno.rpa.filter;

import com.torneno.core.configuration.FeatureToggles;
import com.torneno.security.auth.AppianRpaTokenAuth;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.security.auth.AppianUserDetailsService;

import org.springframework.security.core.Authentication;

public class RpaAuthenticatorWrapper extends AppianRpaTokenAuth {

   /** Priority of this authenticator. */
   private static final int AUTH_PRIORITY = 300;

   private final FeatureToggles featureToggles;
   private final RpaAuthenticator authenticator;

   public RpaAuthenticatorWrapper(AppianUserDetailsService appianUserDetailsService,
                                  FeatureToggles featureToggles,
                                  RpaAuthenticator authenticator) {
     super(appianUserDetailsService);
     this.featureToggles = featureToggles;
     this.authenticator = authenticator;
   }

  /**
   * Only want to use the authenticator if the feature flag is on and the authentication token is an RpaBearerToken.
   */
  @Override
  protected boolean shouldUseAuthenticator(Authentication authentication) {
    // Uses the runtime class of the authentication, so subclasses of RpaBearerToken also pass.
    Class<? extends Authentication> authenticationBeanClass = authentication.getClass();
    return supports(authenticationBeanClass);
  }

  @Override
  protected boolean supports(Class<?> authenticationBeanClass) {
    // The toggle is read on each call, so turning it off takes effect without rebuilding this
    // object.
    return RpaBearerToken.class.isAssignableFrom(authenticationBeanClass) && featureToggles.isAppianRpaEnabled();
   }

   @Override
   protected UserProfile authenticate(Authentication authentication) {
     return authenticator.authenticate(authentication);
   }

  @Override
  public int getPriority() {
    return AUTH_PRIORITY;
  }

}
