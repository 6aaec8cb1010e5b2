// Stand-in for Minecraft's ExperienceOrb: a transient entity kind; none is ever spawned on the stand-in server.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class ExperienceOrb extends Entity {
    protected ExperienceOrb(EntityType<?> type, Level level) {
        super(type, level);
    }
}
