// Stand-in for Minecraft's BlockGetter (host API; the host can't be had here).
package net.minecraft.world.level;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** Something blocks can be read from. */
public interface BlockGetter extends LevelHeightAccessor {
    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);
}
