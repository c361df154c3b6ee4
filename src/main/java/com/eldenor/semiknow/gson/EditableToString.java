/*
 * Gson adapter for Editable fields. Serializing writes the text as a plain JSON string in which
 * the text under each CustomIdSpan becomes "@" plus the span's id and a space. Deserializing wraps
 * the JSON string in a SpannableStringBuilder, so the spans are not restored on a round trip.
 */
package com.eldenor.semiknow.gson;

import android.text.Editable;
import android.text.SpannableStringBuilder;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.eldenor.semiknow.view.CustomIdSpan;

import java.lang.reflect.Type;

public class EditableToString implements JsonSerializer<Editable>, JsonDeserializer<Editable> {

  @Override
  public Editable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    String str = json.getAsString();
    return new SpannableStringBuilder(str);
  }

  public final String toPlainText(Editable editable) {
    if (editable == null) return "";
    CustomIdSpan[] spans = editable.getSpans(0, editable.length(), CustomIdSpan.class);
    if (spans.length == 0) return editable.toString();
    // Works on a copy, so the caller's Editable keeps its text and spans.
    SpannableStringBuilder ssb = new SpannableStringBuilder(editable);
    for (CustomIdSpan span : spans) {
      String id = span.getId();
      int start = ssb.getSpanStart(span);
      int end = ssb.getSpanEnd(span);
      // Positions are read from the copy just before each replace, so earlier replacements that
      // change the length are already counted; a span that is no longer attached reports -1 and is
      // skipped.
      if (start >= 0 && end > start && end <= ssb.length()) {
        // For example, "hi Tom" with a span over "Tom" whose id is 42 becomes "hi @42 ".
        ssb.replace(start, end, "@" + id + " ");
      }
    }
    return ssb.toString();
  }

  @Override
  public JsonElement serialize(Editable src, Type typeOfSrc, JsonSerializationContext context) {
    String text = (src != null) ? toPlainText(src) : "";
    return new JsonPrimitive(text);
  }
}
