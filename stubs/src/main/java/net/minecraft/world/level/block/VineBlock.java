// Stand-in for Minecraft's VineBlock (host API; the host can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Vines hang on the faces of the blocks around them. */
public class VineBlock extends Block {
    public VineBlock(Properties properties) {
        super(properties.noCollision().replaceable(), BlockStateProperties.UP, BlockStateProperties.NORTH,
                BlockStateProperties.EAST, BlockStateProperties.SOUTH, BlockStateProperties.WEST);
    }

    /** Whether a vine can hang on the block at {@code pos}, on its face toward {@code direction}'s opposite. */
    public static boolean isAcceptableNeighbour(BlockGetter level, BlockPos pos, Direction direction) {
        return level.getBlockState(pos).isFaceSturdy(level, pos, direction.getOpposite());
    }

    public static BooleanProperty getPropertyForFace(Direction face) {
        return switch (face) {
            case UP -> BlockStateProperties.UP;
            case NORTH -> BlockStateProperties.NORTH;
            case EAST -> BlockStateProperties.EAST;
            case SOUTH -> BlockStateProperties.SOUTH;
            case WEST -> BlockStateProperties.WEST;
            // DOWN throws here, while Minecraft's face-to-property lookup gives null for it.
            case DOWN -> throw new IllegalArgumentException("Vines don't hang below");
        };
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only a face on a sturdy neighbour counts here; Minecraft's VineBlock also keeps a side
        // face that a vine above holds up.
        for (Direction face : Direction.values()) {
            if (face != Direction.DOWN && state.getValue(getPropertyForFace(face))
                    && isAcceptableNeighbour(level, pos.relative(face), face)) return true;
        }
        return false;
    }
}
