/*
 * A single-flag message telling a client whether its editing session is active. The codec writes
 * only that boolean.
 */
package com.galnetec.terrabrush.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Tells a client whether its editing session is active.
 */
public record EditorModePayload(boolean active) implements CustomPacketPayload {

    public static final Type<EditorModePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("terrabrush", "editor_mode"));

    /**
     * The boolean is the whole encoded message, so both ends must agree on that one-field layout.
     */
    public static final StreamCodec<ByteBuf, EditorModePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, EditorModePayload::active,
            EditorModePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
