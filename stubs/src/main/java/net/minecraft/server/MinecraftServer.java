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
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.DataFixer;
import com.mojang.logging.LogUtils;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** The integrated server: one overworld below the game folder's world/, ticked by the launcher. */
public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int TICKS_PER_AUTOSAVE = 6000;
    private final Path worldDir;
    private final RegistryAccess registryAccess;
    private final DataFixer fixerUpper = new DataFixer();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList = new PlayerList();
    private final Consumer<String> console;
    private Commands commands;
    private int tickCount;

    public MinecraftServer(Path worldDir, Consumer<String> console) {
        this.worldDir = worldDir;
        this.console = console;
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
            // Only unzipped pack folders are walked here; the game also reads data packs kept as
            // zip files.
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                Path rel = packs.relativize(file);
                if (rel.getNameCount() != 6 || !rel.getName(1).toString().equals("data")
                        || !rel.getName(3).toString().equals("worldgen") || !rel.getName(4).toString().equals("biome")) continue;
                String name = rel.getName(5).toString().replaceFirst("\\.json$", "");
                Identifier id = Identifier.tryParse(rel.getName(2) + ":" + name);
                // A pack biome whose id is already registered is skipped here, while in the game a
                // data pack can replace a built-in biome.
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
        // Always queued here, even when called on the server thread; the game's server runs such a
        // task at once when called on its own thread outside another task.
        tasks.add(task);
    }

    public void tickServer() {
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        // Only the Post tick event is sent here; NeoForge also sends ServerTickEvent.Pre before
        // the server ticks.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        if (tickCount % TICKS_PER_AUTOSAVE == 0) saveAll();
    }

    /** Makes the command tree; the mods add theirs to it here. */
    public void start() {
        commands = new Commands();
    }

    public Commands getCommands() {
        return commands;
    }

    /** Shows a line on the console. */
    public void show(String line) {
        console.accept(line);
    }

    /** Logs a player in at the world's spawn, with what it kept from its last visit. */
    public ServerPlayer login(String name, int opLevel) {
        ServerPlayer player = new ServerPlayer(overworld(), name, opLevel);
        player.connection = new ServerGamePacketListenerImpl(player);
        BlockPos spawn = overworld().getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        try {
            Path file = playerFile(player);
            if (Files.isRegularFile(file)) player.load(new TagValueInput(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap())));
        } catch (IOException ex) {
            LOGGER.warn("Couldn't read the data of {}", name, ex);
        }
        playerList.getPlayers().add(player);
        show(name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        TagValueOutput output = new TagValueOutput(new CompoundTag());
        player.save(output);
        try {
            Files.createDirectories(playerFile(player).getParent());
            NbtIo.writeCompressed(output.buildResult(), playerFile(player));
        } catch (IOException ex) {
            LOGGER.warn("Couldn't save the data of {}", player.getName().getString(), ex);
        }
        playerList.getPlayers().remove(player);
        show(player.getName().getString() + " left the game");
    }

    private Path playerFile(ServerPlayer player) {
        return getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat");
    }

    /** Saves the world: each level gets its save event. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Save(level));
            level.save();
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }
}
