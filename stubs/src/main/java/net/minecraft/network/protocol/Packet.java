// Stand-in for Minecraft's network Packet: what a player's connection is sent.
package net.minecraft.network.protocol;

public interface Packet {
}
