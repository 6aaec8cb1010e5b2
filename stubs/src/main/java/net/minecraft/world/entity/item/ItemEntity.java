// Stand-in for Minecraft's ItemEntity: a dropped item, here always stone.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item = new ItemStack(ResourceLocation.withDefaultNamespace("stone"), 1);

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        // Only the item is added, while Minecraft also saves age, pickup delay and owner.
        tag.put("Item", item.save());
        return tag;
    }
}
