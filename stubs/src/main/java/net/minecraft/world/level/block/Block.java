// Stand-in for Minecraft's Block: an id, whether it is solid, and the property a right click toggles, if any.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static final int UPDATE_CLIENTS = 2;

    public final ResourceLocation id;
    public final boolean solid;
    public final String property;

    public Block(String name, boolean solid, String property) {
        this.id = ResourceLocation.withDefaultNamespace(name);
        this.solid = solid;
        this.property = property;
    }

    public BlockState defaultBlockState() {
        return new BlockState(this, false);
    }

    public BlockEntity newBlockEntity(BlockPos pos) {
        return null;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
