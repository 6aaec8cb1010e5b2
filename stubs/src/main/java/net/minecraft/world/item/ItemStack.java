// Stand-in for Minecraft's ItemStack: an item id and a count.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public record ItemStack(ResourceLocation item, int count) {
    public static final ItemStack EMPTY = new ItemStack(ResourceLocation.withDefaultNamespace("air"), 0);

    public boolean isEmpty() {
        // Only the count decides here; Minecraft also treats an air stack as empty.
        return count <= 0;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", item.toString());
        tag.putInt("count", count);
        return tag;
    }

    public static ItemStack parse(CompoundTag tag) {
        return new ItemStack(ResourceLocation.parse(tag.getString("id")), tag.getInt("count"));
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
