// Stand-in for Minecraft's ServerPlayer: an offline-mode player of the stand-in server; what they hear and are told is printed.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        BlockPos spawn = level.getSharedSpawnPos();
        setPos(spawn.getX(), spawn.getY(), spawn.getZ());
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != this.level) {
            this.level.entities.remove(uuid);
            this.level = level;
            level.entities.put(uuid, this);
        }
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println("[" + getName().getString() + "] hears " + sound.getLocation());
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[" + getName().getString() + "] " + message.getString());
    }

    /** A death that nothing cancelled: respawn at world spawn with full health and an empty inventory. */
    @Override
    protected void afterDeath() {
        // Minecraft waits for the client to ask for a respawn and then replaces the player with a
        // new ServerPlayer; here the same object respawns at once.
        System.out.println(getName().getString() + " died");
        ServerLevel overworld = getServer().getLevel(Level.OVERWORLD);
        BlockPos spawn = overworld.getSharedSpawnPos();
        teleportTo(overworld, spawn.getX(), spawn.getY(), spawn.getZ(), 0, 0);
        getInventory().clearContent();
        removeAllEffects();
        setHealth(getMaxHealth());
    }
}
