package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Places light blocks on a grid over the brushed surface, or removes light blocks from the
 * brushed columns.
 */
public final class LightTools {
    private LightTools() {}

    // Packs the light tool settings into a single tool mode value.
    public static int pack(int level, int spacing, boolean remove, int height) {
        // Bits 0-3 brightness, 4-8 spacing, 9 remove, 10-13 height. Larger values are masked, so a
        // spacing of 32 packs as 0.
        return (level & 0xF)                      // brightness of the placed blocks
                | ((spacing & 0x1F) << 4)         // grid spacing
                | (remove ? 1 << 9 : 0)           // remove instead of place
                | ((height & 0xF) << 10);         // height above the floor
    }

    public static List<BlockChange> apply(ServerLevel level, BlockPos center, int radius,
                                          double strength, int toolMode, BrushStyle style, long seed,
                                          RandomSource random) {
        // Zero fields are read as 1; brightness 0 places level 1 lights.
        int light = Math.max(1, toolMode & 0xF);
        int spacing = Math.max(1, (toolMode >> 4) & 0x1F);
        boolean remove = (toolMode >> 9 & 1) != 0;
        int height = Math.max(1, (toolMode >> 10) & 0xF);
        List<BlockChange> result = new ArrayList<>();
        BlockState lightBlock = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, light);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int x = center.getX() + dx, z = center.getZ() + dz;
                if (BrushFalloff.power(dx, dz, radius, strength, style, x, z, seed) <= 0) continue;
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                // Columns that aren't loaded are skipped.
                if (!level.isLoaded(new BlockPos(x, top, z))) continue;
                if (remove) {
                    // Removal scans from 2 below the lower of surface and cursor to 16 above the
                    // higher.
                    for (int y = Math.min(top, center.getY()) - 2; y <= Math.max(top, center.getY()) + 16; y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (level.getBlockState(pos).is(Blocks.LIGHT)) result.add(new BlockChange(pos, Blocks.AIR.defaultBlockState()));
                    }
                } else if (Math.floorMod(x, spacing) == 0 && Math.floorMod(z, spacing) == 0) {
                    // A surface well above the cursor is treated as a roof: place under it,
                    // just above the cursor, instead of on top of it.
                    int floor = top - center.getY() > 6 ? center.getY() + 1 : top;
                    // The heightmap gives the first free Y above the surface, so height 1 places
                    // directly on the surface.
                    BlockPos pos = new BlockPos(x, floor + height - 1, z);
                    BlockState now = level.getBlockState(pos);
                    // Only air or a light of another level is replaced; an identical light adds no
                    // change.
                    if ((now.isAir() || now.is(Blocks.LIGHT)) && now != lightBlock)
                        result.add(new BlockChange(pos, lightBlock));
                }
            }
        }
        return result;
    }
}
