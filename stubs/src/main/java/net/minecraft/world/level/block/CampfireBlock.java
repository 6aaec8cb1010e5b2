// Stand-in for Minecraft's CampfireBlock: a block whose "powered" state a right click toggles.
package net.minecraft.world.level.block;

public class CampfireBlock extends Block {
    public CampfireBlock(String name) {
        super(name, false, "powered");
    }
}
