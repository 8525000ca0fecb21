// Stand-in for NeoForge's Tags (host API; the host can't be had here).
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** NeoForge's shared tags. */
public final class Tags {
    private Tags() {
    }

    /** A tag that both blocks and their items carry. */
    public record BlockItems(TagKey<Block> block) {
        public static final BlockItems ORES = new BlockItems(TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "ores")));
    }
}
