// Stand-in for NeoForge's BreakBlockEvent (host API; the host can't be had here).
package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Asks whether a player may break a block; a listener (a claims mod) cancels it to refuse. */
public class BreakBlockEvent extends Event implements ICancellableEvent {
    private final BlockPos pos;

    public BreakBlockEvent(Level level, BlockPos pos, BlockState state, Player player) {
        // Level, state and player are dropped; NeoForge's event exposes them.
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }
}
