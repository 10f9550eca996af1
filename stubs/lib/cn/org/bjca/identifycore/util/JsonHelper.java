/* Stand-in for the BJCA CTID identify SDK's cn.org.bjca.identifycore.util.JsonHelper, which no registry serves: only the members this app calls. */
package cn.org.bjca.identifycore.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON to bean through Gson.
 */
public class JsonHelper {

    private static final Gson GSON = new Gson();

    /**
     * Returns the bean read from json, or null when json is empty or no JSON object.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
