/*
 * Generic envelope pairing an invocation outcome with a typed result and the text of any exception
 * thrown. It holds these in three independent mutable fields.
 */
package com.torneno.rpa.client.model;

public class RestResponse<T> {
  private EResult invocationResult;
  private T result;
  private String exceptionThrownText;

  public EResult getInvocationResult() {
    return invocationResult;
  }

  public void setInvocationResult(EResult invocationResult) {
    this.invocationResult = invocationResult;
  }

  public T getResult() {
    return result;
  }

  public void setResult(T result) {
    this.result = result;
  }

  public String getExceptionThrownText() {
    return exceptionThrownText;
  }

  /**
   * Unlike the other setters it returns this, so it can be chained when an exception response is
   * being built.
   */
  public RestResponse<T> setExceptionThrownText(String exceptionThrownText) {
    this.exceptionThrownText = exceptionThrownText;
    return this;
  }
}
