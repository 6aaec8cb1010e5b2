// Stand-in for Minecraft's BlockState: a block and the one toggled property (open, powered, lit) it may have.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block block, boolean on) {
    public Block getBlock() {
        return block;
    }

    public boolean isSolid() {
        return block.solid;
    }

    public BlockState cycle() {
        return block.property == null ? this : new BlockState(block, !on);
    }

    @Override
    public String toString() {
        return block + (block.property == null ? "" : "[" + block.property + "=" + on + "]");
    }
}
