/*
 * Receives a square heightmap of bytes from a client and stores it for the sender, keyed by their
 * UUID. The flag picks the store: BrushImages.set or StampImages.set. Both kinds are wrapped in
 * the same StampImages type.
 */
package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.server.EditorAccess;
import com.galnetec.terrabrush.tool.BrushImages;
import com.galnetec.terrabrush.tool.StampImages;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A square heightmap image sent to the server, stored per player either as the brush
 * image or as the stamp image.
 */
public record HeightmapPayload(int side, byte[] values, boolean brush) implements CustomPacketPayload {

    /** Largest square side accepted. */
    public static final int MAX_SIDE = 128;

    public static final Type<HeightmapPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("terrabrush", "heightmap"));

    /**
     * The byte array is capped at MAX_SIDE × MAX_SIDE = 16384 bytes when decoding, before handle
     * checks the side.
     */
    public static final StreamCodec<ByteBuf, HeightmapPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, HeightmapPayload::side,
            ByteBufCodecs.byteArray(MAX_SIDE * MAX_SIDE), HeightmapPayload::values,
            ByteBufCodecs.BOOL, HeightmapPayload::brush,
            HeightmapPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(HeightmapPayload payload, IPayloadContext context) {
        ServerPlayer player = EditorAccess.requireEditor(context);
        if (player == null) {
            return;
        }
        // The side must be 2 to 128, and the array must hold exactly side² bytes, e.g. side 64
        // needs 4096. The range check runs first, so side × side cannot overflow. Bad sizes are
        // dropped without a message.
        if (payload.side() < 2 || payload.side() > MAX_SIDE
                || payload.values().length != payload.side() * payload.side()) {
            return;
        }
        StampImages image = new StampImages(payload.side(), payload.values());
        if (payload.brush()) {
            BrushImages.set(player.getUUID(), image);
        } else {
            StampImages.set(player.getUUID(), image);
        }
    }
}
