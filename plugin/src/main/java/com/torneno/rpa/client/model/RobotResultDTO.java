/*
 * Mutable holder for one execution's id, its current status and a map of string properties
 * returned with it.
 */
package com.torneno.rpa.client.model;

import java.util.Map;

public class RobotResultDTO {
  private String executionId;

  /**
   * Current status of the execution/request
   */
  private EExecutionResult result;

  /**
   * Properties requested by callee
   */
  private Map<String, String> resultProperties;

  public String getExecutionId() {
    return executionId;
  }

  public void setExecutionId(String executionId) {
    this.executionId = executionId;
  }

  public EExecutionResult getResult() {
    return result;
  }

  public void setResult(EExecutionResult result) {
    this.result = result;
  }

  /**
   * Returns the stored map itself, or null if it was never set, so changes made through it change
   * this object.
   */
  public Map<String, String> getResultProperties() {
    return resultProperties;
  }

  public void setResultProperties(Map<String, String> resultProperties) {
    this.resultProperties = resultProperties;
  }
}
