// Stand-in for Minecraft's RotatedPillarBlock (host API; the host can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** Logs, woods and basalt: a block with an axis. */
public class RotatedPillarBlock extends Block {
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    public RotatedPillarBlock(Properties properties) {
        super(properties, AXIS);
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.Y));
    }
}
