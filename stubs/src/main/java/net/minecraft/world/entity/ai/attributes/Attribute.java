// Stand-in for Minecraft's Attribute: an entity attribute by id.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String id) {
}
