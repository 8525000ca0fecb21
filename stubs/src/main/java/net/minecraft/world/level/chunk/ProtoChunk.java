// Stand-in for Minecraft's ProtoChunk (host API; the host can't be had here).
package net.minecraft.world.level.chunk;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.blending.BlendingData;

/** A chunk being generated, outside the world. */
public class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkPos pos, UpgradeData upgradeData, LevelHeightAccessor height,
            PalettedContainerFactory containers, @Nullable BlendingData blendingData) {
        // The upgrade data, containers and blending data are ignored here, while Minecraft's
        // ProtoChunk keeps and uses them.
        super(pos, height);
    }
}
