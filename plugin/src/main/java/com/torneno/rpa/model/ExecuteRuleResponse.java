/*
 * Execute response wrapping a rule result as a JSON string, stored as given without parsing.
 */
package com.torneno.rpa.model;

public class ExecuteRuleResponse implements ExecuteResponse {

    private String resultJson;

    public ExecuteRuleResponse(String resultJson) {
        this.resultJson = resultJson;
    }

    public String getResultJson() { return this.resultJson; };
}
