/*
 * Lets one string field accept several JSON shapes. A string or other scalar is kept as it is,
 * null stays null, and an array is flattened into its picture names joined with
 * Rcd.PICTURE_SEPARATOR; writing emits the stored string, or JSON null for null.
 */
package com.alnedex.pd.db.entity;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson adapter of Rcd.pictures: writes the "|"-joined names as a string; reads either such a
 * string or the server's list of pictures (plain names, or objects with a fileName).
 */
public class PicturesAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token != JsonToken.BEGIN_ARRAY) {
            return in.nextString();
        }
        List<String> names = new ArrayList<String>();
        in.beginArray();
        while (in.hasNext()) {
            if (in.peek() == JsonToken.BEGIN_OBJECT) {
                String fileName = null;
                in.beginObject();
                while (in.hasNext()) {
                    // Only the fileName key is taken; other keys and a null fileName are skipped,
                    // and an object without one adds no name.
                    if ("fileName".equals(in.nextName()) && in.peek() != JsonToken.NULL) {
                        fileName = in.nextString();
                    } else {
                        in.skipValue();
                    }
                }
                in.endObject();
                if (fileName != null) {
                    names.add(fileName);
                }
            } else if (in.peek() == JsonToken.NULL) {
                in.nextNull();
            } else {
                names.add(in.nextString());
            }
        }
        in.endArray();
        // An empty or all-null array gives null, not an empty string; e.g. ["a.jpg", null,
        // {"fileName": "b.jpg"}] gives a.jpg and b.jpg joined by the separator.
        return names.isEmpty() ? null : TextUtils.join(Rcd.PICTURE_SEPARATOR, names);
    }
}
