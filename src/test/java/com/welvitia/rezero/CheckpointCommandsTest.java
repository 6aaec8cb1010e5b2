/*
 * Drives the rbd subcommands and the automatic checkpoint timer through console lines and checks
 * their printed text.
 */
package com.welvitia.rezero;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CheckpointCommandsTest extends ServerTestBase {
    /**
     * Checks for a substring only and passes the whole output as the failure message.
     */
    private void assertPrints(String expected, String... lines) {
        String out = run(lines);
        assertTrue(out.contains(expected), out);
    }

    @Test
    void automaticCheckpointNeedsEnoughSafePlayers() {
        // 12000 ticks is 10 minutes at 20 ticks a second, the interval rbd stats reports; with
        // nobody online, no checkpoint is made.
        run("tick sprint 12000");
        assertPrints("No checkpoint exists yet", "rbd info");
        // With Bob at y 80, no timed checkpoint is made; once he stands at y 64, one is made with
        // both players, and Alice's damage of 2 does not prevent it.
        run("join Alice", "join Bob", "damage Alice 2", "tp Bob 0 80 0", "tick sprint 12000");
        assertPrints("No checkpoint exists yet", "rbd info");
        run("tp Bob 0 64 0", "tick sprint 12000");
        assertPrints("Players: §f2", "rbd info");
    }

    @Test
    void checkpointCommandIsRefusedWhileDisabled() {
        run("join Alice");
        assertPrints("Checkpoint created successfully!", "rbd checkpoint");
        assertPrints("Players: §f1", "rbd info");
        assertPrints("Return by Death system is DISABLED", "rbd disable", "rbd checkpoint");
    }

    @Test
    void infoShowsTheCheckpointWithoutTransientEntities() {
        // With no player online, the checkpoint command leaves no checkpoint behind.
        assertPrints("No checkpoint exists yet", "rbd checkpoint", "rbd info");
        run("join Alice", "summon cow 3 64 3", "summon item 4 64 4", "rbd checkpoint");
        String out = run("rbd info");
        // The dropped item is not counted, so the cow is the only entity.
        assertTrue(out.contains("Players: §f1\n§7Entities: §f1 (mobs") && out.contains("Age: §f0 minutes ago") && out.contains("Time: §f"), out);
    }

    @Test
    void statsShowTheSystem() {
        // 120 ticks is 6 seconds, or 0.1 minute, so the 10-minute countdown shows 9.9; the one
        // broken block is the one tracked block.
        run("join Alice", "rbd checkpoint", "break Alice 0 63 0", "tick sprint 120");
        assertPrints("""
                §6=== RBD Statistics ===
                §7System: §f§aENABLED
                §7Checkpoint Interval: §f10.0 minutes
                §7Health Requirement: §f50.0%
                §7Block Tracking: 1 dimensions, 1 chunks, 1 blocks
                §7Next checkpoint in: §f9.9 minutes
                """, "rbd stats");
    }

    @Test
    void enableAndDisableNeedAnOperator() {
        assertPrints("System DISABLED", "rbd disable");
        assertPrints("already disabled", "rbd disable");
        assertPrints("System ENABLED", "rbd enable");
        assertPrints("already enabled", "rbd enable");
        // Without an op level, the rbd node is hidden from Alice, so the command is unknown to
        // her; output from a player's command is prefixed with their name.
        assertPrints("[Alice] Unknown or incomplete command", "join Alice", "as Alice rbd disable");
        assertPrints("[Alice] §c[RBD] System DISABLED", "op Alice", "as Alice rbd disable");
    }
}
