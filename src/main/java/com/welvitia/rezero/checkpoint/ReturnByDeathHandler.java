package com.welvitia.rezero.checkpoint;

import com.welvitia.rezero.Config;
import com.welvitia.rezero.Rezero;
import com.welvitia.rezero.checkpoint.data.CheckpointData;
import com.welvitia.rezero.checkpoint.data.PlayerStateSnapshot;
import com.welvitia.rezero.checkpoint.data.WorldStateTracker;
import com.welvitia.rezero.insanity.InsanityMode;
import com.welvitia.rezero.sounds.ModSounds;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.slf4j.Logger;

/**
 * Handles the special Return by Death event when a player dies.
 * <p>
 * This handler is triggered when any player dies and orchestrates the full
 * checkpoint rollback sequence.
 * <p><b>Side:</b> SERVER (event handler)
 */
@EventBusSubscriber(modid = Rezero.MODID)
public class ReturnByDeathHandler {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Object rollbackLock = new Object();
    private static volatile boolean isRollingBack = false;

    /**
     * Intercepts player death and triggers Return by Death sequence.
     * <p>
     * Cancels the normal death event, sets the player's health to 1 HP,
     * then performs full checkpoint rollback.
     *
     * @param event The LivingDeathEvent
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // The flag is checked before the death is cancelled, so a death fired while a rollback is
        // running is not intercepted and proceeds as a normal death.
        if (isRollingBack || !Config.enableReturnByDeath) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        MinecraftServer server = player.getServer();

        if (server == null) {
            return;
        }

        // Health is set after cancelling because the dying player is at 0 HP. Without it they
        // would stay alive at zero health.
        event.setCanceled(true);
        player.setHealth(1.0F);

        executeRollbackSequence(server, player);
    }

    /**
     * Executes the complete Return by Death rollback sequence.
     * <p>
     * Prepares all players, plays the sound, runs the checkpoint rollback,
     * rolls back tracked blocks, grants resistance to unsafe players and
     * records the death for insanity mode.
     *
     * @param server The Minecraft server
     * @param triggeringPlayer The player who triggered the rollback
     */
    private static void executeRollbackSequence(MinecraftServer server, ServerPlayer triggeringPlayer) {
        synchronized (rollbackLock) {
            // The lock is reentrant within one thread, so a death event raised by the rollback
            // itself would get past the lock. This flag is what stops a nested sequence; it is
            // reset only in the finally block.
            if (isRollingBack) {
                return;
            }

            isRollingBack = true;

            try {
                LOGGER.info("=== RETURN BY DEATH ===");
                LOGGER.info("Triggered by player: {}", triggeringPlayer.getName().getString());

                // Phase 1: Prepare ALL players for rollback (CRITICAL - must verify)
                List<ServerPlayer> allPlayers = server.getPlayerList().getPlayers();
                LOGGER.info("Phase 1: Preparing ALL {} players for Return by Death", allPlayers.size());

                int preparedCount = 0;
                for (ServerPlayer player : allPlayers) {
                    String playerName = player.getName().getString();
                    LOGGER.debug("  Preparing player: {}", playerName);

                    player.stopUsingItem();
                    player.clearFire();
                    player.removeAllEffects();
                    preparedCount++;
                }

                if (preparedCount != allPlayers.size()) {
                    LOGGER.error("CRITICAL ERROR: Not all players were prepared for rollback!");
                    LOGGER.error("  Expected: {}, Actual: {}", allPlayers.size(), preparedCount);
                    throw new IllegalStateException("Failed to prepare all players for rollback");
                }

                LOGGER.info("Successfully prepared ALL {} players for rollback", preparedCount);

                // Phase 2: Play cinematic effects (just sound, quick)
                LOGGER.info("Phase 2: Playing Return by Death sound");
                playReturnByDeathSound(server);

                // Phases 3-7: Execute CheckpointManager rollback
                LOGGER.info("Phase 3-7: Executing full checkpoint rollback");
                CheckpointManager.getInstance().executeRollback(server, triggeringPlayer.getUUID());

                // Phase 8: Rollback block changes
                LOGGER.info("Phase 8: Rolling back block changes");
                // Block rollback runs after the checkpoint rollback, and tracking is cleared only
                // after both. Clearing earlier would leave nothing to roll back.
                WorldStateTracker.rollbackBlocks(server);

                // Phase 9: Clear tracking
                LOGGER.info("Phase 9: Clearing block tracking");
                WorldStateTracker.clearTracking();

                // Phase 10: Grant invincibility frames to unsafe players when more than one is online
                if (allPlayers.size() > 1) {
                    for (ServerPlayer player : allPlayers) {
                        if (!isPlayerSafe(player)) {
                            // Amplifier 4 is Resistance V, which at 20% per level blocks all
                            // damage. 100 ticks is 5 seconds at 20 ticks per second.
                            player.addEffect(new MobEffectInstance(
                                    MobEffects.DAMAGE_RESISTANCE,
                                    100,
                                    4,
                                    false,
                                    true,
                                    true
                            ));
                            LOGGER.debug("Granted 5s iframes to unsafe player: {}", player.getName().getString());
                        }
                    }
                }

                // Phase 11: Record death for insanity mode
                if (Config.enableInsanityMode) {
                    LOGGER.info("Phase 11: Recording death for insanity tracking");
                    trackDeathForInsanity(server, allPlayers);
                }

                LOGGER.info("=== RETURN BY DEATH COMPLETE ===");

            } catch (Exception e) {
                // Failures are logged and not rethrown. The death stays cancelled and the player
                // is left at 1 HP even if the rollback stopped partway.
                LOGGER.error("Fatal error during Return by Death sequence", e);
            } finally {
                isRollingBack = false;
            }
        }
    }

    /**
     * Checks if a player is safe: at full health and, if required,
     * standing on a solid block.
     *
     * @param player The player to check
     * @return true if player is safe, false if at risk
     */
    private static boolean isPlayerSafe(ServerPlayer player) {
        // Any missing health counts as unsafe, even half a heart.
        if (player.getHealth() < player.getMaxHealth()) {
            return false;
        }

        if (Config.requireSolidBlock) {
            BlockPos below = player.blockPosition().below();
            BlockState state =
                    player.level().getBlockState(below);
            // With requireSolidBlock on, air or liquid under the feet makes the player unsafe.
            if (!state.isSolid()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Tracks death for insanity mode.
     * <p>
     * Records a death at the current position of every player that has a
     * checkpoint snapshot.
     *
     * @param server Minecraft server
     * @param players List of all players
     */
    private static void trackDeathForInsanity(MinecraftServer server, List<ServerPlayer> players) {
        // Errors are caught here so that insanity tracking cannot stop the rest of the sequence.
        try {
            ServerLevel overworld = server.getLevel(Level.OVERWORLD);
            if (overworld == null) {
                return;
            }

            CheckpointData checkpointData = CheckpointData.get(overworld);
            if (!checkpointData.hasCheckpoint()) {
                return;
            }

            for (ServerPlayer player : players) {
                PlayerStateSnapshot snapshot = checkpointData.getPlayerSnapshot(player.getUUID()).orElse(null);
                // Only players that have a snapshot in the checkpoint are recorded. Players who
                // joined after it are skipped.
                if (snapshot != null) {
                    // The position is read after the rollback, so it is wherever the rollback left
                    // the player. containing() floors each axis; for example, x = -0.5 gives -1.
                    BlockPos checkpointPos = BlockPos.containing(player.getX(), player.getY(), player.getZ());
                    InsanityMode.recordDeathAtCheckpoint(player, checkpointPos);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to track death for insanity mode", e);
        }
    }

    /**
     * Plays the Return by Death sound for all players.
     *
     * @param server Minecraft server
     */
    private static void playReturnByDeathSound(MinecraftServer server) {
        // Sound failures are only logged and never block the rollback.
        try {
            List<ServerPlayer> players = server.getPlayerList().getPlayers();
            for (ServerPlayer player : players) {
                player.playNotifySound(
                        ModSounds.RETURN_BY_DEATH.get(),
                        SoundSource.MASTER,
                        1.0f,
                        1.0f
                );
            }
            LOGGER.debug("Played Return by Death sound to {} players", players.size());
        } catch (Exception e) {
            LOGGER.error("Failed to play Return by Death sound", e);
        }
    }

    /**
     * Checks if a rollback is currently in progress.
     *
     * @return true if rolling back, false otherwise
     */
    public static boolean isRollingBack() {
        return isRollingBack;
    }
}
