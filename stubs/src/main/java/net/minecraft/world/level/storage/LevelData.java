// Stand-in for Minecraft's LevelData: what every level's data is.
package net.minecraft.world.level.storage;

public interface LevelData {
}
