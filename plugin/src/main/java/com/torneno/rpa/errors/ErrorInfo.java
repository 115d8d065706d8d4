package com.torneno.rpa.errors;

import com.google.gson.Gson;

import javax.servlet.http.HttpServletRequest;

/**
 * Error response object. Not intended to be deserialized, just serialized.
 */
public final class ErrorInfo {

  /**
   * Shared Gson serializer
   */
  private static Gson serializer = new Gson();

  /**
   * Resource where the error occurred
   */
  private String resource;

  /**
   * Information about the exception which caused this error
   */
  private String error;

  /**
   * Human-readable error message
   */
  private String message;

  public String getResource() {
    return this.resource;
  }

  public String getError() {
    return this.error;
  }

  public String getMessage() {
    return message;
  }

  /**
   * Return this error info object as JSON
   */
  public String json() {
    // Gson skips the static serializer. By default it also omits null fields, so an unset
    // resource, error or message leaves its key out of the JSON.
    return serializer.toJson(this);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The constructor is private so that instances come only from Builder.
   */
  private ErrorInfo(String resource, String error, String message) {
    this.resource = resource;
    this.error = error;
    this.message = message;
  }

  /**
   * Parts that are never set stay null and are therefore absent from json().
   */
  public static class Builder {
    private String resource;
    private String error;
    private String message;

    public Builder resource(HttpServletRequest req) {
      // getPathInfo() is the path after the servlet mapping. It is null when there is none.
      this.resource = req.getPathInfo();
      return this;
    }

    public Builder error(String error) {
      this.error = error;
      return this;
    }

    public Builder message(String message) {
      this.message = message;
      return this;
    }

    public ErrorInfo build() {
      return new ErrorInfo(this.resource, this.error, this.message);
    }
  }

}
