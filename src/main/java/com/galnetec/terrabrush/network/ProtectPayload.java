/*
 * Creates or deletes a named protected area at a client's request. A removal looks the area up by
 * name and deletes it only if Protection.mayManage allows the sender. A creation passes the name
 * and both positions to Protection.add, and shows its returned Component, if any, in place of the
 * success text. Every outcome except an unknown name or an inactive sender ends with an overlay
 * message.
 */
package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.server.EditorAccess;
import com.galnetec.terrabrush.server.EditorSessions;
import com.galnetec.terrabrush.server.Protection;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Adds or removes a protected area. Removing is refused unless the player may manage the area
 * (see {@link Protection#mayManage}).
 */
public record ProtectPayload(boolean remove, String name, BlockPos a, BlockPos b)
    implements CustomPacketPayload {

  public static final Type<ProtectPayload> TYPE = new Type<>(
      Identifier.fromNamespaceAndPath("terrabrush", "protect"));

  /**
   * Names longer than 64 characters fail to decode.
   */
  public static final StreamCodec<ByteBuf, ProtectPayload> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.BOOL, ProtectPayload::remove,
      ByteBufCodecs.stringUtf8(64), ProtectPayload::name,
      BlockPos.STREAM_CODEC, ProtectPayload::a,
      BlockPos.STREAM_CODEC, ProtectPayload::b,
      ProtectPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  static void handle(ProtectPayload payload, IPayloadContext context) {
    ServerPlayer player = EditorAccess.requireEditor(context);
    if (player == null || !EditorSessions.isActive(player))
      return;
    if (payload.remove()) {
      // Removal goes by name alone, so a and b are ignored in this branch, and an unknown name
      // does nothing and sends no message.
      Protection.Area existing = Protection.get(payload.name());
      if (existing == null)
        return;
      if (!Protection.mayManage(player, existing)) {
        player.sendOverlayMessage(Component.translatableWithFallback("terrabrush.protect.not_yours",
            "Only the player who made %s (or a server owner) can remove it", existing.name()));
        return;
      }
      // The area is removed only after the permission check above has passed.
      Protection.remove(player.level().getServer(), existing);
      player.sendOverlayMessage(Component.translatableWithFallback("terrabrush.protect.removed",
          "Removed protected area %s", existing.name()));
      return;
    }
    // The handler treats a null return as success; any non-null Component is shown to the player
    // as it is.
    Component problem = Protection.add(player, payload.name(), payload.a(), payload.b());
    // The success text shows the name with its surrounding whitespace trimmed.
    player.sendOverlayMessage(problem != null ? problem
        : Component.translatableWithFallback("terrabrush.protect.added",
            "Protected %s: only you (and players you allow with /terrabrush protect allow) can edit it",
            payload.name().trim()));
  }
}
