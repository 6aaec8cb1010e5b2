// Stand-in for Minecraft's FallingBlockEntity: a transient entity kind; none is ever spawned on the stand-in server.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class FallingBlockEntity extends Entity {
    protected FallingBlockEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
