/*
 * Keeps each player's named homes in memory, keyed by player UUID and then by lowercased home
 * name, and mirrors them to one pretty-printed JSON file per player in the directory that init
 * sets up. Data is loaded lazily: setHome, getHome, deleteHome and listHomes each load the
 * player's file on a cache miss, and the two changing calls then rewrite that player's whole file.
 * Until init has run the directory is null, so nothing is read or written and lookups for unknown
 * players find nothing.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

public class HomeDataManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * An entry, even an empty map, counts as a cache hit, so a player's file is read at most once
     * unless loadPlayerData is called directly.
     */
    private static final Map<UUID, Map<String, HomeLocation>> playerHomes = new ConcurrentHashMap<>();
    /**
     * Null until init runs; loadPlayerData and savePlayerData both return early while it is null.
     */
    private static Path dataDirectory;
    
    public record HomeLocation(double x, double y, double z, float yaw, float pitch, String dimension) {}
    
    /**
     * Used only for the JSON file; load and save copy each field between this and HomeLocation.
     */
    private record HomeLocationData(double x, double y, double z, float yaw, float pitch, String dimension) {}
    
    public static void init(MinecraftServer server) {
        // The path is kept even if creating the directory fails, so later reads and writes still
        // try it and log their own errors.
        dataDirectory = server.getServerDirectory().resolve("homeessentials").resolve("homes");
        try {
            Files.createDirectories(dataDirectory);
        } catch (IOException e) {
            MelsaRia.LOGGER.error("Failed to create homes directory", e);
        }
    }
    
    public static void setHome(UUID playerId, String name, HomeLocation location) {
        // Saved homes are loaded first on a cache miss, so rewriting the whole player file keeps
        // them. The map is created here only when init has not run.
        if (playerHomes.get(playerId) == null) {
            loadPlayerData(playerId);
        }
        // Names are lowercased, so "Base" and "base" replace each other.
        playerHomes.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>()).put(name.toLowerCase(), location);
        savePlayerData(playerId);
    }
    
    public static HomeLocation getHome(UUID playerId, String name) {
        Map<String, HomeLocation> homes = playerHomes.get(playerId);
        // If init has not run, the load does nothing and homes stays null, so the result is null.
        if (homes == null) {
            loadPlayerData(playerId);
            homes = playerHomes.get(playerId);
        }
        return homes != null ? homes.get(name.toLowerCase()) : null;
    }
    
    public static boolean deleteHome(UUID playerId, String name) {
        Map<String, HomeLocation> homes = playerHomes.get(playerId);
        if (homes == null) {
            loadPlayerData(playerId);
            homes = playerHomes.get(playerId);
        }
        // Saves only when something was actually removed.
        if (homes != null && homes.remove(name.toLowerCase()) != null) {
            savePlayerData(playerId);
            return true;
        }
        return false;
    }
    
    public static Set<String> listHomes(UUID playerId) {
        Map<String, HomeLocation> homes = playerHomes.get(playerId);
        if (homes == null) {
            loadPlayerData(playerId);
            homes = playerHomes.get(playerId);
        }
        // A copy, so callers can change it without touching the cache; a player with no data gets
        // an immutable empty set.
        return homes != null ? new HashSet<>(homes.keySet()) : Collections.emptySet();
    }
    
    /**
     * Public, and it replaces whatever the cache holds for this player.
     */
    public static void loadPlayerData(UUID playerId) {
        if (dataDirectory == null) return;
        
        Path playerFile = dataDirectory.resolve(playerId.toString() + ".json");
        if (!Files.exists(playerFile)) {
            // A missing file caches an empty map, so this player is a cache hit from then on.
            playerHomes.put(playerId, new ConcurrentHashMap<>());
            return;
        }
        
        try (Reader reader = Files.newBufferedReader(playerFile)) {
            Type type = new TypeToken<Map<String, HomeLocationData>>(){}.getType();
            Map<String, HomeLocationData> data = GSON.fromJson(reader, type);
            
            Map<String, HomeLocation> homes = new ConcurrentHashMap<>();
            if (data != null) {
                for (Map.Entry<String, HomeLocationData> entry : data.entrySet()) {
                    HomeLocationData locData = entry.getValue();
                    // Keys are copied from the file as stored.
                    homes.put(entry.getKey(), new HomeLocation(
                        locData.x, locData.y, locData.z, locData.yaw, locData.pitch, locData.dimension
                    ));
                }
            }
            playerHomes.put(playerId, homes);
        } catch (IOException e) {
            MelsaRia.LOGGER.error("Failed to load homes for player " + playerId, e);
            // After a read failure the player has an empty cached map, and the next setHome or
            // successful deleteHome writes only what is in memory over the file.
            playerHomes.put(playerId, new ConcurrentHashMap<>());
        }
    }
    
    private static void savePlayerData(UUID playerId) {
        if (dataDirectory == null) return;
        
        Map<String, HomeLocation> homes = playerHomes.get(playerId);
        // A player who was never loaded or set has nothing to write.
        if (homes == null) return;
        
        Path playerFile = dataDirectory.resolve(playerId.toString() + ".json");
        Map<String, HomeLocationData> data = new HashMap<>();
        
        for (Map.Entry<String, HomeLocation> entry : homes.entrySet()) {
            HomeLocation loc = entry.getValue();
            data.put(entry.getKey(), new HomeLocationData(loc.x, loc.y, loc.z, loc.yaw, loc.pitch, loc.dimension));
        }
        
        // newBufferedWriter truncates an existing file first, so each save replaces the whole
        // file.
        try (Writer writer = Files.newBufferedWriter(playerFile)) {
            GSON.toJson(data, writer);
        } catch (IOException e) {
            MelsaRia.LOGGER.error("Failed to save homes for player " + playerId, e);
        }
    }
}
