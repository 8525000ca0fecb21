/*
 * Applies a client's path tool request on the server. handle checks that the sender is an active
 * editor with no edit still queued, then checks every control point for reach, loading, build
 * height and spacing. It then clamps the numeric settings and has PathTools build the block
 * changes, which go to EditQueue under a River, Road or Trail label.
 */
package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.edit.BlockChange;
import com.galnetec.terrabrush.edit.EditMask;
import com.galnetec.terrabrush.edit.EditQueue;
import com.galnetec.terrabrush.server.EditorAccess;
import com.galnetec.terrabrush.server.EditorSessions;
import com.galnetec.terrabrush.tool.PathTools;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The path (river / road / trail) tool. The client sends the clicked control points; the blocks
 * are generated server-side ({@link PathTools}).
 */
public record PathPayload(List<BlockPos> points, int mode, int halfWidth, int depth,
    Optional<BlockState> material, EditMask mask) implements CustomPacketPayload {
  /**
   * This is the most control points the list codec decodes; a packet with more fails to decode.
   */
  public static final int MAX_POINTS = 64;
  private static final int MAX_HALF_WIDTH = 16;
  private static final int MAX_DEPTH = 12;
  /**
   * Compared as a squared distance to the point's block centre, so 528 becomes 278784 and no
   * square root is taken for each point.
   */
  private static final double MAX_REACH = 528.0; // how far a point may be from the player
  /**
   * Checked with a real square root between neighbouring points: (0,64,0) and (200,64,200) are
   * about 282.8 apart, so that path is refused.
   */
  private static final double MAX_SEGMENT = 256.0; // how far apart two consecutive points may be

  public static final Type<PathPayload> TYPE = new Type<>(
      Identifier.fromNamespaceAndPath("terrabrush", "path"));

  public static final StreamCodec<RegistryFriendlyByteBuf, PathPayload> STREAM_CODEC = StreamCodec.composite(
      BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_POINTS)), PathPayload::points,
      ByteBufCodecs.VAR_INT, PathPayload::mode,
      ByteBufCodecs.VAR_INT, PathPayload::halfWidth,
      ByteBufCodecs.VAR_INT, PathPayload::depth,
      ByteBufCodecs.optional(ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY)), PathPayload::material,
      EditMask.STREAM_CODEC, PathPayload::mask,
      PathPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  /**
   * Each early return leaves the world untouched, and only the busy and too-far-apart cases tell
   * the player why.
   */
  static void handle(PathPayload payload, IPayloadContext context) {
    ServerPlayer player = EditorAccess.requireEditor(context);
    // A path needs at least two points, so an empty list or a single point is ignored without a
    // message.
    if (player == null || !EditorSessions.isActive(player) || payload.points().size() < 2)
      return;
    // A new path is refused, not queued behind the last one, while EditQueue reports the player as
    // busy.
    if (EditQueue.isBusy(player.getUUID())) {
      player.sendOverlayMessage(Component.translatableWithFallback("terrabrush.build.busy",
          "Still applying your last edit..."));
      return;
    }
    ServerLevel level = player.level();
    BlockPos previous = null;
    for (BlockPos point : payload.points()) {
      // One bad point rejects the whole path: it must be within reach of the player, in a loaded
      // chunk and inside the build height.
      if (point.distToCenterSqr(player.position()) > MAX_REACH * MAX_REACH || !level.isLoaded(point)
          || level.isOutsideBuildHeight(point))
        return;
      if (previous != null && Math.sqrt(previous.distSqr(point)) > MAX_SEGMENT) {
        player.sendOverlayMessage(Component.translatableWithFallback("terrabrush.path.too_long",
            "Points on a path can be at most %s blocks apart", (int) MAX_SEGMENT));
        return;
      }
      previous = point;
    }
    // The mode is forced into the range from PathTools.RIVER to PathTools.TRAIL before it reaches
    // PathTools.
    int mode = Mth.clamp(payload.mode(), PathTools.RIVER, PathTools.TRAIL);
    // An absent material and an air state are both passed to PathTools as null.
    BlockState material = payload.material().filter(s -> !s.isAir()).orElse(null);
    // Half-width is clamped to 0..16 and depth to 1..12, so a requested depth of 0 is built with
    // depth 1 and a half-width of 40 with 16.
    List<BlockChange> changes = PathTools.build(level, payload.points(), mode,
        Mth.clamp(payload.halfWidth(), 0, MAX_HALF_WIDTH), Mth.clamp(payload.depth(), 1, MAX_DEPTH), material);
    // Any mode other than RIVER or ROAD is labelled Trail; the label is the name handed to
    // EditQueue.
    String name = switch (mode) {
      case PathTools.RIVER -> "River";
      case PathTools.ROAD -> "Road";
      default -> "Trail";
    };
    EditQueue.submit(player, level, changes, payload.mask(), name, 0);
  }
}
