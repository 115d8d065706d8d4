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
     * @param workId
     *      Work token ID in Appian Runtime to mark ready
     * @param nodeToken
     *      Node token ID in Appian Runtime for providing node start timestamps
     * @param arguments
     *      Optional arguments
     */
    void readyWork(int workId, long nodeToken, Map<String, String> arguments) throws Exception;

}
