// Stand-in for Minecraft's FenceGateBlock: a block whose "open" state a right click toggles.
package net.minecraft.world.level.block;

public class FenceGateBlock extends Block {
    public FenceGateBlock(String name) {
        super(name, false, "open");
    }
}
