/*
 * Converts JSON into portable Appian values and serializes ExecuteResponse objects with Gson.
 * fromJson streams the reader through a ParseDateListener that forwards events to a
 * ConvertToAppianValueListener. Strings recognised by the composite date parser are therefore
 * handled as dates before conversion. The result is read from the converting listener once parsing
 * finishes.
 */
package com.torneno.rpa.conversion;

import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.portable.Value;
import com.torneno.fromjson.datetime.CompositeParser;
import com.torneno.fromjson.datetime.DateTimeCompositeParserFactory;
import com.torneno.fromjson.datetime.DateTimeParser;
import com.torneno.fromjson.json.ConvertToAppianValueListener;
import com.torneno.fromjson.json.ParseDateListener;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.model.ExecuteResponse;
import com.torneno.streamingjson.JsonParseException;
import com.torneno.streamingjson.StreamingJsonParser;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.google.gson.Gson;

import java.io.Reader;

import org.apache.log4j.Logger;

/** Implementation of JsonMapper */
public class JsonMapperImpl implements JsonMapper {
  private static final Logger LOG = Logger.getLogger(JsonMapperImpl.class);
  private static final Gson SERIALIZER = new Gson();

  @Override
  public Value<?> fromJson(final Reader reader) throws RpaServletException {
    final ConvertToAppianValueListener convertListener = new ConvertToAppianValueListener().withScriptContext(AppianScriptContextBuilder.init().buildTop());
    // Combines the ISO-enabled parser with RpaDateParser, so strings in either supported format
    // are treated as dates.
    final DateTimeParser parser =
        new CompositeParser(
            DateTimeCompositeParserFactory.createWithIsoEnabled(),
            new RpaDateParser());
    final ParseDateListener parseDateListener = new ParseDateListener(parser);
    // The converting listener must be attached here, before parsing starts, or it receives no
    // events and getValue below has nothing to return.
    parseDateListener.addListener(convertListener);
    try {
      StreamingJsonParser.getParser().addListener(parseDateListener).parse(reader);
    } catch (JsonParseException e) {
      LOG.error("Failed to parse json to Appian value: ", e);
      throw new RpaServletException(ErrorCode.RPA_MALFORMED_JSON);
    }
    return convertListener.getValue();
  }

  @Override
  public String pojoToJson(ExecuteResponse response) {
    return SERIALIZER.toJson(response);
  }
}
