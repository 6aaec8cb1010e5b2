/*
 * Records the original state of blocks changed on the server so they can be put back later, in a
 * dimension → chunk → position map that all handlers share as static state. Break, place and
 * explosion handlers, plus a right-click handler for a fixed list of toggleable blocks, all feed
 * captureBlockState, which keeps only the first snapshot per position. rollbackBlocks writes every
 * stored snapshot back into its level, and clearTracking empties the map, resets the counter and
 * re-arms the limit warning. getTrackingStats reports the map sizes for the stats command.
 */
package com.welvitia.rezero.checkpoint.data;

import com.welvitia.rezero.Config;
import com.welvitia.rezero.Rezero;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = Rezero.MODID)
public class WorldStateTracker {
    private static final Logger LOGGER = LogUtils.getLogger();

    // Dimension → Chunk → BlockPos → Original block state
    private static final Map<ResourceLocation, Map<ChunkPos, Map<BlockPos, BlockStateSnapshot>>> trackedChanges = new HashMap<>();

    /**
     * Set once any dimension hits the chunk limit, so the warning is logged a single time across
     * all dimensions until clearTracking resets it.
     */
    private static boolean chunkLimitReached = false;
    /**
     * Counts stored snapshots. It only rises when a new position is added, so it equals the total
     * number of snapshots across all chunk maps.
     */
    private static int trackedBlockCount = 0;

    // Capture original block state before modification
    private static void captureBlockState(Level level, BlockPos pos) {
        // Reads the state currently in the world, so callers must run before the change is
        // applied, as the break, explosion and interaction handlers do.
        captureBlockState(level, pos, level.getBlockState(pos));
    }

    private static void captureBlockState(Level level, BlockPos pos, BlockState originalState) {
        // Checked on every capture, so disabling the system through the command stops new
        // snapshots at once without touching those already stored.
        if (!Config.enableReturnByDeath) {
            return;
        }

        // Client-side levels are ignored; only a ServerLevel supplies the dimension key and
        // registry access used below.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        ResourceLocation dimension = serverLevel.dimension().location();
        ChunkPos chunkPos = new ChunkPos(pos);

        // Get or create dimension map
        Map<ChunkPos, Map<BlockPos, BlockStateSnapshot>> dimensionMap =
                trackedChanges.computeIfAbsent(dimension, k -> new HashMap<>());

        // Check chunk limit (changes in chunks already tracked are still recorded)
        if (!dimensionMap.containsKey(chunkPos) && dimensionMap.size() >= Config.maxTrackedChunks) {
            // The limit is per dimension. With a maximum of 2 and chunks A and B tracked, a first
            // change in chunk C is dropped, while further changes in A or B are still recorded.
            if (!chunkLimitReached) {
                chunkLimitReached = true;
                LOGGER.warn("Max tracked chunks limit reached for dimension {}: {}",
                        dimension, Config.maxTrackedChunks);
            }
            return;
        }

        // Get or create chunk map
        Map<BlockPos, BlockStateSnapshot> chunkMap =
                dimensionMap.computeIfAbsent(chunkPos, k -> new HashMap<>());

        // Only store if not already tracked
        BlockPos immutablePos = pos.immutable();
        // First write wins: if stone is broken, dirt placed there and then broken again, only the
        // stone snapshot is kept. Rollback therefore returns the block to its state before its
        // first tracked change.
        if (!chunkMap.containsKey(immutablePos)) {
            // Also capture block entity data (chests, furnaces, etc.)
            CompoundTag blockEntityData = null;
            var blockEntity = serverLevel.getBlockEntity(pos);
            if (blockEntity != null) {
                // Saves the block entity's full NBT with registry access, so contents and
                // components can be loaded back in restore.
                blockEntityData = blockEntity.saveWithFullMetadata(serverLevel.registryAccess());
            }

            chunkMap.put(immutablePos, new BlockStateSnapshot(immutablePos, originalState, blockEntityData));
            trackedBlockCount++;
        }
    }

    // Block break event - capture before breaking
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof Level level) {
            captureBlockState(level, event.getPos());
        }
    }

    // Block place event - capture what was replaced
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof Level level) {
            // The placed block is already in the event, so the replaced state is taken from the
            // event's block snapshot instead of being read from the world.
            captureBlockState(level, event.getPos(), event.getBlockSnapshot().getState());
        }
    }

    // Explosion event - captures pre-explosion state
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        if (!(level instanceof ServerLevel)) return;

        // Capture all affected blocks BEFORE they're destroyed
        for (BlockPos pos : event.getAffectedBlocks()) {
            // Every listed position is captured, including ones the explosion leaves as they are,
            // subject to the same chunk limit and first-write rule.
            captureBlockState(level, pos);
        }
    }

    // Player interaction with blocks (doors, buttons, etc.)
    @SubscribeEvent
    public static void onBlockInteract(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        if (!(level instanceof ServerLevel)) return;

        BlockPos pos = event.getPos();
        // Read when the click event fires, before the block reacts, so the snapshot holds the
        // state prior to the toggle.
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();

        // Only capture certain types of blocks that change state
        boolean isStatefulBlock = block instanceof DoorBlock ||
                block instanceof TrapDoorBlock ||
                block instanceof FenceGateBlock ||
                block instanceof ButtonBlock ||
                block instanceof LeverBlock ||
                block instanceof RepeaterBlock ||
                block instanceof ComparatorBlock ||
                block instanceof DaylightDetectorBlock ||
                block instanceof NoteBlock ||
                block instanceof CampfireBlock ||
                block instanceof RespawnAnchorBlock ||
                block instanceof LightBlock;

        // Other blocks are skipped on right-click; changes to them are only caught if they come
        // through the break, place or explosion events.
        if (isStatefulBlock) {
            captureBlockState(level, pos);
        }
    }

    // Rollback all modified blocks to checkpoint state
    public static void rollbackBlocks(MinecraftServer server) {
        // Tracking is left in place after a rollback; emptying it is the job of clearTracking.
        if (trackedChanges.isEmpty()) {
            LOGGER.debug("No block changes to rollback");
            return;
        }

        int totalBlocks = 0;

        try {
            for (var dimensionEntry : trackedChanges.entrySet()) {
                ResourceLocation dimensionKey = dimensionEntry.getKey();

                // Find the level by dimension key
                ServerLevel level = null;
                // Linear search over the server's levels by dimension key. A dimension with no
                // matching level is skipped, and its snapshots stay stored.
                for (ServerLevel serverLevel : server.getAllLevels()) {
                    if (serverLevel.dimension().location().equals(dimensionKey)) {
                        level = serverLevel;
                        break;
                    }
                }

                if (level == null) {
                    LOGGER.warn("Could not find level for dimension {}, skipping rollback", dimensionKey);
                    continue;
                }

                for (var chunkEntry : dimensionEntry.getValue().entrySet()) {
                    for (BlockStateSnapshot snapshot : chunkEntry.getValue().values()) {
                        // Snapshots are restored in hash map iteration order, with no ordering by
                        // position or chunk.
                        snapshot.restore(level);
                        totalBlocks++;
                    }
                }
            }

            LOGGER.info("Rolled back {} blocks across {} dimensions", totalBlocks, trackedChanges.size());

        } catch (Exception e) {
            LOGGER.error("Error during block rollback", e);
        }
    }

    // Clear all tracked changes
    public static void clearTracking() {
        // The counter is copied before the reset so the debug message can report how many
        // snapshots were dropped.
        int totalBlocks = trackedBlockCount;
        trackedBlockCount = 0;
        trackedChanges.clear();
        chunkLimitReached = false;

        if (totalBlocks > 0) {
            LOGGER.debug("Cleared {} tracked block changes", totalBlocks);
        }
    }

    // Get tracking statistics
    public static String getTrackingStats() {
        int dimensions = trackedChanges.size();
        // Sums the chunk maps over all dimensions. The block figure comes from trackedBlockCount
        // instead of recounting the maps.
        int chunks = trackedChanges.values().stream()
                .mapToInt(Map::size)
                .sum();

        return String.format("Tracking: %d dimensions, %d chunks, %d blocks",
                dimensions, chunks, trackedBlockCount);
    }

    // Snapshot of original block state
    private static class BlockStateSnapshot {
        private final BlockPos pos;
        private final BlockState originalState;
        private final CompoundTag blockEntityData;

        public BlockStateSnapshot(BlockPos pos, BlockState originalState,
                                  CompoundTag blockEntityData) {
            this.pos = pos;
            this.originalState = originalState;
            this.blockEntityData = blockEntityData;
        }

        /**
         * Removes whatever block entity now sits at the position and sets the saved state with
         * client updates only. It then loads the saved NBT into the block entity the restored
         * state created. If that state has none, getBlockEntity returns null and the data is
         * skipped.
         */
        public void restore(ServerLevel level) {
            // Remove block entity first if exists
            BlockEntity currentBlockEntity = level.getBlockEntity(pos);
            if (currentBlockEntity != null) {
                level.removeBlockEntity(pos);
            }

            // Restore the original block state, updating clients but not neighbors
            level.setBlock(pos, originalState, Block.UPDATE_CLIENTS);

            // Restore block entity data if it existed
            if (blockEntityData != null) {
                // Fetched again after setBlock because the data must go into the entity created
                // for the restored state, not the one removed above.
                BlockEntity blockEntity = level.getBlockEntity(pos);
                if (blockEntity != null) {
                    blockEntity.loadWithComponents(blockEntityData, level.registryAccess());
                }
            }
        }
    }
}
