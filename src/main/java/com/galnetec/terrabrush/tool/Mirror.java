package com.galnetec.terrabrush.tool;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * How an edit is mirrored across {@code origin}: per ticked axis, the column reflected in x
 * and/or in z gets the same stroke, and with both ticked the diagonal too. Mirrored columns
 * use their own surface height.
 */
public record Mirror(int axes, BlockPos origin) {
    public static final int X = 1;
    public static final int Z = 2;
    public static final Mirror NONE = new Mirror(0, BlockPos.ZERO);

    /**
     * Wire order is axes, then origin.
     */
    public static final StreamCodec<ByteBuf, Mirror> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, Mirror::axes,
            BlockPos.STREAM_CODEC, Mirror::origin,
            Mirror::new);

    public boolean isOn() {
        // Only the X and Z bits count; other bits in axes are ignored.
        return (axes & (X | Z)) != 0;
    }

    /** Horizontal positions for an edit centered at (x, z), original column first, without duplicates. */
    public List<int[]> columns(int x, int z) {
        List<int[]> out = new ArrayList<>(4);
        out.add(new int[]{x, z});
        // Reflection across the origin: origin X 10 maps X 13 to 7.
        int mx = 2 * origin.getX() - x;
        int mz = 2 * origin.getZ() - z;
        if ((axes & X) != 0) out.add(new int[]{mx, z});
        if ((axes & Z) != 0) out.add(new int[]{x, mz});
        if ((axes & X) != 0 && (axes & Z) != 0) out.add(new int[]{mx, mz});
        // A column on a mirror axis reflects onto itself, so duplicates are dropped and the first
        // occurrence is kept.
        List<int[]> unique = new ArrayList<>(out.size());
        for (int[] c : out) {
            boolean seen = false;
            for (int[] u : unique) seen |= u[0] == c[0] && u[1] == c[1];
            if (!seen) unique.add(c);
        }
        return unique;
    }

    /** The centers for an edit at center: the center itself plus the surface points of the mirrored columns. */
    public List<BlockPos> centers(BlockPos center, Level level) {
        List<BlockPos> out = new ArrayList<>();
        out.add(center);
        if (!isOn()) return out;
        List<int[]> columns = columns(center.getX(), center.getZ());
        // Index 0 is the original column, already added with its own height.
        for (int i = 1; i < columns.size(); i++) {
            int x = columns.get(i)[0], z = columns.get(i)[1];
            // The heightmap gives the first free Y, so minus 1 is the top block; an empty column
            // is clamped to the world's min Y.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            out.add(new BlockPos(x, Math.max(level.getMinY(), y), z));
        }
        return out;
    }
}
