/*
 * Turns a JSON object into a bean with a Gson that parses dates by the given pattern, but first
 * checks every @JsonRequired field of the class and its superclasses and gives null instead of a
 * bean if any such key is absent.
 */
package com.norlenor.fabdroid.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Deserializes a bean with the given date pattern, and gives null when the JSON object lacks a
 * key that the bean marks @JsonRequired.
 */
public class AnnotatedDeserializer<T> implements JsonDeserializer<T> {

    private final Gson gson;

    public AnnotatedDeserializer(String datePattern) {
        gson = new GsonBuilder().setDateFormat(datePattern).create();
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (!json.isJsonObject()) return null;
        JsonObject object = json.getAsJsonObject();
        // typeOfT must be a plain Class, since it is cast; required fields inherited from
        // superclasses are checked too.
        for (Class<?> c = (Class<?>) typeOfT; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(JsonRequired.class)) continue;
                SerializedName name = field.getAnnotation(SerializedName.class);
                // A field declared as userId with @SerializedName("user_id") is looked up as
                // "user_id".
                String key = name != null ? name.value() : field.getName();
                // A key present with a JSON null value counts as missing.
                if (!object.has(key) || object.get(key).isJsonNull()) return null;
            }
        }
        return gson.fromJson(json, typeOfT);
    }
}
