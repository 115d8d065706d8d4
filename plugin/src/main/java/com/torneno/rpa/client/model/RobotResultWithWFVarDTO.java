/*
 * Mutable bean holding one robot execution's outcome. It keeps the execution id, the result enum,
 * the workflow variables keyed by name as RpaBinding values, and the name of the failed section.
 * Every field starts null and is filled only through its setter, and the getters return the stored
 * references, the map included.
 */
package com.torneno.rpa.client.model;

import com.torneno.rpa.conversion.variables.RpaBinding;

import java.util.Map;

/** Stores the RPA bindings sent back from RPA */
public class RobotResultWithWFVarDTO {
  private String executionId;
  private EExecutionResult result;
  private Map<String, RpaBinding> workflowVariables;
  private String failedSectionName;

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

  public Map<String, RpaBinding> getWorkflowVariables() {
    return workflowVariables;
  }

  public void setWorkflowVariables(Map<String, RpaBinding> workflowVariables) {
    this.workflowVariables = workflowVariables;
  }

  public String getFailedSectionName() {
    return failedSectionName;
  }

  public void setFailedSectionName(String failedSectionName) {
    this.failedSectionName = failedSectionName;
  }
}
