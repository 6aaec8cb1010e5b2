// Stand-in for Minecraft's Mob: goals, a target it walks towards at its movement speed, the server-side AI step, and
// armor and hands saved by index as ArmorItems (feet, legs, chest, head) and HandItems (main hand, off hand), {} when empty.
package net.minecraft.world.entity;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private static final List<String> SLOTS =
            List.of("armor.feet", "armor.legs", "armor.chest", "armor.head", "weapon.mainhand", "weapon.offhand");
    private final ItemStack[] equipment = new ItemStack[SLOTS.size()];
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        Arrays.fill(equipment, ItemStack.EMPTY);
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return new AttributeSupplier.Builder().add(Attributes.MAX_HEALTH, 20.0).add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    protected void registerGoals() {
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        // This sets the target directly, while NeoForge's Mob first posts a
        // LivingChangeTargetEvent that can change or cancel it.
        this.target = target;
    }

    protected void customServerAiStep() {
        if (getTarget() != null && !getTarget().isRemoved()) {
            // The mob heads straight at the target through blocks, while the game's mobs move
            // through goals and path navigation.
            setDeltaMovement(getTarget().position().subtract(position()).normalize().scale(getAttributeValue(Attributes.MOVEMENT_SPEED)));
        }
    }

    @Override
    public void tick() {
        customServerAiStep();
        super.tick();
    }

    /** Sets the slot that /item replace entity names, e.g. armor.head or weapon.offhand. */
    public void setItemSlot(String slot, ItemStack stack) {
        // The game's method takes an EquipmentSlot; this one takes the slot name that /item uses.
        if (!SLOTS.contains(slot)) {
            throw new IllegalArgumentException("Unknown slot: " + slot);
        }
        equipment[SLOTS.indexOf(slot)] = stack;
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        tag.put("ArmorItems", saveItems(0, 4));
        tag.put("HandItems", saveItems(4, 6));
        return tag;
    }

    private ListTag saveItems(int from, int to) {
        ListTag list = new ListTag();
        for (int i = from; i < to; i++) {
            list.add(equipment[i].isEmpty() ? new CompoundTag() : equipment[i].save());
        }
        return list;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        Arrays.fill(equipment, ItemStack.EMPTY);
        loadItems(tag.getList("ArmorItems", Tag.TAG_COMPOUND), 0, 4);
        loadItems(tag.getList("HandItems", Tag.TAG_COMPOUND), 4, 6);
    }

    private void loadItems(ListTag list, int from, int to) {
        for (int i = 0; i < list.size() && from + i < to; i++) {
            CompoundTag item = list.getCompound(i);
            equipment[from + i] = item.contains("id") ? ItemStack.parse(item) : ItemStack.EMPTY;
        }
    }
}
