/*
 * Pairs a name with a Long instance type. The type is boxed, so it may be null, and both values
 * are set once in the constructor.
 */
package com.torneno.rpa.model.adapted;

public class SimpleNamedTypedValue {

  private String name;

  private Long instanceType;

  public SimpleNamedTypedValue(String name, Long instanceType) {
    this.name = name;
    this.instanceType = instanceType;
  }

  public String getName() {
    return this.name;
  }

  public Long getInstanceType() {
    return this.instanceType;
  }
}
