/*
 * Checks insanity mode. Three deaths since the last checkpoint spawn a shadow and hold and blind
 * the player, then bring messages, effects and hostile mobs until the state wears off. The count
 * restarts with a new checkpoint, and logging out or the config setting ends it.
 */
package com.welvitia.rezero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvitia.rezero.entity.ShadowEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;

import org.junit.jupiter.api.Test;

class InsanityTest extends ServerTestBase {
    /**
     * The five effect ids must appear in this order in the printed entity data.
     */
    private static final String EFFECTS = "minecraft:blindness.*minecraft:nausea.*minecraft:darkness.*minecraft:weakness.*minecraft:mining_fatigue";

    @Test
    void repeatedDeathsDriveThePlayerInsane() {
        run("join Alice", "summon zombie 8 64 0", "summon cow 0 64 4", "rbd checkpoint");
        String out = run("kill Alice", "kill Alice", "kill Alice");
        assertTrue(out.contains("[Alice] hears minecraft:ambient.cave"), out);
        ServerPlayer alice = player("Alice");
        Entity shadow = entities(ShadowEntity.class).get(0);
        // The shadow appears exactly 2 blocks from Alice.
        assertEquals(2.0, shadow.position().subtract(alice.position()).length(), 1.0E-6);
        // After a teleport to x 3 and one tick, her X still reads 0.0, so she is held in place
        // while blinded.
        assertTrue(run("tp Alice 3 64 0", "tick sprint 1", "data get entity Alice").contains("minecraft:blindness"));
        assertEquals(0.0, alice.getX());

        out = run("tick sprint 60");
        assertTrue(out.contains("All the deaths are your fault") && out.contains("ur losing ur mind") && out.contains("[Alice] hears rezero:insanity"), out);
        assertTrue(entities(ShadowEntity.class).isEmpty());
        Entity cow = entities(Animal.class).get(0);
        run("tick sprint 20");
        assertTrue(run("data get entity Alice").matches("(?s).*" + EFFECTS + ".*"));
        // The zombie targets Alice, and the cow has moved more than 4 blocks away, 16 being that
        // distance squared.
        assertEquals(alice, ((Mob) entities(Monster.class).get(0)).getTarget());
        assertTrue(cow.position().distanceToSqr(alice.position()) > 16);

        // 600 ticks, or 30 seconds, later the calm message arrives and all five effects are gone.
        assertTrue(run("tick sprint 600").contains("Your mind cools"));
        assertFalse(run("data get entity Alice").matches("(?s).*minecraft:(blindness|nausea|darkness|weakness|mining_fatigue).*"));
    }

    @Test
    void countRestartsAtANewCheckpointAndLogoutOrConfigEndIt() {
        run("join Alice", "rbd checkpoint", "kill Alice", "kill Alice", "rbd checkpoint");
        // The checkpoint resets the count, so one death after it brings no cave sound; the second
        // and third deaths do.
        assertFalse(run("kill Alice").contains("ambient.cave"));
        assertTrue(run("kill Alice", "kill Alice").contains("ambient.cave"));
        run("leave Alice");
        assertTrue(entities(ShadowEntity.class).isEmpty());
        Config.enableInsanityMode = false;
        assertFalse(run("join Alice", "kill Alice", "kill Alice", "kill Alice", "tick sprint 100").contains("insanity"));
    }
}
