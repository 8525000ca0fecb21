// Stand-in for Minecraft's DataFixTypes (host API; the host can't be had here).
package net.minecraft.util.datafix;

import com.mojang.datafixers.DataFixer;

import net.minecraft.nbt.CompoundTag;

/** Whole saved files the fixer can update. */
public enum DataFixTypes {
    STRUCTURE;

    /** The tag brought from {@code version} to the current data version; here it comes back unchanged. */
    public CompoundTag updateToCurrentVersion(DataFixer fixer, CompoundTag tag, int version) {
        return tag;
    }
}
