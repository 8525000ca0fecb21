// Stand-in for NeoForge's BlockSnapshot (host API; the host can't be had here).
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A block as it was before a change, so the change can be undone. */
public class BlockSnapshot {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockSnapshot(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** Puts the block back as it was. */
    public boolean restore(int flags) {
        // Restores the state only; NeoForge's snapshot also puts back the block entity's saved
        // data.
        return level.setBlock(pos, state, flags);
    }
}
