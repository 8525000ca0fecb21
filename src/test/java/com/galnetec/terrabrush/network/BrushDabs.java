/*
 * Base for brush tests: it builds BrushRequests the way the client does, sends each one as a
 * BrushApplyPayload from the test player, and ticks the server until the player's edit work is
 * done. It also has helpers that read blocks and biomes and shape the ground. Every test starts in
 * the editor, and every request gets a new stroke id, so separate dabs never merge into one
 * history step.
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
import com.galnetec.terrabrush.tool.RestoreBoxJobs;
import com.galnetec.terrabrush.tool.TreeSpecies;

import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Dev in the editor dabbing brushes the way {@code ClientEditor.dab} sends them: a
 * {@link BrushApplyPayload} with a {@link BrushRequest}, then ticks until the edit is in the world.
 * Brushes here have a hard edge and full strength, so every column inside acts.
 */
abstract class BrushDabs extends ServerHostTest {
    /** A circle brush without falloff: weight 1 inside, 0 outside. */
    static final BrushStyle HARD = new BrushStyle(BrushShape.CIRCLE, 0, List.of());
    /** The client's plant settings before anything is picked. */
    static final PlantSettings NO_PLANTS = new PlantSettings(List.of(TreeSpecies.OAK), 6, 12, 0.5f, 5, 0, 0.5f,
            List.of(), 1f, false, List.of());
    /**
     * Counts up per request through ++stroke, so the first dab of a test is stroke 1 and each
     * later dab is a new stroke.
     */
    private int stroke;

    @BeforeEach
    void devInTheEditor() {
        enterEditor(game.player());
    }

    /** The request the client builds for this tool, with no paint, biome, mask or mirror. */
    BrushRequest brush(BrushTool tool, BlockPos center, int size, int mode) {
        // NO_TARGET and a null paint become an empty Optional in the full overload.
        return brush(tool, center, size, BrushRequest.NO_TARGET, null, HARD, mode);
    }

    BrushRequest brush(BrushTool tool, BlockPos center, int size, int targetY, BlockState paint, BrushStyle style,
            int mode) {
        // Strength is always 1. The argument slot that biome() fills with parts gets 7 here, which
        // is GROUND | PLANTS | WATER as BrushRestoreBiomeTest names the bits.
        return new BrushRequest(tool, center, size, 1f, targetY, Optional.ofNullable(paint), EditMask.NONE, NO_PLANTS,
                Optional.empty(), 7, style, mode, ++stroke, Mirror.NONE);
    }

    BrushRequest biome(BlockPos center, int size, ResourceKey<Biome> biome, int mode, int parts) {
        // The biome brush always uses the hard circle and passes no paint and no target height;
        // only the key, mode and parts change.
        return new BrushRequest(BrushTool.BIOME, center, size, 1f, BrushRequest.NO_TARGET, Optional.empty(),
                EditMask.NONE, NO_PLANTS, Optional.of(biome), parts, HARD, mode, ++stroke, Mirror.NONE);
    }

    /** Sends the dab as Dev's client and ticks until the edit queue is empty. */
    void dab(BrushRequest request) {
        send(game.player(), new BrushApplyPayload(request));
        settle();
    }

    @Override
    protected void settle() {
        // One tick always runs first, so the sent payload has a tick in which to be handled before
        // busy() is first checked.
        game.tick();
        // Waits at most 200 further ticks; if work is still queued after that, the assertion fails
        // instead of the test hanging.
        for (int i = 0; i < 200 && busy(); i++) game.tick();
        assertFalse(busy(), "the edit ran dry");
    }

    private boolean busy() {
        // Plain edits and restore-box jobs are tracked apart, and both are keyed by the player's
        // UUID, so the edit only counts as done when both are idle.
        return EditQueue.isBusy(game.player().getUUID()) || RestoreBoxJobs.isBusy(game.player().getUUID());
    }

    BlockState at(BlockPos pos) {
        return level.getBlockState(pos);
    }

    boolean is(BlockPos pos, Block block) {
        return level.getBlockState(pos).is(block);
    }

    /** The y of the highest ground block in a column: solid, dry and not a plant. */
    int top(int x, int z) {
        // The scan starts at y 160, so ground higher than that is never found. A column with no
        // match returns the level's minimum y.
        for (int y = 160; y > level.getMinY(); y--) {
            BlockState state = level.getBlockState(new BlockPos(x, y, z));
            // Solid, with no fluid and not replaceable: water, plants that can be replaced, and
            // similar cover are skipped, so the top block of the real ground is returned.
            if (state.isSolid() && state.getFluidState().isEmpty() && !state.canBeReplaced()) return y;
        }
        return level.getMinY();
    }

    BlockPos ground(int x, int z) {
        return new BlockPos(x, top(x, z), z);
    }

    /** Inside a hard circle brush of this size, as the brush shapes measure it. */
    static boolean inside(int dx, int dz, int size) {
        // The extra 0.5 widens the circle. Size 2 allows up to 6.25 and gives 21 columns, size 3
        // allows 12.25 and gives 37, and size 1 allows 2.25 and covers the full 3 by 3 square.
        return dx * dx + dz * dz <= (size + 0.5) * (size + 0.5);
    }

    /** Level ground in the square of half-side r around (x, z): stone up to y - 1, {@code top} at y, air above. */
    void flat(int x, int z, int r, int y, Block top) {
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Only y - 12 to y + 30 is rewritten, so older terrain below and far above stays
                // as it was.
                for (int h = y - 12; h <= y + 30; h++) {
                    Block block = h < y ? Blocks.STONE : h == y ? top : Blocks.AIR;
                    // Flag 3 updates neighbours and sends the change to clients, the same as a
                    // normal block placement.
                    level.setBlock(new BlockPos(x + dx, h, z + dz), block.defaultBlockState(), 3);
                }
            }
        }
    }

    void set(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), 3);
    }

    /** The biome of the quart cell holding this block. */
    ResourceKey<Biome> biomeKey(BlockPos pos) {
        // Biomes are stored per 4 by 4 by 4 quart cell, so fromBlock maps each block coordinate to
        // the cell holding it.
        return level.getNoiseBiome(QuartPos.fromBlock(pos.getX()), QuartPos.fromBlock(pos.getY()),
                QuartPos.fromBlock(pos.getZ())).unwrapKey().orElseThrow();
    }
}
