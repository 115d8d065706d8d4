package com.torneno.rpa.model;

/**
 * Only used to categorize the objects
 */
public interface ExecuteResponse { }
