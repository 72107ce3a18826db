/*
 * Wraps one shared Gson instance to parse text into a tree, map a tree or a string onto a class,
 * and write any object back as JSON. fromJson and fromJsonValue differ only in the form of their
 * input.
 */
package lib.json.core;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Gson helpers; Java field names are the JSON keys.
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static JsonElement parse(String json) {
        return JsonParser.parseString(json);
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJsonValue(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
