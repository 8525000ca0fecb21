/*
 * Builds a stone basin floating in the air and asks the flood fill for the water changes a
 * paint-bucket click would make. The fill returns the changes as a list. It returns null when it
 * would need more blocks than the cap or when it escapes through an open side. It returns an empty
 * list when started inside a solid block.
 */
package com.galnetec.terrabrush.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.HostTest;
import com.galnetec.terrabrush.edit.BlockChange;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The paint bucket on a stone basin in the air: a 5 x 5 floor at y 150 with walls two high. */
class FloodFillTest extends HostTest {
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();
    /**
     * The centre of the basin at the height of the top wall layer, so the fill must spread down
     * and across.
     */
    private static final BlockPos RIM = new BlockPos(2, 152, 2);

    @BeforeEach
    void buildBasin() {
        for (int x = 0; x <= 4; x++) {
            for (int z = 0; z <= 4; z++) {
                boolean wall = x == 0 || x == 4 || z == 0 || z == 4;
                for (int y = 150; y <= (wall ? 152 : 150); y++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
                }
            }
        }
        level.setBlock(new BlockPos(2, 151, 2), Blocks.SHORT_GRASS.defaultBlockState(), 3);
    }

    @Test
    void aClosedBasinFillsToItsRimWithinTheCap() {
        List<BlockChange> filled = FloodFill.fill(level, RIM, WATER, true, 18);
        // The inside is 3 x 3, at y 151 and y 152, which gives 9 per layer and 18 in all; the
        // grass at the centre counts because it is replaced.
        assertEquals(18, filled.size(), "3 x 3 inside, two layers, plant painted over");
        assertTrue(filled.stream().allMatch(c -> c.pos().getY() >= 151 && c.pos().getY() <= 152));
        assertTrue(filled.stream().anyMatch(c -> c.pos().equals(new BlockPos(2, 151, 2))));
        // A cap of 17 is one short of the 18 needed, so the fill gives up with null instead of a
        // partial list.
        assertNull(FloodFill.fill(level, RIM, WATER, true, 17), "one block over the cap");
        // Two below the start is the solid floor.
        assertTrue(FloodFill.fill(level, RIM.offset(0, -2, 0), WATER, true, 18).isEmpty(), "started in the floor");
    }

    @Test
    void anOpenBasinReportsItIsOpen() {
        // Removing one wall block from the top layer opens a way out, so even a cap of 20,000
        // gives null.
        level.setBlock(new BlockPos(4, 152, 2), Blocks.AIR.defaultBlockState(), 3);
        assertNull(FloodFill.fill(level, RIM, WATER, true, 20_000));
    }
}
