/*
 * Checked exception carrying a non-OK invocation result and the payload that came with it;
 * ArpaClient passes a map of result and exceptionThrownText. No message reaches Exception, so
 * getMessage() returns null. The setters return this so they can be chained.
 */
package com.torneno.rpa.client;

import com.torneno.rpa.client.model.EResult;

public class RpaInvocationException extends Exception {
    private EResult invocationResult;
    private Object result;

    public RpaInvocationException(EResult invocationResult, Object result){
        this.invocationResult = invocationResult;
        this.result = result;
    }

    public EResult getInvocationResult() {
        return invocationResult;
    }

    public RpaInvocationException setInvocationResult(EResult invocationResult) {
        this.invocationResult = invocationResult;
        return this;
    }

    public Object getResult() {
        return result;
    }

    public RpaInvocationException setResult(Object result) {
        this.result = result;
        return this;
    }
}
