/*
 * Sends a client a list of protected areas, each as a name, a min and a max position, and a
 * mayEdit flag. The flag describes the player receiving the payload, so each recipient's list
 * carries its own answer.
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
 * Protected areas sent to a client, each with whether the receiving player may edit it.
 */
public record ProtectedAreasPayload(List<AreaInfo> areas) implements CustomPacketPayload {
  /**
   * This is the list length the codec enforces; a sender with more than 256 areas has to trim the
   * list, because a longer list fails to encode.
   */
  public static final int MAX_AREAS = 256;

  public record AreaInfo(String name, BlockPos min, BlockPos max, boolean mayEdit) {
    /**
     * The wire order is name (at most 64 characters), min, max, then the mayEdit flag.
     */
    static final StreamCodec<ByteBuf, AreaInfo> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.stringUtf8(64), AreaInfo::name,
        BlockPos.STREAM_CODEC, AreaInfo::min,
        BlockPos.STREAM_CODEC, AreaInfo::max,
        ByteBufCodecs.BOOL, AreaInfo::mayEdit,
        AreaInfo::new);
  }

  public static final Type<ProtectedAreasPayload> TYPE = new Type<>(
      Identifier.fromNamespaceAndPath("terrabrush", "protected_areas"));

  public static final StreamCodec<ByteBuf, ProtectedAreasPayload> STREAM_CODEC = StreamCodec.composite(
      AreaInfo.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_AREAS)), ProtectedAreasPayload::areas,
      ProtectedAreasPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
