/*
 * Takes a list of anchor blocks, a thickness, a carve flag, an optional block state and an edit
 * mask from the client, and turns them into one queued block edit along a smooth curve. handle
 * first rejects the request unless the sender is an active editor with at least two anchors and no
 * edit already running. It also needs a material unless carving, and every anchor must be loaded,
 * within reach and build height, and not too far from the previous one. It then samples the curve
 * with curve, joins consecutive sampled blocks with Shapes.line, keeps the first change for each
 * position and passes the list to EditQueue.submit. curve and catmull are static and read no world
 * state.
 */
package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.build.Shapes;
import com.galnetec.terrabrush.edit.BlockChange;
import com.galnetec.terrabrush.edit.EditMask;
import com.galnetec.terrabrush.edit.EditQueue;
import com.galnetec.terrabrush.server.EditorAccess;
import com.galnetec.terrabrush.server.EditorSessions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A Catmull-Rom curve through the clicked points. The client sends the raw anchor
 * points; the server curves them and builds or carves a line along the result.
 */
public record CurvePayload(List<BlockPos> points, int thickness, boolean carve, Optional<BlockState> material,
        EditMask mask)
        implements CustomPacketPayload {

    /** How many anchor points one curve may use. */
    public static final int MAX_POINTS = 64;
    /** Largest line thickness accepted. */
    private static final int MAX_THICKNESS = 16;
    /** How far each anchor point may be from the player. */
    private static final double MAX_REACH = 528.0;
    /** Longest allowed jump between consecutive anchors. */
    private static final double MAX_SEGMENT = 256.0;

    public static final Type<CurvePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("terrabrush", "curve"));

    /**
     * Fields are written in this order. A point list longer than MAX_POINTS fails to decode. The
     * material travels as a numeric id from the global block-state registry.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CurvePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_POINTS)), CurvePayload::points,
            ByteBufCodecs.VAR_INT, CurvePayload::thickness,
            ByteBufCodecs.BOOL, CurvePayload::carve,
            ByteBufCodecs.optional(ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY)), CurvePayload::material,
            EditMask.STREAM_CODEC, CurvePayload::mask,
            CurvePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Catmull-Rom smooth of the anchor points, sampled through block centres. */
    public static List<Vec3> curve(List<BlockPos> points) {
        // Anchors become block centres, e.g. (3, 64, -2) becomes (3.5, 64.5, -1.5), so the curve
        // runs through the middle of each clicked block.
        List<Vec3> pts = new ArrayList<>();
        for (BlockPos point : points) {
            pts.add(Vec3.atCenterOf(point));
        }
        List<Vec3> out = new ArrayList<>();
        // With no anchors or one anchor there is nothing to interpolate, so the centres come back
        // as they are.
        if (pts.size() < 2) {
            out.addAll(pts);
            return out;
        }
        for (int i = 0; i < pts.size() - 1; i++) {
            // At the ends the neighbour is clamped to the anchor itself (p0 = p1 on the first
            // segment, p3 = p2 on the last), so no extra control points are needed.
            Vec3 p0 = pts.get(Math.max(0, i - 1));
            Vec3 p1 = pts.get(i);
            Vec3 p2 = pts.get(i + 1);
            Vec3 p3 = pts.get(Math.min(pts.size() - 1, i + 2));
            // Enough samples for a smooth bend: about two per block of segment length.
            int steps = Math.max(2, (int) Math.ceil(p1.distanceTo(p2) * 2.0));
            // t runs from 0 up to but not including 1, because t = 1 would repeat the next
            // segment's start. For a segment 3.2 long, steps = ceil(6.4) = 7, giving t = 0, 1/7,
            // ..., 6/7. Two anchors in the same block still give 2 identical samples.
            for (int s = 0; s < steps; s++) {
                double t = (double) s / steps;
                out.add(new Vec3(
                        catmull(p0.x, p1.x, p2.x, p3.x, t),
                        catmull(p0.y, p1.y, p2.y, p3.y, t),
                        catmull(p0.z, p1.z, p2.z, p3.z, t)));
            }
        }
        // Since no segment samples t = 1, the last anchor's centre is added here, so the curve
        // always ends exactly on it.
        out.add(pts.get(pts.size() - 1));
        return out;
    }

    /**
     * One axis of a uniform Catmull-Rom segment: it returns p1 at t = 0 and p2 at t = 1. With p0 =
     * p1 = 0 and p2 = p3 = 1, t = 0.5 gives 0.5 × (0.5 + 0.75 − 0.25) = 0.5.
     */
    private static double catmull(double p0, double p1, double p2, double p3, double t) {
        double t2 = t * t;
        double t3 = t2 * t;
        return 0.5 * ((2.0 * p1) + (-p0 + p2) * t
                + (2.0 * p0 - 5.0 * p1 + 4.0 * p2 - p3) * t2
                + (-p0 + 3.0 * p1 - 3.0 * p2 + p3) * t3);
    }

    static void handle(CurvePayload payload, IPayloadContext context) {
        ServerPlayer player = EditorAccess.requireEditor(context);
        // A null player, an inactive session or fewer than two anchors all end the request
        // silently.
        if (player == null || !EditorSessions.isActive(player) || payload.points().size() < 2) {
            return;
        }
        // Only one edit per player may be in flight. A new curve is dropped, not queued, while the
        // last one is still applying.
        if (EditQueue.isBusy(player.getUUID())) {
            player.sendOverlayMessage(Component.translatableWithFallback("terrabrush.build.busy",
                    "Still applying your last edit..."));
            return;
        }
        // Air counts as no material. When carving, a missing material is allowed and null is
        // passed on to Shapes.line.
        BlockState material = payload.material().filter(state -> !state.isAir()).orElse(null);
        if (material == null && !payload.carve()) {
            player.sendOverlayMessage(Component.translatableWithFallback(
                    "terrabrush.build.need_material",
                    "Pick a block to build with first (middle-click one, or choose it in the panel)"));
            return;
        }
        ServerLevel level = player.level();
        BlockPos previous = null;
        // Every anchor is checked before any change is built, so one bad anchor rejects the whole
        // curve. Reach uses squared distances (528² = 278784). Only the segment-length failure
        // tells the player why.
        for (BlockPos point : payload.points()) {
            if (point.distToCenterSqr(player.position()) > MAX_REACH * MAX_REACH
                    || !level.isLoaded(point) || level.isOutsideBuildHeight(point)) {
                return;
            }
            // This measures the straight gap between anchors, not the length of the curve, e.g.
            // anchors 300 blocks apart on x fail.
            if (previous != null && Math.sqrt(previous.distSqr(point)) > MAX_SEGMENT) {
                player.sendOverlayMessage(Component.translatableWithFallback("terrabrush.path.too_long",
                        "Points on a path can be at most %s blocks apart", (int) MAX_SEGMENT));
                return;
            }
            previous = point;
        }

        // Out-of-range thickness is clamped, not rejected: 0 becomes 1 and 40 becomes 16.
        int thickness = Mth.clamp(payload.thickness(), 1, MAX_THICKNESS);
        List<Vec3> curve = curve(payload.points());
        Map<BlockPos, BlockChange> blocks = new LinkedHashMap<>();
        BlockPos last = BlockPos.containing(curve.get(0));
        for (int i = 1; i < curve.size(); i++) {
            BlockPos next = BlockPos.containing(curve.get(i));
            // Samples that fall in the same block as the previous one are skipped, except the
            // final sample, so the last stretch of the curve is always drawn.
            if (next.equals(last) && i < curve.size() - 1) {
                continue;
            }
            for (BlockChange change : Shapes.line(level, last, next, thickness, payload.carve(), material)) {
                // Thick segments overlap where they join. putIfAbsent keeps the first change made
                // for each block, and the LinkedHashMap keeps them in order along the curve.
                blocks.putIfAbsent(change.pos(), change);
            }
            last = next;
        }
        EditQueue.submit(player, level, new ArrayList<>(blocks.values()), payload.mask(), "Curve", 0);
    }
}
