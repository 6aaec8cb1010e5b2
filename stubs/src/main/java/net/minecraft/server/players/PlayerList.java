// Stand-in for Minecraft's PlayerList: who is online, who is op, and the state of players who left.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<String, ServerPlayer> known = new HashMap<>();
    private final Set<String> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(p -> p.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.getName().getString().equals(name)).findFirst().orElse(null);
    }

    public ServerPlayer join(String name) {
        // Minecraft kicks the older connection on a duplicate login instead of throwing.
        if (getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        // A returning name gets back the same object with its old state, whereas Minecraft builds
        // a new ServerPlayer from saved data.
        ServerPlayer player = known.computeIfAbsent(name, n -> new ServerPlayer(server.getLevel(Level.OVERWORLD), n));
        player.level().entities.put(player.getUUID(), player);
        players.add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.level().entities.remove(player.getUUID());
    }

    public void op(String name) {
        ops.add(name);
    }

    public boolean isOp(ServerPlayer player) {
        return ops.contains(player.getName().getString());
    }
}
