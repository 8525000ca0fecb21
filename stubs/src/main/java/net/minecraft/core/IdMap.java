// Stand-in for Minecraft's IdMap (host API; the host can't be had here).
package net.minecraft.core;

import org.jetbrains.annotations.Nullable;

/** Values with a network id each. */
public interface IdMap<T> extends Iterable<T> {
    int getId(T value);

    @Nullable
    T byId(int id);

    int size();
}
