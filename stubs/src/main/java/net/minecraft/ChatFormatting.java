// Stand-in for Minecraft's ChatFormatting: the colours that the mod's messages use.
package net.minecraft;

public enum ChatFormatting {
    GREEN, RED, AQUA, GOLD
}
