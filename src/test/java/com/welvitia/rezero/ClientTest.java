/*
 * Loads the mod on the client side and checks its client assets. It checks that the shadow
 * entity's renderer names an existing texture, and that the shadow does not move, collide or take
 * damage. It also checks that sounds.json lists each registered sound together with an existing
 * .ogg file.
 */
package com.welvitia.rezero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvitia.rezero.entity.ModEntities;
import com.welvitia.rezero.entity.ShadowEntity;
import com.welvitia.rezero.entity.ShadowEntityRenderer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientTest {
    @BeforeAll
    static void loadOnClient() throws Exception {
        // Loading with Dist.CLIENT runs the client-side setup that the renderer test below depends
        // on.
        ModLoader.load(Files.createTempDirectory("rezero-client"), Dist.CLIENT);
    }

    /**
     * Reads a file under assets/rezero from the classpath, failing with the path as the message
     * when it is absent; the bytes are decoded with the platform default charset.
     */
    private static String resource(String path) throws Exception {
        var in = ClientTest.class.getResourceAsStream("/assets/rezero/" + path);
        assertNotNull(in, path);
        return new String(in.readAllBytes());
    }

    @Test
    void shadowIsDrawnByItsRendererWithItsTexture() throws Exception {
        // Created with a null level.
        ShadowEntity shadow = ModEntities.SHADOW_ENTITY.get().create(null);
        // Builds every registered renderer and takes the one registered for the shadow type.
        var renderer = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context()).get(ModEntities.SHADOW_ENTITY.get());
        ResourceLocation texture = assertInstanceOf(ShadowEntityRenderer.class, renderer).getTextureLocation(shadow);
        assertEquals("rezero", texture.getNamespace());
        // Only checks that the texture file exists under assets/rezero.
        resource(texture.getPath());
    }

    @Test
    void shadowStandsStillAndCannotBeHurtOrPushed() {
        ShadowEntity shadow = ModEntities.SHADOW_ENTITY.get().create(null);
        shadow.setDeltaMovement(1, 1, 1);
        shadow.tick();
        // Given a velocity of 1 on each axis, the shadow is still at the origin after a tick.
        assertEquals(0, shadow.position().length());
        assertFalse(shadow.isPushable() || shadow.canBeCollidedWith());
        CompoundTag tag = new CompoundTag();
        shadow.save(tag);
        assertTrue(tag.getBoolean("NoGravity") && tag.getBoolean("Invulnerable") && tag.getBoolean("Silent"), tag.toString());
    }

    @Test
    void soundsJsonNamesEachSoundWithItsFile() throws Exception {
        String json = resource("sounds.json");
        List<String> named = new ArrayList<>();
        // Group 1 is the sound event key and group 2 the file name in the first entry of its
        // sounds list, e.g. "a": {"sounds": ["rezero:b" gives a and b; later entries of a list are
        // not checked.
        Matcher sound = Pattern.compile("\"(\\w+)\"\\s*:\\s*\\{\\s*\"sounds\"\\s*:\\s*\\[\\s*\"rezero:(\\w+)\"").matcher(json);
        while (sound.find()) {
            assertNotNull(BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.fromNamespaceAndPath("rezero", sound.group(1))));
            resource("sounds/" + sound.group(2) + ".ogg");
            named.add(sound.group(1));
        }
        // Both the names and their order in sounds.json must match exactly.
        assertEquals(List.of("return_by_death", "insanity"), named);
    }
}
