/*
 * Holds a process model's name as a LocaleString together with its list of SimpleProcessVariable
 * entries. Both fields are set only by the constructor and are returned as stored.
 */
package com.torneno.rpa.model.adapted;

import com.torneno.suiteapi.common.LocaleString;

import java.util.List;

public class SimpleProcessModel {


  private List<SimpleProcessVariable> variables;

  private LocaleString name;

  public SimpleProcessModel(List<SimpleProcessVariable> variables, LocaleString name) {
    this.variables = variables;
    this.name = name;
  }

  public List<SimpleProcessVariable> getVariables() {
    return variables;
  }

  public LocaleString getName(){
    return this.name;
  }
}
