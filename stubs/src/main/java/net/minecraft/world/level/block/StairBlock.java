// Stand-in for Minecraft's StairBlock (host API; the host can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;

public class StairBlock extends Block {
    public StairBlock(Properties properties) {
        super(properties, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.HALF,
                BlockStateProperties.STAIRS_SHAPE, BlockStateProperties.WATERLOGGED);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HALF, Half.BOTTOM));
    }

    /**
     * STAIRS_SHAPE is not consulted, unlike Minecraft, where an outer-corner stair has no full
     * side face.
     */
    @Override
    public boolean isFaceSturdy(BlockState state, Direction face) {
        Half half = state.getValue(BlockStateProperties.HALF);
        return face == (half == Half.BOTTOM ? Direction.DOWN : Direction.UP)
                || face == state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
    }
}
