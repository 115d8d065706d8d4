/*
 * Lookups that ListParameterRequestHandler uses to describe an object's inputs: a freeform rule or
 * process model fetched by UUID, and a datatype fetched by numeric id for each parameter's type.
 * Only the two UUID lookups declare checked exceptions.
 */
package com.torneno.rpa.facade;

import com.torneno.rpa.model.adapted.SimpleDatatype;
import com.torneno.rpa.model.adapted.SimpleFreeformRule;
import com.torneno.rpa.model.adapted.SimpleProcessModel;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

public interface ServiceFacade {

    SimpleFreeformRule getRuleByUuid(String ruleUuid)
        throws AppianException;

    SimpleProcessModel getProcessModelByUuid(String pmUuid)
        throws InvalidProcessModelException, PrivilegeException;
    SimpleDatatype getTypeById(Long id);
}
