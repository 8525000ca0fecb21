/*
 * Dispatches a client's schematic request by its op code. SAVE writes the player's clipboard into
 * the library, and DOWNLOAD splits a file into SchematicFilePayload pieces. LOAD and PREVIEW read
 * a schematic on a background executor and finish on the server's executor. LIST and any unknown
 * op send the name list. The LOADING and PREVIEWING sets hold the UUIDs of players with a job in
 * flight: an entry is added before the job starts and removed when its result comes back, so a
 * player has at most one load and one preview running.
 */
package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.TerraBrush;
import com.galnetec.terrabrush.build.Clipboard;
import com.galnetec.terrabrush.build.SchematicTransfer;
import com.galnetec.terrabrush.build.Schematics;
import com.galnetec.terrabrush.server.EditorAccess;
import com.galnetec.terrabrush.server.EditorSessions;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Schematic operations between an editor and the server's library: list, save, load, preview and
 * download. Replies go to the requesting editor only.
 */
public record SchematicPayload(int op, String name) implements CustomPacketPayload {
  /**
   * These are the op codes carried in op; LIST is 0, and any value other than 1 to 4 is handled
   * the same way as LIST.
   */
  public static final int LIST = 0;
  public static final int SAVE = 1;
  public static final int LOAD = 2;
  public static final int PREVIEW = 3;
  public static final int DOWNLOAD = 4;

  public static final Type<SchematicPayload> TYPE = new Type<>(
      Identifier.fromNamespaceAndPath("terrabrush", "schematic"));

  public static final StreamCodec<ByteBuf, SchematicPayload> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.VAR_INT, SchematicPayload::op,
      ByteBufCodecs.stringUtf8(256), SchematicPayload::name,
      SchematicPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  /**
   * The request is ignored unless the sender is an active editor, and every reply goes only to
   * that player.
   */
  static void handle(SchematicPayload payload, IPayloadContext context) {
    ServerPlayer player = EditorAccess.requireEditor(context);
    if (player == null || !EditorSessions.isActive(player))
      return;
    ServerLevel level = player.level();
    switch (payload.op()) {
      case SAVE -> {
        Clipboard.Data data = Clipboard.get(player.getUUID());
        // Schematics.idFor returns null for a name it won't accept. The checks run in order, so an
        // empty clipboard is reported before a bad name.
        var id = Schematics.idFor(payload.name());
        if (data == null) {
          player.sendOverlayMessage(msg("clipboard_empty", "Nothing copied yet: select a box and Copy first"));
        } else if (id == null) {
          player.sendOverlayMessage(msg("bad_name", "Use letters, numbers, _ - . or / in the name"));
        } else if (Schematics.save(level, data, id)) {
          player.sendOverlayMessage(msg("saved", "Saved to config/terrabrush/schematics/%s.nbt", id.getPath()));
          // After a successful save the sender gets a fresh list, but only if they have the mod
          // (see sendList).
          sendList(player, level);
        } else {
          player.sendOverlayMessage(msg("save_failed", "Couldn't save %s (see the server log)", id.toString()));
        }
      }
      case LOAD -> {
        // The callback looks the player up again by this UUID, so a player who left before the
        // load finished gets nothing.
        UUID id = player.getUUID();
        // Ignore further loads while one is still running for this player.
        if (!LOADING.add(id))
          return;
        // Load off the server thread, then hand the result back to it.
        player.sendOverlayMessage(msg("loading", "Loading %s...", payload.name()));
        MinecraftServer server = level.getServer();
        // A thrown exception is logged and turned into an empty LoadResult, so the continuation
        // still runs, clears LOADING and reports not found. Without this step the UUID would stay
        // in LOADING and block every later load.
        CompletableFuture.supplyAsync(() -> Schematics.loadWithReport(level, payload.name()),
            Util.backgroundExecutor())
            .exceptionally(e -> {
              TerraBrush.LOGGER.warn("Couldn't load schematic {}", payload.name(), e);
              return new Schematics.LoadResult(Optional.empty(), 0, "");
            })
            .thenAcceptAsync(result -> {
              LOADING.remove(id);
              // If the player is offline by now, the result is dropped and no clipboard is set.
              ServerPlayer online = server.getPlayerList().getPlayer(id);
              if (online != null)
                loaded(online, payload.name(), result);
            }, server);
      }
      case PREVIEW -> {
        // Only mod clients can show a preview, and only one preview runs per player at a time.
        UUID id = player.getUUID();
        // A second preview request while one is running returns without any message.
        if (!EditorAccess.hasMod(player) || !PREVIEWING.add(id))
          return;
        String name = payload.name();
        MinecraftServer server = level.getServer();
        // A schematic that fails to load, or throws while loading, becomes a missing-name preview,
        // so a player who is still online gets an answer either way.
        CompletableFuture.supplyAsync(() -> {
          Optional<Clipboard.Data> data = Schematics.loadWithReport(level, name).data();
          return data.map(d -> SchematicPreviewPayload.of(name, d))
              .orElse(SchematicPreviewPayload.missing(name));
        }, Util.backgroundExecutor())
            .exceptionally(e -> SchematicPreviewPayload.missing(name))
            .thenAcceptAsync(preview -> {
              PREVIEWING.remove(id);
              ServerPlayer online = server.getPlayerList().getPlayer(id);
              if (online != null)
                PacketDistributor.sendToPlayer(online, preview);
            }, server);
      }
      case DOWNLOAD -> {
        // Only a mod client can receive the file; it is sent in pieces of at most 256 KiB.
        if (!EditorAccess.hasMod(player))
          return;
        Optional<Map.Entry<String, byte[]>> file = SchematicTransfer.fileFor(level, payload.name());
        if (file.isEmpty()) {
          player.sendOverlayMessage(msg("not_found", "No structure called %s (or it's too big)", payload.name()));
          return;
        }
        byte[] bytes = file.get().getValue();
        final int chunk = SchematicTransfer.DOWNLOAD_CHUNK;
        // This is ceiling division with a minimum of one piece: if the chunk were 100 bytes, a
        // 250-byte file gives (250+99)/100 = 3 pieces, and an empty file still gives 1 piece with
        // no data.
        int total = Math.max(1, (bytes.length + chunk - 1) / chunk);
        for (int i = 0; i < total; i++) {
          // Each piece copies from i*chunk up to the next boundary or the end of the file, so only
          // the last piece can be shorter. Every piece is sent in this one loop.
          int from = i * chunk;
          PacketDistributor.sendToPlayer(player,
              new SchematicFilePayload(file.get().getKey(), i, total,
                  Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + chunk))));
        }
      }
      // LIST and any unrecognized op both reply with the name list.
      default -> sendList(player, level);
    }
  }

  /** Players with an unfinished preview: their repeated clicks would only pile up jobs. */
  private static final Set<UUID> PREVIEWING = ConcurrentHashMap.newKeySet();

  /** Players with an unfinished load. */
  private static final Set<UUID> LOADING = ConcurrentHashMap.newKeySet();

  /** Whether a load request from this player is still running. */
  public static boolean isLoading(UUID player) {
    return LOADING.contains(player);
  }

  /**
   * Runs on the server's executor once a load finishes. An empty result leaves the player's
   * clipboard as it was and reports not found.
   */
  private static void loaded(ServerPlayer player, String name, Schematics.LoadResult result) {
    Optional<Clipboard.Data> data = result.data();
    if (data.isEmpty()) {
      player.sendOverlayMessage(msg("not_found", "No structure called %s (or it's too big)", name));
      return;
    }
    // The loaded structure becomes the player's clipboard.
    Clipboard.set(player.getUUID(), data.get());
    Clipboard.Data loaded = data.get();
    // The library prefix is stripped for display only, so with a prefix P the name Pcastle is
    // shown as castle.
    String shown = name.startsWith(Schematics.PREFIX)
        ? name.substring(Schematics.PREFIX.length())
        : name;
    // The missing-mod report goes out as a chat message rather than an overlay.
    if (result.missingBlocks() > 0) {
      player.sendSystemMessage(msg("missing_mods",
          "%s: %s blocks are from mods this server doesn't have (%s) and became air",
          shown, result.missingBlocks(), result.missingMods()));
    }
    player.sendOverlayMessage(msg("loaded", "Loaded %s (%s x %s x %s); click to paste",
        shown, loaded.sizeX(), loaded.sizeY(), loaded.sizeZ()));
    // Warn once about structures large enough to be slow to paste.
    long volume = (long) loaded.sizeX() * loaded.sizeY() * loaded.sizeZ();
    // Volume is a long so large boxes don't overflow int: 3000 x 384 x 3000 is 3,456,000,000,
    // which is over int's 2,147,483,647. The number shown is solidBlocks, grouped in the default
    // locale, e.g. 1234567 as 1,234,567.
    if (volume > Schematics.KEEP_AIR_UP_TO) {
      player.sendSystemMessage(msg("big",
          "%s is big (%s blocks): pasting takes a while, the preview is a box, and Paste air won't clear the space",
          shown, String.format("%,d", loaded.solidBlocks())));
    }
    BuildPayload.sendInfo(player);
  }

  /**
   * Lets other handlers refresh a player's list; the upload handler calls it after a finished
   * upload.
   */
  public static void sendListTo(ServerPlayer player, ServerLevel level) {
    sendList(player, level);
  }

  private static void sendList(ServerPlayer player, ServerLevel level) {
    // Only mod clients get the list, and nothing is sent to anyone else.
    if (EditorAccess.hasMod(player)) {
      List<String> names = Schematics.list(level);
      // Cap the listing to what the payload can carry.
      if (names.size() > SchematicListPayload.MAX_NAMES)
        names = names.subList(0, SchematicListPayload.MAX_NAMES);
      // The cut above keeps the first MAX_NAMES entries in the order Schematics.list returned
      // them, since a longer list would fail to encode.
      PacketDistributor.sendToPlayer(player, new SchematicListPayload(names));
    }
  }

  private static Component msg(String key, String fallback, Object... args) {
    // Every key gets the terrabrush.schematic. prefix, so msg("saved", ...) uses
    // terrabrush.schematic.saved, and the fallback text is used when that key has no translation.
    return Component.translatableWithFallback("terrabrush.schematic." + key, fallback, args);
  }
}
