package com.galnetec.terrabrush.client.editor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import com.galnetec.terrabrush.client.render.GizmoStyle;
import com.galnetec.terrabrush.client.render.Gizmos;
import com.galnetec.terrabrush.client.render.RectGizmo;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * An overlay showing the biome of every surface cell near a position, one
 * translucent color per biome.
 */
public final class BiomeOverlay {
    private static final int REACH = 48;
    private static final int ALPHA = 70;

    private static final Map<Holder<Biome>, Integer> COLORS = new HashMap<>();

    private BiomeOverlay() {}

    /** Emit the surface biome fills in a circle of quart cells around the given position. */
    public static void emit(ClientLevel level, BlockPos around) {
        // Quart cells are 4 blocks wide. For example, block x = -5 maps to cell -2, which covers
        // blocks -8..-5.
        int cqx = QuartPos.fromBlock(around.getX());
        int cqz = QuartPos.fromBlock(around.getZ());
        // 12 cells is 48 blocks, the same span as REACH. The circle test below keeps the cells
        // within that radius of the 25x25 square.
        int cells = 12;

        for (int dqx = -cells; dqx <= cells; dqx++) {
            for (int dqz = -cells; dqz <= cells; dqz++) {
                if (dqx * dqx + dqz * dqz > cells * cells) {
                    continue;
                }
                int x0 = QuartPos.toBlock(cqx + dqx);
                int z0 = QuartPos.toBlock(cqz + dqz);
                // Height is sampled at the cell centre, 2 blocks in from its corner.
                int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x0 + 2, z0 + 2);
                // Skips cells whose surface is more than 48 blocks above or below the position,
                // such as cliffs or terrain over a cave.
                if (Math.abs(ground - around.getY()) > REACH) {
                    continue;
                }
                // The heightmap gives the first free y above the surface, so ground - 1 reads the
                // biome at the top block itself.
                Holder<Biome> biome = level.getBiome(new BlockPos(x0 + 2, ground - 1, z0 + 2));
                // Colors are cached per biome holder for the rest of the session.
                int rgb = COLORS.computeIfAbsent(biome, BiomeOverlay::colorOf);
                // The small lift keeps the fill off the block's top face so the two don't flicker.
                double y = ground + 0.02;
                // Both windings, so the fill shows from either side.
                GizmoStyle style = GizmoStyle.fill((ALPHA << 24) | rgb);
                Vec3 a = new Vec3(x0, y, z0);
                Vec3 b = new Vec3(x0, y, z0 + 4);
                Vec3 c = new Vec3(x0 + 4, y, z0 + 4);
                Vec3 d = new Vec3(x0 + 4, y, z0);
                Gizmos.addGizmo(new RectGizmo(a, b, c, d, style));
                Gizmos.addGizmo(new RectGizmo(d, c, b, a, style));
            }
        }
    }

    /** A stable palette: hues spaced by the golden ratio so neighbors differ. */
    private static int colorOf(Holder<Biome> biome) {
        String id = biome.unwrapKey().map(k -> k.identifier().toString()).orElse("?");
        // hashCode can be negative, so the remainder can fall in (-1, 0]. The check below moves it
        // into [0, 1); for example, -0.3 becomes 0.7.
        float hue = (float) ((id.hashCode() * 0.618034) % 1.0);
        if (hue < 0f) {
            hue += 1f;
        }
        // Masked to 24 bits so only the caller's alpha applies.
        return Mth.hsvToRgb(hue, 0.75f, 1f) & 0xFFFFFF;
    }
}
