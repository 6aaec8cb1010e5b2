// Stand-in for Minecraft's client ModelPart: a baked model layer.
package net.minecraft.client.model.geom;

/**
 * Records only its layer. Minecraft's ModelPart holds cubes and child parts.
 */
public record ModelPart(ModelLayerLocation layer) {
}
