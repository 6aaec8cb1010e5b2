// Stand-in for Minecraft's LeverBlock: a block whose "powered" state a right click toggles.
package net.minecraft.world.level.block;

public class LeverBlock extends Block {
    public LeverBlock(String name) {
        super(name, false, "powered");
    }
}
