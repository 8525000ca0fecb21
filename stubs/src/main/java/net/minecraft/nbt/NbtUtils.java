// Stand-in for Minecraft's NbtUtils (host API; the host can't be had here).
package net.minecraft.nbt;

import net.minecraft.SharedConstants;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Block states and data versions in NBT. */
public final class NbtUtils {
    private static final String DATA_VERSION = "DataVersion";

    private NbtUtils() {
    }

    /** {@code {Name: "ns:path", Properties: {name: value, ...}}}; no Properties when the block has none. */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        if (!state.getProperties().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Property<?> property : state.getProperties()) {
                properties.putString(property.getName(), valueName(state, property));
            }
            tag.put("Properties", properties);
        }
        return tag;
    }

    /**
     * The state {@link #writeBlockState} wrote. An unknown or missing block gives air; unknown
     * properties and values are skipped, leaving the block's default for them.
     */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        Identifier id = Identifier.tryParse(tag.getStringOr("Name", ""));
        Block block = id == null ? null
                : blocks.get(ResourceKey.create(Registries.BLOCK, id)).map(holder -> holder.value()).orElse(null);
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompoundOrEmpty("Properties");
        for (Property<?> property : state.getProperties()) {
            String value = properties.getStringOr(property.getName(), null);
            if (value != null) state = withValue(state, property, value);
        }
        return state;
    }

    /** Puts the current data version under "DataVersion". */
    public static CompoundTag addCurrentDataVersion(CompoundTag tag) {
        tag.putInt(DATA_VERSION, SharedConstants.getCurrentVersion().dataVersion().version());
        return tag;
    }

    /** The tag's "DataVersion", or the fallback when it has none. */
    public static int getDataVersion(CompoundTag tag, int fallback) {
        return tag.getIntOr(DATA_VERSION, fallback);
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        for (T value : property.getPossibleValues()) {
            if (property.getName(value).equals(name)) return state.setValue(property, value);
        }
        return state;
    }
}
