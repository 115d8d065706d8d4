package com.torneno.rpa.connectedsystems;

/**
 * Returns the key string for the given integrationUuid.
 */
public interface ApiKeyRetriever {
  String get(String integrationUuid);
}
