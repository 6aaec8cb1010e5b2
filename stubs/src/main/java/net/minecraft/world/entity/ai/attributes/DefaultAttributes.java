// Stand-in for Minecraft's DefaultAttributes: the attributes of each living entity type, vanilla and registered by mods.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>(Map.of(
            EntityType.ZOMBIE, Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.23).build(),
            EntityType.COW, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0).build(),
            EntityType.PLAYER, Mob.createMobAttributes().build()));

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) {
            throw new IllegalStateException("No attributes registered for " + type.getDescriptionId());
        }
        return supplier;
    }

    /**
     * Minecraft has no such setter; NeoForge mods supply attributes through
     * EntityAttributeCreationEvent.
     */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
