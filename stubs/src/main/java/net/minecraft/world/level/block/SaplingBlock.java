// Stand-in for Minecraft's SaplingBlock (host API; the host can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A sapling: bone meal ripens it, then grows a plain tree of its log and leaves. */
public class SaplingBlock extends VegetationBlock implements BonemealableBlock {
    public static final IntegerProperty STAGE = BlockStateProperties.STAGE;
    private final Block log;
    private final Block leaves;

    public SaplingBlock(Block log, Block leaves, Properties properties) {
        super(properties, SOIL, STAGE);
        this.log = log;
        this.leaves = leaves;
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state, BonemealSource source) {
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source) {
        if (state.getValue(STAGE) == 0) {
            level.setBlock(pos, state.setValue(STAGE, 1), UPDATE_CLIENTS);
            return;
        }
        // This stub grows a fixed tree of 4 to 6 logs under a leaf blob, where Minecraft hands
        // growth to the sapling's tree grower and a configured tree feature.
        int height = 4 + random.nextInt(3);
        for (int y = 1; y <= height + 1; y++) {
            if (!level.getBlockState(pos.offset(0, y, 0)).canBeReplaced()) return;
        }
        for (int y = height - 2; y <= height + 1; y++) {
            int radius = y >= height ? 1 : 2;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos at = pos.offset(dx, y, dz);
                    if (level.getBlockState(at).canBeReplaced()) level.setBlock(at, leaves.defaultBlockState(), UPDATE_ALL);
                }
            }
        }
        for (int y = 0; y < height; y++) level.setBlock(pos.offset(0, y, 0), log.defaultBlockState(), UPDATE_ALL);
        if (level.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK)) level.setBlock(pos.below(), Blocks.DIRT.defaultBlockState(), UPDATE_ALL);
    }
}
