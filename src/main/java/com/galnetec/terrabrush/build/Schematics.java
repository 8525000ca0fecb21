package com.galnetec.terrabrush.build;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.ConfigFiles;
import com.galnetec.terrabrush.Nbt;
import com.galnetec.terrabrush.TerraBrush;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Handles reading and writing of schematics.
 *
 * Loads schematics in the .nbt or .schem format, or built-in structure
 * templates. Saving happens only as .nbt files. Older files are brought up to
 * the current version with the game's data fixers.
 *
 * Large schematics leave their air blocks out of the clipboard.
 */
public final class Schematics {

	private Schematics() {}

	/** Everything we add is saved under this namespace. */
	public static final String NAMESPACE = "terrabrush";

	/** The largest volume a schematic may have, from the config. */
	private static long maxVolume() {
		return Config.MAX_SCHEMATIC_VOLUME.getAsInt();
	}

	/** Turn a typed name into an id under our namespace, or null if nothing usable is left. */
	public static @Nullable Identifier idFor(String name) {
		// The id keeps '/' so names can hold subfolders, and runs of slashes collapse to one. For
		// example " My House//v2! " becomes "my_house/v2".
		var clean = name.trim().toLowerCase(Locale.ROOT)
				.replace(' ', '_')
				.replaceAll("[^a-z0-9_./-]", "")
				.replaceAll("/+", "/");
		// Leading slashes and dots are stripped so the path can't start at the file system root or
		// begin with a dot.
		while (clean.startsWith("/") || clean.startsWith(".")) {
			clean = clean.substring(1);
		}
		// Empty names give null, as do names containing "..", so a name can't step up out of the
		// schematics folder.
		if (clean.isEmpty() || clean.contains("..")) {
			return null;
		}
		return Identifier.tryBuild(NAMESPACE, clean);
	}

	/** Where saved schematics go. */
	public static Path folder() {
		var folder = ConfigFiles.file("schematics");
		try {
			Files.createDirectories(folder);
		} catch (IOException e) {
			TerraBrush.LOGGER.warn("Couldn't make {}", folder, e);
		}
		return folder;
	}

	/** Where a schematic with a given name lives. */
	private static @Nullable Path file(Identifier name) {
		// Each part but the last is a folder, and the last part always gets ".nbt". If the
		// normalized result lands outside the root, this returns null.
		var root = folder().toAbsolutePath().normalize();
		var parts = name.getPath().split("/");

		var folder = root;
		// Every folder part is matched against existing folders, so "My House" on disk is reused
		// for the part "my_house".
		for (var i = 0; i < parts.length - 1; i++) {
			folder = existingFolder(folder, parts[i]);
		}

		var file = folder.resolve(parts[parts.length - 1] + ".nbt").normalize();
		return file.startsWith(root) ? file : null;
	}

	/**
	 * Find a child folder whose cleaned-up name matches the given name, so
	 * saving reuses folders whose real names differ only in case, spaces or
	 * other characters. Falls back to the name as given.
	 */
	private static Path existingFolder(Path folder, String name) {
		// A missing parent can't be listed, so the name is used as given and the folder is made
		// later when saving.
		if (Files.isDirectory(folder)) {
			try (var children = Files.list(folder)) {
				var child = children.filter(path -> Files.isDirectory(path))
						.filter(path -> {
							var file = path.getFileName().toString();
							// Only the first matching child is used. Two folders that clean to the
							// same name can't both be reached.
							return clean(file).equals(name);
						})
						.findFirst();
				if (child.isPresent()) {
					return child.get();
				}
			} catch (IOException e) {
				TerraBrush.LOGGER.warn("Couldn't list {}", folder, e);
			}
		}
		return folder.resolve(name);
	}

	/**
	 * Clean up a file name: lower case, spaces become underscores, and only
	 * a-z, 0-9, _, . and - are kept.
	 */
	private static String clean(String name) {
		return name.trim().toLowerCase(Locale.ROOT)
				.replace(' ', '_')
				.replaceAll("[^a-z0-9_.-]", "");
	}

	/** Saved schematic files by name, filled in by list. */
	private static final Map<String, Path> FILES = new HashMap<>();

	/** What schematics exist. Ours sorted first, then other structure templates sorted. */
	public static synchronized List<String> list(ServerLevel level) {
		var terraNames = new LinkedHashSet<String>();

		var root = folder();
		// The map is rebuilt from scratch on every listing, so deleted files drop out.
		FILES.clear();
		try (var files = Files.walk(root)) {
			files.forEach(file -> {
				// Backslashes become slashes so names match ids on every platform.
				var name = root.relativize(file).toString().replace('\\', '/');

				if (Files.isDirectory(file)) {
					// A folder.
					if (!name.isEmpty()) {
						terraNames.add(PREFIX + name + "/");
					}
					return;
				}

				// Not a folder. If it isn't a schematic file it's ignored.
				var lower = name.toLowerCase(Locale.ROOT);
				// This is the length of the extension to cut off. For example "a/b.schem" gives
				// suffix 6 and the name "terrabrush:a/b".
				var suffix = lower.endsWith(".nbt") ? 4
						: lower.endsWith(".schem") ? 6
						: -1;
				if (suffix > 0) {
					var terra = PREFIX + name.substring(0, name.length() - suffix);
					// If "x.nbt" and "x.schem" both exist they share one name. The one walked
					// first keeps the map entry.
					FILES.putIfAbsent(terra, file);
					terraNames.add(terra);
				}
			});
		} catch (IOException e) {
			TerraBrush.LOGGER.warn("Couldn't list {}", root, e);
		}

		// Structure templates the game knows about.
		var structureNames = new ArrayList<String>();
		level.getStructureManager().listTemplates().forEach(id -> {
			// Templates in our namespace join our names. The set drops duplicates of files that
			// were already listed.
			if (id.getNamespace().equals(NAMESPACE)) {
				terraNames.add(id.toString());
			} else {
				structureNames.add(id.toString());
			}
		});

		var names = new ArrayList<>(terraNames);
		names.sort(String::compareTo);
		structureNames.sort(String::compareTo);
		names.addAll(structureNames);
		return names;
	}

	/** Write a clipboard to a schematic file. */
	public static boolean save(ServerLevel level, Clipboard.Data data, Identifier name) {
		var nbt = new CompoundTag();
		nbt.put("size", ints(data.sizeX(), data.sizeY(), data.sizeZ()));

		// Block states are saved once in a palette and referenced by index
		// to keep them from being duplicated for each block.
		var palette = new ArrayList<BlockState>();
		var blocks = new ListTag();
		for (var entry : data.entries()) {
			// Index order is the order of first appearance, and equal states share one index.
			var id = palette.indexOf(entry.state());
			if (id < 0) {
				id = palette.size();
				palette.add(entry.state());
			}

			var block = new CompoundTag();
			block.put("pos", ints(entry.x(), entry.y(), entry.z()));
			block.putInt("state", id);

			// NBT, if it is present. Remove Minecraft's position keys so
			// the clipboard doesn't sit at some place in the world when
			// pasted elsewhere later.
			if (entry.data() != null) {
				var copy = entry.data().copy();
				copy.remove("x");
				copy.remove("y");
				copy.remove("z");
				block.put("nbt", copy);
			}
			blocks.add(block);
		}

		var paletteTag = new ListTag();
		for (var state : palette) {
			paletteTag.add(NbtUtils.writeBlockState(state));
		}

		nbt.put("palette", paletteTag);
		nbt.put("blocks", blocks);

		// Save the entities that can be saved.
		var entities = new ListTag();
		for (var entity : data.entities()) {
			var saved = Clipboard.bakedTag(level, entity);
			if (saved == null) {
				continue;
			}

			var entry = new CompoundTag();

			var pos = new ListTag();
			pos.add(DoubleTag.valueOf(entity.x()));
			pos.add(DoubleTag.valueOf(entity.y()));
			pos.add(DoubleTag.valueOf(entity.z()));
			entry.put("pos", pos);

			// Floor rather than a cast, so negative coordinates round down. For example -0.5 gives
			// -1, not 0.
			var blockPos = ints((int) Math.floor(entity.x()), (int) Math.floor(entity.y()), (int) Math.floor(entity.z()));
			entry.put("blockPos", blockPos);

			entry.put("nbt", saved);
			entities.add(entry);
		}

		nbt.put("entities", entities);
		// The stamped data version lets a later load run the data fixers on this file.
		NbtUtils.addCurrentDataVersion(nbt);

		// An unusable name makes the save return false without writing anything.
		var file = file(name);
		if (file == null) {
			return false;
		}
		try {
			// Names may contain subfolders, so parents have to exist first.
			Files.createDirectories(file.getParent());
			NbtIo.writeCompressed(nbt, file);
			return true;
		} catch (IOException e) {
			TerraBrush.LOGGER.warn("Couldn't save schematic {}", file, e);
			return false;
		}
	}

	/** Resolve a schematic name to its file (or null if it isn't one of ours). */
	public static synchronized @Nullable Path savedFile(ServerLevel level, String name) {
		// An empty map also means no files were found, so every call relists until one exists.
		if (FILES.isEmpty()) {
			list(level);
		}

		// A listed name can point at a .schem file. The fallback below only ever builds an .nbt
		// path.
		var listed = FILES.get(name);
		if (listed != null) {
			return listed;
		}

		var id = Identifier.tryParse(name);
		if (id != null && id.getNamespace().equals(NAMESPACE)) {
			var file = file(id);
			if (file != null && Files.isRegularFile(file)) {
				return file;
			}
		}
		return null;
	}

	/** What a schematic load produced & any caveats. */
	public record LoadResult(Optional<Clipboard.Data> data, int missingBlocks, String missingMods) {}

	/**
	 * Read a schematic into a clipboard and report how many blocks didn't map
	 * to anything.
	 */
	public static synchronized LoadResult loadWithReport(ServerLevel level, String name) {
		// The report is read from static fields that load sets. Holding the lock across both keeps
		// another load from overwriting them in between.
		var data = QuietFixer.run("Schematic " + name, () -> load(level, name));
		return new LoadResult(data, lastMissingBlocks, lastMissingMods);
	}

	/** Missing-block report from the last load. */
	public static int lastMissingBlocks;
	public static String lastMissingMods = "";

	/** Read a saved or built-in structure as a clipboard. */
	public static synchronized Optional<Clipboard.Data> load(ServerLevel level, String name) {
		// Reset first so a failed or non-.schem load never reports the previous load's missing
		// blocks.
		lastMissingBlocks = 0;
		lastMissingMods = "";

		if (FILES.isEmpty()) {
			list(level);
		}
		var listed = FILES.get(name);
		if (listed != null && listed.toString().toLowerCase(Locale.ROOT).endsWith(".schem")) {
			try {
				var loaded = SpongeSchematic.read(level, listed, maxVolume());
				lastMissingBlocks = loaded.missingBlocks();
				lastMissingMods = String.join(", ", new TreeSet<>(loaded.missingMods()));
				return Optional.of(loaded.data());
			} catch (IOException | RuntimeException e) {
				TerraBrush.LOGGER.warn("Couldn't read schematic {}", listed, e);
				return Optional.empty();
			}
		}

		// An id is only parsed for names that aren't listed files.
		var id = listed != null ? null : Identifier.tryParse(name);
		if (listed == null && id == null) {
			return Optional.empty();
		}
		// Names in other namespaces have no file and come from the structure manager below.
		var file = listed != null ? listed
				: id.getNamespace().equals(NAMESPACE) ? file(id)
				: null;

		CompoundTag nbt;
		if (file != null && Files.isRegularFile(file)) {
			try {
				nbt = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
				// Files without a data version are fixed up starting from 500.
				nbt = DataFixTypes.STRUCTURE.updateToCurrentVersion(level.getServer().getFixerUpper(), nbt,
						NbtUtils.getDataVersion(nbt, 500));
			} catch (IOException | RuntimeException e) {
				TerraBrush.LOGGER.warn("Couldn't read schematic {}", file, e);
				return Optional.empty();
			}
		} else {
			// A listed file that is gone has no id to look up.
			if (id == null) {
				return Optional.empty();
			}
			var structure = level.getStructureManager().get(id);
			if (structure.isEmpty()) {
				return Optional.empty();
			}
			nbt = structure.get().save(new CompoundTag());
		}

		// Size works from dimension tag lists.
		var size = Nbt.listOrEmpty(nbt, "size");
		var sizeX = Nbt.intOr(size, 0, 0);
		var sizeY = Nbt.intOr(size, 1, 0);
		var sizeZ = Nbt.intOr(size, 2, 0);
		// The volume is computed in long. For example 2000 x 2000 x 2000 = 8,000,000,000 would
		// overflow an int and could pass the check.
		if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0 || sizeX * (long) sizeY * sizeZ > maxVolume()) {
			return Optional.empty();
		}

		// Get the block palette minecraft saves, whether or not it came from
		// a structure template.
		var paletteTag = nbt.contains("palettes")
				? Nbt.listOrEmpty(Nbt.listOrEmpty(nbt, "palettes"), 0)
				: Nbt.listOrEmpty(nbt, "palette");
		blockLookup(level);
		var palette = new ArrayList<BlockState>(paletteTag.size());
		for (var i = 0; i < paletteTag.size(); i++) {
			var state = SpongeSchematic.readState(Nbt.compoundOrEmpty(paletteTag, i));
			// Unknown states become air rather than being dropped, so palette indices stay
			// aligned.
			palette.add(state != null ? state : Blocks.AIR.defaultBlockState());
		}

		// Read all the blocks, skipping structure void.
		var keepAir = (long) sizeX * sizeY * sizeZ <= KEEP_AIR_UP_TO;
		var entries = new ArrayList<Clipboard.Entry>();
		var blocks = Nbt.listOrEmpty(nbt, "blocks");
		for (var i = 0; i < blocks.size(); i++) {
			var block = Nbt.compoundOrEmpty(blocks, i);
			var pos = Nbt.listOrEmpty(block, "pos");
			var paletteId = Nbt.intOr(block, "state", -1);
			// Blocks with no state or an out-of-range index are skipped.
			if (paletteId < 0 || paletteId >= palette.size()) {
				continue;
			}

			var state = palette.get(paletteId);
			if (state.is(Blocks.STRUCTURE_VOID)) {
				continue;
			} else if (state.is(Blocks.JIGSAW)) {
				state = Blocks.AIR.defaultBlockState();
			}

			var baked = Nbt.compound(block, "nbt").orElse(null);
			// Air is never given block entity data, even in small schematics.
			if (state.is(Blocks.AIR) && !keepAir) {
				// Large schematics leave air out.
				continue;
			}

			entries.add(new Clipboard.Entry(
					Nbt.intOr(pos, 0, 0),
					Nbt.intOr(pos, 1, 0),
					Nbt.intOr(pos, 2, 0),
					state,
					state.is(Blocks.AIR) ? null : baked));
		}

		// Read all of the entities.
		var entities = new ArrayList<Clipboard.EntityEntry>();
		var entityTags = Nbt.listOrEmpty(nbt, "entities");
		for (var i = 0; i < entityTags.size(); i++) {
			var entry = Nbt.compoundOrEmpty(entityTags, i);
			var pos = Nbt.listOrEmpty(entry, "pos");
			var baked = Nbt.compoundOrEmpty(entry, "nbt");
			// Entities need all three coordinates and an "id" to be spawned. Others are skipped.
			if (pos.size() < 3 || !baked.contains("id")) {
				continue;
			}
			entities.add(new Clipboard.EntityEntry(
					Nbt.doubleOr(pos, 0, 0.0),
					Nbt.doubleOr(pos, 1, 0.0),
					Nbt.doubleOr(pos, 2, 0.0),
					baked,
					0, false));
		}

		return Optional.of(new Clipboard.Data(sizeX, sizeY, sizeZ, List.copyOf(entries), List.copyOf(entities)));
	}

	/** The blocks registry for reading states from disk. */
	private static HolderGetter<Block> blockLookup(ServerLevel level) {
		return level.registryAccess().lookupOrThrow(Registries.BLOCK);
	}

	/** Make a list of ints for size and position fields. */
	private static ListTag ints(int... values) {
		var list = new ListTag();
		for (var value : values) {
			list.add(IntTag.valueOf(value));
		}
		return list;
	}

	public static final String PREFIX = "terrabrush:";

	/**
	 * Loading keeps air blocks for schematics with at most this many blocks.
	 */
	public static final long KEEP_AIR_UP_TO = 4_000_000L;
}
