/*
 * Carries one stroke from client to server as a single packet. The record holds the tool, center,
 * settings, style, mirror and stroke id, and STREAM_CODEC writes and reads it. targetY uses the
 * NO_TARGET sentinel when no height is pinned, and paint and biome are optional.
 */
package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.EditMask;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Everything the server needs to compute a stroke, bundled with the
 * brush settings it applies.
 */
public record BrushRequest(
    BrushTool tool,
    BlockPos center,
    int size,
    float strength,
    int targetY,
    Optional<BlockState> paint,
    EditMask mask,
    PlantSettings plants,
    Optional<ResourceKey<Biome>> biome,
    int biomeParts,
    BrushStyle style,
    int toolMode,
    int strokeId,
    Mirror mirror
) {
    /** Sentinel for {@link #targetY}: "no pinned height". */
    public static final int NO_TARGET = Integer.MIN_VALUE;

    /**
     * Fields are written in the record's component order and read back into the canonical
     * constructor. Client and server must therefore list them identically, since moving one pair
     * shifts every later field. targetY is a fixed 4-byte INT, so NO_TARGET costs four bytes; a
     * VarInt would take five for any negative value.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BrushRequest> STREAM_CODEC = StreamCodec.composite(
        BrushTool.STREAM_CODEC, BrushRequest::tool,
        BlockPos.STREAM_CODEC, BrushRequest::center,
        ByteBufCodecs.VAR_INT, BrushRequest::size,
        ByteBufCodecs.FLOAT, BrushRequest::strength,
        ByteBufCodecs.INT, BrushRequest::targetY,
        ByteBufCodecs.optional(ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY)), BrushRequest::paint,
        EditMask.STREAM_CODEC, BrushRequest::mask,
        PlantSettings.STREAM_CODEC, BrushRequest::plants,
        ByteBufCodecs.optional(ResourceKey.streamCodec(Registries.BIOME)), BrushRequest::biome,
        ByteBufCodecs.VAR_INT, BrushRequest::biomeParts,
        BrushStyle.STREAM_CODEC, BrushRequest::style,
        ByteBufCodecs.VAR_INT, BrushRequest::toolMode,
        ByteBufCodecs.VAR_INT, BrushRequest::strokeId,
        Mirror.STREAM_CODEC, BrushRequest::mirror,
        BrushRequest::new
    );
}
