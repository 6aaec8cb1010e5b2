// Stand-in for Minecraft's DoorBlock: a block whose "open" state a right click toggles.
package net.minecraft.world.level.block;

public class DoorBlock extends Block {
    public DoorBlock(String name) {
        super(name, false, "open");
    }
}
