package com.galnetec.terrabrush.build;

import com.galnetec.terrabrush.edit.BlockChange;
import com.galnetec.terrabrush.tool.TerrainColumns;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Primitive shape cores: each collects the cells of a shape spanning the
 * brush footprint, resting on top of the clicked block or carving down into
 * it, and turns them into block changes.
 */
public final class Shapes {

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    private Shapes() {}

    /**
     * Builds the shape at {@code clicked}. Filling places the material only
     * into free cells; carving clears every cell that isn't air.
     * The torus packs its shape into {@code param}: {@code param & 0xFFFF} is
     * the hole diameter and {@code param >>> 16} the height, both clamped to
     * the footprint.
     */
    public static List<BlockChange> shape(ServerLevel level, BlockPos clicked, BuildRequest.Shape shape,
                                          int radius, boolean hollow, boolean carve, BlockState material) {
        return shape(level, clicked, shape, radius, hollow, carve, material, 0);
    }

    public static List<BlockChange> shape(ServerLevel level, BlockPos clicked, BuildRequest.Shape shape,
                                          int radius, boolean hollow, boolean carve, BlockState material,
                                          int param) {
        // The linked set drops cells that are listed twice and keeps changes in generation order.
        Set<BlockPos> cells = new LinkedHashSet<>();
        // Radius is at least 1, so 0 or a negative radius still builds a three-wide shape.
        int r = Math.max(1, radius);
        // Filling starts one block above the clicked block, so the shape rests on it. Carving
        // starts at the clicked block, and a carved sphere starts r lower so that its center lands
        // on the clicked block.
        int baseY = carve
                ? clicked.getY() - (shape == BuildRequest.Shape.SPHERE ? r : 0)
                : clicked.getY() + 1;
        int cx = clicked.getX();
        int cz = clicked.getZ();
        switch (shape) {
            // The center sits r above the base, so a filled sphere's lowest layer is baseY.
            case SPHERE -> sphere(cells, cx, baseY + r, cz, r, hollow, false);
            case DOME -> sphere(cells, cx, baseY, cz, r, hollow, true);
            case CYLINDER -> cylinder(cells, cx, baseY, cz, r, r * 2 + 1, hollow);
            case CUBE -> cube(cells, cx, baseY, cz, r, hollow);
            case PYRAMID -> pyramid(cells, cx, baseY, cz, r, hollow);
            case TORUS -> {
                // Clamping to 2r - 1 keeps the hole radius below the outer radius r + 0.5, so the
                // tube width in torus() stays positive. For r = 3 the hole is at most 5.
                int hole = Math.max(0, Math.min(r * 2 - 1, param & 0xFFFF));
                // The unsigned shift means a negative param gives a huge height, and the clamp
                // turns that into 2r + 1.
                int height = Math.max(1, Math.min(r * 2 + 1, param >>> 16));
                // A carved torus is centered vertically on the clicked block. A height of 5 gives
                // a bottom 2 below it, spanning -2..+2.
                torus(cells, cx, carve ? clicked.getY() - height / 2 : baseY, cz,
                        r, hole, height, hollow);
            }
            // Unhandled shapes collect no cells and produce an empty list.
            default -> {
            }
        }
        return toChanges(level, cells, carve, material);
    }

    /**
     * A sphere footprint: the full ball, or only its upper half for domes. The
     * hollow shell is the full sphere's surface exactly, so a hollow dome
     * keeps its flat opening.
     */
    private static void sphere(Set<BlockPos> out, int cx, int cy, int cz, int r, boolean hollow, boolean upperHalf) {
        // The shell is one block thick: kept cells lie within r + 0.5 and, when hollow, beyond r -
        // 0.5. For r = 3 that band is 2.5 < d <= 3.5.
        double outer = r + 0.5;
        double inner = r - 0.5;
        for (int dx = -r; dx <= r; dx++) {
            // Domes start at dy = 0, so their flat base layer lies at cy.
            for (int dy = upperHalf ? 0 : -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (d > outer) {
                        continue;
                    }
                    if (hollow && d <= inner) {
                        continue;
                    }
                    out.add(new BlockPos(cx + dx, cy + dy, cz + dz));
                }
            }
        }
    }

    /** A circular column {@code height} blocks tall starting at {@code baseY}. */
    private static void cylinder(Set<BlockPos> out, int cx, int baseY, int cz, int r, int height, boolean hollow) {
        double outer = r + 0.5;
        double inner = r - 0.5;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // A hollow cylinder drops whole interior columns, so it is an open tube with no
                // top or bottom cap.
                if (d > outer || (hollow && d <= inner)) {
                    continue;
                }
                for (int dy = 0; dy < height; dy++) {
                    out.add(new BlockPos(cx + dx, baseY + dy, cz + dz));
                }
            }
        }
    }

    /**
     * A cube with a side of {@code 2r + 1} standing on {@code baseY}; a hollow
     * one keeps only its six faces.
     */
    private static void cube(Set<BlockPos> out, int cx, int baseY, int cz, int r, boolean hollow) {
        int side = r * 2 + 1;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = 0; dy < side; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // The bottom and top layers count as faces, so a hollow cube stays closed.
                    boolean face = Math.abs(dx) == r || Math.abs(dz) == r || dy == 0 || dy == side - 1;
                    if (!hollow || face) {
                        out.add(new BlockPos(cx + dx, baseY + dy, cz + dz));
                    }
                }
            }
        }
    }

    /**
     * A ring torus: distance from the ring center in the XZ plane crossed with
     * the vertical offset from the mid height. The tube is clipped to the
     * footprint so the shape always fits the bounding box; the hollow shell
     * carves the ellipse inset by a block in both radii.
     */
    private static void torus(Set<BlockPos> out, int cx, int bottomY, int cz,
                              int r, int hole, int height, boolean hollow) {
        double outer = r + 0.5;
        // hole is a diameter, so the inner edge of the tube lies at half of it.
        double inner = hole / 2.0;
        double ring = (outer + inner) / 2.0; // The centerline of the tube.
        // Half the radial width of the tube. For r = 3 and hole = 2: outer 3.5, inner 1.0, ring
        // 2.25, across 1.25.
        double across = (outer - inner) / 2.0;
        double half = height / 2.0;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double rho = Math.sqrt(dx * dx + dz * dz);
                // u and v are offsets normalized to the tube's radii. A cell is inside when u^2 +
                // v^2 <= 1, measured at the cell center (dy + 0.5).
                double u = (rho - ring) / across;
                for (int dy = 0; dy < height; dy++) {
                    double v = (dy + 0.5 - half) / half;
                    double depth = u * u + v * v;
                    if (depth > 1.0) {
                        continue;
                    }
                    // An inset shell needs both radii above one block. Thinner tubes are kept
                    // solid, which also avoids dividing by zero or a negative radius.
                    if (hollow && across > 1.0 && half > 1.0) {
                        double ui = (rho - ring) / (across - 1.0);
                        double vi = (dy + 0.5 - half) / (half - 1.0);
                        if (ui * ui + vi * vi <= 1.0) {
                            continue;
                        }
                    }
                    out.add(new BlockPos(cx + dx, bottomY + dy, cz + dz));
                }
            }
        }
    }

    /** A square pyramid whose base matches the footprint diameter. */
    private static void pyramid(Set<BlockPos> out, int cx, int baseY, int cz, int r, boolean hollow) {
        // Each layer shrinks by one on every side up to a single top block. For r = 2 the layers
        // are 5x5, 3x3 and 1x1, r + 1 layers tall.
        for (int layer = 0; layer <= r; layer++) {
            int half = r - layer;
            for (int dx = -half; dx <= half; dx++) {
                for (int dz = -half; dz <= half; dz++) {
                    // Layer 0 stays solid even when hollow, so the base is closed.
                    boolean edge = Math.abs(dx) == half || Math.abs(dz) == half || layer == 0;
                    if (!hollow || edge) {
                        out.add(new BlockPos(cx + dx, baseY + layer, cz + dz));
                    }
                }
            }
        }
    }

    /**
     * A thick line: a ball of {@code thickness} blocks swept along the path
     * every half block so the round caps overlap and no seams show.
     */
    public static List<BlockChange> line(ServerLevel level, BlockPos a, BlockPos b, int thickness,
                                         boolean carve, BlockState material) {
        Set<BlockPos> cells = new LinkedHashSet<>();
        // A thickness of 1 gives radius 0, leaving only the center cell per sample. A thickness of
        // 4 gives radius 1.5, which keeps offsets with squared length <= 2.25.
        double radius = Math.max(0, thickness - 1) / 2.0;
        // Sampling runs from cell centers, and containing() floors each point back to a block.
        double ax = a.getX() + 0.5;
        double ay = a.getY() + 0.5;
        double az = a.getZ() + 0.5;
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double dz = b.getZ() - a.getZ();
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Two samples per block of length. The minimum of 1 means a == b still yields the ball at
        // a.
        int steps = Math.max(1, (int) Math.ceil(length * 2));
        int r = (int) Math.ceil(radius);
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            double px = ax + dx * t;
            double py = ay + dy * t;
            double pz = az + dz * t;
            // A round ball cross-section for any thickness.
            for (int ox = -r; ox <= r; ox++) {
                for (int oy = -r; oy <= r; oy++) {
                    for (int oz = -r; oz <= r; oz++) {
                        if (ox * ox + oy * oy + oz * oz <= radius * radius + 0.01) {
                            cells.add(BlockPos.containing(px + ox, py + oy, pz + oz));
                        }
                    }
                }
            }
        }
        return toChanges(level, cells, carve, material);
    }

    /** Converts a cell set to changes: skipping cells outside the build height or unloaded, and non-free blockers. */
    private static List<BlockChange> toChanges(ServerLevel level, Set<BlockPos> cells,
                                               boolean carve, BlockState material) {
        List<BlockChange> out = new ArrayList<>(cells.size());
        for (BlockPos pos : cells) {
            // Cells above or below the build height, or in unloaded chunks, are dropped without
            // being read.
            if (level.isOutsideBuildHeight(pos) || !level.isLoaded(pos)) {
                continue;
            }
            BlockState current = level.getBlockState(pos);
            if (carve) {
                // Carving clears anything that isn't air. Filling writes only where
                // TerrainColumns.isFree accepts the current state.
                if (!current.isAir()) {
                    out.add(new BlockChange(pos, AIR));
                }
            } else if (TerrainColumns.isFree(current)) {
                out.add(new BlockChange(pos, material));
            }
        }
        return out;
    }
}
