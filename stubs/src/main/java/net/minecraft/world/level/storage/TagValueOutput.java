// Stand-in for Minecraft's TagValueOutput (host API; the host can't be had here).
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/** Saved data written into a new compound tag. */
public record TagValueOutput(CompoundTag tag) implements ValueOutput {
    /**
     * Ignores reporter and registries, which Minecraft's writer uses.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        return new TagValueOutput(new CompoundTag());
    }

    public CompoundTag buildResult() {
        return tag;
    }
}
