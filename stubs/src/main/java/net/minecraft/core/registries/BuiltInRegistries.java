// Stand-in for Minecraft's BuiltInRegistries (host API; the host can't be had here).
package net.minecraft.core.registries;

import java.lang.invoke.MethodHandles;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);

    static {
        // The vanilla entries register themselves when their holder class loads.
        try {
            MethodHandles.lookup().ensureInitialized(Blocks.class);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private BuiltInRegistries() {
    }
}
