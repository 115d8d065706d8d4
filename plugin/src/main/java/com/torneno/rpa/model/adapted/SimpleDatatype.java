/*
 * Datatype view holding a list flag, a qualified-name string, and a function that computes a
 * display name for a given Locale.
 */
package com.torneno.rpa.model.adapted;

import java.util.Locale;
import java.util.function.Function;

public class SimpleDatatype {

  private Function<Locale, String> localizedName;

  private Boolean isListType;

  private final String qname;

  public SimpleDatatype(Function<Locale, String> localizedNameFunc, Boolean isListType,
      String qNameAsString) {
    this.localizedName = localizedNameFunc;
    this.isListType = isListType;
    this.qname = qNameAsString;
  }

  /**
   * Evaluates the stored function on every call without caching, and a null function makes this
   * throw NullPointerException.
   */
  public String getLocalizedName(Locale locale) {
    return this.localizedName.apply(locale);
  }

  public Boolean isListType() {
    return this.isListType;
  }

  public String getQName() {
    return this.qname;
  }
}
