/*
 * Checks auto paint on the server: the brush and the selection box do nothing until
 * AutoPaintRulesPayload has sent rules, and then repaint each column's top two blocks.
 * assertPainted walks every column around AT and expects snow where the top is at or above HIGH_Y,
 * podzol elsewhere, and untouched dirt three blocks down. changed counts snow and podzol in a box
 * wider than the painted area, so any block painted outside it would show up. The selection box
 * test also checks the overlay message and the undo label.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.edit.EditMask;
import com.galnetec.terrabrush.tool.AutoPaintTools;
import com.galnetec.terrabrush.tool.BrushShape;
import com.galnetec.terrabrush.tool.BrushStyle;
import com.galnetec.terrabrush.tool.BrushTool;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Auto paint: the rules the client's {@code AutoPaintSettings} sends, then the brush or the
 * selection box; high ground takes snow, the rest podzol, two blocks deep.
 */
class AutoPaintTest extends DabHost {
    private static final int HIGH_Y = 73;
    /**
     * Only the snow and podzol slots are filled. The assertions expect snow on tops from HIGH_Y up
     * and podzol below it.
     */
    private static final AutoPaintTools.Rules RULES = new AutoPaintTools.Rules(List.of(Optional.empty(),
            Optional.of(Blocks.SNOW_BLOCK.defaultBlockState()), Optional.empty(),
            Optional.of(Blocks.PODZOL.defaultBlockState())), 50, HIGH_Y, 3, 2);
    /** Dry ground from 71 to 75 high. */
    private static final BlockPos AT = ground(-100, -112);

    /** Checks the columns within the radius: the rules' block down two, the generated dirt under it. */
    private void assertPainted(int radius) {
        int high = 0, rest = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                BlockPos top = ground(AT.getX() + dx, AT.getZ() + dz);
                // A column topped at 73 or higher wants snow, and any lower column wants podzol.
                Block want = top.getY() >= HIGH_Y ? Blocks.SNOW_BLOCK : Blocks.PODZOL;
                if (want == Blocks.SNOW_BLOCK) high++; else rest++;
                assertTrue(level.getBlockState(top).is(want), "top of " + top);
                assertTrue(level.getBlockState(top.below()).is(want), "under the top of " + top);
                // The third block down is still generated dirt, so the paint is exactly two deep.
                assertTrue(level.getBlockState(top.offset(0, -2, 0)).is(Blocks.DIRT), "two down at " + top);
            }
        }
        // AT is placed so the area crosses HIGH_Y, which makes both rules show.
        assertTrue(high > 0 && rest > 0, "both rules show: " + high + " high, " + rest + " rest");
    }

    private int changed(int radius) {
        int n = 0;
        // Spans 12 below to 12 above AT, enough for ground that runs from 71 to 75.
        for (BlockPos pos : BlockPos.betweenClosed(AT.offset(-radius, -12, -radius), AT.offset(radius, 12, radius))) {
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.PODZOL)) n++;
        }
        return n;
    }

    @Test
    void brushPaintsByTheRulesSentBefore() {
        Dab dab = new Dab(BrushTool.AUTOPAINT, AT);
        dab.size = 4;
        apply(dab);
        assertEquals(0, changed(6), "no rules yet: nothing happens");

        send(game.player(), new AutoPaintRulesPayload(RULES));
        // A square brush of size 4 with 0.0F paints every column from -4 to 4, so 9 x 9 columns
        // times 2 blocks = 162.
        dab.style = new BrushStyle(BrushShape.SQUARE, 0.0F, List.of());
        apply(dab);
        assertPainted(4);
        // The wider count is still 162, so nothing was painted outside the brush.
        assertEquals(9 * 9 * 2, changed(6), "inside the brush only");
    }

    @Test
    void selectionBoxPaintsEveryColumnWhoseTopIsInside() {
        // A box 20 blocks above and below AT holds the top of every column from -5 to 5.
        BlockPos a = AT.offset(-5, -20, -5);
        BlockPos b = AT.offset(5, 20, 5);
        BuildPayload box = new BuildPayload(new BuildRequest(BuildRequest.Op.AUTOPAINT, a, b,
                BuildRequest.Shape.CUBE, 0, 0, Optional.empty(), EditMask.NONE));
        send(game.player(), box);
        settle();
        assertEquals(0, changed(7), "no rules yet: nothing happens");
        // With no rules, not even the overlay message is printed.
        assertEquals(0, printed("[Dev overlay] Auto painting"));

        send(game.player(), new AutoPaintRulesPayload(RULES));
        send(game.player(), box);
        settle();
        assertPainted(5);
        assertEquals(11 * 11 * 2, changed(7));
        // 11 x 11 columns times 2 blocks = 242 changed blocks.
        assertEquals(1, printed("[Dev overlay] Auto painting " + 11 * 11 * 2 + " blocks"));
        // The whole box is one undo step, with "Auto paint" as its label.
        assertEquals("Auto paint", last(game.player(), HistoryListPayload.class).undo().get(0).label());
    }
}
