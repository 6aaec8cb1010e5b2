/*
 * Defines a mob that never moves, takes no damage, makes no sound, ignores gravity, cannot be
 * pushed and cannot be collided with, so it can stand as a fixed figure in the world.
 */
package com.welvitia.rezero.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class ShadowEntity extends PathfinderMob {

    public ShadowEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
        this.setInvulnerable(true);
        this.setSilent(true);
    }

    /**
     * Zero movement speed backs up the empty AI. Health is kept at the mob default even though the
     * entity is invulnerable.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0);
    }

    @Override
    protected void customServerAiStep() {
        // No AI behavior - completely stationary
    }

    @Override
    protected void registerGoals() {
        // No goals - mob stands still
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void tick() {
        // Only baseTick runs, so the usual living-entity tick with its AI and movement steps is
        // skipped. Velocity is also cleared every tick so nothing can drift the entity.
        super.baseTick();
        // Keep the entity fixed in place on every axis
        this.setDeltaMovement(0, 0, 0);
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }
}
