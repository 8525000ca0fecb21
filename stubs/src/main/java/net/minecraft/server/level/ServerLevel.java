// Stand-in for Minecraft's ServerLevel (host API; the host can't be had here).
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;

/** A dimension on the server: new chunks come from its generator. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final StructureTemplateManager structureTemplates;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, NoiseBasedChunkGenerator generator) {
        super(dimension, server.registryAccess());
        this.server = server;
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
        return getChunk(chunkX, chunkZ);
    }

    @Override
    protected LevelChunk createChunk(ChunkPos pos) {
        LevelChunk chunk = new LevelChunk(this, pos);
        NoiseBasedChunkGenerator generator = (NoiseBasedChunkGenerator) chunkSource.getGenerator();
        generator.fillTerrain(registryAccess(), chunk);
        generator.decorate(chunk);
        chunk.setPersistedStatus(ChunkStatus.FULL);
        return chunk;
    }
}
