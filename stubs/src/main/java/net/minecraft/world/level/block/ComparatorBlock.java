// Stand-in for Minecraft's ComparatorBlock: a block whose "powered" state a right click toggles.
package net.minecraft.world.level.block;

public class ComparatorBlock extends Block {
    public ComparatorBlock(String name) {
        super(name, false, "powered");
    }
}
