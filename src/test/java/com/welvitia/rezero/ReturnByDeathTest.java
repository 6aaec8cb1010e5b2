/*
 * Checks what one player's death does to the server. Everyone online is returned to the checkpoint
 * with their position, view, health, food, experience and inventory, and the world's time, weather
 * and entities are put back. Without a checkpoint, all players go to world spawn. Unsafe players
 * get resistance, offline players are restored on login, and a checkpoint survives a restart.
 */
package com.welvitia.rezero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class ReturnByDeathTest extends ServerTestBase {
    /**
     * Coordinates are compared as one string, so they must match exactly rather than within a
     * tolerance.
     */
    private void assertAt(ServerPlayer player, Level level, double x, double y, double z) {
        assertEquals(level.dimension(), player.level().dimension());
        assertEquals(x + "," + y + "," + z, player.getX() + "," + player.getY() + "," + player.getZ());
    }

    @Test
    void deathReturnsTheServerToTheCheckpoint() {
        run("join Alice", "summon cow 3 64 3", "time set 1000", "weather clear 500", "give Alice diamond 2");
        ServerPlayer alice = player("Alice");
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        // Set directly to give a yaw of 45 and a pitch of 10, which the checkpoint must keep.
        alice.teleportTo(overworld, 2, 64, 2, 45, 10);
        Entity cow = entities(Animal.class).get(0);
        run("item replace entity " + cow.getUUID() + " armor.head with iron_helmet");
        // Bob joins after the checkpoint, so it holds no state for him.
        run("rbd checkpoint", "join Bob", "give Alice dirt 5", "xp add Alice 7 levels", "damage Alice 5", "damage Bob 4",
                "summon zombie 5 64 5", "time set 9000", "weather thunder 300", "tp Alice 1 80 1 the_nether");
        // Food and rotation are changed directly, since none of the console lines above does so.
        alice.getFoodData().setFoodLevel(3);
        alice.teleportTo(alice.serverLevel(), 1, 80, 1, 90, 30);

        String out = run("kill Alice");

        assertTrue(out.contains("[Alice] hears rezero:return_by_death") && out.contains("[Bob] hears rezero:return_by_death"), out);
        assertAt(alice, overworld, 2, 64, 2);
        // Yaw, pitch, full health of 20, food of 20 and level 0 all come from the checkpoint, not
        // from the values set after it.
        assertEquals("45.0/10.0/20.0/20/0", alice.getYRot() + "/" + alice.getXRot() + "/" + alice.getHealth()
                + "/" + alice.getFoodData().getFoodLevel() + "/" + alice.experienceLevel);
        assertEquals("[{id:\"minecraft:diamond\", count:2, Slot:0b}]", alice.getInventory().save(new ListTag()).toString());
        // With no snapshot of his own, Bob goes to world spawn at 0 64 0 with full health.
        assertAt(player("Bob"), overworld, 0, 64, 0);
        assertEquals(20.0F, player("Bob").getHealth());
        assertEquals(1000, overworld.getDayTime());
        assertFalse(overworld.isRaining());
        // The cow keeps its UUID and helmet, and the zombie summoned after the checkpoint is
        // removed.
        assertEquals(cow.getUUID(), entities(Animal.class).get(0).getUUID());
        assertTrue(run("data get entity " + cow.getUUID()).contains("ArmorItems:[{}, {}, {}, {id:\"minecraft:iron_helmet\", count:1}]"));
        assertTrue(entities(Monster.class).isEmpty());
    }

    @Test
    void withoutCheckpointEveryoneGoesToWorldSpawn() {
        // No checkpoint exists, so the death sends both players, wherever they are and however
        // hurt, to overworld spawn at full health.
        run("join Alice", "join Bob", "tp Alice 5 70 5 the_nether", "damage Alice 3", "tp Bob 9 64 9", "damage Bob 6", "kill Alice");
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            assertAt(player, server.getLevel(Level.OVERWORLD), 0, 64, 0);
            assertEquals(20.0F, player.getHealth());
        }
    }

    @Test
    void unsafePlayersGetResistanceOnlyWhenOthersAreOnline() {
        // Alice is at y 80 when the checkpoint is taken, which makes her unsafe.
        run("join Alice", "join Bob", "tp Alice 0 80 0", "rbd checkpoint", "kill Alice");
        assertTrue(run("data get entity Alice").contains("minecraft:resistance"));
        assertFalse(run("data get entity Bob").contains("minecraft:resistance"));
        // Once Bob has left, she is alone, and a death no longer gives her resistance.
        run("leave Bob", "kill Alice");
        assertFalse(run("data get entity Alice").contains("minecraft:resistance"));
    }

    @Test
    void offlinePlayerIsRestoredOnceOnLogin() {
        // Bob is offline during Alice's death; his inventory at the checkpoint was empty, so it is
        // empty again when he rejoins.
        run("join Alice", "join Bob", "rbd checkpoint", "give Bob dirt 5", "leave Bob", "kill Alice", "join Bob");
        assertTrue(player("Bob").getInventory().save(new ListTag()).isEmpty());
        // The second login after the rollback keeps his new dirt, so the restore happens only
        // once.
        run("give Bob dirt 5", "leave Bob", "join Bob");
        assertFalse(player("Bob").getInventory().save(new ListTag()).isEmpty());
    }

    @Test
    void checkpointSurvivesARestart() {
        run("join Alice", "tp Alice 5 64 5", "give Alice diamond 2", "rbd checkpoint", "stop");
        // A new server on the same directory must load the saved checkpoint.
        server = start(dir);
        run("join Alice");
        assertTrue(run("rbd info").contains("Players: §f1"));
        run("kill Alice");
        assertAt(player("Alice"), server.getLevel(Level.OVERWORLD), 5, 64, 5);
        assertEquals("[{id:\"minecraft:diamond\", count:2, Slot:0b}]", player("Alice").getInventory().save(new ListTag()).toString());
    }
}
