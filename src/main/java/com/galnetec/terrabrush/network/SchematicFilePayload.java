package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.build.SchematicTransfer;
import com.galnetec.terrabrush.server.EditorAccess;
import com.galnetec.terrabrush.server.EditorSessions;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * One piece of a schematic file's raw bytes. Large files are split across several of these and
 * reassembled by name (see SchematicTransfer). Used for downloads to mod clients and uploads to the
 * server's library.
 */
public record SchematicFilePayload(String name, int index, int total, byte[] data)
    implements CustomPacketPayload {

  public static final Type<SchematicFilePayload> TYPE = new Type<>(
      Identifier.fromNamespaceAndPath("terrabrush", "schematic_file"));

  /**
   * A piece's data may be up to 256 KiB (262,144 bytes) on the wire, and the name up to 128
   * characters.
   */
  public static final StreamCodec<ByteBuf, SchematicFilePayload> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.stringUtf8(128), SchematicFilePayload::name,
      ByteBufCodecs.VAR_INT, SchematicFilePayload::index,
      ByteBufCodecs.VAR_INT, SchematicFilePayload::total,
      ByteBufCodecs.byteArray(SchematicTransfer.DOWNLOAD_CHUNK), SchematicFilePayload::data,
      SchematicFilePayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  /**
   * An uploaded piece, client to server. Once all pieces are in, the file is saved into the
   * server's library under the name given.
   */
  static void handleUpload(SchematicFilePayload payload, IPayloadContext context) {
    // Uploads are capped far below the codec limit: a piece over 30000 bytes is dropped silently.
    // The index must lie in 0..total-1.
    ServerPlayer player = EditorAccess.requireEditor(context);
    // Reject oversized pieces and out-of-range indices.
    if (player == null || !EditorSessions.isActive(player) || payload.data().length > SchematicTransfer.UPLOAD_CHUNK
        || payload.total() < 1
        || payload.index() < 0 || payload.index() >= payload.total())
      return;
    // Null means more pieces are still expected. Otherwise result[0] is the outcome and result[1]
    // the detail shown in the message.
    String[] result = SchematicTransfer.piece(player.getUUID(), payload.name(), payload.index(),
        payload.total(), payload.data());
    if (result == null) {
      // Report progress every 20 pieces rather than per piece.
      if (payload.index() % 20 == 0)
        player.sendOverlayMessage(Component.translatableWithFallback("terrabrush.schematic.uploading",
            "Uploading... %s%%", payload.index() * 100 / payload.total()));
      return;
    }
    // "uploaded" carries the stored name in result[1] and "upload_too_big" carries the limit in
    // KB. Anything else is a failure, with its reason.
    switch (result[0]) {
      case "uploaded" -> {
        player.sendSystemMessage(Component.translatableWithFallback("terrabrush.schematic.uploaded",
            "Uploaded %s: it is in the Saved list as %s", payload.name(), result[1]));
        // Refresh the uploader's list so the new entry shows.
        SchematicPayload.sendListTo(player, player.level());
      }
      case "upload_too_big" -> player.sendSystemMessage(Component.translatableWithFallback(
          "terrabrush.schematic.upload_too_big", "Not uploaded: %s is bigger than the server allows (%s KB)",
          payload.name(), result[1]));
      case "ignored" -> { }
      default -> player.sendSystemMessage(Component.translatableWithFallback(
          "terrabrush.schematic.upload_failed", "Not uploaded: %s (%s)", payload.name(), result[1]));
    }
  }
}
