package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.server.EditorAccess;
import com.galnetec.terrabrush.server.EditorSessions;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Where a player's brush sits, so the other people editing in the same world can
 * see it. The server relays each tracked player's cursor to everyone else who has
 * the editor open, in the same dimension and close enough.
 */
@EventBusSubscriber(modid = "terrabrush")
public record CursorPayload(boolean visible, BlockPos pos, int size, int tool) implements CustomPacketPayload {
    /** Only other editors close by are shown, so the overlay isn't the whole server. */
    private static final double RANGE = 256.0;
    /** A cursor that stops updating has gone quiet, so it's dropped. */
    private static final long STALE_MS = 3000;
    /** Cursors are relayed every this many server ticks. */
    private static final int SEND_EVERY = 5;

    public static final Type<CursorPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("terrabrush", "cursor"));

    public static final StreamCodec<ByteBuf, CursorPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, CursorPayload::visible,
            BlockPos.STREAM_CODEC, CursorPayload::pos,
            ByteBufCodecs.VAR_INT, CursorPayload::size,
            ByteBufCodecs.VAR_INT, CursorPayload::tool,
            CursorPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // ---- server-side tracking -------------------------------------------------

    private record Cursor(String name, ResourceKey<Level> dimension, BlockPos pos, int size, int tool, long time) {}

    /**
     * One entry per player UUID. Each update replaces the previous cursor.
     */
    private static final Map<UUID, Cursor> CURSORS = new HashMap<>();
    private static int ticks;

    static void handle(CursorPayload payload, IPayloadContext context) {
        ServerPlayer player = EditorAccess.requireEditor(context);
        if (player == null) {
            return;
        }
        // A hidden cursor or an inactive session removes the entry, so the brush disappears for
        // others at the next relay.
        if (payload.visible() && EditorSessions.isActive(player)) {
            // The drawn size is kept within 0 and the configured brush maximum.
            int size = Mth.clamp(payload.size(), 0, Config.MAX_BRUSH_SIZE.getAsInt());
            CURSORS.put(player.getUUID(), new Cursor(player.getName().getString(),
                    player.level().dimension(), payload.pos().immutable(), size, payload.tool(),
                    System.currentTimeMillis()));
        } else {
            CURSORS.remove(player.getUUID());
        }
    }

    /** Called when an editor goes away, so their cursor stops being drawn for others. */
    public static void forget(UUID player) {
        CURSORS.remove(player);
    }

    /**
     * Relays cursors a few times a second. Each active editor with the mod receives
     * the nearby, same-dimension cursors other than their own.
     */
    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        // Runs every fifth tick. At the standard 20 ticks a second that is four relays a second.
        if (++ticks % SEND_EVERY != 0) {
            return;
        }
        MinecraftServer server = event.getServer();
        long now = System.currentTimeMillis();
        // Entries not updated for over 3000 ms are dropped here before sending. This also clears
        // players who left without forget being called.
        CURSORS.values().removeIf(c -> now - c.time() > STALE_MS);
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            if (!EditorSessions.isActive(viewer) || !EditorAccess.hasMod(viewer)) {
                continue;
            }
            List<OtherEditorsPayload.Brush> list = new ArrayList<>();
            for (var entry : CURSORS.entrySet()) {
                Cursor cursor = entry.getValue();
                if (entry.getKey().equals(viewer.getUUID())
                        || cursor.dimension() != viewer.level().dimension()
                        || cursor.pos().distToCenterSqr(viewer.position()) > RANGE * RANGE) {
                    continue;
                }
                list.add(new OtherEditorsPayload.Brush(cursor.name(), cursor.pos(), cursor.size(), cursor.tool()));
                // At most 16 brushes go to each viewer. Which 16 depends on the map's iteration
                // order.
                if (list.size() >= OtherEditorsPayload.MAX_BRUSHES) {
                    break;
                }
            }
            // An empty list tells the client to clear whatever it was showing. If the
            // last packet this player got was already empty, skip sending another.
            if (list.isEmpty() && !SENT_SOMETHING.remove(viewer.getUUID())) {
                continue;
            }
            PacketDistributor.sendToPlayer(viewer, new OtherEditorsPayload(list));
            if (!list.isEmpty()) {
                SENT_SOMETHING.add(viewer.getUUID());
            }
        }
    }

    /** Who last received a non-empty peer list (so an empty clear reaches them once). */
    private static final Set<UUID> SENT_SOMETHING = new HashSet<>();
}
