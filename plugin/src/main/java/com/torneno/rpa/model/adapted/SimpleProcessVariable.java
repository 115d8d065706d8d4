/*
 * Describes one process variable by its display name, a long instance type, whether it is a
 * parameter and whether it is required. Every field except the name is primitive, so the flags and
 * the type are never null, and no setter changes any field after construction.
 */
package com.torneno.rpa.model.adapted;

public class SimpleProcessVariable {

  private boolean isParameter;

  private boolean isRequired;

  private long instanceType;

  private String friendlyName;


  public SimpleProcessVariable(boolean isParameter, boolean isRequired, long instanceType,
      String friendlyName) {
    this.isParameter = isParameter;
    this.isRequired = isRequired;
    this.instanceType = instanceType;
    this.friendlyName = friendlyName;
  }

  public boolean isParameter() {
    return this.isParameter;
  }

  public boolean isRequired() {
    return this.isRequired;
  }

  public long getInstanceType() {
    return this.instanceType;
  }

  public String getFriendlyName() {
    return this.friendlyName;
  }
}
