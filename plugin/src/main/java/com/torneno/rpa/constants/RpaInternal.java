/*
 * Holds the internal port and service name suffix for the RPA service.
 */
package com.torneno.rpa.constants;

public final class RpaInternal {

    public static final int PORT = 8082;

    public static String K8S_SERVICE_SUFFIX = "rpa";
}
