/*
 * As a GSON JsonDeserializer, it copies each member of a JSON object into the texts map, key as
 * language code and value as a string, giving one StringResources per object.
 */
package ru.galnero.differences.tendef.locale;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads a JSON object of language code to text into {@link StringResources}.
 */
public class StringResourcesDeserializer implements JsonDeserializer<StringResources> {
    @Override
    public StringResources deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        StringResources resources = new StringResources();
        // Input that is not an object makes getAsJsonObject throw, and a nested object or null
        // value makes getAsString throw.
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            resources.texts.put(entry.getKey(), entry.getValue().getAsString());
        }
        return resources;
    }
}
