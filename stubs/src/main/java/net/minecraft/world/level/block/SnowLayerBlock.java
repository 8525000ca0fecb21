// Stand-in for Minecraft's SnowLayerBlock (host API; the host can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Snow of 1 to 8 layers, on sturdy ground or leaves. */
public class SnowLayerBlock extends Block {
    public static final IntegerProperty LAYERS = BlockStateProperties.LAYERS;

    public SnowLayerBlock(Properties properties) {
        super(properties.notFullCube(), LAYERS);
    }

    @Override
    public boolean canBeReplaced(BlockState state) {
        return state.getValue(LAYERS) == 1;
    }

    @Override
    public boolean isFaceSturdy(BlockState state, Direction face) {
        return face == Direction.DOWN || state.getValue(LAYERS) == 8;
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // Minecraft first refuses grounds in its tag of blocks snow cannot lie on, such as ice;
        // this stub checks only for leaves or a sturdy top face.
        return below.getBlock() instanceof LeavesBlock || below.isFaceSturdy(level, pos.below(), Direction.UP);
    }
}
