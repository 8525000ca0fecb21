// Stand-in for Minecraft's BlockStateModelPart (host API; the host can't be had here).
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

/** Part of a block model: its quads facing a side (culled by a neighbour there), or with no side. */
public interface BlockStateModelPart {
    List<BakedQuad> getQuads(@Nullable Direction side);
}
