// Stand-in for Minecraft's MinecraftServer: three flat levels, the player list, the command dispatcher,
// the tick (day time, entities, then ServerTickEvent.Post) and the world's saved data.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final ServerLevelData levelData = new ServerLevelData();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final DimensionDataStorage dataStorage;
    private final PlayerList playerList = new PlayerList(this);
    protected final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private boolean running = true;

    public MinecraftServer(Path runDir) {
        dataStorage = new DimensionDataStorage(runDir.resolve("world").resolve("data"));
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(this, dimension, levelData));
        }
    }

    public void start() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public boolean isRunning() {
        return running;
    }

    public void tick() {
        // Day time goes up by one on every tick with no daylight-cycle game rule check, and all
        // three levels share this one level data.
        levelData.dayTime++;
        for (ServerLevel level : getAllLevels()) {
            level.tick();
        }
        // Only the Post event is posted, while NeoForge also posts ServerTickEvent.Pre before the
        // levels tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void saveAll() throws IOException {
        dataStorage.save();
    }

    public void stop() throws IOException {
        // Only the saved-data storage is written; Minecraft also saves players and levels when it
        // stops.
        saveAll();
        running = false;
    }
}
