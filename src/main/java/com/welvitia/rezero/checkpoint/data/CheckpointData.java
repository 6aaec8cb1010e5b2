package com.welvitia.rezero.checkpoint.data;

import com.mojang.logging.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.ServerLevelData;

import org.slf4j.Logger;

/**
 * Persists checkpoint data in the world save.
 * <p>
 * This is the main SavedData class that stores:
 * <ul>
 *   <li>Checkpoint timestamp</li>
 *   <li>All player state snapshots</li>
 *   <li>World state (time/weather)</li>
 *   <li>Offline player restoration data</li>
 *   <li>Entity data</li>
 * </ul>
 * <p><b>Side:</b> SERVER-ONLY
 */
public class CheckpointData extends SavedData {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String DATA_NAME = "rezero_checkpoint";

    // Data storage
    private long checkpointTimestamp;
    private final Map<UUID, PlayerStateSnapshot> playerSnapshots;
    private WorldState worldState;
    private final Map<UUID, PlayerStateSnapshot> offlinePlayerData;
    private Map<ResourceLocation, List<CompoundTag>> entityData;

    private CompoundTag cachedEntityNBT = null;

    /**
     * Inner class representing saved world state.
     */
    public static class WorldState {
        private long dayTime;
        private int clearWeatherTime;
        private int rainTime;
        private int thunderTime;
        private boolean raining;
        private boolean thundering;

        public WorldState() {
            this.dayTime = 0;
            this.clearWeatherTime = 0;
            this.rainTime = 0;
            this.thunderTime = 0;
            this.raining = false;
            this.thundering = false;
        }

        public WorldState(long dayTime, int clearWeatherTime, int rainTime, int thunderTime, boolean raining, boolean thundering) {
            this.dayTime = dayTime;
            this.clearWeatherTime = clearWeatherTime;
            this.rainTime = rainTime;
            this.thunderTime = thunderTime;
            this.raining = raining;
            this.thundering = thundering;
        }

        /**
         * Captures the current world state with actual remaining weather durations.
         *
         * @param level The server level
         * @return Captured world state
         */
        public static WorldState capture(ServerLevel level) {
            long dayTime = level.getDayTime();
            int clearWeatherTime = 0;
            int rainTime = 0;
            int thunderTime = 0;
            boolean raining = level.isRaining();
            boolean thundering = level.isThundering();

            // If the level data is not a ServerLevelData, all three weather timers stay 0.
            if (level.getLevelData() instanceof ServerLevelData serverData) {
                clearWeatherTime = serverData.getClearWeatherTime();
                rainTime = serverData.getRainTime();
                thunderTime = serverData.getThunderTime();
            }

            return new WorldState(dayTime, clearWeatherTime, rainTime, thunderTime, raining, thundering);
        }

        /**
         * Restores this world state to the specified level.
         *
         * @param level The server level
         */
        public void restore(ServerLevel level) {
            level.setDayTime(dayTime);

            // The rain and thunder timers are both set to the same duration. When thundering,
            // thunderTime is used, and rainTime is ignored. Thundering without rain takes the
            // clear branch.
            if (raining && thundering) {
                level.setWeatherParameters(0, thunderTime, true, true);
            } else if (raining) {
                level.setWeatherParameters(0, rainTime, true, false);
            } else {
                level.setWeatherParameters(clearWeatherTime, 0, false, false);
            }
        }

        /**
         * Serializes the state to NBT.
         *
         * @return NBT tag
         */
        public CompoundTag toNBT() {
            CompoundTag tag = new CompoundTag();
            tag.putLong("DayTime", dayTime);
            tag.putInt("ClearWeatherTime", clearWeatherTime);
            tag.putInt("RainTime", rainTime);
            tag.putInt("ThunderTime", thunderTime);
            tag.putBoolean("Raining", raining);
            tag.putBoolean("Thundering", thundering);
            return tag;
        }

        /**
         * Deserializes the state from NBT.
         *
         * @param tag NBT tag
         * @return World state
         */
        public static WorldState fromNBT(CompoundTag tag) {
            long dayTime = tag.getLong("DayTime");
            int clearWeatherTime = tag.getInt("ClearWeatherTime");
            int rainTime = tag.getInt("RainTime");
            int thunderTime = tag.getInt("ThunderTime");
            boolean raining = tag.getBoolean("Raining");
            boolean thundering = tag.getBoolean("Thundering");
            return new WorldState(dayTime, clearWeatherTime, rainTime, thunderTime, raining, thundering);
        }

        public long getDayTime() {
            return dayTime;
        }
    }

    /**
     * Creates a new CheckpointData instance.
     */
    public CheckpointData() {
        super();
        this.checkpointTimestamp = 0;
        this.playerSnapshots = new HashMap<>();
        this.worldState = new WorldState();
        this.offlinePlayerData = new HashMap<>();
        this.entityData = new HashMap<>();
    }

    /**
     * Gets the CheckpointData from the level's data storage.
     * Always returns the overworld checkpoint, even when called from other dimensions.
     *
     * @param level The server level
     * @return CheckpointData instance from overworld
     */
    public static CheckpointData get(ServerLevel level) {
        ServerLevel overworld = level;
        // Every dimension shares the single copy stored with the overworld.
        if (!level.dimension().equals(Level.OVERWORLD)) {
            overworld = level.getServer().getLevel(Level.OVERWORLD);
        }

        return overworld.getDataStorage().computeIfAbsent(
                FACTORY,
                DATA_NAME
        );
    }

    /**
     * Factory for creating CheckpointData instances from NBT.
     */
    private static final SavedData.Factory<CheckpointData> FACTORY = new SavedData.Factory<>(
            CheckpointData::new,
            CheckpointData::load,
            null
    );

    /**
     * Loads CheckpointData from NBT.
     *
     * @param tag NBT tag
     * @param provider Holder lookup provider
     * @return CheckpointData instance
     */
    public static CheckpointData load(CompoundTag tag, HolderLookup.Provider provider) {
        CheckpointData data = new CheckpointData();

        // Missing keys read as 0 or false, so an old or empty tag loads as no checkpoint.
        data.checkpointTimestamp = tag.getLong("CheckpointTimestamp");

        // Load player snapshots
        if (tag.contains("PlayerSnapshots")) {
            CompoundTag playersTag = tag.getCompound("PlayerSnapshots");
            for (String uuidString : playersTag.getAllKeys()) {
                // UUID.fromString throws IllegalArgumentException on a bad key. That entry is
                // skipped and the rest still load.
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    CompoundTag snapshotTag = playersTag.getCompound(uuidString);
                    PlayerStateSnapshot snapshot = PlayerStateSnapshot.fromNBT(snapshotTag);
                    data.playerSnapshots.put(uuid, snapshot);
                } catch (IllegalArgumentException e) {
                    LOGGER.error("Failed to load player snapshot for UUID: {}", uuidString, e);
                }
            }
        }

        // Load world state
        if (tag.contains("WorldState")) {
            data.worldState = WorldState.fromNBT(tag.getCompound("WorldState"));
        }

        // Load offline player data
        if (tag.contains("OfflinePlayerData")) {
            CompoundTag offlineTag = tag.getCompound("OfflinePlayerData");
            for (String uuidString : offlineTag.getAllKeys()) {
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    CompoundTag dataTag = offlineTag.getCompound(uuidString);
                    PlayerStateSnapshot snapshot = PlayerStateSnapshot.fromNBT(dataTag);
                    data.offlinePlayerData.put(uuid, snapshot);
                } catch (IllegalArgumentException e) {
                    LOGGER.error("Failed to load offline player data for UUID: {}", uuidString, e);
                }
            }
        }

        // Load entity data
        if (tag.contains("EntityData")) {
            data.entityData = EntityStateTracker.fromNBT(tag.getCompound("EntityData"));
        }

        return data;
    }

    /**
     * Saves CheckpointData to NBT.
     *
     * @param tag NBT tag to write to
     * @param provider Holder lookup provider
     * @return The populated NBT tag
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putLong("CheckpointTimestamp", checkpointTimestamp);
        CompoundTag playersTag = new CompoundTag();
        for (Map.Entry<UUID, PlayerStateSnapshot> entry : playerSnapshots.entrySet()) {
            playersTag.put(entry.getKey().toString(), entry.getValue().toNBT());
        }
        tag.put("PlayerSnapshots", playersTag);
        tag.put("WorldState", worldState.toNBT());
        CompoundTag offlineTag = new CompoundTag();
        for (Map.Entry<UUID, PlayerStateSnapshot> entry : offlinePlayerData.entrySet()) {
            offlineTag.put(entry.getKey().toString(), entry.getValue().toNBT());
        }
        tag.put("OfflinePlayerData", offlineTag);
        // The EntityData key is left out when there are no entities. load then keeps the empty map
        // from the constructor.
        if (!entityData.isEmpty()) {
            // The serialized entity NBT is built once and reused on every world save. It is reset
            // only in saveCheckpoint, which is the only place entityData changes after load. Any
            // new mutation of entityData must also set this back to null.
            if (cachedEntityNBT == null) {
                cachedEntityNBT = EntityStateTracker.toNBT(entityData);
            }
            tag.put("EntityData", cachedEntityNBT);
        }

        return tag;
    }

    /**
     * Saves a checkpoint with all player snapshots and world state.
     *
     * @param timestamp Checkpoint timestamp
     * @param snapshots Map of player UUID to snapshots
     * @param state World state
     * @param entities Map of dimension to entity list
     */
    public void saveCheckpoint(long timestamp, Map<UUID, PlayerStateSnapshot> snapshots, WorldState state, Map<ResourceLocation, List<CompoundTag>> entities) {
        this.checkpointTimestamp = timestamp;
        this.playerSnapshots.clear();
        this.playerSnapshots.putAll(snapshots);
        this.worldState = state;
        // This is a shallow copy. The per-dimension lists are still the caller's lists.
        this.entityData = new HashMap<>(entities);
        this.cachedEntityNBT = null;
        // A new checkpoint discards any pending offline restorations, because those belonged to
        // the previous one.
        this.offlinePlayerData.clear();

        int entityCount = entities.values().stream().mapToInt(List::size).sum();

        setDirty();
        LOGGER.info("Checkpoint saved with {} players and {} entities at timestamp {}",
                snapshots.size(),
                entityCount,
                timestamp);
    }

    public boolean hasCheckpoint() {
        // A checkpoint with timestamp 0 or with no player snapshots counts as none. So a timestamp
        // of 0 can never mark a real checkpoint.
        return checkpointTimestamp > 0 && !playerSnapshots.isEmpty();
    }

    public long getCheckpointTimestamp() {
        return checkpointTimestamp;
    }

    public Map<UUID, PlayerStateSnapshot> getPlayerSnapshots() {
        // This is a read-only view of the live map, so later checkpoints show through it.
        return Collections.unmodifiableMap(playerSnapshots);
    }

    public Optional<PlayerStateSnapshot> getPlayerSnapshot(UUID uuid) {
        return Optional.ofNullable(playerSnapshots.get(uuid));
    }

    public WorldState getWorldState() {
        return worldState;
    }

    /**
     * Marks a player as offline and stores their data for later restoration.
     *
     * @param uuid Player UUID
     * @param snapshot Player state snapshot
     */
    public void markOfflinePlayer(UUID uuid, PlayerStateSnapshot snapshot) {
        // Any earlier entry for the same UUID is overwritten.
        this.offlinePlayerData.put(uuid, snapshot);
        setDirty();
        LOGGER.debug("Marked player {} as offline for restoration", uuid);
    }

    /**
     * Gets offline player data if it exists.
     *
     * @param uuid Player UUID
     * @return Offline data or empty
     */
    public Optional<PlayerStateSnapshot> getOfflinePlayerData(UUID uuid) {
        return Optional.ofNullable(offlinePlayerData.get(uuid));
    }

    /**
     * Clears offline player data after successful restoration.
     *
     * @param uuid Player UUID
     */
    public void clearOfflinePlayerData(UUID uuid) {
        if (offlinePlayerData.remove(uuid) != null) {
            setDirty();
            LOGGER.debug("Cleared offline restoration data for player {}", uuid);
        }
    }

    public Set<UUID> getAllCheckpointPlayerUUIDs() {
        // This is a copy, so callers may change it freely.
        return new HashSet<>(playerSnapshots.keySet());
    }

    /**
     * Gets the entity data stored in this checkpoint.
     *
     * @return Unmodifiable map of dimension to entity list
     */
    public Map<ResourceLocation, List<CompoundTag>> getEntityData() {
        return Collections.unmodifiableMap(entityData);
    }
}
