// Stand-in for the dedicated server's start: loads the mods on the class path as NeoForge does, starts the server
// in run/ (or the folder given), ticks it 20 times a second and runs console lines between ticks; end of input stops it.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.server.dedicated.DedicatedServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

public class Main {
    public static void main(String[] args) throws Exception {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        ModLoader.load(runDir, Dist.DEDICATED_SERVER);
        DedicatedServer server = new DedicatedServer(runDir);
        server.start();
        System.out.println("Done! Type console commands; \"stop\" ends the server.");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                lines.add("stop");
            }
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime();
        while (server.isRunning()) {
            for (String line = lines.poll(); line != null && server.isRunning(); line = lines.poll()) {
                server.handleConsoleInput(line);
            }
            if (server.isRunning()) {
                server.tick();
            }
            nextTick += 50_000_000L;
            Thread.sleep(Math.max(0, (nextTick - System.nanoTime()) / 1_000_000));
        }
    }
}
