package com.welvitia.rezero.checkpoint.data;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

import org.slf4j.Logger;

/**
 * Tracks and preserves all entities during checkpoint save/restore.
 * <p>
 * When a checkpoint is saved, all non-player entities are captured and serialized.
 * On rollback, all current entities are removed and checkpoint entities are restored.
 * <p><b>Side:</b> SERVER-ONLY
 */
public class EntityStateTracker {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int MAX_ENTITIES_PER_DIMENSION = 5000;

    /**
     * Checks if entity is transient and should be excluded from checkpoints.
     *
     * @param entity Entity to check
     * @return true if entity should be skipped
     */
    private static boolean isTransientEntity(Entity entity) {
        return entity instanceof ItemEntity ||
               entity instanceof ExperienceOrb ||
               entity instanceof Projectile ||
               entity instanceof FallingBlockEntity;
    }

    /**
     * Captures all entities in all dimensions except players.
     *
     * @param server Minecraft server
     * @return Map of dimension to entity NBT list
     */
    public static Map<ResourceLocation, List<CompoundTag>> captureAllEntities(MinecraftServer server) {
        Map<ResourceLocation, List<CompoundTag>> entityData = new HashMap<>();
        int totalEntities = 0;
        int skippedTransient = 0;
        int skippedOverflow = 0;

        try {
            for (ServerLevel level : server.getAllLevels()) {
                ResourceLocation dimension = level.dimension().location();
                List<CompoundTag> levelEntities = new ArrayList<>();
                int dimensionCount = 0;

                for (Entity entity : level.getAllEntities()) {
                    // Skip players (handled separately)
                    if (entity instanceof Player) {
                        continue;
                    }

                    // Skip ephemeral entities (items, projectiles, etc)
                    if (isTransientEntity(entity)) {
                        skippedTransient++;
                        continue;
                    }

                    // Cap the number of entities captured per dimension
                    if (dimensionCount >= MAX_ENTITIES_PER_DIMENSION) {
                        skippedOverflow++;
                        continue;
                    }

                    try {
                        CompoundTag entityTag = new CompoundTag();
                        // save returns false for riders. They are written inside their vehicle's
                        // Passengers list instead, which is why sanitizing recurses into
                        // passengers.
                        if (entity.save(entityTag)) {
                            sanitizeEntityNBT(entityTag);
                            entityTag.putString("Dimension", dimension.toString());
                            levelEntities.add(entityTag);
                            totalEntities++;
                            dimensionCount++;
                        }
                    } catch (Exception e) {
                        LOGGER.warn("Failed to capture entity {}: {}",
                            entity.getType().getDescriptionId(),
                            e.getMessage());
                    }
                }

                // Dimensions with no captured entities get no key. getEntityStats therefore counts
                // only dimensions that hold entities.
                if (!levelEntities.isEmpty()) {
                    entityData.put(dimension, levelEntities);
                }
            }

            LOGGER.info("Entity capture: {} saved, {} transient skipped, {} overflow skipped",
                totalEntities, skippedTransient, skippedOverflow);
        } catch (Exception e) {
            LOGGER.error("Failed to capture entities", e);
        }

        return entityData;
    }

    /**
     * Restores all entities from checkpoint data.
     * Removes current entities and loads checkpointed entities.
     *
     * @param server Minecraft server
     * @param entityData Entity data to restore
     */
    public static void restoreAllEntities(MinecraftServer server, Map<ResourceLocation, List<CompoundTag>> entityData) {
        try {
            LOGGER.info("Beginning entity restoration...");

            // Step 1: Remove all tracked entities from world
            int removedCount = removeTrackedEntities(server);
            LOGGER.info("Removed {} existing entities", removedCount);

            // Step 2: Restore entities from checkpoint
            int restoredCount = 0;
            for (Map.Entry<ResourceLocation, List<CompoundTag>> entry : entityData.entrySet()) {
                ResourceLocation dimensionKey = entry.getKey();
                ServerLevel level = null;

                for (ServerLevel serverLevel : server.getAllLevels()) {
                    if (serverLevel.dimension().location().equals(dimensionKey)) {
                        level = serverLevel;
                        break;
                    }
                }

                // Entities saved for a dimension that no longer loads are dropped for this
                // rollback but stay in the checkpoint data.
                if (level == null) {
                    LOGGER.warn("Dimension {} not found, skipping entity restoration", dimensionKey);
                    continue;
                }

                ServerLevel finalLevel = level;

                for (CompoundTag entityTag : entry.getValue()) {
                    try {
                        // The callback runs for the vehicle and for each passenger, so every
                        // entity in the stack is added to the world.
                        EntityType.loadEntityRecursive(entityTag, finalLevel, entity -> {
                            finalLevel.addFreshEntity(entity);
                            return entity;
                        });
                        // This counts top-level tags that raised no exception, not every entity
                        // actually spawned.
                        restoredCount++;
                    } catch (Exception e) {
                        LOGGER.warn("Failed to restore entity from NBT: {}", e.getMessage());
                    }
                }
            }

            LOGGER.info("Entity restoration complete: {} entities restored", restoredCount);
        } catch (Exception e) {
            LOGGER.error("Failed to restore entities", e);
        }
    }

    /**
     * Removes all tracked entities from the world.
     * Keeps players and ephemeral entities.
     *
     * @param server Minecraft server
     * @return Number of entities removed
     */
    private static int removeTrackedEntities(MinecraftServer server) {
        int removedCount = 0;

        for (ServerLevel level : server.getAllLevels()) {
            // Entities are collected first and discarded afterwards, so the collection being
            // iterated is never changed mid-loop.
            List<Entity> toRemove = new ArrayList<>();

            for (Entity entity : level.getAllEntities()) {
                // Keep players
                if (entity instanceof Player) {
                    continue;
                }

                // Keep ephemeral entities
                if (isTransientEntity(entity)) {
                    continue;
                }

                toRemove.add(entity);
            }

            for (Entity entity : toRemove) {
                entity.discard();
                removedCount++;
            }
        }

        return removedCount;
    }

    /**
     * Serializes the entity data to NBT for storage in CheckpointData.
     *
     * @param entityData Map of dimension to entity NBT list
     * @return NBT compound tag
     */
    public static CompoundTag toNBT(Map<ResourceLocation, List<CompoundTag>> entityData) {
        CompoundTag tag = new CompoundTag();

        for (Map.Entry<ResourceLocation, List<CompoundTag>> entry : entityData.entrySet()) {
            ListTag entityList = new ListTag();
            entityList.addAll(entry.getValue());
            // The key is the dimension id string. fromNBT parses it back with
            // ResourceLocation.parse.
            tag.put(entry.getKey().toString(), entityList);
        }

        return tag;
    }

    /**
     * Deserializes entity data from NBT.
     *
     * @param tag NBT compound tag
     * @return Map of dimension to entity NBT list
     */
    public static Map<ResourceLocation, List<CompoundTag>> fromNBT(CompoundTag tag) {
        Map<ResourceLocation, List<CompoundTag>> entityData = new HashMap<>();

        for (String dimensionKey : tag.getAllKeys()) {
            try {
                // An unparsable dimension key skips that whole dimension. The other dimensions
                // still load.
                ResourceLocation dimension = ResourceLocation.parse(dimensionKey);
                // The list type is given as compound, so each element reads back as a CompoundTag.
                ListTag entityList = tag.getList(dimensionKey, Tag.TAG_COMPOUND);

                List<CompoundTag> entities = new ArrayList<>(entityList.size());
                for (int i = 0; i < entityList.size(); i++) {
                    entities.add(entityList.getCompound(i));
                }

                entityData.put(dimension, entities);
            } catch (Exception e) {
                LOGGER.warn("Failed to load entities for dimension {}: {}", dimensionKey, e.getMessage());
            }
        }

        return entityData;
    }

    /**
     * Sanitizes entity NBT by removing empty or air items and "forge:" attributes,
     * recursing into passengers.
     *
     * @param entityTag Entity NBT to sanitize
     */
    private static void sanitizeEntityNBT(CompoundTag entityTag) {
        sanitizeItemList(entityTag, "ArmorItems");
        sanitizeItemList(entityTag, "HandItems");
        sanitizeItemList(entityTag, "Items");

        if (entityTag.contains("Attributes")) {
            ListTag attributes = entityTag.getList("Attributes", Tag.TAG_COMPOUND);
            ListTag cleanedAttributes = new ListTag();

            for (int i = 0; i < attributes.size(); i++) {
                CompoundTag attr = attributes.getCompound(i);
                String id = attr.getString("id");
                if (id.isEmpty()) {
                    // The attribute id is read from "id" first, with "Name" as the fallback.
                    id = attr.getString("Name");
                }

                // Every attribute whose id starts with "forge:" is dropped; all others are kept.
                if (!id.startsWith("forge:")) {
                    cleanedAttributes.add(attr);
                }
            }

            entityTag.put("Attributes", cleanedAttributes);
        }

        if (entityTag.contains("Passengers")) {
            ListTag passengers = entityTag.getList("Passengers", Tag.TAG_COMPOUND);

            for (int i = 0; i < passengers.size(); i++) {
                sanitizeEntityNBT(passengers.getCompound(i));
            }
        }
    }

    /**
     * Sanitizes a list of items by removing empty entries; ArmorItems and HandItems are read by index,
     * so there an empty entry stays as an empty tag.
     *
     * @param entityTag Entity NBT containing the list
     * @param listKey Key of the list to sanitize
     */
    private static void sanitizeItemList(CompoundTag entityTag, String listKey) {
        if (!entityTag.contains(listKey)) {
            return;
        }

        ListTag items = entityTag.getList(listKey, Tag.TAG_COMPOUND);
        ListTag cleanedItems = new ListTag();

        for (int i = 0; i < items.size(); i++) {
            CompoundTag itemTag = items.getCompound(i);
            String itemId = itemTag.getString("id");

            if (!itemId.isEmpty() && !itemId.equals("minecraft:air")) {
                cleanedItems.add(itemTag);
            } else if (!listKey.equals("Items")) {
                // For example, HandItems [sword, air] becomes [sword, {}], so the second slot
                // keeps its index. In "Items", the same air entry is simply removed.
                cleanedItems.add(new CompoundTag());
            }
        }

        entityTag.put(listKey, cleanedItems);
    }

    /**
     * Builds a summary of the entity counts in checkpoint data.
     *
     * @param entityData Entity data map
     * @return Summary with total entity count and number of dimensions
     */
    public static String getEntityStats(Map<ResourceLocation, List<CompoundTag>> entityData) {
        // For example, two dimensions with 3 and 4 entities give "Total entities: 7 across 2
        // dimensions".
        int totalEntities = entityData.values().stream().mapToInt(List::size).sum();
        return String.format("Total entities: %d across %d dimensions", totalEntities, entityData.size());
    }
}
