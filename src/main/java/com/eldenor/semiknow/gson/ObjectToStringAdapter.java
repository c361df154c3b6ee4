/*
 * Gson adapter that writes any value as its toString() text, or as an empty string for null. It
 * reads a JSON primitive back as a String through getAsString, so the field holds text after a
 * round trip.
 */
package com.eldenor.semiknow.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ObjectToStringAdapter implements JsonSerializer<Object>, JsonDeserializer<Object> {

  @Override
  public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    return json.getAsString();
  }

  @Override
  public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive((src != null) ? src.toString() : "");
  }
}
