/*
 * Checks that block changes made after a checkpoint are rolled back when a player dies, and that
 * tracking stops once the configured chunk limit is reached.
 */
package com.welvitia.rezero;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class BlockRollbackTest extends ServerTestBase {
    @Test
    void changedBlocksReturnToTheCheckpoint() {
        // The door and the chest holding 3 diamonds exist before the checkpoint; the stone placed,
        // the block broken, the door opened, the chest broken and the explosion all come after it.
        run("join Alice", "place Alice 5 64 5 oak_door", "place Alice 7 64 7 chest",
                "item replace block 7 64 7 container.0 with diamond 3", "rbd checkpoint",
                "place Alice 3 64 3 stone", "break Alice 0 63 0", "use Alice 5 64 5", "break Alice 7 64 7", "explode 6 63 6 2", "kill Alice");
        assertEquals("""
                minecraft:air
                minecraft:stone
                minecraft:oak_door[open=false]
                minecraft:chest {id:"minecraft:chest", x:7, y:64, z:7, Items:[{id:"minecraft:diamond", count:3, Slot:0b}]}
                minecraft:stone
                minecraft:stone
                """, run("data get block 3 64 3", "data get block 0 63 0", "data get block 5 64 5", "data get block 7 64 7",
                "data get block 6 63 6", "data get block 6 61 6"));
    }

    @Test
    void trackingStopsPastTheChunkLimit() {
        Config.maxTrackedChunks = 100;
        run("join Alice", "rbd checkpoint");
        // Stepping x from 0 to 1600 by 16 breaks one block in each of 101 chunks; with the limit
        // at 100, the block at x 1584 (the 100th chunk) is restored and the one at x 1600 stays
        // air.
        run(IntStream.rangeClosed(0, 100).mapToObj(i -> "break Alice " + 16 * i + " 63 0").toArray(String[]::new));
        run("kill Alice");
        assertEquals("minecraft:stone\nminecraft:stone\nminecraft:air\n",
                run("data get block 0 63 0", "data get block 1584 63 0", "data get block 1600 63 0"));
    }
}
