// Stand-in of the host platform's generator of record types from HTTP responses, not the real thing.
package com.torneno.connectedsystems.http.converter;

public interface HttpResponseCdtGenerator {
}
