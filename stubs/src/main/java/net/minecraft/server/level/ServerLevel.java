// Stand-in for Minecraft's ServerLevel: a loaded dimension, known by its id such as minecraft:overworld.
package net.minecraft.server.level;

public record ServerLevel(String id) {
    /** The level's key, as the game prints it. */
    public String dimension() {
        // This is a String here. The game returns a ResourceKey.
        return "ResourceKey[minecraft:dimension / " + id + "]";
    }
}
