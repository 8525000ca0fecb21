/*
 * A base for the brush tests. Before each test Dev enters the editor. A Dab holds the settings of
 * one BrushRequest, starting at the client's defaults; a test changes a field, then apply sends it
 * as a BrushApplyPayload. settle() then ticks until Dev's edit queue is empty, so block checks see
 * the finished edit. ground() gives the generated height, top() the current one, and count()
 * tallies blocks in a box.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;

import com.galnetec.terrabrush.ServerHostTest;
import com.galnetec.terrabrush.edit.EditMask;
import com.galnetec.terrabrush.edit.EditQueue;
import com.galnetec.terrabrush.tool.BrushRequest;
import com.galnetec.terrabrush.tool.BrushShape;
import com.galnetec.terrabrush.tool.BrushStyle;
import com.galnetec.terrabrush.tool.BrushTool;
import com.galnetec.terrabrush.tool.Mirror;
import com.galnetec.terrabrush.tool.PlantSettings;
import com.galnetec.terrabrush.tool.TreeSpecies;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

/**
 * Dev in the editor, and the brush request the client's {@code ClientEditor.dab} builds from
 * {@code BrushSettings}: the client's defaults, but a hard-edged circle at full strength so every
 * column inside acts, unless a test changes a field.
 */
abstract class DabHost extends ServerHostTest {

    /** BrushSettings' plant defaults: oak, height 6..12, density 0.5, spacing 5, undergrowth on. */
    static final PlantSettings PLANTS = new PlantSettings(List.of(TreeSpecies.OAK), 6, 12, 0.5F, 5, 0, 0.5F,
            List.of(), 1.0F, true, List.of());

    /**
     * Shared by every Dab, so each new Dab takes a fresh stroke id and no two dabs merge into one
     * stroke.
     */
    private static int strokes;

    /** One dab's settings, a stroke of its own; the fields start at the client's defaults. */
    static final class Dab {
        BrushTool tool;
        BlockPos center;
        int size = 8;
        float strength = 1.0F;
        /**
         * NO_TARGET leaves the target height unset.
         */
        int targetY = BrushRequest.NO_TARGET;
        /**
         * Null means no paint block; request() turns it into an empty Optional.
         */
        BlockState paint;
        EditMask mask = EditMask.NONE;
        PlantSettings plants = PLANTS;
        /**
         * Edge 0.0 gives a hard-edged circle, so every column inside the brush is edited at full
         * strength.
         */
        BrushStyle style = new BrushStyle(BrushShape.CIRCLE, 0.0F, List.of());
        int toolMode;
        int strokeId = ++strokes;
        Mirror mirror = Mirror.NONE;

        Dab(BrushTool tool, BlockPos center) {
            this.tool = tool;
            this.center = center;
        }

        BrushRequest request() {
            return new BrushRequest(tool, center, size, strength, targetY, Optional.ofNullable(paint), mask, plants,
                    Optional.empty(), 7, style, toolMode, strokeId, mirror);
        }
    }

    @BeforeEach
    void devInTheEditor() {
        enterEditor(game.player());
    }

    /** The clicked block at the top of the generated ground. */
    static BlockPos ground(int x, int z) {
        // The generated surface height, which stays the same after an edit changes the world.
        return new BlockPos(x, NoiseBasedChunkGenerator.surface(x, z), z);
    }

    /** The y of the top block that stops motion, leaves left out (as the tools read it). */
    int top(int x, int z) {
        // The heightmap gives the first free y above the column, hence the - 1.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
    }

    /** Sends the dab as Dev's client and ticks until the edit has landed. */
    void apply(Dab dab) {
        send(game.player(), new BrushApplyPayload(dab.request()));
        settle();
    }

    /** Ticks until Dev's queued work is done. */
    @Override
    protected void settle() {
        // Stops early once the queue is idle; 400 ticks is the most a test will wait.
        for (int i = 0; i < 400 && EditQueue.isBusy(game.player().getUUID()); i++) game.tick();
        // Fails here, rather than in a later block check, when the edit never finishes.
        assertFalse(EditQueue.isBusy(game.player().getUUID()), "the edit queue ran dry");
    }

    /** How many blocks of the box between the corners are this block. */
    int count(BlockPos a, BlockPos b, Block block) {
        int n = 0;
        for (BlockPos pos : BlockPos.betweenClosed(a, b)) {
            if (level.getBlockState(pos).is(block)) n++;
        }
        return n;
    }
}
