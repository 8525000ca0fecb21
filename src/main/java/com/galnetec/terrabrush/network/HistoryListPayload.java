/*
 * Carries the undo and redo stacks to a client as two lists of entries, each with a label, a size
 * and a time value.
 */
package com.galnetec.terrabrush.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * What's sitting on the server's undo and redo stacks, for the history panel.
 */
public record HistoryListPayload(List<HistoryListPayload.Entry> undo, List<HistoryListPayload.Entry> redo)
        implements CustomPacketPayload {

    /** Most entries sent per stack. */
    public static final int MAX_ENTRIES = 50;

    /** One edit on a stack: its label, size and time. */
    public record Entry(String label, int size, long time) {

        /**
         * Labels are limited to 64 characters. Size and time use variable-length encoding, so
         * small values take few bytes.
         */
        static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(64), Entry::label,
                ByteBufCodecs.VAR_INT, Entry::size,
                ByteBufCodecs.VAR_LONG, Entry::time,
                Entry::new);
    }

    public static final Type<HistoryListPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("terrabrush", "history_list"));

    /**
     * The undo list is written first, then the redo list. The codec limits each to MAX_ENTRIES
     * (50), so the sender must trim longer stacks.
     */
    public static final StreamCodec<ByteBuf, HistoryListPayload> STREAM_CODEC = StreamCodec.composite(
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_ENTRIES)), HistoryListPayload::undo,
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_ENTRIES)), HistoryListPayload::redo,
            HistoryListPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
