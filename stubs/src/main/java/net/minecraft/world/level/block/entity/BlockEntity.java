// Stand-in for Minecraft's BlockEntity (host API; the host can't be had here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;

/** The data a block keeps beside its state. */
public class BlockEntity {
    private final CompoundTag data = new CompoundTag();

    public CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        // This copies only the kept data, without the id and position that Minecraft's version
        // adds.
        return data.copy();
    }

    /** Takes the saved data back. */
    public void loadWithComponents(ValueInput input) {
        for (String key : input.tag().keySet()) data.put(key, input.tag().get(key).copy());
    }

    /** Marks the data for saving; the stand-in keeps no chunk files. */
    public void setChanged() {
    }
}
