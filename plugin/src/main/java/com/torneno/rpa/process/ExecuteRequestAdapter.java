/*
 * Turns a Reader's content into an ExecuteRequest and reports failures as RpaServletException.
 */
package com.torneno.rpa.process;

import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.model.ExecuteRequest;

import java.io.Reader;

public interface ExecuteRequestAdapter {
    ExecuteRequest transformToExecuteRequest(Reader reader) throws RpaServletException;
}
