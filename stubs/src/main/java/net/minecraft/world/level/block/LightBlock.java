// Stand-in for Minecraft's LightBlock: a block whose "powered" state a right click toggles.
package net.minecraft.world.level.block;

public class LightBlock extends Block {
    public LightBlock(String name) {
        super(name, false, "powered");
    }
}
