// Stand-in for DataFixerUpper's DSL (host API; the host can't be had here).
package com.mojang.datafixers;

/** Names of the kinds of data the fixer knows. */
public interface DSL {
    /** One kind of data, such as a block state or an entity. */
    interface TypeReference {
        String typeName();
    }
}
