package com.torneno.rpa.token;

import com.torneno.rpa.PropertyReadable;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Optional;
import java.util.function.BiFunction;

import org.apache.log4j.Logger;

/**
 * Reads the RPA auth token once per instance, trying rpa-sec.properties first and
 * custom.properties second, and caches whatever that lookup returns.
 */
public class MemoizedTokenSupplier implements TokenSupplier, PropertyReadable {
    private static final Logger LOG = Logger.getLogger(MemoizedTokenSupplier.class);
    public static final String RPA_SEC_AUTH_TOKEN_KEY = "rpa.password";
    public static final String RPA_SEC_PROPERTIES = "/rpa-sec.properties";
    public static final String RPA_AUTH_TOKEN_KEY = "conf.suite.appian.rpa.token";
    public static final String CUSTOM_PROPERTIES = "/custom.properties";
    // Create an in-memory cache entry for the rpa user auth token so that we don't
    // need to parse  properties file for it every time
    private Supplier<String> authTokenSupplier = Suppliers.memoize(this::getAuthToken);
    /**
     * Arguments are (file path, property key); an empty Optional means the key was not found and
     * moves the lookup on to the next file.
     */
    private BiFunction<String, String, Optional<String>> propertySupplier = this::getPropFromFile;

    /**
     * The order sets precedence: when both files hold a token, the rpa-sec.properties value wins.
     */
    private String getAuthToken() {
        // See if we have it in the rpa-sec.properties file.
        Optional<String> tokenOpt = this.propertySupplier.apply(RPA_SEC_PROPERTIES, RPA_SEC_AUTH_TOKEN_KEY);
        if (tokenOpt.isPresent()) {
            LOG.info("Read token " + RPA_SEC_AUTH_TOKEN_KEY + " from " + RPA_SEC_PROPERTIES);
            return tokenOpt.get();
        }
        // If not, check in the custom.properties file
        LOG.warn("Could not read " + RPA_SEC_AUTH_TOKEN_KEY + " from " + RPA_SEC_PROPERTIES + ", falling back to the "+ CUSTOM_PROPERTIES + " file");
        tokenOpt = this.propertySupplier.apply(CUSTOM_PROPERTIES, RPA_AUTH_TOKEN_KEY);
        if (tokenOpt.isPresent()) {
            LOG.info("Read token " + RPA_AUTH_TOKEN_KEY + " from " + CUSTOM_PROPERTIES);
            return tokenOpt.get();
        }
        // Unable to find the token. Log an error and return null
        LOG.error("Could not read " + RPA_AUTH_TOKEN_KEY + " from " + CUSTOM_PROPERTIES + ", unable to load RPA auth token");
        return null;
    }

    @Override
    public String getToken() {
        // Guava's memoize runs getAuthToken on the first call only, so a missing token stays null
        // here until a new instance is built.
        return this.authTokenSupplier.get();
    }
}
