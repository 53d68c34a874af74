// Stand-in for Minecraft 1.21.1's Language (the host game cannot be had here).
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.jar.JarFile;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** English only: the stand-in items' names, then every assets/NAMESPACE/lang/en_us.json on the class path. */
public abstract class Language {
    private static Language instance;

    public static synchronized Language getInstance() {
        if (instance == null) instance = loadDefault();
        return instance;
    }

    public String getOrDefault(String key) { return getOrDefault(key, key); }
    public abstract String getOrDefault(String key, String fallback);

    private static Language loadDefault() {
        Map<String, String> map = new HashMap<>();
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            StringBuilder name = new StringBuilder();
            // Capitalises each word of the id path, so golden_apple gives Golden Apple; Minecraft
            // takes item names from its en_us.json.
            for (String w : id.getPath().split("_")) name.append(' ').append(w.substring(0, 1).toUpperCase()).append(w.substring(1));
            map.put(BuiltInRegistries.ITEM.get(id).getDescriptionId(), name.toString().trim());
        }
        Set<Path> seen = new HashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) scan(Paths.get(entry), map, seen);
        return new Language() {
            @Override public String getOrDefault(String key, String fallback) { return map.getOrDefault(key, fallback); }
        };
    }

    private static void scan(Path path, Map<String, String> map, Set<Path> seen) {
        try {
            if (!seen.add(path = path.toAbsolutePath().normalize())) return;
            if (Files.isDirectory(path) && Files.isDirectory(path.resolve("assets"))) {
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(path.resolve("assets"))) {
                    for (Path ns : namespaces) if (Files.isRegularFile(ns.resolve("lang/en_us.json"))) read(Files.newInputStream(ns.resolve("lang/en_us.json")), map);
                }
            } else if (Files.isRegularFile(path)) {
                try (JarFile jar = new JarFile(path.toFile())) {
                    for (var e : Collections.list(jar.entries()))
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) read(jar.getInputStream(e), map);
                    // A manifest-only jar (as Maven Surefire runs tests with) lists the real class path.
                    String cp = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Class-Path");
                    if (cp != null) for (String ref : cp.trim().split("\\s+")) scan(Paths.get(path.toUri().resolve(ref)), map, seen);
                }
            }
        } catch (Exception unreadable) {
            // It adds no translations.
        }
    }

    private static void read(InputStream in, Map<String, String> map) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonParser.parseReader(r).getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
        }
    }
}
