package com.torneno.rpa.connectedsystems;

/**
 * Returns the key string for the given connectedSystemUuid.
 */
public interface ApiKeyRetriever {
  String get(String connectedSystemUuid);
}
