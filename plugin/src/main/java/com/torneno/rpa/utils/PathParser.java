/*
 * Reads segments of a servlet request path. The pathInfo is split on "/" and segments are picked
 * by index, either to compare one with an expected name under api/v1 or to return it raw. A third
 * method maps the object type segment of an already split array to an AppianTypeLong constant. No
 * state is kept besides the logger.
 */
package com.torneno.rpa.utils;

import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.type.AppianTypeLong;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class PathParser {
  private static final Logger LOG = Logger.getLogger(PathParser.class); 
  private static final String MSG_TEMPLATE_REQ_NO_PATH = "Request had no path parameters %s";
  private static final String MSG_TEMPLATE_REQ_PATH_INDEX_SUFFICIENT = "Requested a path at index: %d and the request was of sufficient length: %s";
  private static final String MSG_TEMPLATE_REQ_PATH_INDEX_INSUFFICIENT = "Requested a path at index: %d but the request was of insufficient length: %s";

  /**
   * Return the object type if it is present, empty otherwise
   */
  public Optional<Long> objectTypeFromPath(String[] pathParams) {
    // Length minus one is the last valid index, so an array too short to hold the action request
    // type segment yields empty.
    if (pathParams.length - 1 < PathIndices.OBJECT_ACTION_REQUEST_TYPE_INDEX) return Optional.empty();
    String objectType = pathParams[PathIndices.OBJECT_TYPE_INDEX];
    // The segment is lowercased before matching, so a case label matches only if it is itself
    // lowercase; any other value falls to the default and gives empty.
    switch (objectType.toLowerCase()) {
      case PathParameters.PROCESS_MODEL_PATH_PARAM:
        return Optional.of(AppianTypeLong.PROCESS_MODEL);
      case PathParameters.RULE_PATH_PARAM:
        return Optional.of(AppianTypeLong.CONTENT_FREEFORM_RULE);
      case PathParameters.DOCUMENT_FOLDER_PATH_PARAM:
        return Optional.of(AppianTypeLong.FOLDER);
      case PathParameters.DATATYPES_PATH_PARAM:
        return Optional.of(AppianTypeLong.DATATYPE);
      default:
       return Optional.empty();
    }
  }

  /**
   * Returns true only when the path is under api/v1 and the segment at index equals path, ignoring
   * case; a missing pathInfo, another prefix or a too short path give false.
   */
  public boolean requestV1ContainsPathAtIndex(HttpServletRequest request, String path, int index) {
    String pathInfo = request.getPathInfo();
    if(pathInfo == null) {
        LOG.trace(String.format(MSG_TEMPLATE_REQ_NO_PATH, request.getRequestURI()));
        return false;
    }
    // This annoyingly takes a regex
    String[] pathParams = pathInfo.split("/");

    // Only requests under api/v1 are considered
    if(pathParams.length < 3 || !PathParameters.API_PATH_PARAM.equals(pathParams[PathIndices.API_INDEX])
        || ! PathParameters.V1_PATH_PARAM.equals(pathParams[PathIndices.VERSION_INDEX])) {
      LOG.trace("Request was not for api/vi" + request.getRequestURI());
      return false;
    }

    // String.split drops trailing empty strings, so "/api/v1/" gives ["", "api", "v1"] of length
    // 3, and index 3 is rejected here.
    if(pathParams.length < index + 1) {
      LOG.trace(String.format(MSG_TEMPLATE_REQ_PATH_INDEX_INSUFFICIENT, index, request.getRequestURI()));
      return false;
    }
    LOG.trace(String.format(MSG_TEMPLATE_REQ_PATH_INDEX_SUFFICIENT, index, request.getRequestURI()));
    boolean result = pathParams[index].equalsIgnoreCase(path); 
    LOG.trace("Result: " + result + " for path " + path + " at index" + index + " request:" + request.getRequestURI());
    return result;
  }
  /**
   * Unlike the v1 check, no api/v1 prefix is required, and a missing pathInfo or an index past the
   * last segment gives null, which callers must handle.
   */
  public String getPathAtIndex(HttpServletRequest request, int index) {
    String pathInfo = request.getPathInfo();
    if(pathInfo == null) {
      LOG.debug(String.format(MSG_TEMPLATE_REQ_NO_PATH, request.getRequestURI()));
      return null;
    }
    // This annoyingly takes a regex
    String[] pathParams = pathInfo.split("/");
    // With pathInfo "/api/v1/x" the split gives ["", "api", "v1", "x"], so index 3 returns "x" and
    // index 0 returns the empty string.
    if(pathParams.length < index + 1) {
      LOG.debug(String.format(MSG_TEMPLATE_REQ_PATH_INDEX_INSUFFICIENT, index, request.getRequestURI()));
      return null;
    }
    LOG.trace(String.format(MSG_TEMPLATE_REQ_PATH_INDEX_SUFFICIENT, index, request.getRequestURI()));
    return pathParams[index];
  }
}
