/*
 * Loads the mod on a dedicated server with a config file written beforehand and records what
 * startup printed to stderr. The tests then check the registrations, the log lines and how the
 * config file is kept or corrected.
 */
package com.welvitia.rezero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvitia.rezero.entity.ModEntities;
import com.welvitia.rezero.entity.ShadowEntity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.dedicated.DedicatedServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModLoadingTest {
    /**
     * Shared by both tests and filled once in loadWithEditedConfig.
     */
    private static Path dir;
    private static String log;

    @BeforeAll
    static void loadWithEditedConfig() throws Exception {
        dir = Files.createTempDirectory("rezero-load");
        Files.createDirectories(dir.resolve("config"));
        // Sets a 2400-tick interval and a chunk limit of 5, a limit that loading must reject.
        Files.writeString(dir.resolve("config/rezero-common.toml"), "checkpointInterval = 2400\nmaxTrackedChunks = 5\n");
        // stderr is swapped only while loading and starting and is restored in finally, so a
        // failing start does not leave it captured.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            ModLoader.load(dir, Dist.DEDICATED_SERVER);
            new DedicatedServer(dir).start();
        } finally {
            System.setErr(err);
        }
        log = printed.toString();
    }

    @Test
    void loadsTheMod() {
        assertNotNull(BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("rezero:return_by_death")));
        assertNotNull(BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("rezero:insanity")));
        assertEquals(ModEntities.SHADOW_ENTITY.get(), BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("rezero:shadow_entity")));
        assertEquals(20.0F, new ShadowEntity(ModEntities.SHADOW_ENTITY.get(), null).getMaxHealth());
        assertTrue(log.contains("Return by Death system: ENABLED"), log);
        // 2400 ticks at 20 a second is 120 seconds, or 2.0 minutes.
        assertTrue(log.contains("Checkpoint interval: 2400 ticks (2.0 minutes)"), log);
        assertTrue(log.contains("Return by Death system ready"), log);
    }

    @Test
    void configFileKeepsEditsAndFallsBackOutOfRange() throws Exception {
        assertEquals(2400, Config.checkpointInterval);
        // The rejected 5 falls back to 10000, and the file is rewritten with that value while the
        // in-range interval is kept.
        assertEquals(10000, Config.maxTrackedChunks);
        // Absent from the file, so the default of 3 applies.
        assertEquals(3, Config.insanityDeathThreshold);
        String file = Files.readString(dir.resolve("config/rezero-common.toml"));
        assertTrue(file.contains("#Enable the Return by Death system\nenableReturnByDeath = true"), file);
        assertTrue(file.contains("checkpointInterval = 2400") && file.contains("maxTrackedChunks = 10000"), file);
    }
}
