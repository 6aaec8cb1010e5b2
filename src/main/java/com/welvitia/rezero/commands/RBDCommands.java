/*
 * Registers the operator-only /rbd command tree and implements its five subcommands, which read or
 * change the shared Return by Death state. checkpoint asks the CheckpointManager singleton to save
 * now, and info reads the overworld's CheckpointData. stats combines Config values,
 * WorldStateTracker counters and the manager's tick counter. enable and disable flip the in-memory
 * Config flag that both the tracker and the checkpoint command check. Each handler returns 1 on
 * success and 0 on failure as its Brigadier result.
 */
package com.welvitia.rezero.commands;

import com.welvitia.rezero.Config;
import com.welvitia.rezero.Rezero;
import com.welvitia.rezero.checkpoint.CheckpointManager;
import com.welvitia.rezero.checkpoint.data.CheckpointData;
import com.welvitia.rezero.checkpoint.data.WorldStateTracker;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.Date;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = Rezero.MODID)
public class RBDCommands {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Permission level 2 is set on the root literal, so every subcommand inherits it; no child
        // literal takes arguments.
        dispatcher.register(Commands.literal("rbd")
                .requires(source -> source.hasPermission(2)) // Requires OP level 2

                // /rbd checkpoint - Create checkpoint immediately
                .then(Commands.literal("checkpoint")
                        .executes(RBDCommands::createCheckpoint))

                // /rbd info - Show checkpoint info
                .then(Commands.literal("info")
                        .executes(RBDCommands::showInfo))

                // /rbd stats - Show system statistics
                .then(Commands.literal("stats")
                        .executes(RBDCommands::showStats))

                // /rbd enable - Enable the system
                .then(Commands.literal("enable")
                        .executes(RBDCommands::enableSystem))

                // /rbd disable - Disable the system
                .then(Commands.literal("disable")
                        .executes(RBDCommands::disableSystem))
        );
    }

    private static int createCheckpoint(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        // Refuses before touching the manager, so a disabled system never creates a checkpoint
        // from this command.
        if (!Config.enableReturnByDeath) {
            source.sendFailure(Component.literal("Return by Death system is DISABLED"));
            return 0;
        }

        try {
            // The true flag also broadcasts the message to other operators, so checkpoint creation
            // is visible to admins and not only the sender.
            source.sendSuccess(() -> Component.literal("§e[RBD] Creating checkpoint..."), true);

            CheckpointManager manager = CheckpointManager.getInstance();
            manager.createCheckpoint(source.getServer());

            source.sendSuccess(() -> Component.literal("§a[RBD] Checkpoint created successfully!"), true);
            return 1;

        } catch (Exception e) {
            // Any exception from the manager is reported with its message and mapped to a result
            // of 0 instead of propagating to the dispatcher.
            source.sendFailure(Component.literal("§c[RBD] Failed to create checkpoint: " + e.getMessage()));
            return 0;
        }
    }

    private static int showInfo(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // Checkpoint data is always read from the overworld's saved data, whichever dimension the
        // sender is in.
        ServerLevel overworld = source.getServer().getLevel(Level.OVERWORLD);

        if (overworld == null) {
            source.sendFailure(Component.literal("§c[RBD] Overworld not found"));
            return 0;
        }

        CheckpointData data = CheckpointData.get(overworld);

        if (!data.hasCheckpoint()) {
            source.sendSuccess(() -> Component.literal("§e[RBD] No checkpoint exists yet"), false);
            // Ticks are turned into minutes at 1200 ticks per minute (20 per second), so an
            // interval of 6000 shows as 5.0 minutes.
            source.sendSuccess(() -> Component.literal("§7Wait " +
                    (Config.checkpointInterval / 1200.0) + " minutes or use /rbd checkpoint"), false);
            return 1;
        }

        int playerCount = data.getPlayerSnapshots().size();
        // Sums list sizes across all values of the entity data map, giving one total over every
        // key.
        int entityCount = data.getEntityData().values().stream()
                .mapToInt(list -> list.size())
                .sum();

        long timestamp = data.getCheckpointTimestamp();
        // Integer division truncates, so a checkpoint 150 seconds old shows as 150 / 60 = 2
        // minutes.
        long ageSeconds = (System.currentTimeMillis() - timestamp) / 1000;
        long ageMinutes = ageSeconds / 60;

        source.sendSuccess(() -> Component.literal("§6=== Checkpoint Info ==="), false);
        source.sendSuccess(() -> Component.literal("§7Players: §f" + playerCount), false);
        source.sendSuccess(() -> Component.literal("§7Entities: §f" + entityCount + " (mobs, animals, items, etc.)"), false);
        source.sendSuccess(() -> Component.literal("§7Age: §f" + ageMinutes + " minutes ago"), false);
        // Date prints through its default toString, which uses the server's default time zone.
        source.sendSuccess(() -> Component.literal("§7Time: §f" + new Date(timestamp)), false);

        return 1;
    }

    private static int showStats(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        source.sendSuccess(() -> Component.literal("§6=== RBD Statistics ==="), false);
        source.sendSuccess(() -> Component.literal("§7System: §f" +
                (Config.enableReturnByDeath ? "§aENABLED" : "§cDISABLED")), false);
        source.sendSuccess(() -> Component.literal("§7Checkpoint Interval: §f" +
                (Config.checkpointInterval / 1200.0) + " minutes"), false);
        // Config holds a fraction, so 0.5 is shown as 50.0%.
        source.sendSuccess(() -> Component.literal("§7Health Requirement: §f" +
                (Config.healthRequirementPercent * 100.0) + "%"), false);

        // Show block tracking stats
        String trackingStats = WorldStateTracker.getTrackingStats();
        source.sendSuccess(() -> Component.literal("§7Block " + trackingStats), false);

        CheckpointManager manager = CheckpointManager.getInstance();
        // Remaining ticks are the interval minus the counter. With an interval of 6000 and a
        // counter of 4800, 1200 ticks remain, shown as 1.0 minutes.
        int ticksRemaining = Config.checkpointInterval - manager.getTickCounter();
        double minutesRemaining = ticksRemaining / 1200.0;

        source.sendSuccess(() -> Component.literal("§7Next checkpoint in: §f" +
                String.format("%.1f", minutesRemaining) + " minutes"), false);

        return 1;
    }

    private static int enableSystem(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        if (Config.enableReturnByDeath) {
            source.sendFailure(Component.literal("§e[RBD] System is already enabled"));
            return 0;
        }

        // Only the static field changes; nothing is written to the config file.
        Config.enableReturnByDeath = true;
        source.sendSuccess(() -> Component.literal("§a[RBD] System ENABLED"), true);
        source.sendSuccess(() -> Component.literal("§7Note: This only affects current session. Edit config file for permanent change."), false);

        return 1;
    }

    private static int disableSystem(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        // Returns 0 when already disabled, so the result distinguishes a no-op from a real change.
        if (!Config.enableReturnByDeath) {
            source.sendFailure(Component.literal("§e[RBD] System is already disabled"));
            return 0;
        }

        // Once false, captureBlockState stops recording and /rbd checkpoint refuses, while
        // snapshots already tracked remain.
        Config.enableReturnByDeath = false;
        source.sendSuccess(() -> Component.literal("§c[RBD] System DISABLED"), true);
        source.sendSuccess(() -> Component.literal("§7Note: This only affects current session. Edit config file for permanent change."), false);

        return 1;
    }
}
