// Stand-in for Minecraft's BlockTintSource (host API; the host can't be had here).
package net.minecraft.client.color.block;

import net.minecraft.world.level.block.state.BlockState;

/** Where a tinted block face takes its colour from. */
@FunctionalInterface
public interface BlockTintSource {
    /** The colour as 0xRRGGBB. */
    int color(BlockState state);
}
