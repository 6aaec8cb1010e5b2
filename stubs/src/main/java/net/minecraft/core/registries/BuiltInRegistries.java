// Stand-in for Minecraft's BuiltInRegistries: the registries the mod and the console use.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BuiltInRegistries {
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
    public static final Registry<Block> BLOCK = new Registry<>();

    static {
        // The game's bootstrap: the vanilla blocks and entity types register themselves.
        Block air = Blocks.AIR;
        EntityType<?> player = EntityType.PLAYER;
    }
}
