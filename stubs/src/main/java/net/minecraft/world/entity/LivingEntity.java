// Stand-in for Minecraft's LivingEntity: health from its type's attributes, effects that count down, death through LivingDeathEvent.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = DefaultAttributes.getSupplier(type);
        health = getMaxHealth();
    }

    public double getAttributeValue(Attribute attribute) {
        return attributes.getValue(attribute);
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    /**
     * This takes the amount straight off health, while the game's hurt needs a damage source and
     * first applies armor, resistance and invulnerability ticks.
     */
    public void hurt(float amount) {
        setHealth(health - amount);
        if (health <= 0) {
            die();
        }
    }

    /** NeoForge posts LivingDeathEvent here; a cancelled death leaves the entity alive. */
    public void die() {
        if (!NeoForge.EVENT_BUS.post(new LivingDeathEvent(this)).isCanceled()) {
            afterDeath();
        }
    }

    protected void afterDeath() {
        // This removes the entity at once, while the game keeps a dead mob for its 20-tick death
        // animation first.
        remove(RemovalReason.KILLED);
    }

    public boolean addEffect(MobEffectInstance effect) {
        // A new effect replaces one of the same kind, while the game merges them and keeps the
        // stronger or longer one.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    /** No item is ever in use on the stand-in server. */
    public void stopUsingItem() {
    }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
    }

    @Override
    public void baseTick() {
        super.baseTick();
        activeEffects.values().removeIf(effect -> !effect.tick());
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        tag.putFloat("Health", health);
        ListTag effects = new ListTag();
        activeEffects.values().forEach(effect -> effects.add(effect.save()));
        tag.put("active_effects", effects);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        health = tag.getFloat("Health");
        activeEffects.clear();
        for (CompoundTag effect : tag.getList("active_effects", Tag.TAG_COMPOUND)) {
            addEffect(MobEffectInstance.load(effect));
        }
    }
}
