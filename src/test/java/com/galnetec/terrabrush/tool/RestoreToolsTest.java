/*
 * Digs or builds on top of the generated column at x 36, z 0, then runs RestoreTools.restore
 * around it and applies the returned changes. It compares the result with what the generator made.
 * GROUND mode must leave built blocks in place, while EVERYTHING mode must clear them. Feedback
 * messages are collected in a list.
 */
package com.galnetec.terrabrush.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.HostTest;
import com.galnetec.terrabrush.edit.BlockChange;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

/** Restore brings back what the world generator made. */
class RestoreToolsTest extends HostTest {
    private static final BrushStyle HARD = new BrushStyle(BrushShape.SQUARE, 0, List.of());

    @AfterEach
    void stop() {
        // Clears RestoreTools' cache so one test's restore does not carry into the next.
        RestoreTools.clearCache();
    }

    private List<Component> restore(BlockPos center, int mode) {
        List<Component> feedback = new ArrayList<>();
        for (BlockChange change : RestoreTools.restore(level, center, 2, 1, mode, HARD, 1, RandomSource.create(1), feedback::add)) {
            level.setBlock(change.pos(), change.state(), 3);
        }
        return feedback;
    }

    @Test
    void dugGroundComesBackAsGenerated() {
        int top = NoiseBasedChunkGenerator.surface(36, 0);
        BlockPos surface = new BlockPos(36, top, 0);
        List<BlockState> before = new ArrayList<>();
        // The four generated blocks from the surface down are recorded before they are dug out to
        // air.
        for (int dy = 0; dy < 4; dy++) before.add(level.getBlockState(surface.offset(0, -dy, 0)));
        for (int dy = 0; dy < 4; dy++) level.setBlock(surface.offset(0, -dy, 0), Blocks.AIR.defaultBlockState(), 3);
        // An empty feedback list means the restore sent no message.
        assertTrue(restore(surface, RestoreTools.GROUND).isEmpty());
        for (int dy = 0; dy < 4; dy++) assertEquals(before.get(dy), level.getBlockState(surface.offset(0, -dy, 0)));
        assertEquals(Blocks.GRASS_BLOCK, level.getBlockState(surface).getBlock());
    }

    @Test
    void builtBlocksStayInGroundModeAndGoInEverythingMode() {
        BlockPos surface = new BlockPos(36, NoiseBasedChunkGenerator.surface(36, 0), 0);
        // Dirt replaces the generated grass, and planks go on top as a built block.
        level.setBlock(surface, Blocks.DIRT.defaultBlockState(), 3);
        level.setBlock(surface.above(), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        restore(surface, RestoreTools.GROUND);
        assertEquals(Blocks.GRASS_BLOCK, level.getBlockState(surface).getBlock());
        assertEquals(Blocks.OAK_PLANKS, level.getBlockState(surface.above()).getBlock());
        restore(surface, RestoreTools.EVERYTHING);
        // Whatever the generator put above the surface, air or a plant, can be replaced, so the
        // planks are gone.
        assertTrue(level.getBlockState(surface.above()).canBeReplaced());
    }
}
