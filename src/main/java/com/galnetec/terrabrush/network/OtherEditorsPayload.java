/*
 * Carries the brushes of other editors from the server to a client for drawing. Each Brush is
 * encoded as a name, a block position and two var-ints, and the payload's codec wraps that
 * per-brush codec in a list codec.
 */
package com.galnetec.terrabrush.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The brushes of other editors, sent to a client so it can draw them.
 */
public record OtherEditorsPayload(List<Brush> brushes) implements CustomPacketPayload {
  /**
   * This is the most brushes the list codec accepts, so a sender has to cap its list at 16,
   * because a longer list fails to encode rather than being cut short.
   */
  public static final int MAX_BRUSHES = 16;

  /** One other editor's brush: its owner's name, position, size and tool. */
  public record Brush(String name, BlockPos pos, int size, int tool) {
    /**
     * The field order here is the wire order, and the name is limited to 32 characters by
     * stringUtf8(32).
     */
    static final StreamCodec<ByteBuf, Brush> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.stringUtf8(32), Brush::name,
        BlockPos.STREAM_CODEC, Brush::pos,
        ByteBufCodecs.VAR_INT, Brush::size,
        ByteBufCodecs.VAR_INT, Brush::tool,
        Brush::new);
  }

  public static final Type<OtherEditorsPayload> TYPE = new Type<>(
      Identifier.fromNamespaceAndPath("terrabrush", "other_editors"));

  public static final StreamCodec<ByteBuf, OtherEditorsPayload> STREAM_CODEC = StreamCodec.composite(
      Brush.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_BRUSHES)), OtherEditorsPayload::brushes,
      OtherEditorsPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
