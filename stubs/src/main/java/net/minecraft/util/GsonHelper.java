// Stand-in for Minecraft's net.minecraft.util.GsonHelper: typed JSON member getters.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonPrimitive required(JsonObject json, String name, String what) {
        JsonElement e = json.get(name);
        if (e == null) throw new JsonSyntaxException("Missing " + name + ", expected to find a " + what);
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + name + " to be a " + what + ", was " + e);
        return e.getAsJsonPrimitive();
    }

    /** getAsString(json, name): required string. */
    public static String m_13906_(JsonObject json, String name) {
        JsonPrimitive p = required(json, name, "string");
        if (!p.isString() && !p.isNumber() && !p.isBoolean()) throw new JsonSyntaxException("Expected " + name + " to be a string");
        return p.getAsString();
    }

    /** getAsFloat(json, name): required number. */
    public static float m_13915_(JsonObject json, String name) {
        JsonPrimitive p = required(json, name, "Float");
        if (!p.isNumber()) throw new JsonSyntaxException("Expected " + name + " to be a Float, was " + p);
        return p.getAsFloat();
    }

    /** getAsInt(json, name, fallback) */
    public static int m_13824_(JsonObject json, String name, int fallback) {
        if (!json.has(name)) return fallback;
        JsonPrimitive p = required(json, name, "Int");
        if (!p.isNumber()) throw new JsonSyntaxException("Expected " + name + " to be a Int, was " + p);
        return p.getAsInt();
    }

    /** getAsBoolean(json, name, fallback) */
    public static boolean m_13855_(JsonObject json, String name, boolean fallback) {
        if (!json.has(name)) return fallback;
        JsonPrimitive p = required(json, name, "Boolean");
        // Minecraft reads any JSON primitive here through Gson's getAsBoolean, so a string such as
        // "true" gives true; this stub throws on every primitive that is not a boolean.
        if (!p.isBoolean()) throw new JsonSyntaxException("Expected " + name + " to be a Boolean, was " + p);
        return p.getAsBoolean();
    }
}
