// Stand-in for Minecraft's BlockStateModel (host API; the host can't be had here).
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;

/** The model of a block state; the stand-in has no models, so it has no parts. */
public class BlockStateModel {
    public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
    }
}
