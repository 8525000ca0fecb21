// Stand-in for Minecraft's BuiltInRegistries (host API; the host can't be had here).
package net.minecraft.core.registries;

import java.lang.invoke.MethodHandles;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Only the block, fluid and entity type registries exist here; the game's BuiltInRegistries holds
 * many more.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Fluid> FLUID = new Registry<>(Registries.FLUID);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);

    static {
        // The vanilla entries register themselves when their holder classes load.
        try {
            MethodHandles.lookup().ensureInitialized(Fluids.class);
            MethodHandles.lookup().ensureInitialized(Blocks.class);
            MethodHandles.lookup().ensureInitialized(EntityType.class);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private BuiltInRegistries() {
    }
}
