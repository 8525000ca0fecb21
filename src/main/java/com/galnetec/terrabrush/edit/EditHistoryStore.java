package com.galnetec.terrabrush.edit;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.TerraBrush;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;

/**
 * Persists edit history to disk: each player's undo/redo stacks are written to an NBT file inside
 * the world folder on logout and autosave, and read back on login. File writes run on one
 * background thread, with a bounded join at shutdown.
 */
public final class EditHistoryStore {

	/** Format version written to each file. */
	private static final int VERSION = 1;

	/**
	 * All history file I/O — shutdown snapshots, logout saves, and autosave — runs on this one
	 * thread so writes to the same player file can never race (shutdown additionally joins them).
	 */
	private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(runnable -> {
		// A daemon thread never keeps the JVM alive, so pending writes can be cut off at exit
		// unless saveAllAndWait joins them.
		Thread thread = new Thread(runnable, "Terra Brush history writer");
		thread.setDaemon(true);
		return thread;
	});

	private EditHistoryStore() {
	}

	private static Path folder(MinecraftServer server) {
		// Files live under <world>/terrabrush/history/<uuid>.dat.
		return server.getWorldPath(LevelResource.ROOT).resolve("terrabrush").resolve("history");
	}

	private static Path file(MinecraftServer server, UUID player) {
		return folder(server).resolve(player + ".dat");
	}

	/** Queue a player's stacks to be written to their file in the background. */
	public static void save(MinecraftServer server, UUID player) {
		// When saving is off, nothing is written and existing files are left untouched.
		if (!Config.SAVE_HISTORY.getAsBoolean()) {
			return;
		}
		// The tag is built on the calling thread, so the writer never touches live stacks. Each
		// write uses the history as it stood when it was queued.
		CompoundTag tag = write(EditHistory.undoList(player), EditHistory.redoList(player));
		Path file = file(server, player);
		WRITER.execute(() -> writeFile(file, tag));
	}

	/** Save a disconnecting player — unloading their in-memory stacks once their edit settled. */
	public static void logout(MinecraftServer server, UUID player) {
		// Without this guard, a player with no loaded stacks would have empty lists written over
		// their file.
		if (!EditHistory.has(player)) {
			return;
		}
		save(server, player);
		// Stacks left loaded here make a later load() skip the disk, so the in-memory history
		// wins.
		if (!EditQueue.isBusy(player)) {
			// A running edit finishes applying after logout; its stacks stay until it settles.
			EditHistory.unload(player);
		}
	}

	/** Autosave every history that changed since the last pass (edits may still be running). */
	public static void saveDirty(MinecraftServer server) {
		for (UUID player : EditHistory.takeDirty()) {
			save(server, player);
		}
	}

	/**
	 * Snapshot every loaded player's history and flush the write queue, bounded so a stuck disk
	 * can't hang shutdown. The dirty set is cleared, since every loaded history is saved here.
	 */
	public static void saveAllAndWait(MinecraftServer server) {
		// Emptied first because every loaded history is saved below, whether dirty or not.
		EditHistory.takeDirty();
		for (UUID player : EditHistory.players()) {
			save(server, player);
		}
		try {
			// The single writer runs tasks in order, so this empty task finishes only after every
			// save queued above. On timeout, remaining writes continue on the daemon thread and
			// may not complete.
			WRITER.submit(() -> {
			}).get(60, TimeUnit.SECONDS);
		} catch (Exception e) {
			TerraBrush.LOGGER.warn("Terra Brush history wasn't fully written before the server stopped", e);
		}
	}

	/** Atomic compressed write: NBT goes to a temp file that then replaces the previous one, so a
	 * crashed write can't truncate it. */
	private static void writeFile(Path file, CompoundTag tag) {
		try {
			Files.createDirectories(file.getParent());
			// The temp file sits in the same directory so the move can be atomic. If the
			// filesystem can't move atomically, an IOException is logged and the old file stays.
			Path temp = file.resolveSibling(file.getFileName() + ".tmp");
			NbtIo.writeCompressed(tag, temp);
			Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			TerraBrush.LOGGER.warn("Couldn't save Terra Brush history {}", file, e);
		}
	}

	/** Load a player's saved stacks from disk into memory (a no-op if none exist). */
	public static void load(MinecraftServer server, UUID player) {
		// Stacks already in memory take precedence over the file.
		if (!Config.SAVE_HISTORY.getAsBoolean() || EditHistory.has(player)) {
			return;
		}
		Path file = file(server, player);
		if (!Files.isRegularFile(file)) {
			return;
		}
		try {
			// No size cap is applied while reading.
			CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
			HolderLookup.Provider registries = server.registryAccess();
			List<EditRecord> undo = readRecords(root.getListOrEmpty("undo"), registries);
			List<EditRecord> redo = readRecords(root.getListOrEmpty("redo"), registries);
			EditHistory.restore(player, undo, redo);
		} catch (IOException | RuntimeException e) {
			TerraBrush.LOGGER.warn("Couldn't read Terra Brush history {}", file, e);
		}
	}

	private static CompoundTag write(List<EditRecord> undo, List<EditRecord> redo) {
		CompoundTag root = new CompoundTag();
		root.putInt("version", VERSION);
		root.put("undo", writeRecords(undo));
		root.put("redo", writeRecords(redo));
		return root;
	}

	private static ListTag writeRecords(List<EditRecord> records) {
		ListTag list = new ListTag();
		for (EditRecord record : records) {
			list.add(writeRecord(record));
		}
		return list;
	}

	private static CompoundTag writeRecord(EditRecord record) {
		CompoundTag tag = new CompoundTag();
		tag.putString("dim", record.dimension().identifier().toString());
		tag.putString("label", record.label());
		tag.putInt("stroke", record.strokeId());

		// Block changes as parallel int arrays indexing into a shared state palette. Block-entity
		// data rides in a sparse list keyed by change index.
		tag.putLong("time", record.time());

		Map<BlockState, Integer> ids = new HashMap<>();
		ListTag palette = new ListTag();
		// Each change takes five ints: x, y, z, before-palette index and after-palette index.
		// Change 2, for example, occupies slots 10 to 14.
		int[] blocks = new int[record.changes().size() * 5];
		ListTag data = new ListTag();
		for (int i = 0; i < record.changes().size(); i++) {
			AppliedChange change = record.changes().get(i);
			blocks[i * 5] = change.pos().getX();
			blocks[i * 5 + 1] = change.pos().getY();
			blocks[i * 5 + 2] = change.pos().getZ();
			blocks[i * 5 + 3] = paletteId(ids, palette, change.before());
			blocks[i * 5 + 4] = paletteId(ids, palette, change.after());
			// Only changes carrying block-entity data get an entry, tagged with the index of their
			// change.
			if (change.beforeData() != null || change.afterData() != null) {
				CompoundTag entry = new CompoundTag();
				entry.putInt("i", i);
				if (change.beforeData() != null) {
					entry.put("b", change.beforeData());
				}
				if (change.afterData() != null) {
					entry.put("a", change.afterData());
				}
				data.add(entry);
			}
		}
		tag.put("palette", palette);
		tag.putIntArray("blocks", blocks);
		tag.put("data", data);

		// Biome changes as parallel int arrays indexing a biome-id palette.
		Map<String, Integer> biomeIds = new HashMap<>();
		ListTag biomePalette = new ListTag();
		int[] biomes = new int[record.biomes().size() * 5];
		for (int i = 0; i < record.biomes().size(); i++) {
			BiomeChange change = record.biomes().get(i);
			biomes[i * 5] = change.qx();
			biomes[i * 5 + 1] = change.qy();
			biomes[i * 5 + 2] = change.qz();
			biomes[i * 5 + 3] = biomeId(biomeIds, biomePalette, change.before());
			biomes[i * 5 + 4] = biomeId(biomeIds, biomePalette, change.after());
		}
		tag.put("biomePalette", biomePalette);
		tag.putIntArray("biomes", biomes);

		ListTag entities = new ListTag();
		for (EntityChange change : record.entities()) {
			CompoundTag entry = new CompoundTag();
			entry.putLong("most", change.uuid().getMostSignificantBits());
			entry.putLong("least", change.uuid().getLeastSignificantBits());
			entry.putBoolean("added", change.added());
			entry.put("data", change.data());
			entities.add(entry);
		}
		tag.put("entities", entities);

		return tag;
	}

	private static int paletteId(Map<BlockState, Integer> ids, ListTag palette, BlockState state) {
		// Equal states share one entry. Indices follow first-seen order, and size - 1 is the index
		// just added.
		return ids.computeIfAbsent(state, s -> {
			palette.add(NbtUtils.writeBlockState(s));
			return palette.size() - 1;
		});
	}

	private static int biomeId(Map<String, Integer> ids, ListTag palette, Holder<Biome> biome) {
		// A biome holder with no registry key is saved as plains.
		String key = biome.unwrapKey()
				.map(k -> k.identifier().toString())
				.orElse("minecraft:plains");
		return ids.computeIfAbsent(key, k -> {
			palette.add(StringTag.valueOf(k));
			return palette.size() - 1;
		});
	}

	private static List<EditRecord> readRecords(ListTag list, HolderLookup.Provider registries) {
		List<EditRecord> out = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			// Records that read as null are skipped, and the most-recent-first order is kept.
			EditRecord record = readRecord(list.getCompoundOrEmpty(i), registries);
			if (record != null) {
				out.add(record);
			}
		}
		return out;
	}

	private static @Nullable EditRecord readRecord(CompoundTag tag, HolderLookup.Provider registries) {
		// A dimension id that can't be parsed drops the whole record.
		Identifier dimId = Identifier.tryParse(tag.getStringOr("dim", ""));
		if (dimId == null) {
			return null;
		}
		ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimId);

		HolderLookup.RegistryLookup<Block> lookup = registries.lookupOrThrow(Registries.BLOCK);
		ListTag paletteTag = tag.getListOrEmpty("palette");
		List<BlockState> palette = new ArrayList<>(paletteTag.size());
		for (int i = 0; i < paletteTag.size(); i++) {
			palette.add(NbtUtils.readBlockState(lookup, paletteTag.getCompoundOrEmpty(i)));
		}

		// Block-entity data entries, keyed by their change index.
		Map<Integer, CompoundTag[]> data = new HashMap<>();
		ListTag dataTag = tag.getListOrEmpty("data");
		for (int i = 0; i < dataTag.size(); i++) {
			CompoundTag entry = dataTag.getCompoundOrEmpty(i);
			// A missing index becomes -1, which no change uses. With duplicate indices, the later
			// entry wins.
			data.put(entry.getIntOr("i", -1),
					new CompoundTag[]{entry.getCompound("b").orElse(null), entry.getCompound("a").orElse(null)});
		}

		int[] blocks = tag.getIntArray("blocks").orElse(new int[0]);
		List<AppliedChange> changes = new ArrayList<>(blocks.length / 5);
		// A trailing group shorter than five ints is ignored. i / 5 is the index the change was
		// written with, counted before any skipped entries, which matches the "i" keys.
		for (int i = 0; i + 4 < blocks.length; i += 5) {
			int before = blocks[i + 3];
			int after = blocks[i + 4];
			// A palette index out of range drops only that change.
			if (before < 0 || before >= palette.size() || after < 0 || after >= palette.size()) {
				continue;
			}
			// Two nulls mean the change has no block-entity data on either side.
			CompoundTag[] extra = data.getOrDefault(i / 5, new CompoundTag[2]);
			changes.add(new AppliedChange(
					new BlockPos(blocks[i], blocks[i + 1], blocks[i + 2]),
					palette.get(before), extra[0], palette.get(after), extra[1]));
		}

		HolderLookup.RegistryLookup<Biome> biomeLookup = registries.lookupOrThrow(Registries.BIOME);
		ListTag biomePaletteTag = tag.getListOrEmpty("biomePalette");
		List<Holder<Biome>> biomePalette = new ArrayList<>();
		for (int i = 0; i < biomePaletteTag.size(); i++) {
			Identifier id = Identifier.tryParse(biomePaletteTag.getStringOr(i, ""));
			// An unknown biome id keeps a null slot, so later palette indices stay aligned.
			biomePalette.add(id == null ? null : biomeLookup
					.get(ResourceKey.create(Registries.BIOME, id)).<Holder<Biome>>map(h -> h).orElse(null));
		}
		int[] cells = tag.getIntArray("biomes").orElse(new int[0]);
		List<BiomeChange> biomes = new ArrayList<>(cells.length / 5);
		for (int i = 0; i + 4 < cells.length; i += 5) {
			// A referenced biome that no longer exists drops that single change, not the whole
			// record.
			Holder<Biome> before = cells[i + 3] < biomePalette.size() ? biomePalette.get(cells[i + 3]) : null;
			Holder<Biome> after = cells[i + 4] < biomePalette.size() ? biomePalette.get(cells[i + 4]) : null;
			if (before != null && after != null) {
				biomes.add(new BiomeChange(cells[i], cells[i + 1], cells[i + 2], before, after));
			}
		}

		List<EntityChange> entities = new ArrayList<>();
		ListTag entityTag = tag.getListOrEmpty("entities");
		for (int i = 0; i < entityTag.size(); i++) {
			CompoundTag entry = entityTag.getCompoundOrEmpty(i);
			// Missing fields fall back to defaults, and "added" defaults to true.
			entities.add(new EntityChange(new UUID(entry.getLongOr("most", 0L), entry.getLongOr("least", 0L)),
					entry.getCompoundOrEmpty("data"), entry.getBooleanOr("added", true)));
		}

		if (changes.isEmpty() && biomes.isEmpty() && entities.isEmpty()) {
			return null; // nothing readable in the record
		}
		// A missing label reads as "Edit", and a missing stroke or time reads as 0.
		return new EditRecord(dimension, List.copyOf(changes), List.copyOf(biomes),
				tag.getStringOr("label", "Edit"), tag.getIntOr("stroke", 0),
				List.copyOf(entities), tag.getLongOr("time", 0L));
	}
}
