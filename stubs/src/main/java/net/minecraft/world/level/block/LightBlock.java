// Stand-in for Minecraft's LightBlock (host API; the host can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** An invisible block that gives light of its level. */
public class LightBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    public LightBlock(Properties properties) {
        super(properties.noCollision().replaceable(), LEVEL, BlockStateProperties.WATERLOGGED);
        registerDefaultState(defaultBlockState().setValue(LEVEL, 15));
    }
}
