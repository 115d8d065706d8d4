/*
 * Binding kinds, read from JSON after upper-casing and written back in lowercase.
 */
package com.torneno.rpa.conversion.variables;

public enum BindingsType {
    PRIMITIVE, CDT, ICT;
}
