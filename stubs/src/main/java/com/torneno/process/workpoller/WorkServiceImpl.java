// Stand-in of the host platform's work services of its process engines (one per engine), not the real thing.
package com.torneno.process.workpoller;

import com.appian.komodo.config.EngineId;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.log4j.Logger;

public final class WorkServiceImpl implements WorkService {
    private static final Logger LOG = Logger.getLogger(WorkServiceImpl.class);
    private static final Map<Integer, WorkServiceImpl> SERVICES = new ConcurrentHashMap<>();
    /** The work readied so far, on every engine. */
    public static final List<ReadiedWork> READIED = new CopyOnWriteArrayList<>();

    private final EngineId engine;

    private WorkServiceImpl(EngineId engine) {
        this.engine = engine;
    }

    /** The engine that runs the given process execution; each execution number names its engine. */
    public static EngineId getServerNameForProcessExecution(int processExecutionId) {
        if (processExecutionId < 0) {
            throw new IllegalArgumentException("No process engine " + processExecutionId);
        }
        return new EngineId(processExecutionId);
    }

    public static WorkService getService(EngineId serverName) {
        return SERVICES.computeIfAbsent(serverName.getNumber(), n -> new WorkServiceImpl(serverName));
    }

    @Override
    public void readyWork(long workId, Map<String, String> workContext) {
        READIED.add(new ReadiedWork(engine.getNumber(), workId, workContext));
        LOG.info("Engine " + engine.getNumber() + " readied work " + workId + " with " + workContext);
    }

    public static final class ReadiedWork {
        public final int engine;
        public final long workId;
        public final Map<String, String> context;

        ReadiedWork(int engine, long workId, Map<String, String> context) {
            this.engine = engine;
            this.workId = workId;
            this.context = context;
        }
    }
}
