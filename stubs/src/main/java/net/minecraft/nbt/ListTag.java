// Stand-in for Minecraft's ListTag: an NBT list, here of compound tags.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<CompoundTag> implements Tag {
    /**
     * Out of range throws here; the game returns an empty compound.
     */
    public CompoundTag getCompound(int index) {
        return get(index);
    }
}
