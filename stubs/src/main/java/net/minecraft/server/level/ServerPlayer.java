// Stand-in for Minecraft's ServerPlayer: a player's UUID, level, position and rotation.
package net.minecraft.server.level;

import java.util.Set;
import java.util.UUID;

public class ServerPlayer {
    private final UUID uuid;
    private ServerLevel level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    public ServerPlayer(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public ServerLevel level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Yaw. */
    public float getYRot() {
        return yRot;
    }

    /** Pitch. */
    public float getXRot() {
        return xRot;
    }

    /**
     * Ignores relativeMovements and setCamera and always returns true; the game applies the listed
     * axes relative to the player's position.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relativeMovements,
                              float yRot, float xRot, boolean setCamera) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        return true;
    }
}
