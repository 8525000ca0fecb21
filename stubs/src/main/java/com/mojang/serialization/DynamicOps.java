// Stand-in for DataFixerUpper's DynamicOps (host API; the host can't be had here).
package com.mojang.serialization;

/** The kind of data a {@link Dynamic} holds, such as NBT tags. */
public interface DynamicOps<T> {
}
