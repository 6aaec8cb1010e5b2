// Stand-in for Minecraft's DaylightDetectorBlock: a block whose "powered" state a right click toggles.
package net.minecraft.world.level.block;

public class DaylightDetectorBlock extends Block {
    public DaylightDetectorBlock(String name) {
        super(name, false, "powered");
    }
}
