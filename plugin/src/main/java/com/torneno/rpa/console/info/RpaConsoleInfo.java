package com.torneno.rpa.console.info;

/**
 * Simple class to hold information obtained from /tk/oo/console/info
 */
public class RpaConsoleInfo {
  /**
   * A null version marks a failed lookup, so callers must check for null before using it.
   */
  private String version;

  /**
   * Constructor with null version used for error handling
   */
  public RpaConsoleInfo() {
    this.version = null;
  }

  /** 
   * Constructor with version field 
   */
  public RpaConsoleInfo(String consoleVersion) {
    this.version = consoleVersion;
  }

  /**
   * Returns the version string of the RPA package 
   * */
  public String getVersion() {
    return this.version;
  }
}
