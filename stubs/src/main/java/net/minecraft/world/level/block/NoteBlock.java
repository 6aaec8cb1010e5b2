// Stand-in for Minecraft's NoteBlock: a block whose "powered" state a right click toggles.
package net.minecraft.world.level.block;

public class NoteBlock extends Block {
    public NoteBlock(String name) {
        super(name, true, "powered");
    }
}
