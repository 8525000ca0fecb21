/*
 * Carries the editing permission and four numeric server limits to a client for its UI. DENIED is
 * a ready-made instance with permission off and every limit zero.
 */
package com.galnetec.terrabrush.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Tells a client whether it may use the editor, plus the server-side edit limits it
 * should reflect in the UI.
 */
public record EditorStatePayload(boolean allowed, int maxBrushSize, int maxTreeHeight,
        int maxBlocksPerTick, int undoHistorySize) implements CustomPacketPayload {

    public static final Type<EditorStatePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("terrabrush", "editor_state"));

    /** Editing not allowed, all limits zero. */
    public static final EditorStatePayload DENIED = new EditorStatePayload(false, 0, 0, 0, 0);

    /**
     * The composite codec passes decoded values to the constructor by position, so this order must
     * match the record components. VAR_INT makes small limits cheap: 64 takes one byte, 300 takes
     * two.
     */
    public static final StreamCodec<ByteBuf, EditorStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, EditorStatePayload::allowed,
            ByteBufCodecs.VAR_INT, EditorStatePayload::maxBrushSize,
            ByteBufCodecs.VAR_INT, EditorStatePayload::maxTreeHeight,
            ByteBufCodecs.VAR_INT, EditorStatePayload::maxBlocksPerTick,
            ByteBufCodecs.VAR_INT, EditorStatePayload::undoHistorySize,
            EditorStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
