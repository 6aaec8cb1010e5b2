/*
 * Registers the mod's entity types through a NeoForge DeferredRegister keyed to the mod id. The
 * entries only exist once ENTITIES is attached to the mod event bus.
 */
package com.welvitia.rezero.entity;

import com.welvitia.rezero.Rezero;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, Rezero.MODID);

    /**
     * The builder runs lazily at registration time. It creates a misc-category type 0.6 wide and
     * 1.8 tall, tracked by clients within 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShadowEntity>> SHADOW_ENTITY =
            ENTITIES.register("shadow_entity",
                    () -> EntityType.Builder.of(ShadowEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.8F)
                            .clientTrackingRange(8)
                            .build("shadow_entity"));
}
