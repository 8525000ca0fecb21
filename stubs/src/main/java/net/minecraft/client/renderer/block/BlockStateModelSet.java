// Stand-in for Minecraft's BlockStateModelSet (host API; the host can't be had here).
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

/** The model of each block state; the stand-in draws no 3D, so every state has the same empty one. */
public class BlockStateModelSet {
    private final BlockStateModel empty = new BlockStateModel();

    public BlockStateModel get(BlockState state) {
        return empty;
    }
}
