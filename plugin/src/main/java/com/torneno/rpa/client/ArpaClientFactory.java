/*
 * Builds an ArpaClient for one connected system: a new default HTTP client, the API key looked up
 * by that system's UUID, and the server address from rpaInternalNameSupplier. The serializer given
 * at construction is shared by every client it creates.
 */
package com.torneno.rpa.client;

import com.torneno.rpa.config.RpaInternalNameSupplier;
import com.torneno.rpa.connectedsystems.ApiKeyRetriever;
import com.torneno.rpa.conversion.variables.RobotResultWithVarSerializer;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class ArpaClientFactory {

  private final RpaInternalNameSupplier rpaInternalNameSupplier;
  private final ApiKeyRetriever apiKeyRetriever;
  private final RobotResultWithVarSerializer robotResultWithVarSerializer;

  public ArpaClientFactory(RpaInternalNameSupplier rpaInternalNameSupplier,
                           ApiKeyRetriever apiKeyRetriever,
                           RobotResultWithVarSerializer robotResultWithVarSerializer) {
    this.rpaInternalNameSupplier = rpaInternalNameSupplier;
    this.apiKeyRetriever = apiKeyRetriever;
    this.robotResultWithVarSerializer = robotResultWithVarSerializer;
  }

  /**
   * Each call creates a fresh HTTP client and looks the key up again, so nothing is cached between
   * calls.
   */
  public ArpaClient create(String connectedSystemUuid) {
    CloseableHttpClient closeableHttpClient = HttpClients.createDefault();
    String apiKey = apiKeyRetriever.get(connectedSystemUuid);
    return new ArpaClient(closeableHttpClient, apiKey, rpaInternalNameSupplier.get(), robotResultWithVarSerializer);
  }
}
