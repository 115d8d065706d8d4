/*
 * Runs one ExecuteRequest and returns the resulting ExecuteProcessResponse, signalling failures as
 * RpaServletException so that callers can report them.
 */
package com.torneno.rpa.facade;

import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.model.ExecuteProcessResponse;
import com.torneno.rpa.model.ExecuteRequest;

public interface ExecServiceFacade {

    ExecuteProcessResponse executeProcess(ExecuteRequest executeRequest)
            throws RpaServletException;
}
