// Stand-in of the host platform's process design service, not the real thing.
package com.torneno.suiteapi.process;

import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;

public interface ProcessDesignService {
    ProcessModel getProcessModelByUuid(String uuid) throws InvalidProcessModelException;

    Long getProcessModelIdByUuid(String uuid) throws InvalidProcessModelException;

    ProcessVariable[] getProcessModelParameters(Long processModelId) throws InvalidProcessModelException;

    Long initiateProcess(Long processModelId, ProcessStartConfig config) throws InvalidProcessModelException;
}
