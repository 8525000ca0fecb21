/*
 * Collects clicked path points on the client, previews the curve through them and sends them to
 * the server as a river, road or trail build. Points live in one shared list, capped at the
 * payload's maximum; build needs at least two points, sends a copy with the brush size, depth,
 * paint and mask, then empties the list. The preview draws the placed points and, once one exists,
 * a curve on to the block under the cursor with dashed edges marking the brush width.
 */
package com.galnetec.terrabrush.client.editor;

import com.galnetec.terrabrush.network.PathPayload;
import com.galnetec.terrabrush.tool.PathTools;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import com.galnetec.terrabrush.client.render.Gizmos;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

public final class ClientPath {
    private ClientPath() {}

    private static final int RIVER_COLOR = 0xFF4A90E2;
    private static final int ROAD_COLOR = 0xFFE0B060;

    private static final List<BlockPos> points = new ArrayList<>();
    /**
     * Not range-checked when set; status falls back to Trail for an unknown mode and the preview
     * draws any non-river mode in the road colour.
     */
    private static int mode;   // 0 river, 1 road, anything else trail
    private static int depth = 3;

    public static int mode() {
        return mode;
    }

    public static void setMode(int m) {
        mode = m;
    }

    public static int depth() {
        return depth;
    }

    public static void setDepth(int d) {
        // Clamped to 1..12, so 20 becomes 12 and 0 becomes 1.
        depth = Math.max(1, Math.min(12, d));
    }

    public static int pointCount() {
        return points.size();
    }

    public static void add(BlockPos p) {
        // Clicks past the payload limit are dropped without notice.
        if (points.size() < PathPayload.MAX_POINTS) points.add(p.immutable());
    }

    public static void removeLast() {
        if (!points.isEmpty()) points.remove(points.size() - 1);
    }

    public static void clear() {
        points.clear();
    }

    public static void build() {
        if (points.size() < 2) return;
        // The copy keeps the payload's points intact when the list is cleared below; a null paint
        // becomes an empty Optional.
        ClientPacketDistributor.sendToServer(new PathPayload(List.copyOf(points), mode,
                BrushSettings.size(), depth, java.util.Optional.ofNullable(BrushSettings.paint()),
                BrushSettings.mask()));
        points.clear();
    }

    /** Status row: what to click next, and how long the path is so far. */
    public static String status() {
        String what = switch (mode) {
            case PathTools.RIVER -> "River";
            case PathTools.ROAD -> "Road";
            default -> "Trail";
        };
        if (points.isEmpty()) {
            return what + ": click points along the way";
        }
        // Length sums straight lines between clicked points, not the curve: (0,0,0) to (3,0,4)
        // adds 5.
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += Math.sqrt(points.get(i - 1).distSqr(points.get(i)));
        }
        return String.format(java.util.Locale.ROOT, "%s: %d points, %.0f blocks, %d wide%s",
                what, points.size(), length, BrushSettings.size() * 2 + 1,
                points.size() >= 2 ? "   press Build" : "");
    }

    /** Preview of the placed points and the curve through them, on to the cursor. */
    public static void emitPreview(@Nullable BlockHitResult hit) {
        List<BlockPos> shown = new ArrayList<>(points);
        // The cursor block joins the preview only after the first point is placed.
        if (hit != null && !points.isEmpty()) shown.add(hit.getBlockPos());
        int color = mode == PathTools.RIVER ? RIVER_COLOR : ROAD_COLOR;
        // Placed points always show, so you see what you've clicked.
        for (BlockPos p : points) {
            Gizmos.point(net.minecraft.world.phys.Vec3.atCenterOf(p).add(0, 0.6, 0), color, 8f);
        }
        if (shown.size() < 2) return;
        List<net.minecraft.world.phys.Vec3> curve = PathTools.curve(shown);
        // Half the brush width, so edge lines sit at the full width: size 2 gives 2.5 each side of
        // a 5-wide path.
        double half = BrushSettings.size() + 0.5;
        for (int i = 1; i < curve.size(); i++) {
            var a = curve.get(i - 1).add(0, 1.05, 0);
            var b = curve.get(i).add(0, 1.05, 0);
            Gizmos.line(a, b, color, 3f);
            // Only every second segment gets edges, which makes them read as dashed.
            if (i % 2 == 0) { // thin dashed edge lines so the width reads
                var dir = b.subtract(a);
                // The direction turned a quarter turn in the horizontal plane points across the
                // path.
                var side = new net.minecraft.world.phys.Vec3(-dir.z, 0, dir.x);
                // A segment with no horizontal run has no sideways direction to normalize, so it
                // gets no edges.
                if (side.lengthSqr() > 1.0e-6) {
                    side = side.normalize().scale(half);
                    Gizmos.line(a.add(side), b.add(side), color, 1.5f);
                    Gizmos.line(a.subtract(side), b.subtract(side), color, 1.5f);
                }
            }
        }
    }
}
