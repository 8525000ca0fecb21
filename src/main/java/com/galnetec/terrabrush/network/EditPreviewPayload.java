package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.edit.BlockChange;
import com.galnetec.terrabrush.edit.EditMask;
import com.galnetec.terrabrush.server.Protection;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * What an edit will change, sent to the client as a preview. {@link #total} is the
 * full count of blocks that would change; {@link #shown} holds at most
 * {@link #MAX_SHOWN} of their positions, evenly subsampled.
 */
public record EditPreviewPayload(int op, BlockPos anchor, int total, List<BlockPos> shown)
        implements CustomPacketPayload {

    /** Most blocks sent in one preview. */
    public static final int MAX_SHOWN = 6000;

    public static final Type<EditPreviewPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("terrabrush", "edit_preview"));

    /**
     * The shown list is capped at MAX_SHOWN when decoding; send never builds a longer one.
     */
    public static final StreamCodec<ByteBuf, EditPreviewPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, EditPreviewPayload::op,
            BlockPos.STREAM_CODEC, EditPreviewPayload::anchor,
            ByteBufCodecs.VAR_INT, EditPreviewPayload::total,
            BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_SHOWN)), EditPreviewPayload::shown,
            EditPreviewPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Computes what the edit would change from the given {@code changes} and sends it to the player. */
    static void send(ServerPlayer player, ServerLevel level, int op, BlockPos anchor, List<BlockChange> changes,
            EditMask mask) {
        // Only the blocks that would actually change, and only what the player may touch.
        List<BlockPos> real = new ArrayList<>();
        Predicate<BlockPos> allowed = Protection.checker(player, level);
        for (BlockChange change : changes) {
            BlockState now = level.getBlockState(change.pos());
            // Reference comparison is enough because block states are shared instances. A block
            // already in the target state is neither previewed nor counted.
            if (now != change.state() && mask.allows(change.pos(), now) && allowed.test(change.pos())) {
                real.add(change.pos());
            }
        }
        // Subsample evenly when there are too many to send.
        List<BlockPos> shown = real;
        if (real.size() > MAX_SHOWN) {
            shown = new ArrayList<>(MAX_SHOWN);
            // Example: 15000 real changes give a step of 2.5, picking indices 0, 2, 5, 7 ... up to
            // 14997. The index always stays below the list size.
            double step = (double) real.size() / MAX_SHOWN;
            for (int i = 0; i < MAX_SHOWN; i++) {
                shown.add(real.get((int) (i * step)));
            }
        }
        // total is the full count even when shown is subsampled.
        PacketDistributor.sendToPlayer(player, new EditPreviewPayload(op, anchor, real.size(), shown));
    }
}
