// Stand-in for Minecraft's BlockColors (host API; the host can't be had here).
package net.minecraft.client.color.block;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.level.block.state.BlockState;

/** The tint sources of the blocks; the stand-in's models have no tinted faces, so it has none. */
public class BlockColors {
    @Nullable
    public BlockTintSource getTintSource(BlockState state, int tintIndex) {
        // Null for every block here, even ones Minecraft tints.
        return null;
    }
}
