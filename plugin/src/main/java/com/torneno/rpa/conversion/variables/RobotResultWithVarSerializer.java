package com.torneno.rpa.conversion.variables;

import com.torneno.rpa.client.model.RestResponse;
import com.torneno.rpa.client.model.RobotResultWithWFVarDTO;
import com.torneno.rpa.facade.CurrentUserSupplier;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Deserializes RPA server responses that carry the result of a robot, decoding RPA bindings.
 */
public class RobotResultWithVarSerializer {


  private final Gson gson;

  private static final Type ROBOT_RESULT_WITH_WF_VAR_DTO_TYPE = new TypeToken<RestResponse<RobotResultWithWFVarDTO>>() {
  }.getType();

  public RobotResultWithVarSerializer(CurrentUserSupplier currentUserSupplier) {
    GsonBuilder gsonBuilder = new GsonBuilder();
    // Every RpaBinding nested in a response is decoded with the current user's locale and time
    // zone.
    gsonBuilder.registerTypeAdapter(RpaBinding.class, new RpaBindingSerializer(new RpaBindingJsonMapperImpl(), currentUserSupplier));
    this.gson = gsonBuilder.create();
  }


  /**
   * Uses the raw RestResponse class, so the generic result has no declared type for the RpaBinding
   * adapter to apply to.
   */
  public RestResponse deserializeRestResponse(Reader json) {
    return gson.fromJson(json, RestResponse.class);
  }

  /**
   * Deserializes the server response and decodes the returned RobotResultWithWFVarDTO object
   *
   * @param json The response from the server
   * @return RobotResultWithWFVarDTO containing the data sent by the server
   */
  public RobotResultWithWFVarDTO deserializeResponseResult(Reader json) {
    RestResponse<RobotResultWithWFVarDTO> body = gson.fromJson(json, ROBOT_RESULT_WITH_WF_VAR_DTO_TYPE);
    // An empty body makes fromJson return null, and this line then throws NullPointerException.
    return body.getResult();
  }
}
