// Stand-in for Minecraft's NBT Tag: what a CompoundTag can hold besides plain numbers and strings.
package net.minecraft.nbt;

public interface Tag {
    int TAG_COMPOUND = 10;
}
