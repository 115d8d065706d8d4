/*
 * Checks that an integration type has the connected-system prefix and equals one of the two
 * execute-robot integration types. It returns an ErrorCode on a mismatch and an empty Optional
 * when the type is valid. The runtime check takes the type string directly, while the design-time
 * check first looks the type up by id and returns design-time codes.
 */
package com.torneno.rpa.process;

import com.torneno.rpa.constants.RpaConstants;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Optional;

public class SmartServiceValidatorImpl implements SmartServiceValidator {
  public Optional<ErrorCode> validateIntegrationTypeRuntime(String integrationType) {
    // The prefix check runs first, so a type from another system reports the wrong connected
    // system rather than the wrong integration.
    if (!integrationType.startsWith(RpaConstants.CONNECTED_SYSTEM_TYPE)) {
      return Optional.of(ErrorCode.RPA_SMART_SERVICE_RUNTIME_INCORRECT_CS);
    }
    else if (!integrationType.equals(RpaConstants.EXECUTE_ROBOT_INTEGRATION_TYPE)
        && !integrationType.equals(RpaConstants.EXECUTE_ROBOT_INTEGRATION_TYPE_V2)
    ) {
      return Optional.of(ErrorCode.RPA_SMART_SERVICE_RUNTIME_INCORRECT_INTEGRATION);
    }

    return Optional.empty();
  }

  public Optional<ErrorCode> validateIntegrationDesignTime(
      IntegrationTypeRetriever integrationTypeRetriever, Long integrationId
  ) {

    // At design time, an integration that has not been chosen yet is not an error.
    if (integrationId == null) {
      return Optional.empty();
    }

    try {
      String integrationType = integrationTypeRetriever.apply(integrationId);

      // A null type from the retriever throws here and falls into the catch, where it is reported
      // as a missing integration.
      if (!integrationType.startsWith(RpaConstants.CONNECTED_SYSTEM_TYPE)) {
        return Optional.of(ErrorCode.RPA_SMART_SERVICE_DESIGN_INCORRECT_CS);
      }
      else if (!integrationType.equals(RpaConstants.EXECUTE_ROBOT_INTEGRATION_TYPE)
          && !integrationType.equals(RpaConstants.EXECUTE_ROBOT_INTEGRATION_TYPE_V2)
      ) {
        return Optional.of(ErrorCode.RPA_SMART_SERVICE_DESIGN_INCORRECT_INTEGRATION);
      }
    }
    catch (Exception e) {
      // any failure while looking up the integration is treated as a missing integration
      return Optional.of(ErrorCode.RPA_SMART_SERVICE_DESIGN_INTEGRATION_DNE);
    }

    return Optional.empty();
  }
}
