/*
 * Holds a rule's name, its definition text and its parameters as named typed values. The accessors
 * return the stored references.
 */
package com.torneno.rpa.model.adapted;

import java.util.List;

public class SimpleFreeformRule {


  private String definition;

  private List<SimpleNamedTypedValue> parameters;

  private String name;

  public SimpleFreeformRule(String definition, List<SimpleNamedTypedValue> parameters,
      String name) {
    this.definition = definition;
    this.parameters = parameters;
    this.name = name;
  }

  public String getDefinition() {
    return definition;
  }

  /**
   * The getter is named getParams, while the field and constructor argument are named parameters.
   */
  public List<SimpleNamedTypedValue> getParams() {
    return parameters;
  }

  public String getName() {
    return name;
  }
}
