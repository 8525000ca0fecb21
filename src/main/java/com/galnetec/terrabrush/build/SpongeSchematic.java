/*
 * Reads a gzip-compressed Sponge schematic into clipboard data. `read` first validates the
 * dimensions against the volume limit. It then turns each palette key into a block state through
 * `parseState` and `readState`, and indexes block entity tags by packed position. It decodes the
 * varint block array into positioned entries and joins the matching block entity tag to each one.
 * Finally it collects entities. Palette keys, block entities and entities are all upgraded by the
 * server's DataFixer from the file's recorded data version to the running one; if a fix throws,
 * the unfixed tag is kept.
 */
package com.galnetec.terrabrush.build;

import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;
import com.galnetec.terrabrush.TerraBrush;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Reader for the Sponge Schematic format, version 2 and version 3 layouts
 * alike. Block state strings are parsed against the running registry; blocks
 * this server doesn't know (missing mods) fall back to air. The DataFixer
 * walks block states, block entities and entities up from their recorded data
 * version.
 */
public final class SpongeSchematic {

    private SpongeSchematic() {}

    /** What a schematic read produced, plus file health for the builder. */
    public record Loaded(Clipboard.Data data, int missingBlocks, Set<String> missingMods) {}

    public static Loaded read(ServerLevel level, Path file, long maxVolume) throws IOException {
        CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        // Some files wrap everything in a "Schematic" compound.
        CompoundTag schematic = root.getCompound("Schematic").orElse(root);
        // A file without a `Version` tag is read with the V2 layout.
        int version = schematic.getIntOr("Version", 2);
        // Masking with `0xFFFF` reads each size as an unsigned short, so a stored short of -25536
        // becomes 40000.
        int width = schematic.getShortOr("Width", (short) 0) & 0xFFFF;
        int height = schematic.getShortOr("Height", (short) 0) & 0xFFFF;
        int length = schematic.getShortOr("Length", (short) 0) & 0xFFFF;
        // The product is taken in `long` so three large sides can't overflow `int` and slip under
        // `maxVolume`; missing sizes read as 0 and are rejected here.
        if (width <= 0 || height <= 0 || length <= 0 || (long) width * height * length > maxVolume) {
            throw new IOException("Schematic is empty or too big: " + width + " x " + height + " x " + length);
        }
        int dataVersion = schematic.getIntOr("DataVersion", 1343);
        int current = SharedConstants.getCurrentVersion().dataVersion().version();

        // Where the block sections live: V2 flat, V3 under "Blocks".
        CompoundTag blockSection = version >= 3 ? schematic.getCompoundOrEmpty("Blocks") : schematic;
        CompoundTag paletteTag = blockSection.getCompoundOrEmpty("Palette");
        // A missing block array becomes empty, so the decode loop below adds no entries.
        byte[] blockData = blockSection.getByteArray(version >= 3 ? "Data" : "BlockData").orElse(new byte[0]);

        DataFixer fixer = level.getServer().getFixerUpper();
        HolderGetter<Block> blocks = level.registryAccess().lookupOrThrow(Registries.BLOCK);
        Map<Integer, BlockState> palette = new HashMap<>();
        Set<Integer> missing = new HashSet<>();
        Set<String> missingMods = new HashSet<>();
        for (String key : paletteTag.keySet()) {
            // The key is the block state text and the value is its palette index; an index that
            // isn't an int is stored under -1.
            int index = paletteTag.getIntOr(key, -1);
            BlockState state = parseState(key, blocks, fixer, dataVersion, current);
            if (state == null) {
                missing.add(index);
                int colon = key.indexOf(':');
                // Only the namespace is recorded, so `mymod:widget` adds `mymod`; a key with no
                // colon, or one starting with a colon, is recorded whole.
                missingMods.add(colon > 0 ? key.substring(0, colon) : key);
                state = Blocks.AIR.defaultBlockState();
            }
            palette.put(index, state);
        }

        Map<Long, CompoundTag> entityData = new HashMap<>();
        for (Tag element : blockSection.getListOrEmpty("BlockEntities")) {
            if (!(element instanceof CompoundTag entity)) {
                continue;
            }
            int[] pos = entity.getIntArray("Pos").orElse(null);
            String id = entity.getStringOr("Id", "");
            if (pos == null || pos.length < 3 || id.isEmpty()) {
                continue;
            }
            // V3 nests the tag under `Data`, while V2 keeps the fields inline beside `Pos` and
            // `Id`. Both are copied before `Pos` and `Id` are removed.
            CompoundTag data = version >= 3 ? entity.getCompoundOrEmpty("Data").copy() : entity.copy();
            data.remove("Pos");
            data.remove("Id");
            data.putString("id", id);
            try {
                data = (CompoundTag) fixer.update(References.BLOCK_ENTITY,
                        new Dynamic<>(NbtOps.INSTANCE, data), dataVersion, current).getValue();
            } catch (RuntimeException ignored) {
            }
            // Positions are relative to the schematic origin, matching the x, y, z the block loop
            // computes.
            entityData.put(BlockPos.asLong(pos[0], pos[1], pos[2]), data);
        }

        // Air entries are kept only while the volume stays moderate; larger
        // schematics drop them.
        boolean keepAir = (long) width * height * length <= Schematics.KEEP_AIR_UP_TO;
        // The initial capacity is capped at 2^20 entries so a large volume doesn't preallocate its
        // full size.
        List<Clipboard.Entry> entries = new ArrayList<>(Math.min(width * height * length, 1 << 20));
        int missingCount = 0;
        int i = 0;
        int index = 0;
        int total = width * height * length;
        // The loop stops at whichever runs out first, the encoded bytes or the `width * height *
        // length` cells, so trailing bytes are ignored and short data leaves the remaining cells
        // without entries.
        while (i < blockData.length && index < total) {
            // Varint-encoded palette indices.
            int value = 0;
            int shift = 0;
            byte b;
            // Each byte adds its low 7 bits, and a set high bit means another byte follows. For
            // example, bytes 0x96 0x01 give 22 + (1 << 7) = 150.
            do {
                b = blockData[i++];
                value |= (b & 127) << shift;
                shift += 7;
            } while ((b & 128) != 0 && i < blockData.length);
            // Cells run x fastest, then z, then y. With width 4 and length 3, index 17 gives x =
            // 1, z = 4 % 3 = 1 and y = 17 / 12 = 1.
            int x = index % width;
            int z = (index / width) % length;
            int y = index / (width * length);
            index++;
            // A value absent from the palette becomes air.
            BlockState state = palette.getOrDefault(value, Blocks.AIR.defaultBlockState());
            // Missing blocks are counted before the air filter, so they are reported even when
            // their air entries are dropped.
            if (missing.contains(value)) {
                missingCount++;
            }
            if (state.is(Blocks.STRUCTURE_VOID)) {
                // Structure voids mark "leave as is" - they get no entry,
                // not even an air one.
                continue;
            }
            if (!keepAir && state.isAir()) {
                continue;
            }
            // A block entity tag is attached only when the decoded state has a block entity; tags
            // at other positions are left unused.
            CompoundTag data = state.hasBlockEntity()
                    ? entityData.get(BlockPos.asLong(x, y, z)) : null;
            entries.add(new Clipboard.Entry(x, y, z, state, data));
        }
        if (missingCount > 0) {
            TerraBrush.LOGGER.info("Schematic {}: {} blocks from {} aren't on this server and became air",
                    file.getFileName(), missingCount, missingMods);
        }

        List<Clipboard.EntityEntry> entities = new ArrayList<>();
        for (Tag element : schematic.getListOrEmpty("Entities")) {
            if (!(element instanceof CompoundTag entity)) {
                continue;
            }
            ListTag pos = entity.getListOrEmpty("Pos");
            String id = entity.getStringOr("Id", "");
            if (pos.size() < 3 || id.isEmpty()) {
                continue;
            }
            CompoundTag data = version >= 3 ? entity.getCompoundOrEmpty("Data").copy() : entity.copy();
            data.remove("Pos");
            data.remove("Id");
            // The saved UUID is removed along with the position and type keys, so the entry keeps
            // only the remaining entity data.
            data.remove("UUID");
            data.putString("id", id);
            try {
                data = (CompoundTag) fixer.update(References.ENTITY,
                        new Dynamic<>(NbtOps.INSTANCE, data), dataVersion, current).getValue();
            } catch (RuntimeException ignored) {
            }
            // Missing coordinates read as 0.0, and the entry keeps the double position rather than
            // a block position.
            entities.add(new Clipboard.EntityEntry(pos.getDoubleOr(0, 0.0), pos.getDoubleOr(1, 0.0),
                    pos.getDoubleOr(2, 0.0), data, 0, false));
        }
        // `List.copyOf` makes the returned lists unmodifiable.
        return new Loaded(new Clipboard.Data(width, height, length, List.copyOf(entries), List.copyOf(entities)),
                missingCount, missingMods);
    }

    /** Parses a palette key like {@code minecraft:oak_stairs[facing=north]} against the registry. */
    private static BlockState parseState(String text, HolderGetter<Block> blocks, DataFixer fixer,
                                         int from, int to) {
        String name = text;
        CompoundTag properties = new CompoundTag();
        // For `minecraft:oak_stairs[facing=north,half=top]`, the name is `minecraft:oak_stairs`
        // and the properties are `facing=north` and `half=top`. A missing closing bracket is
        // tolerated, and pairs without a key before `=` are skipped.
        int open = text.indexOf('[');
        if (open >= 0) {
            name = text.substring(0, open);
            String inside = text.substring(open + 1, text.endsWith("]") ? text.length() - 1 : text.length());
            for (String pair : inside.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    properties.putString(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", name);
        // `Properties` is added only when at least one pair was parsed, so a bare name yields a
        // tag with just `Name`.
        if (!properties.isEmpty()) {
            tag.put("Properties", properties);
        }
        try {
            // Block state names and property values move between versions;
            // run them through the fixer's tables before strict parsing.
            if (from < to) {
                tag = (CompoundTag) fixer.update(References.BLOCK_STATE,
                        new Dynamic<>(NbtOps.INSTANCE, tag), from, to).getValue();
            }
        } catch (RuntimeException ignored) {
        }
        return readState(tag);
    }

    /**
     * Builds a block state from a full block state tag: {@code Name}/{@code Properties}
     * or {@code id}/{@code properties}.
     * Unknown blocks return {@code null}; unknown properties and values are skipped.
     */
    public static BlockState readState(CompoundTag tag) {
        // The lowercase `id` and `properties` keys are preferred, with `Name` and `Properties` as
        // fallbacks; a tag with neither name key gives an empty name, which the check below turns
        // into null.
        String name = tag.getString("id").or(() -> tag.getString("Name")).orElse("");
        CompoundTag properties = tag.getCompound("properties")
                .or(() -> tag.getCompound("Properties"))
                .orElseGet(CompoundTag::new);
        Identifier id = Identifier.tryParse(name);
        // `tryParse` returns null for malformed text, and the registry check rejects well-formed
        // ids that this server doesn't have.
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
            return null;
        }
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        BlockState state = block.defaultBlockState();
        for (String key : properties.keySet()) {
            Property<?> property = block.getStateDefinition().getProperty(key);
            // Property names the block doesn't define are skipped, leaving the default value in
            // place.
            if (property != null) {
                state = withValue(state, property, properties.getStringOr(key, ""));
            }
        }
        return state;
    }

    /**
     * The type parameter ties the parsed value to its property so `setValue` type-checks; text the
     * property can't parse leaves the state unchanged.
     */
    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
