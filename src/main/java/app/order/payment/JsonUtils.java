package app.order.payment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

import common.Logger;

/**
 * JSON helpers over Gson. Parse failures are logged and give null.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * Gives null on malformed JSON or a type mismatch. Gson also gives null for null or empty
     * text.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Logger.e("JsonUtils", "fromJson " + type + ": " + e);
            return null;
        }
    }

    /**
     * For generic types, such as a TypeToken's getType(), which a Class cannot express.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Logger.e("JsonUtils", "fromJson " + type + ": " + e);
            return null;
        }
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /**
     * The value of a key of a JSON object: a string as it is, an object or array as its JSON
     * text; "" when the key is missing, null or the text is no object.
     */
    public static String getString(String json, String key) {
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            JsonElement value = object.get(key);
            if (value == null || value.isJsonNull()) {
                return "";
            }
            // A number or a boolean comes back as its text, so 12 gives "12".
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } catch (Exception e) {
            Logger.e("JsonUtils", "getString " + key + ": " + e);
            return "";
        }
    }
}
