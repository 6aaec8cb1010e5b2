// Stand-in for Minecraft's player Inventory: 36 slots of item stacks, stacking up to 64.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.ListTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public Inventory() {
        super(36);
    }

    public boolean add(ItemStack stack) {
        int left = stack.count();
        for (int slot = 0; slot < items.length && left > 0; slot++) {
            ItemStack present = items[slot];
            if (present.isEmpty() || present.item().equals(stack.item())) {
                // Every item stacks to 64 here, unlike Minecraft, where the limit depends on the
                // item.
                int moved = Math.min(left, 64 - Math.max(present.count(), 0));
                items[slot] = new ItemStack(stack.item(), Math.max(present.count(), 0) + moved);
                left -= moved;
            }
        }
        return left == 0;
    }

    public ListTag save(ListTag list) {
        list.addAll(createTag());
        return list;
    }

    public void load(ListTag list) {
        fromTag(list);
    }
}
