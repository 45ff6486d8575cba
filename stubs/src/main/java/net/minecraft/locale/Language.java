// Stand-in for Minecraft's net.minecraft.locale.Language: en_us translations read from the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class Language {
    private static Language instance;

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    /** getInstance: loads every assets/<namespace>/lang/en_us.json on first use. */
    public static synchronized Language m_128107_() {
        if (instance == null) {
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<ResourceLocation, String> file : ResourceManager.CLASSPATH.readFiles("assets", "lang", ".json").entrySet()) {
                // Only en_us files are read and the instance is never replaced, whereas the game's
                // client swaps in the selected language.
                if (!file.getKey().m_135815_().equals("en_us")) continue;
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(file.getValue()).getAsJsonObject().entrySet()) {
                    map.put(e.getKey(), e.getValue().getAsString());
                }
            }
            instance = new Language(map);
        }
        return instance;
    }

    /** has(key) */
    public boolean m_6722_(String key) {
        return translations.containsKey(key);
    }

    /** The translation of key, or the key itself. */
    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
