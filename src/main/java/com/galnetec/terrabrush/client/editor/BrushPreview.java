package com.galnetec.terrabrush.client.editor;

import com.galnetec.terrabrush.tool.BrushFalloff;
import com.galnetec.terrabrush.tool.BrushStyle;
import com.galnetec.terrabrush.tool.Mirror;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import com.galnetec.terrabrush.client.render.GizmoStyle;
import com.galnetec.terrabrush.client.render.Gizmos;
import com.galnetec.terrabrush.client.render.RectGizmo;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Builder-edit preview, drawn with the vanilla gizmo system so it hangs over
 * the terrain instead of disappearing into it.
 *
 * - A FILLED TILE PATCH is the brush-power preview. Each square sits flat on
 *   the ground under it and is shaded by the brush's falloff power there, so
 *   the brush shape and its soft falloff are read from the surface tint.
 * - One RING at the brush's full reach marks its edge, in plain sight even
 *   where no surface colour change is visible.
 * - Each ring vertex drops to whatever surface column is actually beneath it,
 *   so the circle follows the terrain. Columns too far from the centre's
 *   height are ignored, so a ring near a ledge or a cave mouth cannot dive
 *   into the void below.
 * - A small dot marks the exact sampled block.
 */
public final class BrushPreview {
    public static final int COLOR = 0xFF3CC8DC;
    private static final int TINT_RGB = 0x3CC8DC;
    private static final int MAX_TINT_ALPHA = 150;
    /** Tiles across a full diameter — fixed, so the cost stays bounded. */
    private static final int TILES_ACROSS = 40;
    private static final float LINE_WIDTH = 2.0f;
    private static final double LIFT = 0.05;
    /** Lift for the tint itself, kept below the ring so the ring still reads
        in front of the patch. */
    private static final double TINT_LIFT = 0.03;
    /**
     * One fixed seed feeds both the ring and the tint, so both read the same shape sample
     * every frame.
     */
    private static final long PREVIEW_SEED = 24301L;
    private BrushPreview() {}

    /**
     * One point gizmo on each light block around the hit, so placed lights
     * can be seen. Scans each column from a little below the lower of the
     * surface and the hit height to a little above the higher of the two.
     */
    public static void emitLights(ClientLevel level, BlockPos center, int radius) {
        int reach = radius + 4;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                // The scan runs from 2 below the lower of the surface and the hit to 10 above the
                // higher, so lights under overhangs and above the hit are both found.
                int from = Math.min(top, center.getY()) - 2;
                int to = Math.max(top, center.getY()) + 10;
                for (int y = from; y <= to; y++) {
                    // The cursor is reused; atCenterOf reads its coordinates into a new Vec3 at
                    // once.
                    if (level.getBlockState(cursor.set(x, y, z)).is(Blocks.LIGHT)) Gizmos.point(Vec3.atCenterOf(cursor), 0xFFFFE066, 7.0f);
                }
            }
        }
    }

    /**
     * Dashed lines along every mirrored axis through the mirror origin, so a
     * builder can see where the brush reflects before stroking. Nothing is
     * drawn for a click-tool.
     */
    public static void emitMirrorLines(ClientLevel level) {
        BlockPos origin = BrushSettings.mirrorOrigin();
        boolean mirrorX = BrushSettings.mirrors(Mirror.X);
        boolean mirrorZ = BrushSettings.mirrors(Mirror.Z);
        if (origin == null || BrushSettings.tool().isClickTool() || !(mirrorX || mirrorZ)) return;
        int reach = 96;
        double ox = origin.getX() + 0.5;
        double oz = origin.getZ() + 0.5;
        int color = 0xFFFFB347;
        if (mirrorX) {
            // Step 2 with 1-block segments draws a dash every other block over 192 blocks.
            for (int dz = -reach; dz < reach; dz += 2) {
                double z = oz + dz;
                // A limit of 16 lets the line follow terrain up to 16 blocks off the origin
                // height.
                double y = groundY(level, ox, z, origin.getY(), 16) + LIFT;
                Gizmos.line(new Vec3(ox, y, z), new Vec3(ox, y, z + 1.0), color, LINE_WIDTH);
            }
        }
        if (mirrorZ) {
            for (int dx = -reach; dx < reach; dx += 2) {
                double x = ox + dx;
                double y = groundY(level, x, oz, origin.getY(), 16) + LIFT;
                Gizmos.line(new Vec3(x, y, oz), new Vec3(x + 1.0, y, oz), color, LINE_WIDTH);
            }
        }
        Gizmos.point(new Vec3(ox, origin.getY() + 1 + LIFT, oz), color, 8.0f);
    }
    public static void emit(ClientLevel level, BlockHitResult hit, int radius, double strength) {
        emit(level, hit.getBlockPos(), radius, strength);
    }

    public static void emit(ClientLevel level, BlockPos center, int radius, double strength) {
        double centerX = center.getX() + 0.5;
        double centerZ = center.getZ() + 0.5;
        int centerY = center.getY();
        BrushStyle style = BrushSettings.style();
        tint(level, center, radius, strength, style);
        // Segments grow 8 per block of radius, clamped to 24..128. Radius 2 gives 24, radius 10
        // gives 80, and radius 20 or more gives 128.
        int segments = Math.max(24, Math.min(128, radius * 8));
        Vec3 first = null;
        Vec3 previous = null;
        for (int i = 0; i < segments; i++) {
            double angle = 2.0 * Math.PI * i / segments;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            // The shape's distance in this direction sets how far the ring
            // reaches, so the ring follows the brush shape's edge.
            double reach = (radius + 0.5) / Math.max(0.05, style.shape().distance(cos, sin, PREVIEW_SEED));
            double x = centerX + cos * reach;
            double z = centerZ + sin * reach;
            Vec3 point = new Vec3(x, groundY(level, x, z, centerY, radius) + LIFT, z);
            if (previous != null) {
                Gizmos.line(previous, point, COLOR, LINE_WIDTH);
            } else {
                first = point;
            }
            previous = point;
        }
        // Closes the loop from the last segment back to the first point.
        if (first != null) Gizmos.line(previous, first, COLOR, LINE_WIDTH);
        // Dot on the exact sampled block.
        Gizmos.point(new Vec3(centerX, centerY + 1 + LIFT, centerZ), COLOR, 6.0f);
    }

    /**
     * The brush-power tint: a FILLED patch of tiles, each sitting flat on the
     * ground under it and shaded by the brush's own weight there — one gizmo
     * quad per tile side, coloured by the BrushFalloff power.
     */
    private static void tint(ClientLevel level, BlockPos center, int radius, double strength, BrushStyle style) {
        // Tile edge in blocks, so at most about 40 tiles cross the diameter. At radius 19 that is
        // ceil(39/40) = 1; at radius 30 it is ceil(61/40) = 2, giving 31 tiles per row.
        int tile = Math.max(1, (int) Math.ceil((radius * 2 + 1) / (double) TILES_ACROSS));
        int centerY = center.getY();
        for (int dx = -radius; dx <= radius; dx += tile) {
            for (int dz = -radius; dz <= radius; dz += tile) {
                // The tile's middle stands in for the power across the tile.
                double mx = dx + (tile - 1) / 2.0;
                double mz = dz + (tile - 1) / 2.0;
                double power = BrushFalloff.power(mx, mz, radius, strength, style,
                        center.getX() + dx, center.getZ() + dz, PREVIEW_SEED);
                int alpha = (int) Math.round(power * MAX_TINT_ALPHA);
                // Power below about 0.037 rounds to alpha under 6, and such tiles are skipped.
                if (alpha < 6) continue; // Invisible — not worth a quad.
                int x0 = center.getX() + dx;
                int z0 = center.getZ() + dz;
                // Height is sampled under the tile's middle, so the whole tile sits at one level.
                double y = groundY(level, x0 + tile / 2.0, z0 + tile / 2.0, centerY, radius) + TINT_LIFT;
                Vec3 a = new Vec3(x0, y, z0);
                Vec3 b = new Vec3(x0, y, z0 + tile);
                Vec3 c = new Vec3(x0 + tile, y, z0 + tile);
                Vec3 d = new Vec3(x0 + tile, y, z0);
                // The same four corners are emitted wound both ways so the
                // tile reads from above and below.
                GizmoStyle fill = GizmoStyle.fill((alpha << 24) | TINT_RGB);
                Gizmos.addGizmo(new RectGizmo(a, b, c, d, fill));
                Gizmos.addGizmo(new RectGizmo(d, c, b, a, fill));
            }
        }
    }

    /**
     * Ground height under a ring/tint position: the surface column actually
     * beneath it, but only while it is within max(4, radius) of the height
     * above the centre (otherwise a position on a ledge edge, or over a cave
     * mouth, would dive into the void below the terrain).
     */
    private static double groundY(ClientLevel level, double x, double z, int centerY, int radius) {
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        int limit = Math.max(4, radius);
        // Falls back to the top of the centre block. With centre y 64 and radius 2, the limit is
        // 4, so a surface at 70 (5 off) draws at 65 instead.
        return Math.abs(surface - (centerY + 1)) <= limit ? surface : centerY + 1;
    }
}
