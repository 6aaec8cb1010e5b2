// Stand-in for Minecraft's MobEffectInstance: an effect with its remaining ticks and amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        return --duration > 0;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", effect.value().id());
        tag.putInt("amplifier", amplifier);
        tag.putInt("duration", duration);
        return tag;
    }

    public static MobEffectInstance load(CompoundTag tag) {
        return new MobEffectInstance(MobEffects.byId(tag.getString("id")), tag.getInt("duration"), tag.getInt("amplifier"), false, true, true);
    }
}
