/*
 * A value holder, built only inside this package, that pairs a binding kind with its decoded value
 * and a type name string; two bindings are equal when all three parts match.
 */
package com.torneno.rpa.conversion.variables;

import com.torneno.core.expr.portable.Value;
import com.google.common.base.Objects;

public class RpaBinding {

  private BindingsType bindingsType;
  private Value<?> bindingsValue;
  /**
   * Null for primitive bindings; for CDT and ICT bindings it holds the uuid text taken from the
   * JSON.
   */
  private String qName;

  RpaBinding(BindingsType bindingsType, Value<?> bindingsValue,
      String qName) {
    this.bindingsType = bindingsType;
    this.bindingsValue = bindingsValue;
    this.qName = qName;
  }

  public BindingsType getBindingsType() {
    return bindingsType;
  }

  public Value<?> getBindingsValue() {
    return bindingsValue;
  }

  public String getQName() {
    return qName;
  }

  /**
   * Uses getClass rather than instanceof, so a subclass instance is never equal to an RpaBinding.
   * Guava's Objects.equal lets any of the fields be null.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final RpaBinding other = (RpaBinding) obj;
    return Objects.equal(this.bindingsType, other.bindingsType)
        && Objects.equal(this.bindingsValue, other.bindingsValue)
        && Objects.equal(this.qName, other.qName);
  }

  /**
   * Hashes the same three fields that equals compares, so equal bindings get equal hashes.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(bindingsType, bindingsValue, qName);
  }
}
