// Stand-in for Minecraft's Level (host API; the host can't be had here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.neoforged.neoforge.common.util.BlockSnapshot;

/** One dimension: chunks of blocks and biomes over the build height -64..319, made when first asked for. */
public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
            Identifier.withDefaultNamespace("overworld"));

    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION,
            Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION,
            Identifier.withDefaultNamespace("the_end"));

    /** NeoForge: while true, each block change is recorded as a snapshot of the block before it. */
    public boolean captureBlockSnapshots;
    public ArrayList<BlockSnapshot> capturedBlockSnapshots = new ArrayList<>();
    public boolean restoringBlockSnapshots;

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    @Nullable
    private RespawnData respawnData;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public int getSeaLevel() {
        // The same for every dimension here; the game takes it from the dimension's chunk
        // generator.
        return NoiseBasedChunkGenerator.SEA_LEVEL;
    }

    @Override
    public int getMinY() {
        // Fixed for every dimension, the Nether and End too; the game reads the height range from
        // the dimension type.
        return -64;
    }

    @Override
    public int getHeight() {
        return 384;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.pack(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = createChunk(new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
        }
        return chunk;
    }

    /** Whether the chunk is made (loaded) already; reading its blocks makes it. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.pack(chunkX, chunkZ));
    }

    /** The chunks made so far. */
    protected Collection<LevelChunk> loadedChunks() {
        return chunks.values();
    }

    /** A chunk not made yet; the server's generator fills it. */
    protected LevelChunk createChunk(ChunkPos pos) {
        return new LevelChunk(this, pos);
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        // Any position within the build height counts, whether its chunk is made or not; the game
        // asks whether that chunk is loaded.
        return !isOutsideBuildHeight(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }

    /** Stores the state; true when the block changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) return false;
        if (captureBlockSnapshots && !restoringBlockSnapshots) {
            capturedBlockSnapshots.add(new BlockSnapshot(this, pos.immutable(), old));
        }
        // The flags are ignored: no neighbour updates, lighting or client sync follow, as they do
        // in the game's setBlock.
        chunk.setBlockState(pos, state);
        return true;
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = getChunk(x >> 4, z >> 4);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, 0, z);
        int top = getMaxY();
        var sections = chunk.getSections();
        while (top >= getMinY() && sections[getSectionIndex(top)].hasOnlyAir()) top = (top & ~15) - 1;
        for (int y = top; y >= getMinY(); y--) {
            if (type.isOpaque(chunk.getBlockState(pos.setY(y)))) return y + 1;
        }
        return getMinY();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return getChunk(quartX >> 2, quartZ >> 2).getNoiseBiome(quartX, quartY, quartZ);
    }

    /** Adds the entity unless one with its UUID is already here; true when it was added. */
    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        // Passengers are not added here; the game adds them too and refuses when any of their
        // UUIDs is already taken.
        return entities.putIfAbsent(entity.getUUID(), entity) == null;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    /** The entities other than {@code except} standing in the box that the filter takes. */
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            // Only the entity's position is tested; the game tests whether its bounding box meets
            // the box.
            if (entity != except && box.contains(entity.position()) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    /** Called by {@link Entity#discard}. */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID(), entity);
    }

    /** Tells clients the block changed; the stand-in's client reads the level itself. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Where players appear: above the ground at 0, 0, as it was when first asked; it stays there, as a world's spawn does. */
    public RespawnData getRespawnData() {
        if (respawnData == null) {
            respawnData = new RespawnData(new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0));
        }
        return respawnData;
    }

    public record RespawnData(BlockPos pos) {
    }
}
