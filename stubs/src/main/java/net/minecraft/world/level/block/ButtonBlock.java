// Stand-in for Minecraft's ButtonBlock: a block whose "powered" state a right click toggles.
package net.minecraft.world.level.block;

public class ButtonBlock extends Block {
    public ButtonBlock(String name) {
        super(name, false, "powered");
    }
}
