// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: reads pack files from the classpath.
package net.minecraft.server.packs.resources;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Reads the data/ and assets/ trees of every classpath directory and jar. */
    ResourceManager CLASSPATH = new ClasspathResourceManager();

    /**
     * Every file "<type>/<namespace>/<directory>/<path><suffix>" (type is "data" or "assets"), keyed by
     * namespace:path, valued by its UTF-8 text.
     */
    Map<ResourceLocation, String> readFiles(String type, String directory, String suffix);
}
