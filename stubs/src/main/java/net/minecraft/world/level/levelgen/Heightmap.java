// Stand-in for Minecraft's Heightmap (host API; the host can't be had here).
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    /** Which blocks count as the top of a column. */
    public enum Types {
        WORLD_SURFACE(state -> !state.isAir()),
        /**
         * This tests isSolid here, while Minecraft's MOTION_BLOCKING tests blocksMotion or a
         * non-empty fluid.
         */
        MOTION_BLOCKING(state -> state.isSolid() || !state.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(state -> (state.isSolid() || !state.getFluidState().isEmpty())
                && !(state.getBlock() instanceof LeavesBlock));

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        public boolean isOpaque(BlockState state) {
            return counts.test(state);
        }
    }
}
