// Stand-in for Minecraft's References (host API; the host can't be had here).
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

/** The kinds of data the fixer is asked to update. */
public final class References {
    public static final DSL.TypeReference BLOCK_STATE = () -> "block_state";
    public static final DSL.TypeReference BLOCK_ENTITY = () -> "block_entity";
    public static final DSL.TypeReference ENTITY = () -> "entity";

    private References() {
    }
}
