// Stand-in for Minecraft's RepeaterBlock: a block whose "powered" state a right click toggles.
package net.minecraft.world.level.block;

public class RepeaterBlock extends Block {
    public RepeaterBlock(String name) {
        super(name, false, "powered");
    }
}
