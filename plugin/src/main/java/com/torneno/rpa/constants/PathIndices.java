/*
 * Zero-based positions of segments in a split RPA servlet request path. Several constants share a
 * value because different request kinds keep their type in the same slot: login, apikey, ping and
 * the other top-level types sit at 3, straight after the version. Object, evaluate and datatype
 * actions sit at 4, after the object type.
 */
package com.torneno.rpa.constants;

/**
 * Index of request parts for appian-rpa servlet
 */
public final class PathIndices {

  /**
   * /rpa/rest/API_PATH/VERSION_PATH/OBJECT_TYPE/REQUEST_PATH/... (optional)
   */
  public static final int API_INDEX = 1;

  /**
   * Example: splitting "/api/v1/processmodel/list" on "/" gives "" at 0, "api" at 1, "v1" at 2,
   * "processmodel" at 3 and "list" at 4.
   */
  public static final int VERSION_INDEX = 2;

  public static final int OBJECT_TYPE_INDEX = 3;

  public static final int OBJECT_ACTION_REQUEST_TYPE_INDEX = 4;

  public static final int EVALUATE_ACTION_REQUEST_TYPE_INDEX = 4;

  public static final int DATATYPE_ACTION_REQUEST_TYPE_INDEX = 4;

  public static final int LOGIN_REQUEST_TYPE_INDEX = 3;

  public static final int APIKEY_REQUEST_TYPE_INDEX = 3;

  public static final int PING_REQUEST_TYPE_INDEX = 3;

  public static final int DOC_UPLOAD_REQUEST_TYPE_INDEX = 3;

  public static final int RERUN_SMART_SERVICE_REQUEST_TYPE_INDEX = 3;

  public static final int USERS_REQUEST_TYPE_INDEX = 3;

  public static final int EVALUATE_REQUEST_TYPE_INDEX = 3;

  public static final int CAPABILITY_REQUEST_TYPE_INDEX = 3;

  public static final int ROLEMAP_REQUEST_TYPE_INDEX = 3;

  public static final int GROUP_NAME_REQUEST_TYPE_INDEX = 3;

  public static final int DOCS_INFO_REQUEST_TYPE_INDEX = 3;

  /**
   * For a docs request, the RPA version sits right after the "docs" segment at index 3.
   */
  public static final int DOCS_INFO_REQUEST_RPA_VERSION_INDEX = 4;

  /**
   * A private constructor keeps this constants holder from being instantiated.
   */
  private PathIndices() {
  }
}
