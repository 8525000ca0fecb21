// Stand-in for Minecraft's VoxelShape (host API; the host can't be had here).
package net.minecraft.world.phys.shapes;

/** The shape of a block: the stand-in knows only whether it is the whole cube. */
public final class VoxelShape {
    public static final VoxelShape BLOCK = new VoxelShape(true);
    public static final VoxelShape PARTIAL = new VoxelShape(false);

    private final boolean full;

    private VoxelShape(boolean full) {
        this.full = full;
    }

    public boolean isFullBlock() {
        return full;
    }
}
