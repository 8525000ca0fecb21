package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;
import com.galnetec.terrabrush.edit.EditMask;

import it.unimi.dsi.fastutil.longs.Long2BooleanOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Applies a mask's slope limit to a list of {@link BlockChange}s: a change on a column whose
 * slope the mask doesn't allow is dropped. The result is cached per column.
 */
public final class SlopeFilter {
    private SlopeFilter() {}

    public static List<BlockChange> apply(ServerLevel level, List<BlockChange> changes, EditMask mask) {
        Long2BooleanOpenHashMap allowed = new Long2BooleanOpenHashMap();
        List<BlockChange> out = new ArrayList<>(changes.size());
        for (BlockChange change : changes) {
            int x = change.pos().getX();
            int z = change.pos().getZ();
            // Used only to pack x and z into one long. Keys are block columns, so changes stacked
            // in one column share one slope test.
            long key = ChunkPos.pack(x, z);
            // containsKey is needed because get returns false for a missing key, which would be
            // mistaken for a cached refusal.
            boolean ok = allowed.containsKey(key)
                    ? allowed.get(key)
                    : mask.allowsSlope(degrees(level, x, z));
            allowed.put(key, ok);
            if (ok) {
                out.add(change);
            }
        }
        return out;
    }

    /** Central-difference gradient over the leaf-free motion-blocking heightmap, as degrees. */
    public static double degrees(ServerLevel level, int x, int z) {
        // Central differences over the neighbours at ±1. For example, heights 70 east and 66 west
        // with equal north and south give gx = 2, which is atan(2), about 63.4°. A flat column
        // gives 0°.
        double gx = (height(level, x + 1, z) - height(level, x - 1, z)) / 2.0;
        double gz = (height(level, x, z + 1) - height(level, x, z - 1)) / 2.0;
        return Math.toDegrees(Math.atan(Math.sqrt(gx * gx + gz * gz)));
    }

    private static int height(ServerLevel level, int x, int z) {
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }
}
