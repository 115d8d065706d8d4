package com.torneno.rpa.process;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Optional;

/**
 * Both checks return an empty Optional when valid. A present ErrorCode names the failure.
 */
public interface SmartServiceValidator {

    /**
     * Validates that a given integration type can be executed at runtime.
     * @param integrationType the integration type to validate
     * @return An error code if the integration type cannot be executed
     */
    Optional<ErrorCode> validateIntegrationTypeRuntime(String integrationType);

    /**
     * Given a function that can return the integration type for a given integration id,
     * validates the integration at design time.
     * @param integrationTypeRetriever the function for retrieving an integration's type given its ID
     * @param id the integration ID to validate
     * @return Whether there was an issue with validating the node and, if so, what specifically
     */
    Optional<ErrorCode> validateIntegrationDesignTime(IntegrationTypeRetriever integrationTypeRetriever, Long id);

    /**
     * A Long-to-String lookup that may throw a checked exception, so throwing retrievers can be
     * passed straight in.
     */
    interface IntegrationTypeRetriever {
        String apply(Long id) throws Exception;
    }

}
