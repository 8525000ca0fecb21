// Stand-in for Minecraft's ValueOutput (host API; the host can't be had here).
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

/** Where an object writes its saved data. */
public interface ValueOutput {
    /** The tag written into. */
    CompoundTag tag();
}
