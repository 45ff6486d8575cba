// Stand-in for Minecraft's pack resource lookup: walks the classpath directories and jars for pack files.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

final class ClasspathResourceManager implements ResourceManager {
    @Override
    public Map<ResourceLocation, String> readFiles(String type, String directory, String suffix) {
        Map<ResourceLocation, String> result = new TreeMap<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            Path root = Path.of(entry);
            try {
                if (Files.isDirectory(root)) {
                    Path base = root.resolve(type);
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            String name = type + "/" + root.relativize(file).toString().replace(File.separatorChar, '/').substring(type.length() + 1);
                            accept(result, name, type, directory, suffix, Files.readString(file, StandardCharsets.UTF_8));
                        }
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        for (Enumeration<JarEntry> it = jar.entries(); it.hasMoreElements(); ) {
                            JarEntry e = it.nextElement();
                            if (e.isDirectory() || !e.getName().startsWith(type + "/")) continue;
                            if (keyOf(e.getName(), type, directory, suffix) == null) continue;
                            String text = new String(jar.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                            accept(result, e.getName(), type, directory, suffix, text);
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Reading resources from " + entry, e);
            }
        }
        return result;
    }

    private static void accept(Map<ResourceLocation, String> result, String name, String type, String directory,
                               String suffix, String text) {
        ResourceLocation key = keyOf(name, type, directory, suffix);
        // The first classpath entry that holds an id wins, while in the game the highest-priority
        // pack overrides lower ones.
        if (key != null) result.putIfAbsent(key, text);
    }

    /** "<type>/<ns>/<directory>/<path><suffix>" -> ns:path, or null when the name does not match. */
    private static ResourceLocation keyOf(String name, String type, String directory, String suffix) {
        if (!name.startsWith(type + "/") || !name.endsWith(suffix)) return null;
        String rest = name.substring(type.length() + 1);
        int slash = rest.indexOf('/');
        if (slash <= 0) return null;
        String namespace = rest.substring(0, slash);
        String inNamespace = rest.substring(slash + 1);
        if (!inNamespace.startsWith(directory + "/")) return null;
        String path = inNamespace.substring(directory.length() + 1, inNamespace.length() - suffix.length());
        // A file whose name is not a valid id is dropped here without a message; the game logs a
        // warning for such paths.
        return ResourceLocation.m_135820_(namespace + ":" + path);
    }
}
