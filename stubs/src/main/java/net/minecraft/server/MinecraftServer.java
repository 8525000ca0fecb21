// Stand-in for Minecraft's MinecraftServer (host API; the host can't be had here).
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.DataFixer;
import com.mojang.logging.LogUtils;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** The integrated server: one overworld below the game folder's world/, ticked by the launcher. */
public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path worldDir;
    private final RegistryAccess registryAccess;
    private final DataFixer fixerUpper = new DataFixer();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        Biomes.bootstrap(biomes);
        loadDataPackBiomes(biomes);
        registryAccess = new RegistryAccess(BuiltInRegistries.BLOCK, BuiltInRegistries.FLUID, biomes);
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new NoiseBasedChunkGenerator()));
    }

    /** Biomes of the world's data packs: datapacks/<pack>/data/<namespace>/worldgen/biome/<name>.json. */
    private void loadDataPackBiomes(Registry<Biome> biomes) {
        Path packs = getWorldPath(LevelResource.DATAPACK_DIR);
        if (!Files.isDirectory(packs)) return;
        try (Stream<Path> files = Files.walk(packs)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                Path rel = packs.relativize(file);
                if (rel.getNameCount() != 6 || !rel.getName(1).toString().equals("data")
                        || !rel.getName(3).toString().equals("worldgen") || !rel.getName(4).toString().equals("biome")) continue;
                String name = rel.getName(5).toString().replaceFirst("\\.json$", "");
                Identifier id = Identifier.tryParse(rel.getName(2) + ":" + name);
                if (id == null || biomes.containsKey(id)) continue;
                try (Reader in = Files.newBufferedReader(file)) {
                    biomes.register(id, biome(JsonParser.parseReader(in).getAsJsonObject()));
                } catch (RuntimeException | IOException ex) {
                    LOGGER.warn("Couldn't read biome {}", file, ex);
                }
            }
        } catch (IOException ex) {
            LOGGER.warn("Couldn't read the data packs in {}", packs, ex);
        }
    }

    private static Biome biome(JsonObject json) {
        JsonObject effects = json.getAsJsonObject("effects");
        JsonObject particle = effects.has("particle") ? effects.getAsJsonObject("particle") : null;
        return new Biome(json.get("has_precipitation").getAsBoolean(), json.get("temperature").getAsFloat(),
                json.get("downfall").getAsFloat(), new BiomeSpecialEffects(effects.get("sky_color").getAsInt(),
                effects.get("fog_color").getAsInt(), effects.get("water_color").getAsInt(),
                effects.get("water_fog_color").getAsInt(), optionalInt(effects, "grass_color"), optionalInt(effects, "foliage_color"),
                effects.has("music") ? Optional.of(effects.getAsJsonObject("music").get("sound").getAsString()) : Optional.empty(),
                particle == null ? Optional.empty() : Optional.of(particle.getAsJsonObject("options").get("type").getAsString()),
                particle == null ? 0 : particle.get("probability").getAsFloat()));
    }

    private static Optional<Integer> optionalInt(JsonObject json, String key) {
        return json.has(key) ? Optional.of(json.get(key).getAsInt()) : Optional.empty();
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** The data fixer; the stand-in's leaves data unchanged. */
    public DataFixer getFixerUpper() {
        return fixerUpper;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** Runs the task on the server thread, at the next tick. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer() {
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }
}
