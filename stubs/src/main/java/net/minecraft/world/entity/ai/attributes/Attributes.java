// Stand-in for Minecraft's Attributes: the ones the mod and the stand-in mobs use.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("minecraft:generic.max_health");
    public static final Attribute MOVEMENT_SPEED = new Attribute("minecraft:generic.movement_speed");
}
