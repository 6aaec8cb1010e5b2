/*
 * Renders ShadowEntity on the client with the vanilla humanoid mob renderer, reusing the baked
 * player model layer and one fixed texture.
 */
package com.welvitia.rezero.entity;

import com.welvitia.rezero.Rezero;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

// Draws the shadow figure as a black humanoid using the player model.
public class ShadowEntityRenderer extends HumanoidMobRenderer<ShadowEntity, PlayerModel<ShadowEntity>> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath(Rezero.MODID, "textures/entity/shadow_entity.png");

    public ShadowEntityRenderer(EntityRendererProvider.Context context) {
        // The false argument picks the wide-arm player model rather than the slim one, and 0.5F is
        // the radius of the ground shadow.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(ShadowEntity entity) {
        // Every ShadowEntity gets the same texture, whatever its state.
        return TEXTURE;
    }
}
