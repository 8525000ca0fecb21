// Stand-in for Minecraft's LeavesBlock (host API; the host can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Nothing ticks here, so non-persistent leaves at distance 7 never decay, unlike Minecraft.
 */
public class LeavesBlock extends Block {
    public static final IntegerProperty DISTANCE = BlockStateProperties.DISTANCE;
    public static final BooleanProperty PERSISTENT = BlockStateProperties.PERSISTENT;

    public LeavesBlock(Properties properties) {
        super(properties.noOcclusion(), DISTANCE, PERSISTENT, BlockStateProperties.WATERLOGGED);
        registerDefaultState(defaultBlockState().setValue(DISTANCE, 7));
    }
}
