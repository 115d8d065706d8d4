package com.torneno.rpa.facade;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.data.Dictionary;
import com.torneno.core.type.TypeCastException;
import com.torneno.process.execution.ProcessParameterBinder;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.model.ExecuteProcessResponse;
import com.torneno.rpa.model.ExecuteRequest;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.process.ProcessStartConfig;
import com.torneno.suiteapi.process.ProcessVariable;
import com.torneno.suiteapi.type.TypeService;
import com.google.common.collect.Lists;

import org.apache.log4j.Logger;

public class ExecServiceFacadeImpl implements ExecServiceFacade {

  private static final Logger LOG = Logger.getLogger(ExecServiceFacadeImpl.class);

  private final ProcessDesignService designService;
  private final ProcessParameterBinder processParameterBinder;

  public ExecServiceFacadeImpl(ProcessDesignService designService,
                               TypeService typeService,
                               LegacyServiceProvider legacyServiceProvider) {

    this.designService = designService;
    this.processParameterBinder = new ProcessParameterBinder(typeService, legacyServiceProvider);
  }

  @Override
  public ExecuteProcessResponse executeProcess(ExecuteRequest executeRequest) throws RpaServletException {
    Long processInstanceId;
    try {
      processInstanceId = executeProcessInternal(executeRequest);
    } catch (Exception e) {
      if (e instanceof InvalidProcessModelException) {
        // Log as ERROR and show error to enduser
        LOG.error("RPA Servlet failed to execute process model with uuid: " + executeRequest.getUuid()
            + ". The process model could not be not found", e);
        throw new RpaServletException(ErrorCode.RPA_PROCESS_MODEL_NOT_FOUND, executeRequest.getUuid());
      } else if (e instanceof TypeCastException) {
        // Log as ERROR and show error to enduser
        LOG.error("RPA Servlet failed to execute process model because some parameters are invalid.", e);
        throw new RpaServletException(ErrorCode.RPA_PROCESS_PARAM_CAST_ERROR, executeRequest.getUuid(), e.getMessage());
      } else if (e instanceof IllegalArgumentException) {
        // Log as ERROR and show error to enduser
        LOG.error("RPA Servlet failed to execute process model because required parameters are not provided.", e);
        throw new RpaServletException(ErrorCode.RPA_REQUIRED_PARAM_NOT_FOUND, executeRequest.getUuid());
      } else if (e instanceof PrivilegeException) {
        // Log as ERROR and show error to enduser
        LOG.error("RPA Servlet failed to execute process model because the user does not have permission to the " +
            "process model", e);
        throw new RpaServletException(ErrorCode.RPA_NO_PRIVILEGE_INITIATE_PROCESS, executeRequest.getUuid());
      } else {
        // If an exception not caught is thrown, log as ERROR and show unknown error to enduser
        LOG.error("RPA Servlet failed to execute process model because there is an unexpected exception", e);
        throw new RpaServletException(ErrorCode.RPA_UNKNOWN_ERROR, e.getMessage());
      }
    }

    return new ExecuteProcessResponse(processInstanceId);
  }

  /**
   * This method does the following steps:
   *
   * 1. Gets a processModelId from the provided uuid.
   * 2. Gets a list of process parameters from processModelId.
   * 3. Populates all the parameters provided in the request.
   * 4. Executes the process with the provided process parameters and get a process instance id.
   *
   * @param executeRequest The deserialized JSON request containing uuid and process model parameters.
   * @return A process instance id that can be used as an identifier.
   */
  private Long executeProcessInternal(ExecuteRequest executeRequest) throws Exception {

    Long processModelId = designService.getProcessModelIdByUuid(executeRequest.getUuid());

    ProcessVariable[] parameters = populateParameters(processModelId, executeRequest.getParameters());

    ProcessStartConfig config = new ProcessStartConfig(parameters);
    return designService.initiateProcess(processModelId, config);
  }

  /**
   * This method gets the list of parameters from the process model id and populates any parameters
   * provided in the request. The ProcessParameterBinder library is used to automatically cast types.
   * The result is a ProcessVariable array that will be used to initiate a process.
   *
   * @param processModelId An Appian process model id.
   * @param dictionaryParams A Dictionary of parameters. Keys are named the same as the process model parameters.
   * @return An array of ProcessVariables.
   */
  private ProcessVariable[] populateParameters(Long processModelId,
                                               Dictionary dictionaryParams) throws Exception {

    ProcessVariable[] params = designService.getProcessModelParameters(processModelId);
    Iterable<ProcessVariable> processVariableIterable =
        processParameterBinder.bindDictionaryToParams(params, dictionaryParams);
    return Lists.newArrayList(processVariableIterable).toArray(new ProcessVariable[0]);
  }
}
