/*
 * Marks a work item ready on the engine server that runs the given process execution, resolving
 * that server from the execution id on every call.
 */
package com.torneno.rpa.facade;

import com.appian.komodo.config.EngineId;
import com.torneno.process.workpoller.WorkService;
import com.torneno.process.workpoller.WorkServiceImpl;

import java.util.Map;

public class WorkServiceFacadeImpl implements WorkServiceFacade {

  @Override
  public void readyWork(int processExecutionId, long workId, Map<String, String> workContext) throws Exception {
    WorkService workService = getWorkService(processExecutionId);
    workService.readyWork(workId, workContext);
  }

  /**
   * Nothing is cached: the server name and service are looked up anew for each readyWork call.
   */
  private WorkService getWorkService(int processExecutionId) throws Exception {
    EngineId serverName = WorkServiceImpl.getServerNameForProcessExecution(processExecutionId);
    return WorkServiceImpl.getService(serverName);
  }
}
