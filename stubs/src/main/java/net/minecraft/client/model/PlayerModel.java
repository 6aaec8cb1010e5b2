// Stand-in for Minecraft's client PlayerModel: the humanoid player model, wide or slim arms.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> {
    private final ModelPart root;
    private final boolean slim;

    /**
     * Keeps the root and the arm flag but reads no body parts, unlike Minecraft's PlayerModel.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        this.root = root;
        this.slim = slim;
    }
}
