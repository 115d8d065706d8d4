// Stand-in of the host platform's process design service, not the real thing.
package com.torneno.suiteapi.process;

public interface ProcessDesignService {
    ProcessModel getProcessModelByUuid(String uuid);

    Long getProcessModelIdByUuid(String uuid);

    ProcessVariable[] getProcessModelParameters(Long processModelId);

    Long initiateProcess(Long processModelId, ProcessStartConfig config);
}
