// Stand-in for DataFixerUpper's DataFixer (host API; the host can't be had here).
package com.mojang.datafixers;

import com.mojang.serialization.Dynamic;

/**
 * Brings saved data from an older data version up to a newer one. The stand-in's world has only
 * one version, so data comes back unchanged.
 */
public final class DataFixer {
    public <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion) {
        return input;
    }
}
