// Stand-in for Minecraft's VegetationBlock (host API; the host can't be had here).
package net.minecraft.world.level.block;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** A plant: walked through, and it only stays on the ground it grows on. */
public class VegetationBlock extends Block {
    /** Soil, grass, moss, mud and farmland. */
    public static final Predicate<BlockState> SOIL = below -> below.is(BlockTags.SUBSTRATE_OVERWORLD) || below.is(Blocks.FARMLAND);
    private final Predicate<BlockState> ground;

    public VegetationBlock(Properties properties) {
        this(properties, SOIL);
    }

    public VegetationBlock(Properties properties, Predicate<BlockState> ground, Property<?>... stateProperties) {
        super(properties.noCollision(), stateProperties);
        this.ground = ground;
    }

    protected boolean mayPlaceOn(BlockState below) {
        return ground.test(below);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return mayPlaceOn(level.getBlockState(pos.below()));
    }
}
