// Stand-in for Minecraft's RespawnAnchorBlock: a block whose "powered" state a right click toggles.
package net.minecraft.world.level.block;

public class RespawnAnchorBlock extends Block {
    public RespawnAnchorBlock(String name) {
        super(name, true, "powered");
    }
}
