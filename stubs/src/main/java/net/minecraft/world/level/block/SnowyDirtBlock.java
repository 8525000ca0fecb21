// Stand-in for Minecraft's SnowyDirtBlock (host API; the host can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Grass, podzol and mycelium: ground that shows snow lying on it. */
public class SnowyDirtBlock extends Block {
    public SnowyDirtBlock(Properties properties) {
        super(properties, BlockStateProperties.SNOWY);
    }
}
