// Stand-in for Minecraft's TagValueInput (host API; the host can't be had here).
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/** Saved data read from a compound tag. */
public record TagValueInput(CompoundTag tag) implements ValueInput {
    /**
     * Ignores reporter and registries, which Minecraft's reader uses.
     */
    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(tag);
    }
}
