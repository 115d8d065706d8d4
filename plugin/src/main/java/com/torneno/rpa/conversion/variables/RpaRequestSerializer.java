/*
 * Holds one Gson instance with the binding adapter registered and uses it to parse request bodies.
 * Any RpaBinding found inside them is decoded and type-cast by that adapter.
 */
package com.torneno.rpa.conversion.variables;

import com.torneno.rpa.facade.CurrentUserSupplier;
import com.torneno.rpa.handler.user.evaluate.RpaEvaluateRequest;
import com.torneno.rpa.handler.user.evaluate.RpaStartProcessRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;

/**
 * Deserializes RPA requests, decoding the RPA bindings they contain.
 */
public class RpaRequestSerializer {

  private final Gson gson;

  /**
   * The supplier is only stored by the adapter and called during deserialization, so each parse
   * uses the user context current at that time.
   */
  public RpaRequestSerializer(CurrentUserSupplier currentUserSupplier) {
    RpaBindingJsonMapperImpl rpaBindingJsonMapper = new RpaBindingJsonMapperImpl();
    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.registerTypeAdapter(RpaBinding.class, new RpaBindingSerializer(rpaBindingJsonMapper, currentUserSupplier));
    this.gson= gsonBuilder.create();
  }

  public RpaEvaluateRequest deserializeEvaluateRequest(String json) {
    return gson.fromJson(json, RpaEvaluateRequest.class);
  }

  /**
   * Same as the String overload, but reads the JSON from a stream.
   */
  public RpaEvaluateRequest deserializeEvaluateRequest(Reader json) {
    return gson.fromJson(json, RpaEvaluateRequest.class);
  }

  public RpaStartProcessRequest deserializeStartProcessRequest(Reader json) {
    return gson.fromJson(json, RpaStartProcessRequest.class);
  }

  /**
   * Parses a single binding object; adapter failures surface as RpaServletRuntimeException with an
   * error code.
   */
  public RpaBinding deserializeBinding(String json) {
    return gson.fromJson(json, RpaBinding.class);
  }
}
