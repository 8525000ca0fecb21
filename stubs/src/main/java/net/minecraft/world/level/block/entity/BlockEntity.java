// Stand-in for Minecraft's BlockEntity (host API; the host can't be had here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** The data a block keeps beside its state. */
public class BlockEntity {
    private final CompoundTag data = new CompoundTag();

    public CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        return data;
    }
}
