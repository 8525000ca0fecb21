// Stand-in for Minecraft's ClientLevel (host API; the host can't be had here).
package net.minecraft.client.multiplayer;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The world as this client sees it. On the integrated server it reads the server level's own
 * chunks: blocks, biomes and heights are the server's as they are now.
 */
public class ClientLevel extends Level {
    /** How far block light reaches. */
    private static final int MAX_LIGHT = 15;

    private final Level server;
    private final RandomSource random = RandomSource.create();

    public ClientLevel(Level server) {
        super(server.dimension(), server.registryAccess());
        this.server = server;
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // Minecraft's ClientLevel keeps its own chunk cache, filled from packets the server sends.
        // Here every read goes to the server level's live chunks.
        return server.getChunk(chunkX, chunkZ);
    }

    public RandomSource getRandom() {
        return random;
    }

    /** The stand-in's sky is always at noon. */
    public int getSkyDarken() {
        return 0;
    }

    /**
     * Light at the block: from the sky, full at and above the highest block that stops motion
     * and none below it; from light blocks, their level less one a block of distance.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) ? MAX_LIGHT : 0;
        }
        // Minecraft's light engine stops light at opaque blocks and counts every light source.
        // Here sky light is all or nothing by the heightmap, and block light passes through walls
        // and comes only from LightBlock.
        int light = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -MAX_LIGHT; dx <= MAX_LIGHT; dx++) {
            int restX = MAX_LIGHT - Math.abs(dx);
            for (int dy = -restX; dy <= restX; dy++) {
                int restY = restX - Math.abs(dy);
                int y = pos.getY() + dy;
                if (isOutsideBuildHeight(y)) continue;
                for (int dz = -restY; dz <= restY; dz++) {
                    BlockState state = getBlockState(at.set(pos.getX() + dx, y, pos.getZ() + dz));
                    if (state.getBlock() instanceof LightBlock) {
                        int distance = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                        light = Math.max(light, state.getValue(LightBlock.LEVEL) - distance);
                    }
                }
            }
        }
        return light;
    }

    /**
     * The first block the ray meets, with the face it enters by. The outline stops it at every
     * block but air and bare fluid; fluids don't.
     */
    public BlockHitResult clip(ClipContext context) {
        // Minecraft's clip honours the context's block and fluid modes and tests each block's
        // shape. This one ignores both modes and treats every block that is not air and not a
        // liquid as a full cube.
        return clip(context.getFrom(), context.getTo(), ClientLevel::stops);
    }

    /** The first block along the ray, block by block, that {@code stops} takes, with the face it enters by. */
    public BlockHitResult clip(Vec3 from, Vec3 to, Predicate<BlockState> stops) {
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = floor(from.x);
        int y = floor(from.y);
        int z = floor(from.z);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        // How far along the ray (0..1) the next boundary of each axis is, and the distance between two.
        double deltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
        double deltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
        double nextX = stepX == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double nextY = stepY == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double nextZ = stepZ == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        Direction face = Direction.UP;
        double t = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        while (t <= 1) {
            if (stops.test(getBlockState(pos.set(x, y, z)))) {
                return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), face,
                        pos.immutable(), false);
            }
            if (nextX <= nextY && nextX <= nextZ) {
                t = nextX;
                nextX += deltaX;
                x += stepX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (nextY <= nextZ) {
                t = nextY;
                nextY += deltaY;
                y += stepY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = nextZ;
                nextZ += deltaZ;
                z += stepZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, face, BlockPos.containing(to.x, to.y, to.z));
    }

    private static boolean stops(BlockState state) {
        return !state.isAir() && !(state.getBlock() instanceof LiquidBlock);
    }

    private static int floor(double value) {
        return (int) Math.floor(value);
    }
}
