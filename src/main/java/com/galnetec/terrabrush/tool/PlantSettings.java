/*
 * Immutable settings for a planting brush, carried over the network by STREAM_CODEC. The codec
 * writes the eleven components in declaration order and rebuilds the record through the canonical
 * constructor. Every decoded value therefore passes the same copying and clamping as one built in
 * code.
 */
package com.galnetec.terrabrush.tool;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;

/**
 * Settings for a planting brush: tree species and height range, density and spacing, trunk
 * width and flare, ground plants with their growth, undergrowth and modded trees.
 */
public record PlantSettings(List<TreeSpecies> species, int minHeight, int maxHeight, float density,
                            int spacing, int trunkWidth, float flare, List<Block> plants, float growth,
                            boolean undergrowth, List<Block> modTrees) {
    /** Largest allowed trunk width. */
    public static final int MAX_TRUNK_WIDTH = 16;

    /**
     * Upper bound on each list's length in the codec; a longer list fails to encode or decode
     * rather than being truncated.
     */
    private static final int MAX_ENTRIES = 64;

    public static final StreamCodec<RegistryFriendlyByteBuf, PlantSettings> STREAM_CODEC =
        StreamCodec.composite(
            TreeSpecies.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_ENTRIES)), PlantSettings::species,
            ByteBufCodecs.VAR_INT, PlantSettings::minHeight,
            ByteBufCodecs.VAR_INT, PlantSettings::maxHeight,
            ByteBufCodecs.FLOAT, PlantSettings::density,
            ByteBufCodecs.VAR_INT, PlantSettings::spacing,
            ByteBufCodecs.VAR_INT, PlantSettings::trunkWidth,
            ByteBufCodecs.FLOAT, PlantSettings::flare,
            ByteBufCodecs.registry(Registries.BLOCK).apply(ByteBufCodecs.list(MAX_ENTRIES)), PlantSettings::plants,
            ByteBufCodecs.FLOAT, PlantSettings::growth,
            ByteBufCodecs.BOOL, PlantSettings::undergrowth,
            ByteBufCodecs.registry(Registries.BLOCK).apply(ByteBufCodecs.list(MAX_ENTRIES)), PlantSettings::modTrees,
            PlantSettings::new);

    public PlantSettings {
        // The lists are copied into unmodifiable lists, so callers keep no handle that can change
        // the record. List.copyOf rejects a null list and null entries.
        species = List.copyOf(species);
        plants = List.copyOf(plants);
        modTrees = List.copyOf(modTrees);
        // clamp at construction, so values decoded from packets are bounded too
        trunkWidth = Math.max(0, Math.min(MAX_TRUNK_WIDTH, trunkWidth));
        flare = Math.max(0.0F, Math.min(1.0F, flare));
        growth = Math.max(0.0F, Math.min(1.0F, growth));
    }
}
