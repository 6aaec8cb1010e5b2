// Stand-in for Minecraft's ServerLevel: a dimension of the stand-in server, with its entities, time and weather.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ServerLevelData;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ServerLevelData levelData) {
        super(dimension, levelData);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return server.getDataStorage();
    }

    public BlockPos getSharedSpawnPos() {
        // Always (0, 64, 0) here, whereas Minecraft reads the spawn from the level data.
        return new BlockPos(0, 64, 0);
    }

    public void setDayTime(long dayTime) {
        levelData.dayTime = dayTime;
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        levelData.clearWeatherTime = clearTime;
        levelData.rainTime = weatherTime;
        levelData.thunderTime = weatherTime;
        levelData.raining = raining;
        levelData.thundering = thundering;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public boolean addFreshEntity(Entity entity) {
        // No join event is posted, unlike NeoForge, where a cancelled EntityJoinLevelEvent stops
        // the entity being added.
        return entities.putIfAbsent(entity.getUUID(), entity) == null;
    }

    public void tick() {
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }
}
