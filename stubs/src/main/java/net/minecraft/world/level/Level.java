// Stand-in for Minecraft's Level: a flat world (stone below y=64, air above, unless set), its block entities and entities.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(ResourceLocation.withDefaultNamespace("the_end"));

    protected final ResourceKey<Level> dimension;
    protected final ServerLevelData levelData;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    public final Map<UUID, Entity> entities = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, ServerLevelData levelData) {
        this.dimension = dimension;
        this.levelData = levelData;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public long getDayTime() {
        return levelData.dayTime;
    }

    public boolean isRaining() {
        return levelData.raining;
    }

    public boolean isThundering() {
        return levelData.thundering;
    }

    public HolderLookup.Provider registryAccess() {
        // Gives an empty lookup, unlike Minecraft, whose levels return the game's registries.
        return HolderLookup.Provider.EMPTY;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, (pos.getY() < 64 ? Blocks.STONE : Blocks.AIR).defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) {
            removeBlockEntity(pos);
        }
        if (!blockEntities.containsKey(pos)) {
            BlockEntity blockEntity = state.getBlock().newBlockEntity(pos);
            if (blockEntity != null) {
                blockEntities.put(pos, blockEntity);
            }
        }
        // Always true and the flags are ignored, unlike Minecraft, which returns false when the
        // state is unchanged or the position is out of bounds.
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        // Tests each entity's position point, where Minecraft tests its bounding box against the
        // box.
        return entities.values().stream().filter(e -> e != except && box.contains(e.position())).toList();
    }
}
