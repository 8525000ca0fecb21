// Stand-in for Minecraft's LevelReader (host API; the host can't be had here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

/** A world that can be read: blocks, heights and biomes. */
public interface LevelReader extends BlockGetter {
    /** The first free y above the top block that counts for {@code type}. */
    int getHeight(Heightmap.Types type, int x, int z);

    Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);

    default Holder<Biome> getBiome(BlockPos pos) {
        // Always the block's own cell; the game's biome manager jitters nearby cells.
        return getNoiseBiome(QuartPos.fromBlock(pos.getX()), QuartPos.fromBlock(pos.getY()), QuartPos.fromBlock(pos.getZ()));
    }

    boolean isLoaded(BlockPos pos);
}
