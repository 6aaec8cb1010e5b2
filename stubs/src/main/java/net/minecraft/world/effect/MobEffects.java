// Stand-in for Minecraft's MobEffects: the effects the mod gives, found again by id when NBT is loaded.
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class MobEffects {
    private static final Map<String, Holder<MobEffect>> BY_ID = new HashMap<>();
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("mining_fatigue");
    public static final Holder<MobEffect> CONFUSION = register("nausea");
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance");
    public static final Holder<MobEffect> BLINDNESS = register("blindness");
    public static final Holder<MobEffect> WEAKNESS = register("weakness");
    public static final Holder<MobEffect> DARKNESS = register("darkness");

    private static Holder<MobEffect> register(String name) {
        Holder<MobEffect> effect = Holder.direct(new MobEffect("minecraft:" + name));
        BY_ID.put(effect.value().id(), effect);
        return effect;
    }

    /**
     * The game's MobEffects has no such lookup; effects are found through the mob effect registry
     * instead.
     */
    public static Holder<MobEffect> byId(String id) {
        return BY_ID.get(id);
    }
}
