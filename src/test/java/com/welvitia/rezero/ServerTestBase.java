/*
 * Provides the shared setup for server tests. The mod is loaded once per JVM, and each test gets a
 * new server in a fresh temp directory with Config and block tracking reset. Console lines drive
 * the server, and every player is made to leave afterwards. run captures System.out, so tests can
 * assert on what commands printed.
 */
package com.welvitia.rezero;

import com.welvitia.rezero.checkpoint.data.WorldStateTracker;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.event.config.ModConfigEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** Loads the mod as the start does (once per test JVM) and runs a fresh stand-in server, driven by console lines. */
public abstract class ServerTestBase {
    private static boolean loaded;
    protected Path dir;
    protected DedicatedServer server;

    @BeforeAll
    static void loadMod() throws Exception {
        if (!loaded) {
            ModLoader.load(Files.createTempDirectory("rezero-game"), Dist.DEDICATED_SERVER);
            loaded = true;
        }
    }

    @BeforeEach
    void startServer() throws Exception {
        // Tests assign Config fields directly, so the load handler runs again before each test.
        Config.onLoad(new ModConfigEvent.Loading());
        // Tracked blocks are static state and would otherwise carry over between tests.
        WorldStateTracker.clearTracking();
        dir = Files.createTempDirectory("rezero-server");
        server = start(dir);
    }

    @AfterEach
    void logOutEveryone() {
        // Copies the list first, since each leave removes a player from it.
        List.copyOf(server.getPlayerList().getPlayers()).forEach(player -> run("leave " + player.getName().getString()));
    }

    /**
     * Static and taking a directory, so a test can stop the server and start another on the same
     * files.
     */
    protected static DedicatedServer start(Path dir) {
        DedicatedServer server = new DedicatedServer(dir);
        server.start();
        return server;
    }

    /** Runs console lines and returns what they printed. */
    protected String run(String... lines) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured only while these lines run, restored in finally, then echoed to the
        // real console.
        System.setOut(new PrintStream(printed, true));
        try {
            for (String line : lines) {
                server.handleConsoleInput(line);
            }
        } finally {
            System.setOut(console);
        }
        console.print(printed);
        return printed.toString();
    }

    protected ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    protected List<Entity> entities(Class<?> type) {
        // Only the overworld's entities are listed.
        return server.getLevel(Level.OVERWORLD).getAllEntities().stream().filter(type::isInstance).toList();
    }
}
