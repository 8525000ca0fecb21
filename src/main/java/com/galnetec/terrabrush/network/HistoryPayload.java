package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.edit.EditQueue;
import com.galnetec.terrabrush.server.EditorAccess;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: undo or redo up to {@code steps} edits — or, with
 * {@link #CLEAR} as the step count, clear the history.
 */
public record HistoryPayload(boolean redo, int steps) implements CustomPacketPayload {

    /** Largest allowed "undo N edits" request. */
    public static final int MAX_STEPS = 100;

    /** Sentinel step count: clear the history instead of stepping through it. */
    public static final int CLEAR = 0;

    /**
     * A plain undo or redo of one edit.
     */
    public HistoryPayload(boolean redo) {
        this(redo, 1);
    }

    public static final Type<HistoryPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("terrabrush", "history"));

    public static final StreamCodec<ByteBuf, HistoryPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, HistoryPayload::redo,
            ByteBufCodecs.VAR_INT, HistoryPayload::steps,
            HistoryPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(HistoryPayload payload, IPayloadContext context) {
        ServerPlayer player = EditorAccess.requireEditor(context);
        if (player == null) {
            return;
        }
        // A step count of CLEAR (0) clears the history whatever the redo flag says.
        if (payload.steps() == CLEAR) {
            EditQueue.clearHistory(player);
        } else if (payload.redo()) {
            // Step counts above MAX_STEPS are cut to MAX_STEPS, e.g. 250 becomes 100.
            EditQueue.redo(player, Math.min(MAX_STEPS, payload.steps()));
        } else {
            EditQueue.undo(player, Math.min(MAX_STEPS, payload.steps()));
        }
    }
}
