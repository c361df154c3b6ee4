/*
 * Reports whether a string parses with the given Gson into a JSON object; arrays, primitives, null
 * results and malformed input all give false.
 */
package com.eldenor.semiknow.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * 判断是否是json对象的工具
 */
public class JsonUtils {

    public static boolean isJson(final Gson gson, final String json) {
        try {
            JsonElement element = gson.fromJson(json, JsonElement.class);
            return element != null && element.isJsonObject();
        } catch (final JsonParseException e) {
            return false;
        }
    }
}
