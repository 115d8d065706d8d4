/*
 * States an execution can report, from queued and running to a final outcome.
 */
package com.torneno.rpa.client.model;

public enum EExecutionResult {
  SUCCESS,
  FAILURE,
  ABORTED,
  RUNNING,
  ENQUEUED;
}
