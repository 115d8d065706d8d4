/*
 * Final execute response holding the Long process id given to its constructor, with no setter to
 * change it.
 */
package com.torneno.rpa.model;

public final class ExecuteProcessResponse implements ExecuteResponse {
    private Long processId;

    public ExecuteProcessResponse(Long processId) {
       this.processId = processId;
    }

    public Long getProcessId() { return this.processId; }
}
