// Stand-in for Minecraft's LevelAccessor: the level type block events carry.
package net.minecraft.world.level;

public interface LevelAccessor {
}
