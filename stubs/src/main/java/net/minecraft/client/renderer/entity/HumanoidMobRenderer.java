// Stand-in for Minecraft's client HumanoidMobRenderer: a mob drawn with a humanoid model and a shadow.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, M> extends EntityRenderer<T> {
    protected final M model;
    protected final float shadowRadius;

    /**
     * Stores only the model and the shadow radius. Minecraft's HumanoidMobRenderer also adds head,
     * wings and held-item layers.
     */
    protected HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }
}
