// Stand-in for Minecraft's LiquidBlock (host API; the host can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** A water or lava block: level 0 is a source, 1..7 flowing, 8 and above falling. */
public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    private final Fluid source;
    private final Fluid flowing;

    public LiquidBlock(Fluid source, Fluid flowing, Properties properties) {
        super(properties, LEVEL);
        this.source = source;
        this.flowing = flowing;
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        // Any nonzero level gives the flowing fluid's default state, unlike Minecraft, which keeps
        // a distinct amount and falling state for each level.
        return (state.getValue(LEVEL) == 0 ? source : flowing).defaultFluidState();
    }
}
