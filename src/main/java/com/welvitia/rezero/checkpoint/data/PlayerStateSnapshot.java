/*
 * Records the dimension, position, view angles, health, food, experience and inventory of one
 * player in final fields, so a death can put the player back where the checkpoint found them.
 * capture reads a live ServerPlayer, and restore writes the values back after moving the player.
 * toNBT and fromNBT map the same fields to and from a CompoundTag under matching keys, so a
 * snapshot can be stored and loaded again. The inventory is held as the ListTag that
 * Inventory.save builds, not as item stacks.
 */
package com.welvitia.rezero.checkpoint.data;

import com.mojang.logging.LogUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Snapshot of one player's state at checkpoint time.
 * <p>
 * Stores everything a Return by Death brings the player back to:
 * dimension, position, rotation, health, food, experience and inventory.
 * <p><b>Side:</b> SERVER-ONLY
 */
public class PlayerStateSnapshot {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Kept as the dimension's ResourceLocation rather than a level reference, so it can go into
     * NBT and is matched against the server's levels again at restore time.
     */
    private final ResourceLocation dimension;
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;
    private final float health;
    private final int foodLevel;
    private final float saturation;
    private final int experienceLevel;
    private final float experienceProgress;
    private final int totalExperience;
    /**
     * One compound per non-empty slot, each tagged with its Slot byte, as Inventory.save writes
     * it; restore hands it back to Inventory.load.
     */
    private final ListTag inventory;

    public PlayerStateSnapshot(ResourceLocation dimension, double x, double y, double z, float yRot, float xRot,
                               float health, int foodLevel, float saturation,
                               int experienceLevel, float experienceProgress, int totalExperience, ListTag inventory) {
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.health = health;
        this.foodLevel = foodLevel;
        this.saturation = saturation;
        this.experienceLevel = experienceLevel;
        this.experienceProgress = experienceProgress;
        this.totalExperience = totalExperience;
        this.inventory = inventory;
    }

    /**
     * Captures the current state of a player.
     *
     * @param player The player
     * @return Captured snapshot
     */
    public static PlayerStateSnapshot capture(ServerPlayer player) {
        // Saving into a new empty ListTag keeps earlier entries out of the result; food level and
        // saturation are both read from the player's FoodData.
        return new PlayerStateSnapshot(
                player.level().dimension().location(),
                player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot(),
                player.getHealth(),
                player.getFoodData().getFoodLevel(),
                player.getFoodData().getSaturationLevel(),
                player.experienceLevel,
                player.experienceProgress,
                player.totalExperience,
                player.getInventory().save(new ListTag()));
    }

    /**
     * Restores this snapshot to a player, teleporting them to the snapshot's dimension.
     *
     * @param player The player
     */
    public void restore(ServerPlayer player) {
        // Searches every loaded level for one whose location equals the stored dimension; the
        // first match wins.
        ServerLevel level = null;
        for (ServerLevel serverLevel : player.getServer().getAllLevels()) {
            if (serverLevel.dimension().location().equals(dimension)) {
                level = serverLevel;
                break;
            }
        }

        // A dimension that no longer loads does not stop the restore: the player is put at the
        // stored coordinates in the level they are in now.
        if (level == null) {
            LOGGER.warn("Dimension {} not found, restoring {} in current dimension", dimension, player.getName().getString());
            level = player.serverLevel();
        }

        // Moves the player before the stats are set; teleportTo with another level changes the
        // player's dimension, while with the same level it only moves them.
        player.teleportTo(level, x, y, z, yRot, xRot);
        player.setHealth(health);
        player.getFoodData().setFoodLevel(foodLevel);
        player.getFoodData().setSaturation(saturation);
        player.experienceLevel = experienceLevel;
        player.experienceProgress = experienceProgress;
        player.totalExperience = totalExperience;
        // Inventory.load empties the current slots before filling them from the list, so items
        // gained after the checkpoint are gone afterwards.
        player.getInventory().load(inventory);
    }

    /**
     * Serializes the snapshot to NBT.
     *
     * @return NBT tag
     */
    public CompoundTag toNBT() {
        // Each key here must match the one fromNBT reads; renaming it on only one side loses that
        // value on load.
        CompoundTag tag = new CompoundTag();
        tag.putString("Dimension", dimension.toString());
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putFloat("Health", health);
        tag.putInt("FoodLevel", foodLevel);
        tag.putFloat("Saturation", saturation);
        tag.putInt("ExperienceLevel", experienceLevel);
        tag.putFloat("ExperienceProgress", experienceProgress);
        tag.putInt("TotalExperience", totalExperience);
        tag.put("Inventory", inventory);
        return tag;
    }

    /**
     * Deserializes a snapshot from NBT.
     *
     * @param tag NBT tag
     * @return Player state snapshot
     */
    public static PlayerStateSnapshot fromNBT(CompoundTag tag) {
        // Absent numeric keys read as zero, so a tag without Health yields a health of 0.0;
        // getList with TAG_COMPOUND gives an empty list when Inventory is absent or holds another
        // tag type.
        return new PlayerStateSnapshot(
                ResourceLocation.parse(tag.getString("Dimension")),
                tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"),
                tag.getFloat("YRot"), tag.getFloat("XRot"),
                tag.getFloat("Health"),
                tag.getInt("FoodLevel"),
                tag.getFloat("Saturation"),
                tag.getInt("ExperienceLevel"),
                tag.getFloat("ExperienceProgress"),
                tag.getInt("TotalExperience"),
                tag.getList("Inventory", Tag.TAG_COMPOUND));
    }
}
