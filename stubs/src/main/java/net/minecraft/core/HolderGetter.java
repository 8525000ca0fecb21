// Stand-in for Minecraft's HolderGetter (host API; the host can't be had here).
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** Looks up registry entries by key. */
public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);
}
