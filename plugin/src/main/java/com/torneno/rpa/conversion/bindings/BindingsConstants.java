/*
 * JSON property names for a binding's kind, value and type identifier, shared by the binding
 * reader and writer.
 */
package com.torneno.rpa.conversion.bindings;

public final class BindingsConstants {
    public static final String BINDINGS_TYPE = "bindingsType";
    public static final String BINDINGS_VALUE = "bindingsValue";
    public static final String BINDINGS_UUID = "uuid";
  
    private BindingsConstants() {}
  }
