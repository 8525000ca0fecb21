/*
 * Tells the client how big the server-side clipboard is and how many solid blocks it holds. All
 * four numbers travel as VarInts, and zero sizes stand for an empty clipboard.
 */
package com.galnetec.terrabrush.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** What's currently on the server-side clipboard; empty sizes mean nothing copied. */
public record ClipboardInfoPayload(int sizeX, int sizeY, int sizeZ, int blocks) implements CustomPacketPayload {
    public static final Type<ClipboardInfoPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("terrabrush", "clipboard_info"));

    /**
     * All zeros, sent when the player has nothing copied.
     */
    public static final ClipboardInfoPayload EMPTY = new ClipboardInfoPayload(0, 0, 0, 0);

    /**
     * Fields are written and read in record order; reordering them on one side only would break
     * decoding.
     */
    public static final StreamCodec<ByteBuf, ClipboardInfoPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ClipboardInfoPayload::sizeX,
            ByteBufCodecs.VAR_INT, ClipboardInfoPayload::sizeY,
            ByteBufCodecs.VAR_INT, ClipboardInfoPayload::sizeZ,
            ByteBufCodecs.VAR_INT, ClipboardInfoPayload::blocks,
            ClipboardInfoPayload::new);

    /**
     * Only sizeX is checked, as EMPTY is the zero-size form.
     */
    public boolean isEmpty() {
        return sizeX == 0;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
