// Stand-in for Minecraft's ChunkAccess (host API; the host can't be had here).
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** A 16-wide column of sections over the build height, whether in the world or being generated. */
public abstract class ChunkAccess {
    protected final ChunkPos pos;
    protected final LevelHeightAccessor height;
    protected final LevelChunkSection[] sections;
    private ChunkStatus status = ChunkStatus.EMPTY;
    private boolean unsaved;
    private Map<Structure, StructureStart> starts = new HashMap<>();
    private Map<Structure, LongSet> references = new HashMap<>();

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor height) {
        this.pos = pos;
        this.height = height;
        this.sections = new LevelChunkSection[height.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(null);
    }

    public ChunkPos getPos() {
        return pos;
    }

    public LevelHeightAccessor getHeightAccessor() {
        return height;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public BlockState getBlockState(BlockPos pos) {
        int index = height.getSectionIndex(pos.getY());
        // Outside the sections this gives plain air, as Minecraft's LevelChunk does, while
        // Minecraft's ProtoChunk gives void air there.
        if (index < 0 || index >= sections.length) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        return sections[index].getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    /** Stores the state and returns the one it replaced. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        int index = height.getSectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) return state;
        BlockState old = sections[index].setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
        if (old != state) unsaved = true;
        // This gives the old state even when nothing changed, while Minecraft's LevelChunk gives
        // null when the state was already set.
        return old;
    }

    /** The biome cell at quart coordinates; heights past the ends take the nearest cell. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        int index = Math.max(0, Math.min(sections.length - 1, height.getSectionIndex(QuartPos.toBlock(quartY))));
        int y = QuartPos.toBlock(quartY) < height.getMinY() ? 0 : QuartPos.toBlock(quartY) > height.getMaxY() ? 3 : quartY;
        return sections[index].getNoiseBiome(quartX, y, quartZ);
    }

    /** Sets every biome cell of the chunk from the resolver. */
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int qx0 = QuartPos.fromBlock(pos.getMinBlockX());
        int qz0 = QuartPos.fromBlock(pos.getMinBlockZ());
        for (int i = 0; i < sections.length; i++) {
            int qy0 = QuartPos.fromBlock(height.getMinY()) + i * 4;
            for (int x = 0; x < 4; x++) {
                for (int y = 0; y < 4; y++) {
                    for (int z = 0; z < 4; z++) {
                        sections[i].setBiome(x, y, z, resolver.getNoiseBiome(qx0 + x, qy0 + y, qz0 + z, sampler));
                    }
                }
            }
        }
    }

    public ChunkStatus getPersistedStatus() {
        return status;
    }

    public void setPersistedStatus(ChunkStatus status) {
        this.status = status;
    }

    public Map<Structure, StructureStart> getAllStarts() {
        // This hands out the live, changeable map, while Minecraft's getAllStarts gives an
        // unmodifiable view.
        return starts;
    }

    public void setAllStarts(Map<Structure, StructureStart> starts) {
        this.starts = new HashMap<>(starts);
    }

    public Map<Structure, LongSet> getAllReferences() {
        // This is also the live map, while Minecraft's gives an unmodifiable view.
        return references;
    }

    public void setAllReferences(Map<Structure, LongSet> references) {
        this.references = new HashMap<>(references);
    }

    public void markUnsaved() {
        unsaved = true;
    }

    /** True when it changed since it was made, loaded or saved. */
    public boolean isUnsaved() {
        return unsaved;
    }

    public void tryMarkSaved() {
        unsaved = false;
    }
}
