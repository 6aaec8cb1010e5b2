// Stand-in for Minecraft's Blocks: the blocks of the stand-in world, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;

public class Blocks {
    public static final Block AIR = register(new Block("air", false, null));
    public static final Block STONE = register(new Block("stone", true, null));
    public static final Block DIRT = register(new Block("dirt", true, null));
    public static final Block CHEST = register(new Block("chest", true, null) {
        @Override
        public BlockEntity newBlockEntity(BlockPos pos) {
            return new BlockEntity("minecraft:chest", pos);
        }
    });

    static {
        // Only the registry reaches these here; Minecraft's Blocks also holds each as a public
        // constant, such as LEVER.
        register(new DoorBlock("oak_door"));
        register(new TrapDoorBlock("oak_trapdoor"));
        register(new FenceGateBlock("oak_fence_gate"));
        register(new ButtonBlock("stone_button"));
        register(new LeverBlock("lever"));
        register(new RepeaterBlock("repeater"));
        register(new ComparatorBlock("comparator"));
        register(new DaylightDetectorBlock("daylight_detector"));
        register(new NoteBlock("note_block"));
        register(new CampfireBlock("campfire"));
        register(new RespawnAnchorBlock("respawn_anchor"));
        register(new LightBlock("light"));
    }

    private static Block register(Block block) {
        return BuiltInRegistries.BLOCK.register(block.id, block);
    }
}
