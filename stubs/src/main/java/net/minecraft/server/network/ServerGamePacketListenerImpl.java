// Stand-in for Minecraft's player connection: what a player would be sent is printed as a line naming them.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet packet) {
        System.out.println("[" + player.getName().getString() + "] sees " + packet);
    }
}
