/*
 * Looks up expression rules, process models and data types through the injected services and
 * copies the fields callers need into simple adapted model objects. Each method is a single lookup
 * followed by a mapping step, and the class keeps no state beyond the two services set in the
 * constructor.
 */
package com.torneno.rpa.facade;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.type.PortableDatatype;
import com.torneno.rpa.model.adapted.SimpleDatatype;
import com.torneno.rpa.model.adapted.SimpleFreeformRule;
import com.torneno.rpa.model.adapted.SimpleNamedTypedValue;
import com.torneno.rpa.model.adapted.SimpleProcessModel;
import com.torneno.rpa.model.adapted.SimpleProcessVariable;
import com.torneno.rules.expressions.ExpressionRuleService;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.process.ProcessModel;
import com.torneno.suiteapi.rules.FreeformRule;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ServiceFacadeImpl implements ServiceFacade {

  private final ProcessDesignService processService;
  private final ExpressionRuleService ruleService;

  public ServiceFacadeImpl(ProcessDesignService processService,
                           ExpressionRuleService ruleService) {
    this.processService = processService;
    this.ruleService = ruleService;
  }

  @Override
  public SimpleFreeformRule getRuleByUuid(String uuid) throws AppianException {
    // A null result is the only case turned into an error here; exceptions thrown by getContent
    // pass through as AppianException.
    FreeformRule rule = ruleService.getContent(uuid);
    if (rule != null) {
      // Each rule parameter becomes a name and instance-type pair, keeping the order returned by
      // getParams.
      List<SimpleNamedTypedValue> parameters = Arrays.stream(rule.getParams())
          .map(param -> new SimpleNamedTypedValue(param.getName(), param.getInstanceType()))
          .collect(Collectors.toList());
      return new SimpleFreeformRule(rule.getDefinition(), parameters, rule.getName());
    }
    throw new RuntimeException("Unable to find rule with uuid: " + uuid);
  }

  @Override
  public SimpleProcessModel getProcessModelByUuid(String uuid) throws InvalidProcessModelException, PrivilegeException {
    ProcessModel model = processService.getProcessModelByUuid(uuid);
    // Every model variable is copied, parameters and non-parameters alike, with the isParameter
    // and isRequired flags carried along on each one.
    List<SimpleProcessVariable> variables = Arrays.stream(model.getVariables())
        .map(variable -> new SimpleProcessVariable(variable.isParameter(),
                                                   variable.isRequired(),
                                                   variable.getInstanceType(),
                                                   variable.getFriendlyName()))
        .collect(Collectors.toList());
    return new SimpleProcessModel(variables, model.getName());
  }

  @Override
  public SimpleDatatype getTypeById(Long typeId) {
    Type<Object> type = Type.getType(typeId);
    PortableDatatype datatype = type.getDatatype();
    // The localized name is passed as a method reference bound to this datatype, so it is computed
    // only when SimpleDatatype calls it, while the list flag and qualified type name are read
    // right away.
    return new SimpleDatatype(datatype::getLocalizedName, type.isListType(), type.typeOf().getQNameAsString());
  }
}
