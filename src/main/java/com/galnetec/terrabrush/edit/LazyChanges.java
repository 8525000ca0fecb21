/*
 * Read-only list views over block changes whose get calls an index function each time, so nothing
 * is copied and every read sees the backing lists as they are at that moment.
 */
package com.galnetec.terrabrush.edit;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;
import java.util.function.IntFunction;

/**
 * A read-only list of block changes whose elements are produced by index on demand instead of
 * being stored.
 */
public abstract class LazyChanges extends AbstractList<BlockChange> implements RandomAccess {

    public static LazyChanges of(int size, IntFunction<BlockChange> make) {
        return new LazyChanges() {
            @Override public BlockChange get(int index) { return make.apply(index); }
            @Override public int size() { return size; }
        };
    }

    /**
     * Element i is from.get(indices[i]); only the first count entries of indices are ever used.
     */
    public static LazyChanges picked(List<BlockChange> from, int[] indices, int count) {
        return of(count, i -> from.get(indices[i]));
    }

    public static LazyChanges concat(List<BlockChange> first, List<BlockChange> second) {
        // The split is captured now, so with split 2 index 3 reads second.get(1).
        int split = first.size();
        return of(split + second.size(),
                i -> i < split ? first.get(i) : second.get(i - split));
    }
}
