/*
 * Registers the mod's sound events in a deferred register under the mod id, so each holder
 * resolves to its SoundEvent only once registration has run.
 */
package com.welvitia.rezero.sounds;

import com.welvitia.rezero.Rezero;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, Rezero.MODID);

    /**
     * The registry name and the sound's location use the same path, so a rename must change both;
     * variable range means no fixed hearing distance.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> RETURN_BY_DEATH = SOUNDS.register(
            "return_by_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(Rezero.MODID, "return_by_death"))
    );

    public static final DeferredHolder<SoundEvent, SoundEvent> INSANITY = SOUNDS.register(
            "insanity",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(Rezero.MODID, "insanity"))
    );
}
