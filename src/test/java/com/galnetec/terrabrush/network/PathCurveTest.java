/*
 * Tests the path tool and the line tool's curve. Each test sends a PathPayload or CurvePayload the
 * way the client does and ticks until it settles. Three parallel paths are laid over clicked
 * ground points, then each column's top block is checked: water over sand below the old ground for
 * the river, dirt path for the road, the chosen block at the old height for the trail. A
 * three-point curve must run unbroken through every point, and points 300 apart are refused by
 * both payloads with the same message.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.ServerHostTest;
import com.galnetec.terrabrush.edit.EditMask;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** The path tool's river, road and trail along clicked ground blocks, and the line tool's curve through clicked points. */
class PathCurveTest extends ServerHostTest {
    private static final String OVERLAY = "[Dev overlay] ";

    @BeforeEach
    void inTheEditor() {
        enterEditor(game.player());
    }

    /**
     * Settling after each send lets the queued edit finish before the checks.
     */
    void apply(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
        settle();
    }

    /** Ground blocks clicked along z, from x 24 to 56, on hills above the sea. */
    static List<BlockPos> along(int z) {
        // The three points are 16 apart on x, each on the generated surface.
        return List.of(24, 40, 56).stream().map(x -> new BlockPos(x, NoiseBasedChunkGenerator.surface(x, z), z)).toList();
    }

    /** What ClientPath.build sends: the points, the mode, the brush size as half width, the depth and the block. */
    void path(int z, int mode, Optional<BlockState> material) {
        // Half width 1 and depth 3 are the same in every path here; only the mode and material
        // change.
        apply(new PathPayload(along(z), mode, 1, 3, material, EditMask.NONE));
    }

    /** The highest block at x, z that isn't air. */
    BlockPos top(int x, int z) {
        // Scans down from y 120 and stops at the first non-air block; water counts as non-air, so
        // a river column stops at its water.
        BlockPos pos = new BlockPos(x, 120, z);
        while (level.getBlockState(pos).isAir()) pos = pos.below();
        return pos;
    }

    @Test
    void riverRoadAndTrailFollowThePoints() {
        // Modes 0, 1 and 2 are river, road and trail, each on its own row of z.
        path(-15, 0, Optional.empty());
        path(0, 1, Optional.empty());
        path(15, 2, Optional.of(Blocks.GRAVEL.defaultBlockState()));
        // x runs from 26 to 54, inside the end points at 24 and 56.
        for (int x = 26; x <= 54; x++) {
            // River: water over a sand bed, below the old ground.
            BlockPos river = top(x, -15);
            assertTrue(level.getBlockState(river).is(Blocks.WATER), "river at x " + x);
            assertTrue(river.getY() < NoiseBasedChunkGenerator.surface(x, -15), "the river is dug in at x " + x);
            BlockPos bed = river;
            while (level.getBlockState(bed).is(Blocks.WATER)) bed = bed.below();
            assertTrue(level.getBlockState(bed).is(Blocks.SAND), "sand bed at x " + x);
            // Road: a dirt path with room above it.
            assertTrue(level.getBlockState(top(x, 0)).is(Blocks.DIRT_PATH), "road at x " + x);
            // Trail: the chosen block laid on the ground as it is.
            BlockPos trail = top(x, 15);
            // The trail's top is at the generated surface height, neither dug in nor raised.
            assertEquals(NoiseBasedChunkGenerator.surface(x, 15), trail.getY(), "trail at x " + x);
            assertTrue(level.getBlockState(trail).is(Blocks.GRAVEL), "trail at x " + x);
        }
        // With half width 1 the trail covers z 14 to 16, so the grass at z 19 is untouched.
        assertTrue(level.getBlockState(top(40, 19)).is(Blocks.GRASS_BLOCK), "the trail is 3 wide");
        List<String> labels = last(game.player(), HistoryListPayload.class).undo().stream()
                .map(HistoryListPayload.Entry::label).toList();
        // Newest first: the trail was sent last.
        assertEquals(List.of("Trail", "Road", "River"), labels);
    }

    @Test
    void pointsTooFarApartAreRefused() {
        // From x -150 to 150 is 300 blocks, over the 256 limit.
        BlockPos a = new BlockPos(-150, NoiseBasedChunkGenerator.surface(-150, 0), 0);
        BlockPos b = new BlockPos(150, NoiseBasedChunkGenerator.surface(150, 0), 0);
        apply(new PathPayload(List.of(a, b), 1, 1, 3, Optional.empty(), EditMask.NONE));
        // The curve is refused with the same message as the path, so it is printed twice.
        apply(new CurvePayload(List.of(a.above(), b.above()), 1, false, Optional.of(Blocks.STONE.defaultBlockState()),
                EditMask.NONE));
        assertEquals(2, printed(OVERLAY + "Points on a path can be at most 256 blocks apart"));
        assertTrue(level.getBlockState(a.above()).isAir());
    }

    @Test
    void aCurvePassesThroughEveryPoint() {
        BlockPos first = new BlockPos(40, 150, 40);
        // The middle point leaves the straight line by 6 on z.
        BlockPos bend = first.offset(8, 0, 6);
        BlockPos last = first.offset(16, 0, 0);
        // What ClientBuild.buildCurve sends: the clicked points, the brush size as thickness, carve, the block.
        apply(new CurvePayload(List.of(first, bend, last), 1, false, Optional.of(Blocks.STONE.defaultBlockState()),
                EditMask.NONE));
        for (BlockPos point : List.of(first, bend, last)) assertTrue(level.getBlockState(point).is(Blocks.STONE), "" + point);
        // The midpoint of the straight run is air, so the curve does not take the straight line.
        assertTrue(level.getBlockState(first.offset(8, 0, 0)).isAir(), "it bends away from the straight line");
        int stone = 0;
        Set<Integer> columns = new HashSet<>();
        // The box reaches 8 past the last point on z, enough to take in the bend.
        for (BlockPos pos : BlockPos.betweenClosed(first.offset(-1, -1, -1), last.offset(1, 1, 8))) {
            if (level.getBlockState(pos).is(Blocks.STONE)) {
                stone++;
                columns.add(pos.getX());
            }
        }
        // 17 is every x from 40 to 56, so no column along the way is missing.
        assertEquals(17, columns.size(), "an unbroken run from the first point to the last, not just the points");
        var step = last(game.player(), HistoryListPayload.class).undo().get(0);
        assertEquals("Curve", step.label());
        // The undo entry's size matches the stone in the box, so no stone was placed outside it.
        assertEquals(stone, step.size());

        // Carved again with no block held.
        apply(new CurvePayload(List.of(first, bend, last), 1, true, Optional.empty(), EditMask.NONE));
        assertTrue(level.getBlockState(bend).isAir());
    }
}
