// Stand-in of the host platform's lookup of work services by engine, not the real thing.
package com.torneno.process.workpoller;

import com.appian.komodo.config.EngineId;

public final class WorkServiceImpl {
    private WorkServiceImpl() {
    }

    public static EngineId getServerNameForProcessExecution(int processExecutionId) {
        throw new UnsupportedOperationException("process issue");
    }

    public static WorkService getService(EngineId serverName) {
        throw new UnsupportedOperationException("process issue");
    }
}
