/*
 * Sends a mod client the schematic library's names as a bare list of strings, which the codec maps
 * to and from the record with no other fields.
 */
package com.galnetec.terrabrush.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The names in the server's schematic library, sent to mod clients.
 */
public record SchematicListPayload(List<String> names) implements CustomPacketPayload {
  /**
   * SchematicPayload.sendList trims the listing to this many names before sending, because the
   * list codec refuses a longer list.
   */
  public static final int MAX_NAMES = 4096;

  public static final Type<SchematicListPayload> TYPE = new Type<>(
      Identifier.fromNamespaceAndPath("terrabrush", "schematic_list"));

  /**
   * Each name may be up to 256 characters.
   */
  public static final StreamCodec<ByteBuf, SchematicListPayload> STREAM_CODEC = ByteBufCodecs
      .stringUtf8(256)
      .apply(ByteBufCodecs.list(MAX_NAMES))
      .map(SchematicListPayload::new, SchematicListPayload::names);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
