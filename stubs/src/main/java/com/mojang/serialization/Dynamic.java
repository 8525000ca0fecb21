// Stand-in for DataFixerUpper's Dynamic (host API; the host can't be had here).
package com.mojang.serialization;

/** A value together with the ops that say what kind of data it is. */
public final class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
