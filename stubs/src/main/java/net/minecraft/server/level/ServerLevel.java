// Stand-in for Minecraft's ServerLevel (host API; the host can't be had here).
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;

/** A dimension on the server: new chunks come from its generator, saved ones from the world folder. */
public class ServerLevel extends Level {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final StructureTemplateManager structureTemplates;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, NoiseBasedChunkGenerator generator) {
        super(dimension, server.registryAccess());
        this.server = server;
        // Built with just the world's generated folder; the game's manager also reads templates
        // from data packs.
        this.structureTemplates = new StructureTemplateManager(server.getWorldPath(LevelResource.ROOT).resolve("generated"));
        this.chunkSource = new ServerChunkCache(generator);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureTemplateManager getStructureTemplateManager() {
        return structureTemplates;
    }

    /** The world's saved structure templates (the same manager as {@link #getStructureTemplateManager}). */
    public StructureTemplateManager getStructureManager() {
        return structureTemplates;
    }

    public PalettedContainerFactory palettedContainerFactory() {
        return PalettedContainerFactory.INSTANCE;
    }

    /** Every chunk the stand-in hands out is complete, whatever status is asked for. */
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        // The load flag is ignored as well, so a chunk not yet loaded is made; the game returns
        // null for it when load is false.
        return getChunk(chunkX, chunkZ);
    }

    /**
     * Chunks this near a player stay loaded: the largest view distance, which the mod's reach of
     * 528 blocks (33 chunks) is sized to.
     */
    private static final int VIEW_DISTANCE = 32;

    /**
     * Inside the build height, and in a chunk within the view distance of a player here or one
     * made already (reading a block loads its chunk, as the server's synchronous load does).
     */
    @Override
    public boolean isLoaded(BlockPos pos) {
        if (!super.isLoaded(pos)) return false;
        int x = SectionPos.blockToSectionCoord(pos.getX());
        int z = SectionPos.blockToSectionCoord(pos.getZ());
        if (hasChunk(x, z)) return true;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() == this
                    && Math.abs(SectionPos.blockToSectionCoord(Mth.floor(player.getX())) - x) <= VIEW_DISTANCE
                    && Math.abs(SectionPos.blockToSectionCoord(Mth.floor(player.getZ())) - z) <= VIEW_DISTANCE) {
                return true;
            }
        }
        return false;
    }

    /** A chunk saved before is read back; a new one comes from the generator. */
    @Override
    protected LevelChunk createChunk(ChunkPos pos) {
        LevelChunk chunk = new LevelChunk(this, pos);
        Path file = chunkFile(pos);
        if (Files.isRegularFile(file)) {
            try {
                load(chunk, NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
                return chunk;
            } catch (IOException | RuntimeException ex) {
                LOGGER.warn("Couldn't read chunk {}, making it again", file, ex);
                chunk = new LevelChunk(this, pos);
            }
        }
        NoiseBasedChunkGenerator generator = (NoiseBasedChunkGenerator) chunkSource.getGenerator();
        // Terrain and decoration are made in one go here, with none of the intermediate statuses
        // that the game's generation steps through.
        generator.fillTerrain(registryAccess(), chunk);
        generator.decorate(chunk);
        chunk.setPersistedStatus(ChunkStatus.FULL);
        // A freshly made chunk counts as saved here, so it is written only after a change; the
        // game saves new chunks too.
        chunk.tryMarkSaved();
        return chunk;
    }

    private Path chunkFile(ChunkPos pos) {
        return server.getWorldPath(LevelResource.ROOT).resolve("chunks").resolve(pos.x() + "." + pos.z() + ".nbt");
    }

    /**
     * Writes each chunk changed since it was made or saved to {@code chunks/<x>.<z>.nbt} in the
     * world folder: per section, a palette of block states and biome ids and the index of each cell.
     */
    public void save() {
        // This layout belongs to this class alone; the game stores chunks in region files under
        // the world's region folder.
        for (LevelChunk chunk : loadedChunks()) {
            if (!chunk.isUnsaved()) continue;
            Map<BlockState, Integer> states = new LinkedHashMap<>();
            Map<String, Integer> biomes = new LinkedHashMap<>();
            ListTag sections = new ListTag();
            for (LevelChunkSection section : chunk.getSections()) {
                int[] blocks = new int[4096];
                for (int i = 0; i < blocks.length; i++) {
                    blocks[i] = states.computeIfAbsent(section.getBlockState(i & 15, i >> 8, i >> 4 & 15), s -> states.size());
                }
                int[] cells = new int[64];
                for (int i = 0; i < cells.length; i++) {
                    String id = section.getNoiseBiome(i & 3, i >> 4, i >> 2 & 3).unwrapKey().orElseThrow().identifier().toString();
                    cells[i] = biomes.computeIfAbsent(id, b -> biomes.size());
                }
                CompoundTag tag = new CompoundTag();
                tag.putIntArray("blocks", blocks);
                tag.putIntArray("biomes", cells);
                sections.add(tag);
            }
            ListTag palette = new ListTag();
            states.keySet().forEach(state -> palette.add(NbtUtils.writeBlockState(state)));
            ListTag biomePalette = new ListTag();
            biomes.keySet().forEach(id -> biomePalette.add(StringTag.valueOf(id)));
            CompoundTag tag = new CompoundTag();
            tag.put("palette", palette);
            tag.put("biomePalette", biomePalette);
            tag.put("sections", sections);
            try {
                Files.createDirectories(chunkFile(chunk.getPos()).getParent());
                NbtIo.writeCompressed(tag, chunkFile(chunk.getPos()));
                chunk.tryMarkSaved();
            } catch (IOException ex) {
                LOGGER.warn("Couldn't save chunk {}", chunk.getPos(), ex);
            }
        }
    }

    private void load(LevelChunk chunk, CompoundTag tag) {
        List<BlockState> states = new ArrayList<>();
        for (Tag state : tag.getListOrEmpty("palette")) {
            states.add(NbtUtils.readBlockState(registryAccess().lookupOrThrow(Registries.BLOCK), (CompoundTag) state));
        }
        List<Holder<Biome>> biomes = new ArrayList<>();
        Registry<Biome> biomeRegistry = registryAccess().lookupOrThrow(Registries.BIOME);
        for (Tag id : tag.getListOrEmpty("biomePalette")) {
            ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, Identifier.parse(((StringTag) id).getAsString()));
            biomes.add(biomeRegistry.get(key).orElseGet(() -> biomeRegistry.get(Biomes.PLAINS).orElseThrow()));
        }
        ListTag sections = tag.getListOrEmpty("sections");
        for (int s = 0; s < sections.size(); s++) {
            LevelChunkSection section = chunk.getSections()[s];
            CompoundTag saved = sections.getCompoundOrEmpty(s);
            int[] blocks = saved.getIntArray("blocks").orElseThrow();
            for (int i = 0; i < blocks.length; i++) section.setBlockState(i & 15, i >> 8, i >> 4 & 15, states.get(blocks[i]));
            int[] cells = saved.getIntArray("biomes").orElseThrow();
            for (int i = 0; i < cells.length; i++) section.setBiome(i & 3, i >> 4, i >> 2 & 3, biomes.get(cells[i]));
        }
        chunk.setPersistedStatus(ChunkStatus.FULL);
        chunk.tryMarkSaved();
    }
}
