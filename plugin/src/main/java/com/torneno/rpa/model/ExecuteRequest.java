/*
 * Pairs a request uuid with a Dictionary of execution parameters. ExecuteRequestAdapter in this
 * program builds one from a Reader.
 */
package com.torneno.rpa.model;

import com.torneno.core.data.DefaultSession;
import com.torneno.core.data.Dictionary;

public final class ExecuteRequest {
    private String uuid;
    private Dictionary parameters;
    public ExecuteRequest(String uuid, Dictionary parameters) {
        this.uuid = uuid;
        this.parameters = parameters;
    }
    public Dictionary getParameters() {
        return this.parameters;
    }

    public String getUuid() {
        return this.uuid;
    }

    @Override
    public String toString() {
        // Parameters are rendered through the default session, so a null parameters field makes
        // this throw NullPointerException.
        return "uuid=" + uuid + "," + parameters.toString(DefaultSession.getDefaultSession());
    }
}
