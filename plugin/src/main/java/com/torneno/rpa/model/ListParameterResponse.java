/*
 * Pairs a list of Parameter descriptions with the name of the design object they belong to. The
 * getter returns the same list reference passed in, so callers share it.
 */
package com.torneno.rpa.model;

import java.util.List;

public class ListParameterResponse {

    private List<Parameter> parameters;

    private String designObjectName;

    public ListParameterResponse(List<Parameter> parameters, String designObjectName) {
        this.parameters = parameters;
        this.designObjectName = designObjectName;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public String getDesignObjectName() {
        return this.designObjectName;
    }
}
