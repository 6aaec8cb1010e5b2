// Stand-in for Minecraft's SimpleContainer: numbered item slots, saved as a list of {Slot, id, count}.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer {
    protected final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        clearContent();
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ListTag createTag() {
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.length; slot++) {
            if (!items[slot].isEmpty()) {
                CompoundTag tag = items[slot].save();
                // The game's SimpleContainer saves no Slot and refills from the first slot on
                // load, so gaps close there.
                tag.putByte("Slot", (byte) slot);
                list.add(tag);
            }
        }
        return list;
    }

    public void fromTag(ListTag list) {
        clearContent();
        for (CompoundTag tag : list) {
            items[tag.getByte("Slot") & 255] = ItemStack.parse(tag);
        }
    }
}
