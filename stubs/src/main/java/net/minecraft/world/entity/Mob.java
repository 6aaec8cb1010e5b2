// Stand-in for Minecraft's Mob: goals, a target it walks towards at its movement speed, and the server-side AI step.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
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
        this.target = target;
    }

    protected void customServerAiStep() {
        if (getTarget() != null && !getTarget().isRemoved()) {
            setDeltaMovement(getTarget().position().subtract(position()).normalize().scale(getAttributeValue(Attributes.MOVEMENT_SPEED)));
        }
    }

    @Override
    public void tick() {
        customServerAiStep();
        super.tick();
    }
}
