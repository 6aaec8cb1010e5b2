/*
 * Runs a per-player insanity sequence on the server. Deaths at the same checkpoint are counted,
 * and reaching the configured threshold starts a 60-tick freeze phase: the player is held in
 * place, blinded and faced by a spawned ShadowEntity. A timed main phase follows, with repeated
 * debuffs and agitation of nearby mobs. All state lives in the static maps keyed by player UUID.
 * The server tick handler advances both timers, while the logout handler and the offline checks
 * drop a player's entries and discard their shadow.
 */
package com.welvitia.rezero.insanity;

import com.welvitia.rezero.Config;
import com.welvitia.rezero.Rezero;
import com.welvitia.rezero.entity.ModEntities;
import com.welvitia.rezero.entity.ShadowEntity;
import com.welvitia.rezero.sounds.ModSounds;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = Rezero.MODID)
public class InsanityMode {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Holds one tracker per player, created on that player's first recorded death. Entries are
     * dropped on logout or when resetAllDeathTrackers clears the map.
     */
    private static final Map<UUID, ConsecutiveDeathTracker> deathTrackers = new HashMap<>();
    /**
     * Holds the remaining ticks of the main phase; a positive entry here is what isInInsanityMode
     * reports.
     */
    private static final Map<UUID, Integer> insanityTimers = new HashMap<>();
    /**
     * Holds the remaining ticks of the freeze phase; handlePreInsanitySequence fires its titles
     * and the hand-over at specific values of this count.
     */
    private static final Map<UUID, Integer> preInsanityTimers = new HashMap<>();
    /**
     * Holds the position captured at trigger time, which the player is pulled back to throughout
     * the freeze phase.
     */
    private static final Map<UUID, Vec3> frozenPositions = new HashMap<>();
    /**
     * Keeps each player's shadow so it can be discarded at the hand-over, on logout or when the
     * player is no longer online.
     */
    private static final Map<UUID, ShadowEntity> spawnedEntities = new HashMap<>();

    /**
     * 60 ticks is three seconds at 20 ticks per second; the 80-tick blindness from
     * triggerInsanityMode outlasts it.
     */
    private static final int PRE_INSANITY_DURATION_TICKS = 60;

    /**
     * Effects last 40 ticks but are reapplied every 20 ticks during the main phase, so they
     * overlap and stay continuous until endInsanityMode removes them.
     */
    private static final int EFFECT_DURATION_TICKS = 40;

    /**
     * Does nothing while the mode is disabled. With a threshold of 3, deaths at A, A, A give
     * counts 1, 2, 3 and trigger on the third. Deaths at A, B, B give 1, 1, 2, because a different
     * checkpoint restarts the count. The tracker is reset after triggering, so the next run starts
     * from zero.
     */
    public static void recordDeathAtCheckpoint(ServerPlayer player, BlockPos checkpointPos) {
        if (!Config.enableInsanityMode) return;

        UUID playerUUID = player.getUUID();
        ConsecutiveDeathTracker tracker = deathTrackers.computeIfAbsent(playerUUID, k -> new ConsecutiveDeathTracker());

        tracker.recordDeath(checkpointPos);

        int deathCount = tracker.getDeathCount();

        LOGGER.debug("Player {} death #{} at checkpoint {}",
                player.getName().getString(), deathCount, checkpointPos);

        if (deathCount >= Config.insanityDeathThreshold) {
            triggerInsanityMode(player);

            tracker.reset();
        }
    }

    /**
     * Clears every player's count at once, so each player's next death starts again at 1.
     */
    public static void resetAllDeathTrackers() {
        if (!Config.enableInsanityMode) return;

        int resetCount = deathTrackers.size();
        deathTrackers.clear();

        if (resetCount > 0) {
            LOGGER.debug("Reset {} death trackers due to new checkpoint", resetCount);
        }
    }

    /**
     * The freeze timer and position are stored here; the next server tick starts handling the
     * freeze from 60.
     */
    private static void triggerInsanityMode(ServerPlayer player) {
        UUID playerUUID = player.getUUID();

        LOGGER.info("=== PRE-INSANITY SEQUENCE STARTED for {} ===", player.getName().getString());

        preInsanityTimers.put(playerUUID, PRE_INSANITY_DURATION_TICKS);
        frozenPositions.put(playerUUID, player.position());

        spawnBlackEntity(player);

        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0, false, false, true));

        player.playNotifySound(SoundEvents.AMBIENT_CAVE.value(),
                SoundSource.AMBIENT, 1.5F, 0.8F);
    }

    private static void spawnBlackEntity(ServerPlayer player) {
        UUID playerUUID = player.getUUID();

        // The shadow is placed two blocks ahead along only the horizontal part of the look vector,
        // so looking steeply up or down brings it closer. For example, facing straight along +z
        // puts it 2 blocks at +z.
        Vec3 lookVec = player.getLookAngle();
        Vec3 spawnPos = player.getEyePosition().add(
                lookVec.x * 2.0,
                0,
                lookVec.z * 2.0
        );

        ShadowEntity entity = new ShadowEntity(ModEntities.SHADOW_ENTITY.get(), player.serverLevel());
        // Y comes from the player's feet rather than the eye height in spawnPos, so the shadow
        // stands on the player's level.
        entity.setPos(spawnPos.x, player.getY(), spawnPos.z);

        Vec3 direction = player.position().subtract(spawnPos);
        // With the shadow 2 blocks at +z, direction is (0, y, -2). atan2 gives -90 degrees, and
        // subtracting 90 yields -180, which in Minecraft's yaw convention faces -z, back at the
        // player.
        float yaw = (float) Math.toDegrees(Math.atan2(direction.z, direction.x)) - 90;
        entity.setYRot(yaw);
        entity.setYHeadRot(yaw);

        player.serverLevel().addFreshEntity(entity);
        spawnedEntities.put(playerUUID, entity);
    }

    private static void beginInsanityMode(ServerPlayer player) {
        UUID playerUUID = player.getUUID();
        // Seconds are converted at 20 ticks per second, so 10 seconds gives 200 ticks.
        int durationTicks = Config.insanityDurationSeconds * 20;

        LOGGER.info("=== INSANITY MODE ACTIVATED for {} ({} seconds) ===",
                player.getName().getString(), Config.insanityDurationSeconds);

        // When called from the freeze loop in onServerTick, this entry is added before the
        // main-phase loop runs, so its countdown starts in the same tick.
        insanityTimers.put(playerUUID, durationTicks);

        applyInsanityEffects(player);

        playInsanitySound(player);
    }

    private static void applyInsanityEffects(ServerPlayer player) {
        // Amplifiers are zero-based, so weakness is level II and mining fatigue level III. The
        // flags hide the particles but keep the HUD icon.
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, EFFECT_DURATION_TICKS, 0, false, false, true));

        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, EFFECT_DURATION_TICKS, 0, false, false, true));

        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, EFFECT_DURATION_TICKS, 0, false, false, true));

        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EFFECT_DURATION_TICKS, 1, false, false, true));

        player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, EFFECT_DURATION_TICKS, 2, false, false, true));
    }

    private static void manipulateMobBehavior(ServerPlayer player) {
        // The search box is a 32-block cube centred on the player, and getEntities leaves the
        // player itself out.
        double radius = 16.0;
        AABB searchBox = new AABB(
                player.getX() - radius, player.getY() - radius, player.getZ() - radius,
                player.getX() + radius, player.getY() + radius, player.getZ() + radius
        );

        List<Entity> nearbyEntities = player.level().getEntities(player, searchBox);

        for (Entity entity : nearbyEntities) {
            if (entity instanceof Monster monster) {
                // Monsters get the player as both their attack target and their last attacker.
                monster.setTarget(player);
                monster.setLastHurtByMob(player);

            } else if (entity instanceof Animal animal) {
                // Animals get a horizontal push of 0.3 blocks per tick straight away from the
                // player, keeping their vertical speed; hasImpulse flags the changed motion.
                Vec3 awayDirection = animal.position().subtract(player.position()).normalize();
                Vec3 fleeVelocity = awayDirection.scale(0.3);

                animal.setDeltaMovement(fleeVelocity.x, animal.getDeltaMovement().y, fleeVelocity.z);
                animal.hasImpulse = true;
            }
        }
    }

    private static void playInsanitySound(ServerPlayer player) {
        player.playNotifySound(ModSounds.INSANITY.get(),
                SoundSource.MASTER, 1.0F, 1.0F);
    }

    /**
     * Timings are in ticks. The title packet is sent last because it is what makes the client show
     * the title, together with any subtitle already sent. Here the main line is blank and the
     * message appears as the subtitle.
     */
    private static void showTitle(ServerPlayer player, String subtitle, int fadeIn, int stay, int fadeOut) {
        player.connection.send(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        if (!subtitle.isEmpty()) {
            player.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.literal(subtitle)));
        }
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.literal("")));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!Config.enableInsanityMode) return;
        // Skips all work when no player is in either phase. While the mode is disabled, neither
        // timer advances.
        if (preInsanityTimers.isEmpty() && insanityTimers.isEmpty()) return;

        MinecraftServer server = event.getServer();

        if (!preInsanityTimers.isEmpty()) {
            Iterator<Map.Entry<UUID, Integer>> preIt = preInsanityTimers.entrySet().iterator();
            while (preIt.hasNext()) {
                Map.Entry<UUID, Integer> entry = preIt.next();
                UUID uuid = entry.getKey();
                int timer = entry.getValue();

                ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                // A player missing from the player list is no longer online, so their freeze state
                // and shadow are cleaned up here as well as in onPlayerLogout.
                if (player == null) {
                    preIt.remove();
                    frozenPositions.remove(uuid);
                    ShadowEntity shadow = spawnedEntities.remove(uuid);
                    if (shadow != null) shadow.remove(Entity.RemovalReason.DISCARDED);
                    continue;
                }

                // The handler sees the count before it is decremented, so it gets 60 down to 1. At
                // 1 it starts the main phase, and the entry is then removed on reaching 0.
                handlePreInsanitySequence(player, timer);

                timer--;
                if (timer <= 0) {
                    preIt.remove();
                } else {
                    entry.setValue(timer);
                }
            }
        }

        if (!insanityTimers.isEmpty()) {
            Iterator<Map.Entry<UUID, Integer>> it = insanityTimers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Integer> entry = it.next();
                UUID uuid = entry.getKey();
                int timer = entry.getValue();

                ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                if (player == null) {
                    // An offline player's main phase is dropped without endInsanityMode, so their
                    // effects simply run out.
                    it.remove();
                    continue;
                }

                // The count is decremented before the checks. With 200 ticks, effects and mob
                // handling run at 180, 160 and so on, and also at 0, just before endInsanityMode
                // clears the effects.
                timer--;
                entry.setValue(timer);

                if (timer % 20 == 0) {
                    applyInsanityEffects(player);
                    manipulateMobBehavior(player);
                }

                if (timer <= 0) {
                    it.remove();
                    endInsanityMode(player);
                }
            }
        }
    }

    /**
     * The player is teleported back only after drifting more than 0.2 blocks (0.04 is 0.2
     * squared), and their velocity is cleared every tick. The titles appear at 45 and 15 remaining
     * ticks, which is 15 and 45 ticks into the phase.
     */
    private static void handlePreInsanitySequence(ServerPlayer player, int timer) {
        UUID playerUUID = player.getUUID();
        Vec3 frozenPos = frozenPositions.get(playerUUID);

        if (frozenPos != null) {
            double distSq = player.position().distanceToSqr(frozenPos);
            if (distSq > 0.04) {
                player.teleportTo(frozenPos.x, frozenPos.y, frozenPos.z);
            }

            player.setDeltaMovement(Vec3.ZERO);
            player.hasImpulse = false;
        }

        if (timer == 45) {
            showTitle(player, "§fAll the deaths are your fault", 10, 60, 20);
        } else if (timer == 15) {
            showTitle(player, "§fur losing ur mind", 10, 60, 20);
        } else if (timer == 1) {
            // On the last freeze tick, the frozen position and the shadow are dropped before the
            // main phase begins.
            frozenPositions.remove(playerUUID);
            ShadowEntity entity = spawnedEntities.remove(playerUUID);
            if (entity != null) {
                entity.remove(Entity.RemovalReason.DISCARDED);
            }
            beginInsanityMode(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID playerUUID = player.getUUID();
            deathTrackers.remove(playerUUID);
            insanityTimers.remove(playerUUID);
            preInsanityTimers.remove(playerUUID);
            frozenPositions.remove(playerUUID);
            ShadowEntity entity = spawnedEntities.remove(playerUUID);
            if (entity != null) {
                entity.remove(Entity.RemovalReason.DISCARDED);
            }
        }
    }

    /**
     * Removes all five effects that applyInsanityEffects adds, whatever their source.
     */
    private static void endInsanityMode(ServerPlayer player) {
        LOGGER.info("Insanity mode ended for player: {}", player.getName().getString());

        player.removeEffect(MobEffects.BLINDNESS);
        player.removeEffect(MobEffects.CONFUSION);
        player.removeEffect(MobEffects.DARKNESS);
        player.removeEffect(MobEffects.WEAKNESS);
        player.removeEffect(MobEffects.DIG_SLOWDOWN);

        showTitle(player, "§fYour mind cools", 10, 40, 20);
    }

    /**
     * Only the main phase counts; a player still in the freeze phase gets false.
     */
    public static boolean isInInsanityMode(UUID playerUUID) {
        Integer timer = insanityTimers.get(playerUUID);
        return timer != null && timer > 0;
    }

    /**
     * Counts deaths in a row at one checkpoint position, compared with equals. A death at any
     * other position restarts the count at 1.
     */
    private static class ConsecutiveDeathTracker {

        private BlockPos lastCheckpointPos;

        private int deathCount;

        public ConsecutiveDeathTracker() {
            this.lastCheckpointPos = null;
            this.deathCount = 0;
        }

        public void recordDeath(BlockPos checkpointPos) {
            if (lastCheckpointPos != null && lastCheckpointPos.equals(checkpointPos)) {
                deathCount++;
            } else {
                lastCheckpointPos = checkpointPos;
                deathCount = 1;
            }
        }

        public int getDeathCount() {
            return deathCount;
        }

        /**
         * Clearing the position as well means the next death starts a fresh count of 1, even at
         * the same checkpoint.
         */
        public void reset() {
            deathCount = 0;
            lastCheckpointPos = null;
        }
    }
}
