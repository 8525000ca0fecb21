// Stand-in for Minecraft's ModelManager (host API; the host can't be had here).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.BlockStateModelSet;

public class ModelManager {
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModels;
    }
}
