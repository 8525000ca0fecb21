// Stand-in for Minecraft's ValueInput (host API; the host can't be had here).
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

/** Saved data to read an object from. */
public interface ValueInput {
    /** The data as a tag. */
    CompoundTag tag();
}
