/*
 * Restores, at login, players who were offline during a rollback. executeRollback records their
 * checkpoint snapshots through markOfflinePlayer. On each login this handler looks up the player's
 * UUID in the overworld's CheckpointData, restores the snapshot and then removes it, so each
 * stored snapshot is applied at most once.
 */
package com.welvitia.rezero.checkpoint;

import com.welvitia.rezero.Config;
import com.welvitia.rezero.Rezero;
import com.welvitia.rezero.checkpoint.data.CheckpointData;
import com.welvitia.rezero.checkpoint.data.PlayerStateSnapshot;
import com.mojang.logging.LogUtils;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = Rezero.MODID)
public class OfflinePlayerHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // While the feature is off, stored offline snapshots are kept: they are neither applied
        // nor cleared.
        if (!Config.enableReturnByDeath) {
            return;
        }

        // Only server-side players are handled.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        MinecraftServer server = player.getServer();
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) {
            return;
        }

        // Get checkpoint data
        CheckpointData checkpointData = CheckpointData.get(overworld);

        // Check if this player has offline checkpoint data
        Optional<PlayerStateSnapshot> offlineData = checkpointData.getOfflinePlayerData(player.getUUID());

        if (offlineData.isPresent()) {
            LOGGER.info("Restoring offline player {} to checkpoint state", player.getName().getString());

            try {
                // Restore player to checkpoint state
                PlayerStateSnapshot snapshot = offlineData.get();
                // If restore throws, clearOfflinePlayerData is skipped, so the entry stays and the
                // player's next login tries again.
                snapshot.restore(player);

                // Clear offline data after successful restore
                checkpointData.clearOfflinePlayerData(player.getUUID());

                LOGGER.info("Successfully restored offline player {}", player.getName().getString());
            } catch (Exception e) {
                LOGGER.error("Failed to restore offline player {}", player.getName().getString(), e);
            }
        }
    }
}
