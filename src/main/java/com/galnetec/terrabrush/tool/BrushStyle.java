package com.galnetec.terrabrush.tool;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * How a stroke is stamped: its footprint shape, edge falloff, and a
 * paint layer stack. Carried in every BrushRequest, so strokes apply the
 * style sent with them, like every other brush setting.
 *
 * <p>Layers are block states; equal entries weight the random pick.
 *
 * @param falloff fraction of the radius that eases out at the rim; 0 is
 *                a hard edge
 */
public record BrushStyle(BrushShape shape, float falloff, List<BlockState> layers) {
    /**
     * Caps the decoded layer list, so a packet declaring more entries fails to decode.
     */
    private static final int MAX_LAYER_ENTRIES = 128;

    public static final BrushStyle DEFAULT = new BrushStyle(BrushShape.CIRCLE, 0.5f, List.of());

    public static final StreamCodec<RegistryFriendlyByteBuf, BrushStyle> STREAM_CODEC = StreamCodec.composite(
        BrushShape.STREAM_CODEC, BrushStyle::shape,
        ByteBufCodecs.FLOAT, BrushStyle::falloff,
        ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY).apply(ByteBufCodecs.list(MAX_LAYER_ENTRIES)), BrushStyle::layers,
        BrushStyle::new
    );

    public BrushStyle {
        // Keeps falloff in 0..1, which the inner-radius math in BrushFalloff relies on.
        falloff = Math.max(0, Math.min(1, falloff));
        // The copy is immutable and rejects null entries, so later changes to the caller's list do
        // not reach the style.
        layers = List.copyOf(layers);
    }
}
