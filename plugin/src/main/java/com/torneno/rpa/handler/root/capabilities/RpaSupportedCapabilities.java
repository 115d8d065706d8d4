/*
 * Holds the fixed set of capability names as string constants, plus one immutable list of them
 * that getSupportedCapabilities hands to the capability endpoint for serializing. A constant is
 * reported only once it is also placed in SUPPORTED_CAPABILITIES.
 */
package com.torneno.rpa.handler.root.capabilities;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Names of the features this Appian version supports, reported to RPA clients so that
 * scripts can check which features are available.
 */
public class RpaSupportedCapabilities {

  /**
   * Each value is sent to clients verbatim, so editing a string changes the feature name they see.
   * The values mix lowerCamel and UpperCamel casing and have to be kept exactly as written.
   */
  public static final String EXPRESSIONS_FEATURE = "workflowExpressions";
  public static final String PROCESS_CDTS_FEATURE = "startProcessCdt";
  public static final String DOWNLOAD_DOCUMENTS_FEATURE = "downloadDocuments";
  public static final String UPLOAD_DOCS_BY_ID = "uploadDocumentsById";
  public static final String ALL_BINDINGS = "allBindings";
  public static final String START_PROCESS_V2 = "startProcessV2";
  public static final String EDITOR_IS_DIRTY_FLAG = "editorIsDirtyFlag";
  public static final String OPERATIONS_CONSOLE = "operationsConsole";

  public static final String USER_GROUPS_API = "UserGroupsApi";

  public static final String RTDO_SUPPORTED = "RtdoSupported";
  public static final String RPDO_SUPPORTED = "RpdoSupported";

  public static final String OPERATIONS_CONSOLE_RELEASED = "OperationsConsoleReleased";

  public static final String USE_SECURITY_ROLE_MAPS_FOR_ROBOTS = "UseSecurityRoleMapsForRobots";

  public static final String CAN_USE_ROBOT_KEYS_TO_AUTHENTICATE = "CanUseRobotKeysToAuthenticate";
  public static final String USE_ROBOT_KEY_BY_DEFAULT = "UseRobotKeyByDefault";

  public static final String USE_SECURITY_ROLE_MAPS_NAMES_API_REST = "UseSecurityRoleMapsNamesApiRest";

  /**
   * ImmutableList.of keeps this order and rejects null elements, so the JSON array lists the
   * features in exactly this sequence.
   */
  public static final List<String> SUPPORTED_CAPABILITIES = ImmutableList.of(
      EXPRESSIONS_FEATURE,
      PROCESS_CDTS_FEATURE,
      DOWNLOAD_DOCUMENTS_FEATURE,
      UPLOAD_DOCS_BY_ID,
      ALL_BINDINGS,
      START_PROCESS_V2,
      EDITOR_IS_DIRTY_FLAG,
      OPERATIONS_CONSOLE,

      USER_GROUPS_API,

      RTDO_SUPPORTED,
      RPDO_SUPPORTED,

      OPERATIONS_CONSOLE_RELEASED,

      USE_SECURITY_ROLE_MAPS_FOR_ROBOTS,

      CAN_USE_ROBOT_KEYS_TO_AUTHENTICATE,
      USE_ROBOT_KEY_BY_DEFAULT,

      USE_SECURITY_ROLE_MAPS_NAMES_API_REST
  );

  /**
   * Returns the same shared immutable list on every call, and callers cannot modify it.
   */
  public List<String> getSupportedCapabilities() {
    return SUPPORTED_CAPABILITIES;
  }
}
