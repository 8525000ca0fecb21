/*
 * Rebuilds the originally generated blocks of an area by generating detached copies of its chunks
 * and comparing them with the live level. restore walks brush-weighted columns and restoreBoxChunk
 * walks a box clipped to one chunk. Both take a per-dimension Generator from a static map, ask it
 * for a Source that returns the generated state at a position, and return a BlockChange for each
 * position that differs. Generator builds ProtoChunks, copies structure data from the real chunks,
 * and runs the vanilla generation steps itself through Holder wrappers, preparing neighbours
 * recursively. GROUND stops at TERRAIN and lets only natural blocks change, while EVERYTHING
 * generates through FEATURES.
 */
package com.galnetec.terrabrush.tool;

import com.mojang.logging.LogUtils;
import com.galnetec.terrabrush.edit.BlockChange;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkDependencies;
import net.minecraft.world.level.chunk.status.ChunkPyramid;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.neoforged.neoforge.common.Tags;

import org.jetbrains.annotations.Nullable;

public final class RestoreTools {

    /**
     * Mode values for the mode argument: GROUND compares against pure terrain and filters changes
     * through groundMayChange, while EVERYTHING compares against the chunk with features placed
     * and replaces any differing block.
     */
    public static final int GROUND = 0;
    public static final int EVERYTHING = 1;

    /** How far below the lower of the original and current surface a column restore reaches. */
    private static final int DEPTH = 3;
    /** In EVERYTHING mode, only restore this far above the original top. */
    private static final int MAX_ABOVE = 96;
    /** Caps the temporary chunk cache. */
    private static final int MAX_CHUNKS = 600;

    /**
     * One Generator per dimension, created on first use and kept with its chunk cache until trim
     * drops the cache or clearCache empties this map.
     */
    private static final Map<ResourceKey<Level>, Generator> GENERATORS = new HashMap<>();

    private RestoreTools() {}

    /**
     * Returns changes for columns in a square of half-width radius around center. Feedback gets a
     * message when the world generator is unsupported or generation fails, and on failure the
     * changes gathered so far are still returned.
     */
    public static List<BlockChange> restore(ServerLevel level, BlockPos center, int radius, double strength,
            int mode, BrushStyle style, long seed, RandomSource random, Consumer<Component> feedback) {
        if (!(level.getChunkSource().getGenerator() instanceof NoiseBasedChunkGenerator)) {
            feedback.accept(Component.translatableWithFallback("terrabrush.restore.unsupported",
                    "Restore only works in worlds made by the normal world generator"));
            return List.of();
        }
        // trim runs once per call before any generation, so an oversized cache is dropped before
        // new chunks are added.
        Generator generator = GENERATORS.computeIfAbsent(level.dimension(), dimension -> new Generator(level));
        generator.trim();
        List<BlockChange> out = new ArrayList<>();
        Map<Long, Source> sources = new HashMap<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The current-surface search spans 32 blocks beyond the brush's vertical reach; column
        // raises the top further when the original surface is higher.
        int searchTop = center.getY() + radius + 32;
        int searchBottom = center.getY() - radius - 32;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                double weight = BrushFalloff.power(dx, dz, radius, strength, style, x, z, seed);
                // A column is kept with probability equal to its weight, e.g. weight 0.25 keeps
                // about one column in four.
                if (weight <= 0.0D || random.nextDouble() >= weight) continue;
                if (!level.isLoaded(pos.set(x, center.getY(), z))) continue;

                // Sources are cached per chunk for this call, so each chunk is asked for once per
                // stroke; x >> 4 floors, so x = -1 falls in chunk -1.
                Source source = sources.get(ChunkPos.pack(x >> 4, z >> 4));
                if (source == null && !sources.containsKey(ChunkPos.pack(x >> 4, z >> 4))) {
                    source = generator.source(x >> 4, z >> 4, mode == EVERYTHING);
                    sources.put(ChunkPos.pack(x >> 4, z >> 4), source);
                    if (source == null) {
                        feedback.accept(Component.translatableWithFallback("terrabrush.restore.failed",
                                "Restore could not generate the original ground here"));
                        // The first chunk that fails ends the whole stroke instead of skipping to
                        // other chunks.
                        return out;
                    }
                }
                if (source != null) column(level, source, x, z, mode, searchTop, searchBottom, pos, out);
            }
        }
        return out;
    }

    /**
     * The changes that bring one chunk's part of a box back to its generated blocks.
     * Null means that chunk cannot be regenerated.
     */
    @Nullable
    public static List<BlockChange> restoreBoxChunk(ServerLevel level, int chunkX, int chunkZ,
            BlockPos min, BlockPos max, int mode) {
        Generator generator = GENERATORS.computeIfAbsent(level.dimension(), dimension -> new Generator(level));
        generator.trim();
        Source source = generator.source(chunkX, chunkZ, mode == EVERYTHING);
        if (source == null) return null;

        List<BlockChange> out = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Clips the box to the chunk's 16x16 footprint, e.g. chunkX 2 covers x 32 to 47.
        int x0 = Math.max(min.getX(), chunkX << 4);
        int x1 = Math.min(max.getX(), (chunkX << 4) + 15);
        int z0 = Math.max(min.getZ(), chunkZ << 4);
        int z1 = Math.min(max.getZ(), (chunkZ << 4) + 15);
        // Clamps to build height, with getMaxY() - 1 as the top usable layer.
        int y0 = Math.max(min.getY(), level.getMinY());
        int y1 = Math.min(max.getY(), level.getMaxY() - 1);
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = y0; y <= y1; y++) {
                    BlockState want = source.get(pos.set(x, y, z));
                    BlockState now = level.getBlockState(pos);
                    // Block states are shared instances, so identity comparison finds differences;
                    // in GROUND mode a difference is only kept if groundMayChange allows it.
                    if (now != want && (mode != GROUND || groundMayChange(now, want, source, pos))) {
                        out.add(new BlockChange(pos.immutable(), want));
                    }
                }
            }
        }
        return out;
    }

    public static boolean supports(ServerLevel level) {
        return level.getChunkSource().getGenerator() instanceof NoiseBasedChunkGenerator;
    }

    /**
     * Works out a vertical span for one column from the generated top and the current surface,
     * then records each position in it whose live state differs from the generated one.
     */
    private static void column(ServerLevel level, Source original, int x, int z, int mode,
            int searchTop, int searchBottom, BlockPos.MutableBlockPos pos, List<BlockChange> out) {
        int originalTop = topOf(original, level, x, z, pos);
        // The search top is lifted to 8 above the original top when needed, e.g. center y 64 and
        // radius 5 give 101, but an original top of 120 makes the search start at 128.
        int ground = TerrainColumns.surface(level, x, z,
                Math.max(searchTop, originalTop + 8), searchBottom);
        // If no current surface was found (NO_SURFACE), the original top is used alone. DEPTH
        // reaches below the lower of the two.
        int low = Math.min(originalTop, ground == TerrainColumns.NO_SURFACE ? originalTop : ground) - DEPTH;
        // EVERYTHING reaches up to what is built now, capped at 96 above the original top and
        // never below it, e.g. original top 70 and built 200 give 166. GROUND stops 2 above the
        // higher of original top and current surface, e.g. 70 and 64 give 72 with low at 61.
        int high;
        if (mode == EVERYTHING) {
            int built = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
            high = Math.max(originalTop, Math.min(built, originalTop + MAX_ABOVE));
        } else {
            high = Math.max(originalTop, ground) + 2;
        }
        // If clamping leaves low above high the loop adds nothing.
        low = Math.max(low, level.getMinY());
        high = Math.min(high, level.getMaxY() - 1);

        for (int y = low; y <= high; y++) {
            BlockState want = original.get(pos.set(x, y, z));
            BlockState now = level.getBlockState(pos);
            if (now != want && (mode != GROUND || groundMayChange(now, want, original, pos))) {
                out.add(new BlockChange(pos.immutable(), want));
            }
        }
    }

    /**
     * Scans the generated column down from the top layer and returns the first non-air y; minY
     * comes back both for an all-air column and when only the bottom layer is solid, since that
     * layer is never tested.
     */
    private static int topOf(Source original, ServerLevel level, int x, int z, BlockPos.MutableBlockPos pos) {
        for (int y = level.getMaxY() - 1; y > level.getMinY(); y--) {
            if (!original.get(pos.set(x, y, z)).isAir()) return y;
        }
        return level.getMinY();
    }

    /**
     * GROUND-mode filter: non-natural current blocks stay, ore stays where ground is wanted, and a
     * decoration, water plant or snow whose generated spot is air or water is only removed when
     * the generated block below is air, or is fluid while the current block is not a water plant.
     * E.g. a flower where air was generated, above generated grass, stays.
     */
    private static boolean groundMayChange(BlockState now, BlockState want, Source original, BlockPos.MutableBlockPos pos) {
        boolean natural = now.isAir() || NaturalBlocks.isGround(now) || NaturalBlocks.isLiquid(now)
                || TerrainColumns.isDecoration(now) || NaturalBlocks.isWaterPlant(now);
        if (!natural) return false;
        if (now.is(Tags.BlockItems.ORES.block()) && NaturalBlocks.isGround(want)) return false;
        // Ordinary natural blocks, or any target other than air or water, may change freely; only
        // a decoration, water plant or snow being turned into air or water reaches the check
        // below.
        if ((!TerrainColumns.isDecoration(now) && !NaturalBlocks.isWaterPlant(now) && !now.is(BlockTags.SNOW))
                || !(want.isAir() || NaturalBlocks.isWater(want))) return true;
        BlockState below = original.get(pos.below());
        return below.isAir() || (!below.getFluidState().isEmpty() && !NaturalBlocks.isWaterPlant(now));
    }

    public static void clearCache() {
        GENERATORS.clear();
    }

    private interface Source {
        BlockState get(BlockPos pos);
    }

    /**
     * Caches detached ProtoChunks for one dimension and runs the generation steps on them, reading
     * only structure data from the live chunks.
     */
    private static final class Generator {

        private final ServerLevel level;
        private final WorldGenContext context;
        private final Map<Long, ProtoChunk> chunks = new HashMap<>();
        /** Chunks a neighbour's generation step only needs for structure data. */
        private final Map<Long, ProtoChunk> outer = new HashMap<>();
        /**
         * Per chunk, a copy of its sections taken right after the TERRAIN step, so GROUND restores
         * see pure terrain even after later steps have decorated the same ProtoChunk.
         */
        private final Map<Long, LevelChunkSection[]> land = new HashMap<>();

        Generator(ServerLevel level) {
            this.level = level;
            this.context = new WorldGenContext(level, level.getChunkSource().getGenerator(),
                    level.getStructureTemplateManager(), level.getChunkSource().getLightEngine(),
                    level.getServer(), chunkPos -> {});
        }

        /**
         * Outer chunks count one eighth each, e.g. 580 full and 200 outer count as 605 and exceed
         * the 600 cap; the whole cache is then dropped, not just old entries.
         */
        void trim() {
            if (chunks.size() + outer.size() / 8 > MAX_CHUNKS) clear();
        }

        private void clear() {
            chunks.clear();
            outer.clear();
            land.clear();
        }

        @Nullable
        Source source(int chunkX, int chunkZ, boolean everything) {
            try {
                if (!everything) {
                    ensure(chunkX, chunkZ, ChunkStatus.TERRAIN);
                    LevelChunkSection[] sections = land.get(ChunkPos.pack(chunkX, chunkZ));
                    // Captures the terrain snapshot; y picks a section index, the low four bits of
                    // x, y and z address a block in that section, and a y outside the array reads
                    // as air.
                    return p -> {
                        int index = level.getSectionIndex(p.getY());
                        return index >= 0 && index < sections.length
                                ? sections[index].getBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15)
                                : Blocks.AIR.defaultBlockState();
                    };
                }
                // Features reach into neighbouring chunks, so generate the ring around this one too.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) ensure(chunkX + dx, chunkZ + dz, ChunkStatus.FEATURES);
                }
                // The source reads the live ProtoChunk, so it includes features the surrounding
                // ring placed into it.
                ProtoChunk chunk = chunks.get(ChunkPos.pack(chunkX, chunkZ));
                return chunk::getBlockState;
            } catch (Exception | LinkageError e) {
                LogUtils.getLogger().warn("Terra Brush: could not generate the original chunk {}, {}",
                        chunkX, chunkZ, e);
                clear();
                return null;
            }
        }

        /**
         * Returns the full ProtoChunk for a position, creating it on first use with structure
         * starts and references copied from the real chunk, which is loaded to
         * STRUCTURE_REFERENCES if needed.
         */
        private ProtoChunk chunk(int chunkX, int chunkZ) {
            long key = ChunkPos.pack(chunkX, chunkZ);
            ProtoChunk chunk = chunks.get(key);
            if (chunk == null) {
                chunk = new ProtoChunk(new ChunkPos(chunkX, chunkZ), UpgradeData.EMPTY, level,
                        level.palettedContainerFactory(), null);
                // Copy structure starts and references from the real chunk.
                ChunkAccess real = level.getChunk(chunkX, chunkZ, ChunkStatus.STRUCTURE_REFERENCES, true);
                chunk.setAllStarts(real.getAllStarts());
                chunk.setAllReferences(real.getAllReferences());
                // Marking it at STRUCTURE_REFERENCES makes ensure skip the structure steps, so
                // structures come from the real world instead of being generated again.
                chunk.setPersistedStatus(ChunkStatus.STRUCTURE_REFERENCES);
                chunks.put(key, chunk);
                // Outer chunks created before any full chunk referenced them received no starts;
                // now that this chunk references them, their starts are filled in from the real
                // chunk.
                for (LongSet starts : real.getAllReferences().values()) {
                    starts.forEach(start -> {
                        ProtoChunk far = outer.get(start);
                        if (far != null && far.getAllStarts().isEmpty()) {
                            far.setAllStarts(level.getChunk(ChunkPos.getX(start), ChunkPos.getZ(start),
                                    ChunkStatus.STRUCTURE_STARTS, true).getAllStarts());
                        }
                    });
                }
            }
            return chunk;
        }

        /**
         * Returns a chunk a step only needs for structure data: the full chunk if one exists,
         * otherwise a cached empty ProtoChunk carrying starts only when some full chunk references
         * it.
         */
        private ProtoChunk outer(int chunkX, int chunkZ) {
            long key = ChunkPos.pack(chunkX, chunkZ);
            ProtoChunk chunk = chunks.get(key);
            if (chunk != null) return chunk;
            chunk = outer.get(key);
            if (chunk == null) {
                chunk = new ProtoChunk(new ChunkPos(chunkX, chunkZ), UpgradeData.EMPTY, level,
                        level.palettedContainerFactory(), null);
                if (isReferenced(key)) {
                    chunk.setAllStarts(level.getChunk(chunkX, chunkZ, ChunkStatus.STRUCTURE_STARTS, true).getAllStarts());
                }
                chunk.setPersistedStatus(ChunkStatus.STRUCTURE_REFERENCES);
                outer.put(key, chunk);
            }
            return chunk;
        }

        /**
         * Linear scan over every full chunk's reference sets, so its cost grows with the cache.
         */
        private boolean isReferenced(long chunk) {
            for (ProtoChunk full : chunks.values()) {
                for (LongSet starts : full.getAllReferences().values()) {
                    if (starts.contains(chunk)) return true;
                }
            }
            return false;
        }

        /**
         * True for statuses whose data comes from copied structure information rather than
         * generation here.
         */
        private static boolean structuresOnly(ChunkStatus status) {
            return status.isOrBefore(ChunkStatus.STRUCTURE_REFERENCES);
        }

        /**
         * Brings a full chunk to target by running each pyramid step it has not reached, in order;
         * before each step, neighbours on each Chebyshev ring d are recursively brought to the
         * status that step needs at distance d.
         */
        private void ensure(int chunkX, int chunkZ, ChunkStatus target) {
            ProtoChunk chunk = chunk(chunkX, chunkZ);
            for (ChunkStep step : ChunkPyramid.GENERATION_PYRAMID.steps()) {
                ChunkStatus status = step.targetStatus();
                if (status.isAfter(target)) break;
                if (chunk.getPersistedStatus().isOrAfter(status)) continue;

                ChunkDependencies needs = step.directDependencies();
                // needs.get(d) is the status required at distance d, so the radius is size - 1;
                // e.g. size 2 means only the 8 adjacent chunks.
                int radius = needs.size() - 1;
                for (int d = 1; d <= radius; d++) {
                    ChunkStatus needed = needs.get(d);
                    // Structure-only needs are met by outer chunks in the holder cache, so those
                    // rings are not generated.
                    if (structuresOnly(needed)) continue;
                    for (int dx = -d; dx <= d; dx++) {
                        for (int dz = -d; dz <= d; dz++) {
                            if (Math.max(Math.abs(dx), Math.abs(dz)) == d) ensure(chunkX + dx, chunkZ + dz, needed);
                        }
                    }
                }
                // Builds the neighbourhood the step sees; ring 0 is always this chunk, and rings
                // with structure-only needs get outer chunks.
                StaticCache2D<GenerationChunkHolder> holders = StaticCache2D.create(chunkX, chunkZ, radius,
                        (x, z) -> {
                    int d = Math.max(Math.abs(x - chunkX), Math.abs(z - chunkZ));
                    return new Holder(d > 0 && structuresOnly(needs.get(d)) ? outer(x, z) : chunk(x, z));
                });
                // join blocks until the step finishes, so steps complete strictly in order.
                step.apply(context, holders, chunk).join();
                // Records the status when the step did not, so the skip check above and later
                // calls treat the step as done.
                if (chunk.getPersistedStatus().isBefore(status)) chunk.setPersistedStatus(status);
                if (status == ChunkStatus.TERRAIN) {
                    LevelChunkSection[] sections = chunk.getSections();
                    LevelChunkSection[] copy = new LevelChunkSection[sections.length];
                    // Each section is copied so later steps writing into the ProtoChunk leave the
                    // snapshot unchanged.
                    for (int i = 0; i < sections.length; i++) copy[i] = sections[i].copy();
                    land.put(ChunkPos.pack(chunkX, chunkZ), copy);
                }
            }
        }
    }

    /**
     * Gives a generation step one fixed ProtoChunk whatever status it asks for, with no save
     * tracking and ticket and queue levels of 0.
     */
    private static final class Holder extends GenerationChunkHolder {

        private final ProtoChunk chunk;

        Holder(ProtoChunk chunk) {
            super(chunk.getPos());
            this.chunk = chunk;
        }

        @Override
        public ChunkAccess getChunkIfPresentUnchecked(ChunkStatus status) {
            return chunk;
        }

        @Override
        public ChunkAccess getChunkIfPresent(ChunkStatus status) {
            return chunk;
        }

        @Override
        public ChunkAccess getLatestChunk() {
            return chunk;
        }

        @Override
        protected void addSaveDependency(CompletableFuture<?> future) {}

        @Override
        public int getTicketLevel() {
            return 0;
        }

        @Override
        public int getQueueLevel() {
            return 0;
        }
    }
}
