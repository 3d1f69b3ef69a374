// Stand-in for Minecraft's dedicated server: its directory and its three levels.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final Path serverDirectory;
    /**
     * A fixed set of three levels; the game's levels come from world and datapack data.
     */
    private final List<ServerLevel> levels = List.of(
            new ServerLevel("minecraft:overworld"),
            new ServerLevel("minecraft:the_nether"),
            new ServerLevel("minecraft:the_end"));

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }
}
