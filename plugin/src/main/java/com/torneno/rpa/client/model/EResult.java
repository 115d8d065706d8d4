/*
 * Outcome of a REST invocation: success, failure, or an exception.
 */
package com.torneno.rpa.client.model;

public enum EResult {
  OK,
  KO,
  EXCEPTION;
}
