// Stand-in for Minecraft's TrapDoorBlock: a block whose "open" state a right click toggles.
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {
    public TrapDoorBlock(String name) {
        super(name, false, "open");
    }
}
