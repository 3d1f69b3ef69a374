/*
 * Keeps server-wide warps in one in-memory map keyed by lowercased name and mirrors the whole map
 * to homeessentials/warps.json in the server directory. init sets the file path and loads it
 * eagerly; each set and each successful delete then rewrites the file, while getWarp and listWarps
 * read only memory. Before init, changes stay in memory and are not saved.
 */
package com.melsaria.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melsaria.MelsaRia;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

public class WarpDataManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A concurrent map, so saveWarps can iterate it while other calls put or remove entries
     * without a ConcurrentModificationException.
     */
    private static final Map<String, WarpLocation> warps = new ConcurrentHashMap<>();
    private static Path warpFile;
    
    public record WarpLocation(double x, double y, double z, float yaw, float pitch, String dimension) {}
    
    public static void init(MinecraftServer server) {
        Path dataDirectory = server.getServerDirectory().resolve("homeessentials");
        try {
            Files.createDirectories(dataDirectory);
        } catch (IOException e) {
            MelsaRia.LOGGER.error("Failed to create homeessentials directory", e);
        }
        // Set even when creating the directory failed, so saves still try this path and log their
        // errors.
        warpFile = dataDirectory.resolve("warps.json");
        loadWarps();
    }
    
    public static void setWarp(String name, WarpLocation location) {
        // Lowercasing makes names case-insensitive; an existing warp with the same name is
        // replaced.
        warps.put(name.toLowerCase(), location);
        saveWarps();
    }
    
    public static WarpLocation getWarp(String name) {
        return warps.get(name.toLowerCase());
    }
    
    public static boolean deleteWarp(String name) {
        // Only an actual removal triggers a save.
        if (warps.remove(name.toLowerCase()) != null) {
            saveWarps();
            return true;
        }
        return false;
    }
    
    public static Set<String> listWarps() {
        // A copy of the keys, detached from later changes to the map.
        return new HashSet<>(warps.keySet());
    }
    
    private static void loadWarps() {
        // A missing file leaves the current map as it is, with no log line.
        if (warpFile == null || !Files.exists(warpFile)) return;
        
        try (Reader reader = Files.newBufferedReader(warpFile)) {
            Type type = new TypeToken<Map<String, WarpLocation>>(){}.getType();
            Map<String, WarpLocation> data = GSON.fromJson(reader, type);
            // Cleared only after parsing returns, so the map ends up equal to the file's contents
            // rather than merged with them.
            warps.clear();
            if (data != null) {
                warps.putAll(data);
            }
            MelsaRia.LOGGER.info("Loaded {} warps", warps.size());
        } catch (IOException e) {
            MelsaRia.LOGGER.error("Failed to load warps", e);
        }
    }
    
    private static void saveWarps() {
        if (warpFile == null) return;
        
        // The whole map is written each time, truncating the old file first.
        try (Writer writer = Files.newBufferedWriter(warpFile)) {
            GSON.toJson(warps, writer);
        } catch (IOException e) {
            MelsaRia.LOGGER.error("Failed to save warps", e);
        }
    }
}
