/*
 * Carries a client's auto-paint rule set to the server, where it is stored under the sending
 * player's UUID once the editor check passes.
 */
package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.server.EditorAccess;
import com.galnetec.terrabrush.tool.AutoPaintTools;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server: replace the sender's auto-paint rules.
 */
public record AutoPaintRulesPayload(AutoPaintTools.Rules rules) implements CustomPacketPayload {

    public static final Type<AutoPaintRulesPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("terrabrush", "autopaint_rules"));

    /**
     * The wire form is exactly the rules' own codec, because the record adds no other fields.
     */
    public static final StreamCodec<ByteBuf, AutoPaintRulesPayload> STREAM_CODEC =
            AutoPaintTools.Rules.STREAM_CODEC.map(AutoPaintRulesPayload::new,
                    AutoPaintRulesPayload::rules);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Nothing is stored when requireEditor yields null, so only a player who passes the editor
     * check can set rules.
     */
    static void handle(final AutoPaintRulesPayload payload, final IPayloadContext context) {
        ServerPlayer player = EditorAccess.requireEditor(context);
        if (player == null) return;
        AutoPaintTools.setRules(player.getUUID(), payload.rules());
    }
}
