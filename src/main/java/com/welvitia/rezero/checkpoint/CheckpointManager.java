/*
 * Schedules whole-server checkpoints and performs the rollbacks that return to them. A singleton,
 * replaced on each server start, counts post-tick events. Once per checkpointInterval ticks it
 * checks what share of online players are at full health and, when required, on a solid block. If
 * enough pass, createCheckpoint stores every online player's snapshot, the EntityStateTracker
 * entity data and overworld time and weather in the overworld's CheckpointData. executeRollback
 * reads these back in world, entity, player order, sends players without a snapshot to world spawn
 * and marks absent checkpoint players for OfflinePlayerHandler. Both methods lock one shared
 * object, so a capture and a rollback never overlap.
 */
package com.welvitia.rezero.checkpoint;

import com.welvitia.rezero.Config;
import com.welvitia.rezero.Rezero;
import com.welvitia.rezero.checkpoint.data.CheckpointData;
import com.welvitia.rezero.checkpoint.data.EntityStateTracker;
import com.welvitia.rezero.checkpoint.data.PlayerStateSnapshot;
import com.welvitia.rezero.checkpoint.data.WorldStateTracker;
import com.welvitia.rezero.insanity.InsanityMode;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = Rezero.MODID)
public class CheckpointManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * This is replaced in onServerStarting, so counter state from an earlier server session in the
     * same process is dropped. onServerTick skips all work while it is null.
     */
    private static CheckpointManager instance;
    private int tickCounter = 0;
    /**
     * Shared by createCheckpoint and executeRollback so that a capture and a restore of the same
     * CheckpointData cannot interleave.
     */
    private final Object checkpointLock = new Object();

    /**
     * Creates an instance lazily if none exists. onServerStarting overwrites it, so a manager
     * fetched before startup is not the one ticked afterwards.
     */
    public static CheckpointManager getInstance() {
        if (instance == null) {
            instance = new CheckpointManager();
        }
        return instance;
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        instance = new CheckpointManager();
        instance.tickCounter = 0;
        LOGGER.info("CheckpointManager initialized");
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Nothing is counted while the feature is off, so when it is turned back on the counter
        // resumes from where it stopped.
        if (!Config.enableReturnByDeath || instance == null) {
            return;
        }

        instance.tick(event.getServer());
    }

    public void tick(MinecraftServer server) {
        tickCounter++;

        // Uses >= rather than == so that lowering checkpointInterval below the current count still
        // triggers on the next tick. The counter resets whether or not validation passes. With the
        // default 12000, a failed check at tick 12000 means the next attempt comes 12000 ticks
        // later.
        if (tickCounter >= Config.checkpointInterval) {
            tickCounter = 0;

            // Validation logic: check if enough players are valid
            if (canCreateCheckpoint(server)) {
                createCheckpoint(server);
            } else {
                LOGGER.debug("Checkpoint validation failed: requirements not met");
            }
        }
    }

    // Validates if a single player meets checkpoint requirements
    private boolean isPlayerSafe(ServerPlayer player) {
        // Check 1: Health at 100%
        if (player.getHealth() < player.getMaxHealth()) {
            return false;
        }

        // Check 2: Standing on solid block (if enabled)
        if (Config.requireSolidBlock) {
            // Checks the block directly beneath the player's block position, so a player in
            // mid-air or above a non-solid block fails.
            BlockPos below = player.blockPosition().below();
            BlockState state = player.level().getBlockState(below);
            if (!state.isSolid()) {
                return false;
            }
        }

        return true;
    }

    // Validates if checkpoint can be created based on percentage of valid players
    private boolean canCreateCheckpoint(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();

        // An empty server never checkpoints, even when healthRequirementPercent is 0.0.
        if (players.isEmpty()) {
            return false;
        }

        // Count valid players
        int validPlayers = 0;
        for (ServerPlayer player : players) {
            if (isPlayerSafe(player)) {
                validPlayers++;
            }
        }

        // Calculate percentage
        double validPercent = (double) validPlayers / players.size();
        // Example: with 3 online players and 2 passing, 2/3 is about 0.667, which meets the
        // default 0.5. With 1 passing, 0.333 fails, and the debug line reports 33.3% against
        // 50.0%.
        boolean meetsRequirement = validPercent >= Config.healthRequirementPercent;

        if (!meetsRequirement) {
            LOGGER.debug("Checkpoint validation: {}/{} players valid ({}% required {}%)",
                validPlayers, players.size(),
                String.format("%.1f", validPercent * 100),
                String.format("%.1f", Config.healthRequirementPercent * 100));
        }

        return meetsRequirement;
    }

    // Creates a checkpoint with phased capture - ALL online players are captured
    public void createCheckpoint(MinecraftServer server) {
        synchronized (checkpointLock) {
            try {
                LOGGER.info("=== Creating Checkpoint ===");
                // Taken before any capture, so it marks the start of this checkpoint rather than
                // the moment saving finished.
                long timestamp = System.currentTimeMillis();

                // Phase 1: Capture ALL online player states
                List<ServerPlayer> players = server.getPlayerList().getPlayers();
                LOGGER.info("Capturing {} player states (ALL PLAYERS)...", players.size());
                Map<UUID, PlayerStateSnapshot> snapshots = new HashMap<>();

                for (ServerPlayer player : players) {
                    String playerName = player.getName().getString();
                    LOGGER.debug("  Capturing player: {} (UUID: {})", playerName, player.getUUID());
                    PlayerStateSnapshot snapshot = PlayerStateSnapshot.capture(player);
                    // Keyed by UUID. A second entry with the same UUID would replace the first and
                    // leave the map smaller than the list, which is what the size check below
                    // detects.
                    snapshots.put(player.getUUID(), snapshot);
                }

                // Validation: Ensure every online player was captured
                if (snapshots.size() != players.size()) {
                    LOGGER.error("CRITICAL ERROR: Not all players were captured!");
                    LOGGER.error("  Expected: {}, Actual: {}", players.size(), snapshots.size());
                    // Thrown before anything is saved. The catch at the end logs it, so this call
                    // stores nothing.
                    throw new IllegalStateException("Failed to capture all players");
                }

                LOGGER.info("Successfully captured ALL {} players", snapshots.size());

                // Phase 2: Capture ALL entities (mobs, animals, items, projectiles, etc.)
                LOGGER.debug("Capturing all entities across all dimensions...");

                Map<ResourceLocation, List<CompoundTag>> entityData =
                    EntityStateTracker.captureAllEntities(server);

                // Phase 2b: Capture world state (time, weather)
                LOGGER.debug("Capturing world state (time, weather)...");
                ServerLevel overworld = server.getLevel(Level.OVERWORLD);
                // Returning here discards the entity data already captured. The lock is released
                // as the synchronized block exits.
                if (overworld == null) {
                    LOGGER.error("Failed to create checkpoint: Overworld not found");
                    return;
                }
                CheckpointData.WorldState worldState = CheckpointData.WorldState.capture(overworld);

                // Save checkpoint
                CheckpointData checkpointData = CheckpointData.get(overworld);
                // Time and weather come only from the overworld. The checkpoint goes into the
                // overworld's CheckpointData, the same store that executeRollback and
                // OfflinePlayerHandler read. WorldStateTracker.clearTracking() is reached only
                // after this call returns normally, so a failed save leaves tracking as it was.
                checkpointData.saveCheckpoint(timestamp, snapshots, worldState, entityData);

                // Clear tracking for next checkpoint interval
                WorldStateTracker.clearTracking();

                // Calculate total entities captured
                int totalEntities = entityData.values().stream()
                    .mapToInt(List::size)
                    .sum();

                LOGGER.info("=== Checkpoint Created ===");
                LOGGER.info("  Players: {}", snapshots.size());
                LOGGER.info("  Entities: {} (mobs, animals, items, etc.)", totalEntities);
                // Counts the dimensions that have an entry in the captured entity map.
                LOGGER.info("  Dimensions: {}", entityData.size());

                // Reset all death trackers when new checkpoint is created
                if (Config.enableInsanityMode) {
                    // Runs only when insanity mode is enabled, and only after the checkpoint was
                    // saved.
                    InsanityMode.resetAllDeathTrackers();
                    LOGGER.debug("Reset insanity death trackers");
                }

            } catch (Exception e) {
                // Any failure is logged and swallowed, so server ticking continues. Because the
                // counter was already reset, the next attempt waits a full interval.
                LOGGER.error("Failed to create checkpoint", e);
            }
        }
    }

    // Executes a rollback from the latest checkpoint - ALL online players are restored
    public void executeRollback(MinecraftServer server, UUID triggeringPlayer) {
        // Holds the same lock as createCheckpoint for the whole restore.
        synchronized (checkpointLock) {
            try {
                LOGGER.info("Executing Return by Death rollback triggered by player {}", triggeringPlayer);

                ServerLevel overworld = server.getLevel(Level.OVERWORLD);
                if (overworld == null) {
                    LOGGER.error("Failed to execute rollback: Overworld not found");
                    return;
                }

                CheckpointData checkpointData = CheckpointData.get(overworld);

                // With no checkpoint, every online player goes to world spawn, while world state,
                // entities and offline marks are left unchanged.
                if (!checkpointData.hasCheckpoint()) {
                    LOGGER.warn("No checkpoint available for rollback, using world spawn fallback");
                    fallbackToWorldSpawn(server);
                    return;
                }

                // Phase 3: Restore world state (time, weather)
                CheckpointData.WorldState worldState = checkpointData.getWorldState();
                worldState.restore(overworld);
                LOGGER.info("Phase 3: World state restored (time, weather)");

                // Phase 4: Restore ALL entities (mobs, animals, items, projectiles, etc.)
                LOGGER.info("Phase 4: Restoring all entities...");
                Map<ResourceLocation, List<CompoundTag>> entityData =
                    checkpointData.getEntityData();
                EntityStateTracker.restoreAllEntities(server, entityData);

                // Phase 6: Restore ALL online players, after world and entity restoration
                // - Players with checkpoint data: return to checkpoint state
                // - Players without checkpoint: sent to world spawn
                LOGGER.info("Phase 6: Restoring ALL online players...");
                // Read after world and entity restoration. Players who joined after the checkpoint
                // have no entry in snapshots and take the spawn branch below.
                List<ServerPlayer> onlinePlayers = server.getPlayerList().getPlayers();
                Map<UUID, PlayerStateSnapshot> snapshots = checkpointData.getPlayerSnapshots();

                LOGGER.info("Processing {} online players for restoration", onlinePlayers.size());
                int restoredCount = 0;
                int fallbackCount = 0;

                for (ServerPlayer player : onlinePlayers) {
                    String playerName = player.getName().getString();
                    UUID playerUUID = player.getUUID();
                    LOGGER.debug("  Processing player: {} (UUID: {})", playerName, playerUUID);

                    PlayerStateSnapshot snapshot = snapshots.get(playerUUID);
                    if (snapshot != null) {
                        // Case 1: Player has checkpoint data - restore normally
                        snapshot.restore(player);
                        restoredCount++;
                        LOGGER.debug("    ✓ Restored from checkpoint");
                    } else {
                        // Case 2: No snapshot (joined after checkpoint) - teleport to world spawn
                        LOGGER.warn("    ⚠ No snapshot (joined after checkpoint), using world spawn fallback");
                        // Uses the overworld's shared spawn with yaw and pitch 0 and sets full
                        // health, as fallbackToWorldSpawn does. This code does not change any
                        // other state of these players.
                        BlockPos spawn = overworld.getSharedSpawnPos();
                        player.teleportTo(overworld,
                            spawn.getX(),
                            spawn.getY(),
                            spawn.getZ(),
                            0f, 0f);
                        player.setHealth(player.getMaxHealth());

                        fallbackCount++;
                    }
                }

                // Verify: All online players were processed (one way or another)
                int totalProcessed = restoredCount + fallbackCount;
                // Each loop iteration increments exactly one of the two counters.
                if (totalProcessed != onlinePlayers.size()) {
                    LOGGER.error("CRITICAL ERROR: Not all players were restored!");
                    LOGGER.error("  Expected: {}, Restored: {}, Fallback: {}, Total: {}",
                        onlinePlayers.size(), restoredCount, fallbackCount, totalProcessed);
                    throw new IllegalStateException("Failed to restore all players");
                }

                LOGGER.info("Successfully processed ALL {} players (Restored: {}, Fallback: {})",
                    totalProcessed, restoredCount, fallbackCount);

                // Handle offline players - save checkpoint data for their return
                Set<UUID> onlineUUIDs = new HashSet<>();
                // Re-reads the online list rather than reusing onlinePlayers. The resulting set is
                // used only to find checkpoint players who are not online.
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    onlineUUIDs.add(p.getUUID());
                }

                // Each absent player with a snapshot is stored through markOfflinePlayer, and
                // OfflinePlayerHandler restores and clears that entry on their next login. UUIDs
                // without a snapshot are skipped.
                for (UUID uuid : checkpointData.getAllCheckpointPlayerUUIDs()) {
                    if (!onlineUUIDs.contains(uuid)) {
                        PlayerStateSnapshot snapshot = snapshots.get(uuid);
                        if (snapshot != null) {
                            checkpointData.markOfflinePlayer(uuid, snapshot);
                        }
                    }
                }

                LOGGER.info("Return by Death rollback completed successfully");

            } catch (Exception e) {
                // As in createCheckpoint, the exception is logged and swallowed. Phases completed
                // before the failure are not undone.
                LOGGER.error("Failed to execute rollback", e);
            }
        }
    }

    // Fallback: Teleport all players to world spawn if no checkpoint exists
    private void fallbackToWorldSpawn(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) return;

        BlockPos spawn = overworld.getSharedSpawnPos();

        // Applies to online players only: offline players are neither moved nor marked.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.teleportTo(overworld,
                spawn.getX(),
                spawn.getY(),
                spawn.getZ(),
                0f, 0f);
            player.setHealth(player.getMaxHealth());
        }

        LOGGER.info("Fallback: teleported all players to world spawn");
    }

    /**
     * Restarts the countdown, so the next validation happens a full checkpointInterval ticks
     * later.
     */
    public void resetTickCounter() {
        this.tickCounter = 0;
    }

    /**
     * Between ticks this value stays from 0 to checkpointInterval - 1 while the interval is
     * unchanged, because tick resets it on reaching the interval.
     */
    public int getTickCounter() {
        return tickCounter;
    }
}
