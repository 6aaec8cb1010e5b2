// Stand-in for Minecraft's BlockEntity: the only one here is the chest's, a container of 27 slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.SimpleContainer;

public class BlockEntity extends SimpleContainer {
    private final String id;
    private final BlockPos pos;

    public BlockEntity(String id, BlockPos pos) {
        // Every block entity here is a 27-slot container; in Minecraft only some hold items.
        super(27);
        this.id = id;
        this.pos = pos;
    }

    public CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        tag.putInt("x", pos.getX());
        tag.putInt("y", pos.getY());
        tag.putInt("z", pos.getZ());
        tag.put("Items", createTag());
        return tag;
    }

    public void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        fromTag(tag.getList("Items", Tag.TAG_COMPOUND));
    }
}
