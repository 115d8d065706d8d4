/*
 * Looks up the API key stored in a connected system's configuration. get loads the stored
 * connected-system data by UUID and converts its stored configuration descriptor into the Java
 * configuration form through the injected Convert. It then reads the value at the top-level
 * "apiKey" path of the root property state.
 */
package com.torneno.rpa.connectedsystems;

import com.appian.connectedsystems.templateframework.sdk.configuration.ConfigurationDescriptor;
import com.appian.connectedsystems.templateframework.sdk.configuration.PropertyPath;
import com.appian.connectedsystems.templateframework.sdk.configuration.PropertyState;
import com.torneno.connectedsystems.contracts.ConnectedSystemService;
import com.torneno.connectedsystems.data.ConnectedSystemData;
import com.torneno.connectedsystems.templateframework.transformations.Convert;

/** Implementation for retrieving apiKey from a connected system */
public class ApiKeyRetrieverImpl implements ApiKeyRetriever {
  /**
   * Path read from the root property state; it must match the key under which the connected
   * system's configuration holds the API key.
   */
  private static final String API_KEY_KEY = "apiKey";
  private final ConnectedSystemService connectedSystemService;
  private final Convert convert;

  public ApiKeyRetrieverImpl(ConnectedSystemService connectedSystemService, Convert convert) {
    this.connectedSystemService = connectedSystemService;
    this.convert = convert;
  }

  /**
   * Fetches the apiKey from a RPA type connected system
   *
   * @param connectedSystemUuid
   * @return String
   */
  @Override
  public String get(String connectedSystemUuid) {
    final ConnectedSystemData connectedSystemData =
        this.connectedSystemService.getConnectedSystemData(connectedSystemUuid);
    final ConfigurationDescriptor configurationDescriptor =
        this.generateConfigurationDescriptor(connectedSystemData);
    final PropertyState rootState = configurationDescriptor.getRootState();
    // The cast assumes the stored value is a String; any other type at this path raises
    // ClassCastException.
    return (String) rootState.getValueAtPath(new PropertyPath(API_KEY_KEY));
  }

  private ConfigurationDescriptor generateConfigurationDescriptor(
      final ConnectedSystemData connectedSystemData) {
    return this.convert
        .fromStoredForm()
        .toJavaConfigurationForm()
        .convertConfigurationDescriptor(connectedSystemData.getConfigurationDescriptor());
  }
}
