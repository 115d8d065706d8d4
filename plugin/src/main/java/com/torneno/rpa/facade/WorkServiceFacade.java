package com.torneno.rpa.facade;

import java.util.Map;

/**
 * Interface for communicating with Appian Runtime WorkService,
 * specifically used to mark tokens as ready.
 */
public interface WorkServiceFacade {

    /**
     * Marks a work token as ready.
     *
     * @param processExecutionId
     *      ID of the process execution engine in Appian Runtime that holds the work
     * @param workId
     *      Work token ID in Appian Runtime to mark ready
     * @param workContext
     *      Optional arguments
     */
    void readyWork(int processExecutionId, long workId, Map<String, String> workContext) throws Exception;

}
