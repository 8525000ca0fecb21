// Stand-in for Minecraft's SlabBlock (host API; the host can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;

public class SlabBlock extends Block {
    public static final EnumProperty<SlabType> TYPE = BlockStateProperties.SLAB_TYPE;

    public SlabBlock(Properties properties) {
        super(properties, TYPE, BlockStateProperties.WATERLOGGED);
        registerDefaultState(defaultBlockState().setValue(TYPE, SlabType.BOTTOM));
    }

    @Override
    public boolean isFaceSturdy(BlockState state, Direction face) {
        SlabType type = state.getValue(TYPE);
        return type == SlabType.DOUBLE || type == SlabType.BOTTOM && face == Direction.DOWN
                || type == SlabType.TOP && face == Direction.UP;
    }
}
