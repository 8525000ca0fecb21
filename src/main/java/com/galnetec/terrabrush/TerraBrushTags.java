package com.galnetec.terrabrush;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Block tags the mod uses.
 */
public final class TerraBrushTags {

    /** The vanilla saplings block tag. */
    public static final TagKey<Block> SAPLINGS = TagKey.create(Registries.BLOCK,
            Identifier.withDefaultNamespace("saplings"));

    /**
     * Holds constants only and is never instantiated.
     */
    private TerraBrushTags() {
    }
}
