// Stand-in for Minecraft's CropBlock (host API; the host can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A crop on farmland, growing through its ages. */
public class CropBlock extends VegetationBlock implements BonemealableBlock {
    private final IntegerProperty age;

    public CropBlock(Properties properties, IntegerProperty age) {
        // Here the crop needs only farmland below; Minecraft's CropBlock also needs enough light
        // or open sky to survive.
        super(properties, below -> below.is(Blocks.FARMLAND), age);
        this.age = age;
    }

    private int maxAge() {
        return age.getPossibleValues().get(age.getPossibleValues().size() - 1);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state, BonemealSource source) {
        return state.getValue(age) < maxAge();
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source) {
        level.setBlock(pos, state.setValue(age, Math.min(maxAge(), state.getValue(age) + 2 + random.nextInt(4))), UPDATE_CLIENTS);
    }
}
